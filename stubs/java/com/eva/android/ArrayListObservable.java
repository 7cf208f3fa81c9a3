package com.eva.android;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/** Stand-in for com.eva.android.ArrayListObservable (outside library, not served): a live ArrayList whose changes notify observers. */
public class ArrayListObservable<T> extends Observable
{
	private final ArrayList<T> dataList = new ArrayList<T>();

	/** The live list (not a copy). */
	public ArrayList<T> getDataList()
	{
		return dataList;
	}

	public T get(int index)
	{
		return dataList.get(index);
	}

	public void add(T e)
	{
		add(dataList.size(), e, true);
	}

	public void add(int index, T e)
	{
		add(index, e, true);
	}

	public void add(int index, T e, boolean notify)
	{
		dataList.add(index, e);
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.add, e));
	}

	/** Removes the element at index (null for an index out of range). */
	public T remove(int index, boolean notify)
	{
		if(index < 0 || index >= dataList.size())
			return null;
		T e = dataList.remove(index);
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, e));
		return e;
	}

	public void set(int index, T e)
	{
		dataList.set(index, e);
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.set, e));
	}

	/** Replaces the contents with list's (the live list stays the same object). */
	public void putDataList(ArrayList<T> list, boolean notify)
	{
		dataList.clear();
		if(list != null)
			dataList.addAll(list);
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, null));
	}

	public void clear()
	{
		dataList.clear();
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, null));
	}

	public void removeObserver(Observer o)
	{
		deleteObserver(o);
	}

	/** Always notifies (marks the object changed first). */
	@Override
	public void notifyObservers(Object arg)
	{
		setChanged();
		super.notifyObservers(arg);
	}

	public enum UpdateTypeToObserver
	{
		add, remove, set, unknow
	}

	/** What observers get as arg: the kind of change and the element concerned (may be null). */
	public static class UpdateDataToObserver<E>
	{
		private final UpdateTypeToObserver updateType;
		private final E extraData;

		public UpdateDataToObserver(UpdateTypeToObserver updateType, E extraData)
		{
			this.updateType = updateType;
			this.extraData = extraData;
		}

		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}

		public E getExtraData()
		{
			return extraData;
		}
	}
}
