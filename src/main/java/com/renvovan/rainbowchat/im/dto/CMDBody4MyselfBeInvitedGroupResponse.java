/*
 * The group fields from GroupEntity plus the inviter's nickname, read-only after construction.
 */
package com.renvovan.rainbowchat.im.dto;

import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;

/**
 * "我被邀请入群"的系统通知：群的信息，外加邀请人的昵称.
 */
public class CMDBody4MyselfBeInvitedGroupResponse extends GroupEntity
{
	private String initveBeNickName = null;

	public String getInitveBeNickName()
	{
		return initveBeNickName;
	}

	@Override
	public String toString()
	{
		// Appends the nickname after GroupEntity's bracketed field list.
		return super.toString() + "[initveBeNickName=" + initveBeNickName + "]";
	}
}
