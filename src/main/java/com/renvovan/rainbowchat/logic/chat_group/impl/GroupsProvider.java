/*
 * Keeps an observable in-memory list of the local user's groups. getGroupsListData loads it from
 * the server through HttpRestHelper on first use or on forceRefresh, parses the JSON with Gson and
 * swaps the list contents on the main thread. putGroup and remove edit the list locally. Every
 * change ends in notifyGroupsChanged so UI observers can refresh, and the same observable instance
 * is returned each time.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eva.android.ArrayListObservable;
import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

/**
 * 本地用户所在群组的列表（内存中，首次使用时从服务端载入）.
 */
public class GroupsProvider
{
	private static final String TAG = GroupsProvider.class.getSimpleName();

	private ArrayListObservable<GroupEntity> groupsData = new ArrayListObservable<GroupEntity>();
	/**
	 * Set only after a successful parse, so a failed load is retried on the next call.
	 */
	private boolean loaded = false;

	/**
	 * 世界频道（所有用户都在其中的默认群）.
	 */
	public static GroupEntity getDefaultWordChatEntity()
	{
		GroupEntity ge = new GroupEntity();
		ge.setG_id(GroupEntity.DEFAULT_GROUP_ID_FOR_WORLD_CHAT);
		ge.setG_name("世界频道");
		return ge;
	}

	/**
	 * uid是否本地用户（群主是自己）.
	 */
	public static boolean isGroupOwner(String uid)
	{
		RosterElementEntity local = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// False when nobody is logged in or uid is null.
		return local != null && uid != null && uid.equals(local.getUser_uid());
	}

	/**
	 * 返回群组列表（live对象）；尚未载入或forceRefresh时先从服务端同步载入（须在非UI线程中调用）.
	 */
	public ArrayListObservable<GroupEntity> getGroupsListData(Context context, boolean forceRefresh)
	{
		RosterElementEntity local = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// With no logged-in user nothing is fetched, and the current, possibly empty, list is
		// returned.
		if((!loaded || forceRefresh) && local != null)
		{
			DataFromServer dfs = HttpRestHelper.queryGroupsList(local.getUser_uid());
			if(dfs != null && dfs.isSuccess() && dfs.getReturnValue() != null)
			{
				try
				{
					final ArrayList<GroupEntity> groups = new Gson().fromJson((String)dfs.getReturnValue()
							, new TypeToken<ArrayList<GroupEntity>>(){}.getType());
					// loaded is set before the list is filled; off the main thread, the returned
					// object may still hold the old contents until the posted runnable runs.
					loaded = true;
					Runnable apply = new Runnable()
					{
						@Override
						public void run()
						{
							// Clearing and then refilling replaces the whole list, so groups the
							// server no longer returns disappear.
							groupsData.getDataList().clear();
							if(groups != null)
								groupsData.getDataList().addAll(groups);
							notifyGroupsChanged();
						}
					};
					// 列表的观察者是UI，变动须在UI线程上进行
					if(Looper.myLooper() == Looper.getMainLooper())
						apply.run();
					else
						new Handler(Looper.getMainLooper()).post(apply);
				}
				catch (Exception e)
				{
					Log.w(TAG, e);
				}
			}
			else
				Log.w(TAG, "群组列表载入失败");
		}
		// The live object is returned on every path, including failures, so callers can observe it
		// and wait for changes.
		return groupsData;
	}

	public GroupEntity getGroupInfoByGid(String gid)
	{
		for(GroupEntity ge : groupsData.getDataList())
		{
			// Linear scan; a null gid never matches, so the method returns null.
			if(ge.getG_id() != null && ge.getG_id().equals(gid))
				return ge;
		}
		return null;
	}

	/**
	 * 加入（或替换同gid的）群.
	 */
	public void putGroup(GroupEntity ge)
	{
		if(ge == null)
			return;
		ArrayList<GroupEntity> list = groupsData.getDataList();
		GroupEntity old = getGroupInfoByGid(ge.getG_id());
		// Replacing in place keeps the group's position, while a new group goes first; e.g. [A,B]
		// plus a new C gives [C,A,B].
		if(old != null)
			list.set(list.indexOf(old), ge);
		else
			list.add(0, ge);
		notifyGroupsChanged();
	}

	public void remove(String gid)
	{
		GroupEntity ge = getGroupInfoByGid(gid);
		if(ge != null)
		{
			groupsData.getDataList().remove(ge);
			notifyGroupsChanged();
		}
	}

	private void notifyGroupsChanged()
	{
		// Observers get an update of type unknow with no item, so they must reread the list.
		groupsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<GroupEntity>(
				ArrayListObservable.UpdateTypeToObserver.unknow, null));
	}
}
