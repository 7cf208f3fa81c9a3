/*
 * Keeps per-gift received counts for the current local user in a private SharedPreferences file,
 * with an in-memory copy in a map. Keys are the local user's uid, then "_", then the gift ident,
 * so several accounts share one file without mixing counts. load rebuilds the map from the file.
 * receivedNewGift increments both the map and the stored value.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地用户的礼物包裹：每种礼物收到的个数（存于SharedPreferences，按本地用户区分）.
 */
public class GiftInPackageMeta
{
	private static final String PREFS_NAME = "gifts_in_package";

	private final Context context;
	private final HashMap<String, Integer> counts = new HashMap<String, Integer>();
	private boolean hasLoaded = false;

	public GiftInPackageMeta(Context context)
	{
		// Prefers the application context, so a long-lived instance does not hold on to an
		// Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	/**
	 * 从SharedPreferences中（重新）读入包裹.
	 */
	public synchronized void load()
	{
		// Cleared first so that entries from an earlier load do not survive a reload.
		counts.clear();
		String prefix = keyPrefix();
		for(Map.Entry<String, ?> e : prefs().getAll().entrySet())
		{
			// Only Integer values under the current prefix are taken; for example, with uid 42 the
			// key "42_rose" yields ident "rose".
			if(e.getKey().startsWith(prefix) && e.getValue() instanceof Integer)
				counts.put(e.getKey().substring(prefix.length()), (Integer)e.getValue());
		}
		hasLoaded = true;
	}

	/**
	 * 收到一个礼物：该礼物的个数加1并保存（gift为null时忽略）.
	 */
	public synchronized void receivedNewGift(Gift gift)
	{
		if(gift == null)
			return;
		// Loads lazily so the increment starts from the stored count rather than from zero.
		if(!hasLoaded)
			load();
		Integer old = counts.get(gift.getIdent());
		int n = (old == null ? 0 : old) + 1;
		counts.put(gift.getIdent(), n);
		// Written under the same uid-prefixed key that load reads; apply() saves asynchronously,
		// while the map already holds the new value.
		prefs().edit().putInt(keyPrefix() + gift.getIdent(), n).apply();
	}

	private SharedPreferences prefs()
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String keyPrefix()
	{
		// Without a client manager or a local user, the uid part is left out and keys start
		// directly with "_".
		RosterElementEntity local = IMApp.getInstance().getIMClientManager() == null ? null
				: IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		return (local == null ? "" : local.getUser_uid()) + "_";
	}
}
