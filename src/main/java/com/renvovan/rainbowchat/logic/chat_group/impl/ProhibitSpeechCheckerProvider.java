/*
 * Lazily created singleton holding a gid-to-muted map. getInstance is synchronized so concurrent
 * first calls share one instance, and clear empties the map.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import java.util.HashMap;

/**
 * 群内禁言状态的缓存（gid → 是否被禁言），随IM连接的释放而清空.
 */
public class ProhibitSpeechCheckerProvider
{
	private static ProhibitSpeechCheckerProvider instance = null;

	private final HashMap<String, Boolean> prohibitSpeechOfGroups = new HashMap<String, Boolean>();

	public static synchronized ProhibitSpeechCheckerProvider getInstance()
	{
		if(instance == null)
			instance = new ProhibitSpeechCheckerProvider();
		return instance;
	}

	public void clear()
	{
		prohibitSpeechOfGroups.clear();
	}
}
