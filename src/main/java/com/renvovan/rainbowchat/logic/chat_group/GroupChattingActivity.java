/*
 * Read-only group chat screen that builds its layout in code. It takes the message list for the
 * gid from the group message provider and renders it with a ChatListAdapter subclass. An observer
 * on that list refreshes the adapter and scrolls to the last item on every change. While in the
 * foreground, it publishes its gid as the current front group, which GChatDataHelper checks when
 * counting unread messages. The resend and send hooks only log a warning.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.logic.chat_friend.ChatListAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;

import java.util.Observable;
import java.util.Observer;

/**
 * 群聊界面（最简形式）：列出该群的聊天消息并随消息变化刷新，不提供发送功能。
 */
public class GroupChattingActivity extends Activity
{
	private final static String TAG = GroupChattingActivity.class.getSimpleName();

	/**
	 * Group id from the intent extra "gid"; it is also passed to the adapter and published as the
	 * front group id.
	 */
	private String gid = null;
	private ArrayListObservable<ChatMsgEntity> chattingDatas = null;
	private GroupChattingListAdapter listAdapter = null;

	private final Observer chattingDatasObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			// Refreshes the rows and jumps to the newest message whenever the observed message
			// list changes.
			listAdapter.notifyDataSetChanged();
			listAdapter.showLastItem();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gid = getIntent().getStringExtra("gid");
		String gname = getIntent().getStringExtra("gname");
		setTitle(gname);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(this);
		titleView.setText(gname);
		titleView.setTextSize(20);
		root.addView(titleView);
		ListView listView = new ListView(this);
		// Height 0 with weight 1 lets the list fill all the space below the title.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// 先取数据再建adapter：adapter构造时即通过getChattingDatas()读取数据
		chattingDatas = IMApp.getInstance().getIMClientManager().getGroupsMessagesProvider().getMessages(this, gid);
		listAdapter = new GroupChattingListAdapter(this, listView, gid);
		listView.setAdapter(listAdapter);
		// The adapter gets the provider's data list; the observer registered next keeps the view
		// in step with later changes to it.
		listAdapter.setListData(chattingDatas.getDataList());
		chattingDatas.addObserver(chattingDatasObserver);
		// An explicit refresh shows whatever the list already holds, since the observer only
		// reacts to later changes.
		listAdapter.notifyDataSetChanged();
		listAdapter.showLastItem();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IMApp.getInstance().getIMClientManager().setCurrentFrontGroupChattingGroupID(gid);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Clearing the id on pause means messages arriving while this screen is hidden are counted
		// as unread again.
		IMApp.getInstance().getIMClientManager().setCurrentFrontGroupChattingGroupID(null);
	}

	@Override
	protected void onDestroy()
	{
		if(chattingDatas != null)
			chattingDatas.removeObserver(chattingDatasObserver);
		if(listAdapter != null)
			listAdapter.forParentDestraoy();
		super.onDestroy();
	}

	/**
	 * Binds ChatListAdapter to this activity's message list and turns its send hooks into logged
	 * no-ops.
	 */
	private class GroupChattingListAdapter extends ChatListAdapter
	{
		public GroupChattingListAdapter(Activity context, ListView listView, String gid)
		{
			super(context, listView, gid, true);
		}

		@Override
		protected ArrayListObservable<ChatMsgEntity> getChattingDatas()
		{
			return chattingDatas;
		}

		@Override
		protected void reSendImpl(ChatMsgEntity fEn)
		{
			// 本界面不发送消息
			Log.w(TAG, "群聊界面不支持重发消息：" + fEn.getText());
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int reqType, String filename, String fingerPrintOfProtocal)
		{
			// 本界面不发送消息
			Log.w(TAG, "群聊界面不支持发送图片/语音：" + filename);
		}
	}
}
