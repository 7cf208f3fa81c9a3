/*
 * Maps group-related IM message content onto DTOs with Gson. One body type covers chat messages
 * and several group notices, and two command bodies cover invitations and name changes. A new Gson
 * is created on each call, and null content yields null.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;

/**
 * 群聊相关IM消息内容的解析.
 */
public class GMessageHelper
{
	/**
	 * 群聊消息、群通用/解散/被踢/成员被移除通知（typeu 45、47~50）.
	 */
	public static MsgBody4Group parseGroupChatMsg_SERVER$TO$B_Message(String dataContent)
	{
		return new Gson().fromJson(dataContent, MsgBody4Group.class);
	}

	/**
	 * 我被邀请入群的通知（typeu 46）.
	 */
	public static CMDBody4MyselfBeInvitedGroupResponse parseResponse4GroupSysCMD4MyselfBeInvited(String dataContent)
	{
		return new Gson().fromJson(dataContent, CMDBody4MyselfBeInvitedGroupResponse.class);
	}

	/**
	 * 群名被修改的通知（typeu 51）.
	 */
	public static CMDBody4GroupNameChangedNotification parseResponse4GroupSysCMD4GroupNameChanged(String dataContent)
	{
		return new Gson().fromJson(dataContent, CMDBody4GroupNameChangedNotification.class);
	}
}
