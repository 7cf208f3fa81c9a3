/*
 * Registers, unregisters and sends the in-app broadcast that tells receivers to reset the cached
 * avatar of one group, identified by the "gid" extra. Receivers registered through the REGISTER
 * method get the intents sent by the SEND method.
 */
package com.renvovan.rainbowchat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用内广播的注册、注销与发送.
 */
public class BroadcastToolKits
{
	/** 重置群头像缓存的广播（extra "gid" 为群id） */
	private final static String ACTION_RESET_GROUP_AVATAR_CACHE = "com.renvovan.rainbowchat.RESET_GROUP_AVATAR_CACHE";

	public static void resetGroupAvatarCache_REGISTER(Context context, BroadcastReceiver receiver)
	{
		context.registerReceiver(receiver, new IntentFilter(ACTION_RESET_GROUP_AVATAR_CACHE));
	}

	public static void resetGroupAvatarCache_UNREGISTER(Context context, BroadcastReceiver receiver)
	{
		if(receiver != null)
			context.unregisterReceiver(receiver);
	}

	public static void resetGroupAvatarCache_SEND(Context context, String gid)
	{
		Intent intent = new Intent(ACTION_RESET_GROUP_AVATAR_CACHE);
		// Restricting the intent to this app's package keeps it from reaching other apps'
		// receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra("gid", gid);
		context.sendBroadcast(intent);
	}
}
