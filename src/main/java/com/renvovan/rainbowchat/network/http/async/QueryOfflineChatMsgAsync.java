/*
 * Fetches the local user's offline chat messages in the background and replays each one into the
 * IM data listener on the UI thread, as if it had just arrived over the IM channel. doInBackground
 * resolves the local user and an optional sender uid and calls HttpRestHelper; onPostExecute
 * parses the JSON array into OfflineMsgDTO objects and calls onTransBuffer for each in list order.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.im.ChatTransDataEventListener;

import java.util.ArrayList;

/**
 * 查询本地用户的离线消息，并把每条消息交给IM接收处理逻辑（如同刚从IM通道收到一样）。
 * <p>
 * execute() 查询全部离线消息；execute(uid) 只查询该发送者的离线消息。
 */
public class QueryOfflineChatMsgAsync extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String TAG = QueryOfflineChatMsgAsync.class.getSimpleName();

	private Context context = null;

	public QueryOfflineChatMsgAsync(Context context)
	{
		this.context = context;
	}

	@Override
	protected DataFromServer doInBackground(String... params)
	{
		IMClientManager m = IMApp.getInstance().getIMClientManager();
		RosterElementEntity localUser = m == null ? null : m.getLocalUserInfo();
		// With no logged-in local user there is no one to query for; returning null makes
		// onPostExecute stop at its first check.
		if(localUser == null)
			return null;
		String fromUid = (params != null && params.length > 0) ? params[0] : null;
		return HttpRestHelper.queryOfflineChatMsgsFromServer(localUser.getUser_uid(), fromUid);
	}

	@Override
	protected void onPostExecute(DataFromServer dfs)
	{
		if(dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
			return;
		try
		{
			ArrayList<OfflineMsgDTO> msgs = new Gson().fromJson((String)dfs.getReturnValue()
					, new TypeToken<ArrayList<OfflineMsgDTO>>(){}.getType());
			IMClientManager m = IMApp.getInstance().getIMClientManager();
			ChatTransDataEventListener listener = m == null ? null : m.getTransDataListener();
			// A null parse result from an empty body, or a missing listener, ends processing with
			// nothing delivered.
			if(msgs == null || listener == null)
				return;
			Log.d(TAG, "收到" + msgs.size() + "条离线消息");
			for(OfflineMsgDTO msg : msgs)
				listener.onTransBuffer(msg.getFingerprint(), msg.getFriend_user_uid(), msg.getMsg_content(), msg.getTypeu());
		}
		catch (Exception e)
		{
			// An exception thrown by a listener call inside the loop also lands here, so later
			// messages in the list are not delivered.
			Log.w(TAG, "离线消息解析失败：" + e);
		}
	}
}
