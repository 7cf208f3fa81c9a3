/*
 * Help screen built on PlainInfoActivity that supplies only its title.
 */
package com.renvovan.rainbowchat.logic.more;

import com.renvovan.rainbowchat.logic.PlainInfoActivity;

/**
 * 帮助界面（最简形式：显示Intent所带的数据）。
 */
public class HelpActivity extends PlainInfoActivity
{
	@Override
	protected String getTitleText()
	{
		return "帮助";
	}
}
