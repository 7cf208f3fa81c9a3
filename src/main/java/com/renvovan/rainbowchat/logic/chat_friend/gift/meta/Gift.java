/*
 * Immutable value for one catalogue entry, built by GiftsMeta from an "ident|name|price" resource
 * item and looked up by ident.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

/**
 * 一种礼物（礼物目录R.array.gifts中的一项："ident|name|price"）.
 */
public class Gift
{
	private String ident = null;
	private String name = null;
	private int price = 0;

	public Gift(String ident, String name, int price)
	{
		this.ident = ident;
		this.name = name;
		this.price = price;
	}

	public String getIdent()
	{
		return ident;
	}

	public String getName()
	{
		return name;
	}

	public int getPrice()
	{
		return price;
	}
}
