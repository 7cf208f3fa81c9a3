/*
 * Reads the per-group message tone setting from private shared preferences, using one boolean key
 * per group made of the prefix plus the group id and defaulting to on.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;

/**
 * 本地设置（SharedPreferences）.
 */
public class PreferencesToolkits
{
	private final static String PREFS_NAME = "rainbowchat_prefs";
	private final static String KEY_GROUP_MSG_TONE_OPEN_PREFIX = "group_msg_tone_open_";

	/**
	 * @return 该群的消息提示是否打开（未设置过时为打开）
	 */
	public static boolean isGroupMsgToneOpen(Context context, String gid)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_GROUP_MSG_TONE_OPEN_PREFIX + gid, true);
	}
}
