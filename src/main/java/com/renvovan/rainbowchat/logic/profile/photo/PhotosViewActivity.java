package com.renvovan.rainbowchat.logic.profile.photo;

import com.renvovan.rainbowchat.logic.PlainInfoActivity;

/**
 * 相册界面（最简形式：显示Intent所带的数据）。
 */
public class PhotosViewActivity extends PlainInfoActivity
{
	@Override
	protected String getTitleText()
	{
		return "相册";
	}
}
