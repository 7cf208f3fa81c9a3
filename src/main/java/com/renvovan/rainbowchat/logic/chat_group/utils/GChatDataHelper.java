/*
 * Turns an incoming group message, or a locally generated group tip, into a ChatMsgEntity and puts
 * it into the group message provider. It may then play the message tone, and it updates the
 * group's alarm row with a preview and an unread increment. Messages from the local user get
 * outgoing types and are marked received; others get incoming types and carry the sender uid.
 * Unread counting also reads the front group id that GroupChattingActivity publishes while
 * visible.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.content.Context;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity.MsgType;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 群聊消息的数据处理：入库（群聊消息提供者）并更新该群的提醒行.
 */
public class GChatDataHelper
{
	/** 群消息体ty：系统通知（显示为系统消息） */
	private static final int TY_SYSTEM_INFO = 90;

	/**
	 * 收到一条群聊消息（或以群消息体发来的群通知）.
	 *
	 * @param msgTime 消息时间（<=0 表示现在）
	 * @param needPrompt 是否播放提示音（该群的提示音关闭时不播放）
	 * @param needUnreadCount 是否计为未读（自己发的、或该群聊天界面在前台时不计）
	 */
	public static void addChatMessageData(Context context, String gid, String gname, MsgBody4Group body, long msgTime
			, boolean needPrompt, boolean needUnreadCount)
	{
		if(body == null)
			return;
		IMClientManager im = IMApp.getInstance().getIMClientManager();
		// A non-positive time, e.g. 0, is replaced by the current timestamp.
		long time = msgTime > 0 ? msgTime : ToolKits.getTimeStamp();
		String senderUid = body.getF();
		RosterElementEntity local = im.getLocalUserInfo();
		// Without a logged-in user or a sender uid, the message counts as coming from someone
		// else.
		boolean mine = local != null && senderUid != null && senderUid.equals(local.getUser_uid());

		ChatMsgEntity entity;
		String alarmContent;
		// System notices skip the sender lookup and use the raw text as both the bubble and the
		// preview.
		if(body.getTy() == TY_SYSTEM_INFO)
		{
			entity = ChatMsgEntity.createSystemMsgEntity_TEXT(body.getM(), time);
			alarmContent = body.getM();
		}
		else
		{
			String senderName = mine ? "我" : nameOf(senderUid);
			// Own messages show "我" as the sender; others use the friend's nickname or the raw
			// uid.
			entity = new ChatMsgEntity(senderName, time, body.getM(), msgTypeOf(body.getTy(), mine));
			if(mine)
				entity.setSendStatus(ChatMsgEntity.SendStatus.beReceived);
			else
				entity.setUidForBBSCome(senderUid);
			// The preview is "name: label", where AlarmsProvider.getContentLabel turns ty and
			// content into text for the alarm row.
			alarmContent = senderName + ": " + AlarmsProvider.getContentLabel(body.getTy(), body.getM());
		}
		im.getGroupsMessagesProvider().putMessage(context, gid, entity);

		// The tone plays only when requested, when the message is from someone else, and when the
		// group's tone preference is on.
		if(needPrompt && !mine && PreferencesToolkits.isGroupMsgToneOpen(context, gid))
			PromtHelper.messagePromt(context);

		// Matches the gid that GroupChattingActivity publishes in onResume and clears in onPause.
		boolean inFront = gid != null && gid.equals(im.getCurrentFrontGroupChattingGroupID());
		// The unread increment is 1 only if requested, not own and the group is not in front; e.g.
		// a friend's message while that group's screen is open adds 0.
		im.getAlarmsProvider().addAGroupChatMsgAlarm(context, gid, gname, alarmContent, time
				, (needUnreadCount && !mine && !inFront) ? 1 : 0);
	}

	/**
	 * 把一条本地系统提示（如“xx邀请您加入了群聊”）加入该群的聊天记录并更新提醒.
	 *
	 * @param msgTime 时间（<=0 表示现在）
	 * @param needPrompt 是否播放提示音（该群的提示音关闭时不播放）
	 * @param needUnreadCount 是否计为未读（该群聊天界面在前台时不计）
	 */
	public static void addSystemInfoData(Context context, String gid, String gname, String tipText, long msgTime
			, boolean needPrompt, boolean needUnreadCount)
	{
		IMClientManager im = IMApp.getInstance().getIMClientManager();
		long time = msgTime > 0 ? msgTime : ToolKits.getTimeStamp();
		im.getGroupsMessagesProvider().putMessage(context, gid, ChatMsgEntity.createSystemMsgEntity_TEXT(tipText, time));

		// A tip has no sender, so the tone ignores ownership and depends only on the request and
		// the group's preference.
		if(needPrompt && PreferencesToolkits.isGroupMsgToneOpen(context, gid))
			PromtHelper.messagePromt(context);

		boolean inFront = gid != null && gid.equals(im.getCurrentFrontGroupChattingGroupID());
		// Counts 1 unread unless not requested or the group's screen is in front.
		im.getAlarmsProvider().addAGroupChatMsgAlarm(context, gid, gname, tipText, time
				, (needUnreadCount && !inFront) ? 1 : 0);
	}

	/**
	 * 群消息体ty（0 文本，1 图片，2 语音，3 礼物）对应的消息类型.
	 */
	private static int msgTypeOf(int ty, boolean mine)
	{
		// Unknown ty values fall back to text; e.g. ty 7 from another user becomes comeText.
		switch(ty)
		{
			case 1:
				return mine ? MsgType.toImage : MsgType.comeImage;
			case 2:
				return mine ? MsgType.toVoice : MsgType.comeVoice;
			case 3:
				return mine ? MsgType.toGiftForSend : MsgType.comeGiftForSend;
			default:
				return mine ? MsgType.toText : MsgType.comeText;
		}
	}

	/**
	 * 发送者的显示名：好友用其昵称，否则用uid.
	 */
	private static String nameOf(String uid)
	{
		RosterElementEntity friend = IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uid);
		// Non-friends, and friends without a nickname, appear under their uid.
		return friend != null && friend.getNickname() != null ? friend.getNickname() : uid;
	}
}
