/*
 * Launches AppActivity and finishes at once, so this screen never stays in the back stack.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lua.AppActivity;

/**
 * GeniusService通知所指向的入口：把游戏主界面带回前台后结束自己。
 */
public class AppStart extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, AppActivity.class);
		// REORDER_TO_FRONT raises an existing AppActivity instance instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
