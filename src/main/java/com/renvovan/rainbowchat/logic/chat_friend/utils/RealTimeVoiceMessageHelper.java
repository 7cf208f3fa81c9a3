/*
 * Decodes real-time voice call messages whose content is just the other party's uid. Each case
 * delegates to MessageHelper.parseUid, so the uid comes back trimmed and null stays null.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

/**
 * 实时语音聊天相关IM消息内容的解析（内容均为对方的uid）.
 */
public class RealTimeVoiceMessageHelper
{
	/** 实时语音请求被对方同意（typeu 33）：对方uid */
	public static String pareseRealTimeVoiceRequest$Accept_to$a(String dataContent)
	{
		return MessageHelper.parseUid(dataContent);
	}

	/** 实时语音请求被对方拒绝（typeu 34）：对方uid */
	public static String pareseRealTimeVoiceRequest$Reject_to$a(String dataContent)
	{
		return MessageHelper.parseUid(dataContent);
	}

	/** 收到实时语音请求（typeu 31）：请求者uid */
	public static String pareseRealTimeVoiceRequest$Requestting_from$a(String dataContent)
	{
		return MessageHelper.parseUid(dataContent);
	}

	/** 对方取消了实时语音请求（typeu 32）：对方uid */
	public static String pareseRealTimeVoiceRequest$Abort_from$a(String dataContent)
	{
		return MessageHelper.parseUid(dataContent);
	}
}
