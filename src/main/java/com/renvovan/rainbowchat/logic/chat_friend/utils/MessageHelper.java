/*
 * Decodes the content strings of friend-related IM messages and builds the outgoing add-friend
 * request. Payloads that carry only a user id go through parseUid, which trims them. Payloads that
 * carry a profile are mapped by Gson onto RosterElementEntity, and error text is returned
 * unchanged. Sending reads the logged-in user from the IM client manager, wraps both uids and the
 * greeting in a JSON object, and hands it to SendDataHelper with the add-friend typeu.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

/**
 * 好友相关IM消息内容的解析与发送.
 */
public class MessageHelper
{
	/** 加好友请求（客户端 → 服务端）的typeu */
	private static final int TYPEU_ADD_FRIEND_REQUEST = 5;

	/**
	 * 好友上线通知（typeu 1）：内容即上线者的uid.
	 */
	public static String pareseRecieveOnlineNotivication(String dataContent)
	{
		return parseUid(dataContent);
	}

	/**
	 * 好友下线通知（typeu 2）：内容即下线者的uid.
	 */
	public static String pareseRecieveOfflineNotivication(String dataContent)
	{
		return parseUid(dataContent);
	}

	/** 视频聊天请求被对方同意（typeu 19）：对方uid */
	public static String pareseVideoAndVoiceRequest$Accept_to$a(String dataContent)
	{
		return parseUid(dataContent);
	}

	/** 视频聊天请求被对方拒绝（typeu 20）：对方uid */
	public static String pareseVideoAndVoiceRequest$Reject_to$a(String dataContent)
	{
		return parseUid(dataContent);
	}

	/** 收到视频聊天请求（typeu 17）：请求者uid */
	public static String pareseVideoAndVoiceRequest$Requestting_from$a(String dataContent)
	{
		return parseUid(dataContent);
	}

	/** 对方取消了视频聊天请求（typeu 18）：对方uid */
	public static String pareseVideoAndVoiceRequest$Abort_from$a(String dataContent)
	{
		return parseUid(dataContent);
	}

	/**
	 * 加好友请求出错（typeu 6）：内容即错误说明.
	 */
	public static String parseAddFriendRequestResponse_for$error_server$to$a(String dataContent)
	{
		return dataContent;
	}

	/**
	 * 收到的加好友请求（typeu 7）：请求者的资料.
	 */
	public static RosterElementEntity parseAddFriendRequestInfo_server$to$b(String dataContent)
	{
		// Gson returns null for null content, so callers must handle a null entity; a new Gson
		// instance is built on each call.
		return new Gson().fromJson(dataContent, RosterElementEntity.class);
	}

	/**
	 * 加好友请求被同意（typeu 10）：新好友的资料.
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String dataContent)
	{
		return new Gson().fromJson(dataContent, RosterElementEntity.class);
	}

	/**
	 * 加好友请求被拒绝（typeu 12）：拒绝者的资料.
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String dataContent)
	{
		return new Gson().fromJson(dataContent, RosterElementEntity.class);
	}

	/**
	 * 向服务端发出加好友请求（同步网络操作，须在非UI线程中调用）.
	 *
	 * @return 0 表示已发出
	 */
	public static int sendAddFriendRequestToServerMessage(Context context, String friendUid, String saySomething)
	{
		RosterElementEntity local = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// Without a logged-in user there is no sender uid, so nothing is sent and -1 is returned;
		// otherwise the result of sendMessageImpl is passed through as is.
		if(local == null)
			return -1;
		JsonObject req = new JsonObject();
		req.addProperty("local_user_uid", local.getUser_uid());
		req.addProperty("friend_user_uid", friendUid);
		req.addProperty("desc", saySomething);
		// The body is a JSON string of the form
		// {"local_user_uid":..,"friend_user_uid":..,"desc":..}; it is addressed to "0" rather than
		// to the friend, with typeu 5.
		return SendDataHelper.sendMessageImpl(context, "0", req.toString(), true, TYPEU_ADD_FRIEND_REQUEST);
	}

	/**
	 * 内容为纯文本uid的消息.
	 */
	static String parseUid(String dataContent)
	{
		// Package-visible so RealTimeVoiceMessageHelper can reuse it; surrounding whitespace is
		// dropped, e.g. " 400070\n" becomes "400070", and null stays null.
		return dataContent == null ? null : dataContent.trim();
	}
}
