/*
 * Subclasses PlainInfoActivity, supplying only the title text it asks for through getTitleText.
 */
package com.renvovan.rainbowchat.logic.sns;

import com.renvovan.rainbowchat.logic.PlainInfoActivity;

/**
 * 验证提醒界面（最简形式：显示Intent所带的数据）。
 */
public class VerificationRemindersActivity extends PlainInfoActivity
{
	@Override
	protected String getTitleText()
	{
		return "验证提醒";
	}
}
