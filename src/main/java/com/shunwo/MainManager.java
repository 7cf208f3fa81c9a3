/*
 * Holds one lazily created shared instance and two helpers: one turns a string map into a JSON
 * object string for Lua, the other closes the WeChat callback screen.
 */
package com.shunwo;

import android.app.Activity;

import com.google.gson.GsonBuilder;

import java.util.HashMap;

/**
 * 游戏侧的公共工具：给Lua的参数JSON，以及微信回调界面的处理。
 */
public class MainManager
{
	private static MainManager instance = null;

	public static MainManager getInstance()
	{
		if(instance == null)
			instance = new MainManager();
		return instance;
	}

	private MainManager()
	{
	}

	/**
	 * @return map对应的JSON对象文本，如 {"nickName":"","unionID":"123"}
	 */
	public static String makeMapParamsJsonStr(HashMap<String, String> params)
	{
		// HTML escaping is off, so characters such as < or = reach Lua unescaped.
		return new GsonBuilder().disableHtmlEscaping().create().toJson(params);
	}

	/**
	 * 微信（登录/分享）回调界面：微信SDK不在本工程中，这里直接结束它，回到游戏界面。
	 */
	public void hanlderWxEntry(Activity wxEntryActivity)
	{
		wxEntryActivity.finish();
	}
}
