package com.renvovan.rainbowchat.logic.chat_friend.vv;

import com.renvovan.rainbowchat.logic.PlainInfoActivity;

/**
 * 视频来电界面（最简形式：显示Intent所带的数据）。
 */
public class VideoCallComeActivity extends PlainInfoActivity
{
	@Override
	protected String getTitleText()
	{
		return "视频来电";
	}
}
