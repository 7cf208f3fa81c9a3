/*
 * Plays the system default notification sound for several app events; each public method goes
 * through the same private play path.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

/**
 * 新消息等事件的提示音（系统默认通知音）.
 */
public class PromtHelper
{
	private static final String TAG = PromtHelper.class.getSimpleName();

	/** 收到新消息 */
	public static void messagePromt(Context context)
	{
		play(context);
	}

	/** 加好友成功 */
	public static void newFriendAddSucessPromt(Context context)
	{
		play(context);
	}

	/** 提醒（如加好友请求、被拒绝） */
	public static void tixintPromt(Context context)
	{
		play(context);
	}

	private static void play(Context context)
	{
		try
		{
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// A device may have no default notification sound, so a null uri or ringtone skips
			// playback silently.
			Ringtone r = uri == null ? null : RingtoneManager.getRingtone(context, uri);
			if(r != null)
				r.play();
		}
		catch (Exception e)
		{
			// Any failure while looking up or playing the ringtone is only logged, so a prompt
			// cannot break the caller.
			Log.w(TAG, e);
		}
	}
}
