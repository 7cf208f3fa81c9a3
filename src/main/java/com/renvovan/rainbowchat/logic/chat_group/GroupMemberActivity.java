/*
 * Reuses PlainInfoActivity unchanged except for the fixed title it supplies.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import com.renvovan.rainbowchat.logic.PlainInfoActivity;

/**
 * 群成员界面（最简形式：显示Intent所带的数据）。
 */
public class GroupMemberActivity extends PlainInfoActivity
{
	@Override
	protected String getTitleText()
	{
		return "群成员";
	}
}
