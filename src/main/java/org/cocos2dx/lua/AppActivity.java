/*
 * Once the Cocos2d-x activity exists, it is handed to the SDK bridge and the chat bridge.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.IMSDKHelper;

/**
 * 游戏主界面：创建后把自己交给两个Lua桥（百度SDK与聊天），结束时注销聊天。
 */
public class AppActivity extends Cocos2dxActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKHelper.getInstance().init(this);
		IMSDKHelper.setCocosActivity(this);
	}

	@Override
	public void onDestroy()
	{
		// Closes the chat bridge before the base class tears down the activity.
		IMSDKHelper.onDestroy();
		super.onDestroy();
	}
}
