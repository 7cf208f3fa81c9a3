/*
 * Keeps an unread counter on a balloon TextView found in the given Activity. addUnreadCount raises
 * the count and shows the balloon; a click runs the subclass hook, then resets the count and hides
 * the balloon.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天界面的“未读消息”气泡：显示列表底部以下的新消息数，点击由子类处理（如滚到最后一行）。
 */
public abstract class UnreadMessageBallonWrapper
{
	private TextView ballonBtn = null;
	private int unreadCount = 0;

	public UnreadMessageBallonWrapper(Activity activity, int ballonBtnId)
	{
		// The id must refer to a TextView in the Activity's current layout, otherwise construction
		// fails.
		ballonBtn = (TextView) activity.findViewById(ballonBtnId);
		ballonBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fireOnClickBallon();
				resetUnreadCount();
			}
		});
		// Starts hidden with a count of 0.
		resetUnreadCount();
	}

	/** 增加未读数并显示气泡 */
	public void addUnreadCount(int count)
	{
		unreadCount += count;
		ballonBtn.setText(String.valueOf(unreadCount));
		ballonBtn.setVisibility(View.VISIBLE);
	}

	/** 未读数清零并隐藏气泡 */
	public void resetUnreadCount()
	{
		unreadCount = 0;
		ballonBtn.setVisibility(View.GONE);
	}

	/** 点击气泡时的处理 */
	protected abstract void fireOnClickBallon();
}
