package com.eva.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** Stand-in for com.eva.android.widget.AListAdapter2 (outside library, not served): a BaseAdapter over an ArrayList from createListData(). */
public abstract class AListAdapter2<T> extends BaseAdapter
{
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected int itemResId;
	protected ArrayList<T> listData;

	public AListAdapter2(Activity context, int itemResId)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemResId = itemResId;
		this.listData = createListData();
	}

	/** The list this adapter shows (called once from the constructor). */
	protected abstract ArrayList<T> createListData();

	public ArrayList<T> getListData()
	{
		return listData;
	}

	public void setListData(ArrayList<T> listData)
	{
		this.listData = listData;
	}

	public boolean checkIndexValid(int index)
	{
		return listData != null && index >= 0 && index < listData.size();
	}

	@Override
	public int getCount()
	{
		return listData == null ? 0 : listData.size();
	}

	/** The element at position, or null for an invalid position. */
	@Override
	public T getItem(int position)
	{
		return checkIndexValid(position) ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
