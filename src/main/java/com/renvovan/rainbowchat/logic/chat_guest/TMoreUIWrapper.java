/*
 * Abstract "more" panel for temporary chats that adds nothing to MoreUIWrapper; the constructor
 * only passes the activity and the bottom layout through.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.widget.FrameLayout;

import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapper;

/**
 * 临时聊天界面的“更多”功能面板。
 */
public abstract class TMoreUIWrapper extends MoreUIWrapper
{
	public TMoreUIWrapper(Activity pActivity, FrameLayout pLayoutbottomContentOfParent)
	{
		super(pActivity, pLayoutbottomContentOfParent);
	}
}
