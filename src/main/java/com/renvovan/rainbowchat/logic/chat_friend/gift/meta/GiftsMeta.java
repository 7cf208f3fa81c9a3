/*
 * Builds the gift catalogue from the string-array resource, keyed by ident in resource order, and
 * answers lookups by ident. Callers check isHasLoaded and call load before relying on getGift.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import android.content.Context;

import com.renvovan.rainbowchat.R;

import java.util.LinkedHashMap;

/**
 * 礼物目录（来自资源R.array.gifts，每项"ident|name|price"）.
 */
public class GiftsMeta
{
	private final LinkedHashMap<String, Gift> gifts = new LinkedHashMap<String, Gift>();
	private boolean hasLoaded = false;

	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	/**
	 * 从资源中（重新）读入礼物目录.
	 */
	public synchronized void load(Context context)
	{
		gifts.clear();
		for(String item : context.getResources().getStringArray(R.array.gifts))
		{
			// split takes a regex, so the bar is escaped; "rose|Rose|10" gives three parts.
			String[] parts = item.split("\\|");
			// Items without a name part are skipped; a missing or non-numeric price becomes 0.
			if(parts.length < 2)
				continue;
			int price = 0;
			if(parts.length > 2)
			{
				try
				{
					price = Integer.parseInt(parts[2].trim());
				}
				catch (NumberFormatException e)
				{
					// 价格不合法时按0
				}
			}
			// A later item with the same ident replaces the earlier one but keeps its original
			// position.
			gifts.put(parts[0].trim(), new Gift(parts[0].trim(), parts[1].trim(), price));
		}
		hasLoaded = true;
	}

	/**
	 * @return 目录中没有该礼物时返回null
	 */
	public synchronized Gift getGift(String ident)
	{
		return ident == null ? null : gifts.get(ident);
	}
}
