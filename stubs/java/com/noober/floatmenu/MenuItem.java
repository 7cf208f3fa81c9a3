package com.noober.floatmenu;

/** Stand-in for com.noober.floatmenu.MenuItem (outside library, not served): one FloatMenu entry (text + action id). */
public class MenuItem
{
	private String item;
	private int itemActionId;

	public String getItem()
	{
		return item;
	}

	public MenuItem setItem(String item)
	{
		this.item = item;
		return this;
	}

	public int getItemActionId()
	{
		return itemActionId;
	}

	public MenuItem setItemActionId(int itemActionId)
	{
		this.itemActionId = itemActionId;
		return this;
	}
}
