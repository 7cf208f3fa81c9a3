/*
 * Shows an incoming video call screen and closes it when the caller cancels. While alive, it
 * registers an observer with the IM transport listener; an update carrying the caller uid from the
 * intent finishes the screen, and onDestroy unregisters the observer.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.os.Bundle;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.logic.PlainInfoActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * 视频来电界面（最简形式：显示Intent所带的数据）；来电方取消请求（typeu 18）时关闭。
 */
public class VideoCallComeActivity extends PlainInfoActivity
{
	private Observer videoCallComeObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object fromUid)
		{
			// The observer payload is compared with the intent's "uid" extra, so a cancel from any
			// other user leaves this screen open.
			if(getIntent().getStringExtra("uid").equals(fromUid))
				finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IMApp.getInstance().getIMClientManager().getTransDataListener().setVideoCallComeObserver(videoCallComeObserver);
	}

	@Override
	protected void onDestroy()
	{
		// Clearing the observer before teardown stops later cancel events from reaching a finished
		// activity.
		IMApp.getInstance().getIMClientManager().getTransDataListener().setVideoCallComeObserver(null);
		super.onDestroy();
	}

	@Override
	protected String getTitleText()
	{
		return "视频来电";
	}
}
