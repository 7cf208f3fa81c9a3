/*
 * Stores and reloads group chat messages for the logged-in user, keyed by gid. It overrides the
 * persistence hooks of MessagesProvider to use GroupChatHistoryTable. Each hook fetches the local
 * user and returns early without one. It then opens the table, does its single operation, logs any
 * exception and closes the table in finally.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.eva.android.ArrayListObservable;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;

import java.util.ArrayList;

/**
 * 群聊消息的提供者：同 {@link MessagesProvider}，按gid管理，记录存于群聊历史表.
 */
public class GroupsMessagesProvider extends MessagesProvider
{
	private static final String TAG = GroupsMessagesProvider.class.getSimpleName();

	@Override
	protected void saveToSqlite(Context pContext, String gid, ChatMsgEntity entity)
	{
		RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// With no logged-in user there is no owner uid for the row, so the message is not
		// persisted.
		if(localUserInfo == null)
			return;

		GroupChatHistoryTable t = GroupChatHistoryTable.getInstance(pContext);
		try
		{
			t.open();
			t.insertHistory(localUserInfo.getUser_uid(), gid, entity);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			// Closing in finally keeps the table from staying open after a failed insert.
			t.close();
		}
	}

	@Override
	protected void loadChatMessageHistory(Context pContext, ArrayListObservable<ChatMsgEntity> observale, String gid)
	{
		RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		if(observale == null || localUserInfo == null)
			return;

		GroupChatHistoryTable t = GroupChatHistoryTable.getInstance(pContext);
		try
		{
			t.open();
			// Old records are pruned before reading, so the list loaded next reflects the table
			// after the prune.
			t.deleteOldHistory(localUserInfo.getUser_uid(), gid);
			// 查询结果按时间倒序，逐条插到头部后即为正序
			ArrayList<ChatMsgEntity> messages = t.findHistory(localUserInfo.getUser_uid(), gid);
			for(ChatMsgEntity m : messages)
				observale.add(0, m, false);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
	}

	@Override
	protected void deleteChatMessageHistory(Context pContext, String gid)
	{
		RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// A null gid identifies no group, so the call returns without touching the table.
		if(localUserInfo == null || gid == null)
			return;

		GroupChatHistoryTable t = GroupChatHistoryTable.getInstance(pContext);
		try
		{
			t.open();
			t.deleteHistory(localUserInfo.getUser_uid(), gid);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
	}
}
