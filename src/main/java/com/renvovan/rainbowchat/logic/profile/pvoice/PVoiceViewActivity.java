/*
 * Subclasses PlainInfoActivity, supplying only the title text it asks for through getTitleText.
 */
package com.renvovan.rainbowchat.logic.profile.pvoice;

import com.renvovan.rainbowchat.logic.PlainInfoActivity;

/**
 * 语音介绍界面（最简形式：显示Intent所带的数据）。
 */
public class PVoiceViewActivity extends PlainInfoActivity
{
	@Override
	protected String getTitleText()
	{
		return "语音介绍";
	}
}
