/*
 * Adds nothing to MsgBodyRoot; it gives group messages their own type.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 群聊消息体（t 为目标群的gid，f 为发送者uid）.
 */
public class MsgBody4Group extends MsgBodyRoot
{
	public MsgBody4Group()
	{
		super();
	}
}
