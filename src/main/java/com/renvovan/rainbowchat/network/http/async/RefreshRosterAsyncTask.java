/*
 * Loads the friend roster through RosterProvider in the background and, on the UI thread, parses
 * the returned JSON array into RosterElementEntity objects for the subclass's postData. A failed
 * or empty reply or a parse error is logged, and then postData is not called.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.RosterProvider;

import java.util.ArrayList;

/**
 * 从服务端加载好友列表，成功后在UI线程中把列表交给{@link #postData(ArrayList)}。
 */
public abstract class RefreshRosterAsyncTask extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String TAG = RefreshRosterAsyncTask.class.getSimpleName();

	private Context context = null;

	public RefreshRosterAsyncTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected DataFromServer doInBackground(String... params)
	{
		return RosterProvider.getRosterDatasFromServer(context);
	}

	@Override
	protected void onPostExecute(DataFromServer dfs)
	{
		if(dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
		{
			Log.w(TAG, "好友列表加载失败");
			return;
		}
		ArrayList<RosterElementEntity> roster;
		try
		{
			roster = new Gson().fromJson((String)dfs.getReturnValue()
					, new TypeToken<ArrayList<RosterElementEntity>>(){}.getType());
		}
		catch (Exception e)
		{
			Log.w(TAG, "好友列表解析失败：" + e);
			return;
		}
		// Gson gives null for empty JSON text, so postData only receives a non-null list, which
		// may be empty.
		if(roster != null)
			postData(roster);
	}

	/** 好友列表加载成功后（UI线程中）被调用 */
	protected abstract void postData(ArrayList<RosterElementEntity> rosterData);
}
