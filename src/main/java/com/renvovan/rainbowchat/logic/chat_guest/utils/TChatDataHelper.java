/*
 * Stores guest-chat messages in the local history kept by the IM client manager's messages
 * provider. For an incoming body, addChatMessageData turns it into a ChatMsgEntity filed under the
 * sender's uid. It then plays an optional prompt sound and adds an unread alarm, flagged for
 * display unless that sender's temp chat is the one open in the foreground. Outgoing text, image
 * and voice items are built by typed ChatMsgEntity factories and all pass through
 * addMsgItemToChat, which files them under the friend's uid.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.content.Context;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 临时聊天消息Helper工具类。
 */
public class TChatDataHelper
{
	/**
	 * 添加一条IM消息（语音、文本、图像皆包括）到本地聊天历史中去。
	 *
	 * @param g 消息逻辑层对象实例
	 * @param delayTime 消息的时间戳（小于等于0时使用当前时间）
	 * @param needPrompt 是否需要界面提示音
	 */
	public static void addChatMessageData(Context c, MsgBody4Guest g, long delayTime, boolean needPrompt, boolean isNewFrinedChat)
	{
		//* 解析聊天内容，并转换成特定的格式
		ChatMsgEntity entity = ChatDataHelper.prepareRecievedMessage(g.getM() , g.getNickName(), g.getChatApiId(), c, delayTime <= 0?ToolKits.getTimeStamp():delayTime, g.getTy(), g.getFinger());
		// The prepared entity can be null, and then nothing is stored, but the prompt and the
		// alarm below still run for the message.
		if(entity != null)
			IMApp.getInstance().getIMClientManager().getMessagesProvider().putMessage(c, g.getF(), entity);

		// The sound is played whether or not an entity was stored, so callers that replay stored
		// messages pass false here.
		if(needPrompt)
			PromtHelper.messagePromt(c);

		//* 当前未在前台与该用户临时聊天时才需要显示提醒（1表示需要，0表示不需要）
		int needDisplayAlarm = ((IMApp.getInstance().getIMClientManager().getCurrentFrontTempChattingUserUID() == null)
				||!IMApp.getInstance().getIMClientManager().getCurrentFrontTempChattingUserUID().equals(g.getF())) ? 1 : 0;
		//* 更新消息列表中的（未读）消息数
		IMApp.getInstance().getIMClientManager().getAlarmsProvider().addATempChatMsgAlarm(c, g, delayTime, needDisplayAlarm);
	}

	/**
	 * 向指定UID的消息对象中插入一条文本消息。
	 *
	 * @param c Context应用上下文对象
	 * @param dataContent 文本内容
	 * @param fingerPrint 该消息指纹
	 */
	public static void addMsgItemToChat_TO_TEXT(Context c, String tempChatFriendUid, String dataContent, String fingerPrint)
	{
		// The fingerprint stored here is the key that later send results use to find or remove
		// this row.
		addMsgItemToChat(c, tempChatFriendUid, ChatMsgEntity.createChatMsgEntity_TO_TEXT(dataContent, fingerPrint));
	}

	/**
	 * 向指定UID的消息对象中插入一条图像消息。
	 *
	 * @param c Context应用上下文对象
	 * @param fp 图像文件名称（指纹），即MessageDTO.ds字段
	 */
	public static void addMsgItemToChat_TO_IMAGE(Context c, String tempChatFriendUid, String textContent, String fp)
	{
		// For image and voice rows, fp is the file name and also serves as the row's fingerprint.
		addMsgItemToChat(c, tempChatFriendUid, ChatMsgEntity.createChatMsgEntity_TO_IMAGE(textContent, fp));
	}

	/**
	 * 向指定UID的消息对象中插入一条语音消息。
	 *
	 * @param c Context应用上下文对象
	 * @param fp 语音文件名称（指纹），即MessageDTO.ds字段
	 */
	public static void addMsgItemToChat_TO_VOICE(Context c, String tempChatFriendUid, String dataContent, String fp)
	{
		addMsgItemToChat(c, tempChatFriendUid, ChatMsgEntity.createChatMsgEntity_TO_VOICE(dataContent, fp));
	}

	/**
	 * 向指定UID的消息对象中插入一条聊天消息实体对象。
	 *
	 * @param c Context应用上下文对象
	 * @param msg 聊天消息实体对象
	 */
	public static void addMsgItemToChat(Context c, String tempChatFriendUid, ChatMsgEntity msg)
	{
		// Each typed helper ends here, so every outgoing row is filed under the friend's uid in
		// the same provider that incoming messages use.
		IMApp.getInstance().getIMClientManager().getMessagesProvider().putMessage(c, tempChatFriendUid, msg);
	}
}
