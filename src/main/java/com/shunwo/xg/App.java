/*
 * Starts the chat module with this application after the platform's own setup has run.
 */
package com.shunwo.xg;

import android.app.Application;

import com.renvovan.rainbowchat.IMApp;

/**
 * 游戏的Application基类：启动时初始化聊天模块。
 */
public class App extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		IMApp.getInstance().initApp(this);
	}
}
