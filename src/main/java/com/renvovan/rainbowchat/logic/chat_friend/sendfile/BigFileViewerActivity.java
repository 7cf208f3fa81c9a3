/*
 * Only supplies the title for the screen that PlainInfoActivity builds.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendfile;

import com.renvovan.rainbowchat.logic.PlainInfoActivity;

/**
 * 文件界面（最简形式：显示Intent所带的数据）。
 */
public class BigFileViewerActivity extends PlainInfoActivity
{
	@Override
	protected String getTitleText()
	{
		return "文件";
	}
}
