package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;

import com.eva.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceProcessor;

/**
 * 临时聊天发送数据的重发Helper工具类。
 */
public class TReSendHelper
{
	/**
	 * 根据当前聊天消息的类型来调用对应的消息发送函数
	 *
	 * @param from_activity Activity上下文对象
	 * @param entity 待重发的消息实体对象
	 */
	public static void reSend(Activity from_activity, ChatMsgEntity entity, String tempChatFriendUID, String tempChatFriendName)
	{
		if(entity != null) {
			// Entity type codes differ from the send codes: 0 text, 4 image, 6 voice here, against
			// 0, 1, 2 in TMessageHelper.
			switch(entity.getMsgType()){
				case ChatMsgEntity.MsgType.toText:
					reSendTextMessage(from_activity, tempChatFriendUID, tempChatFriendName, entity);
					break;
				case ChatMsgEntity.MsgType.toImage:
					// For image and voice entities getText() holds the file name (fingerprint),
					// not display text.
					reSendImageMessage(from_activity, tempChatFriendUID, entity.getText());
					break;
				case ChatMsgEntity.MsgType.toVoice:
					reSendVoiceMessage(from_activity, tempChatFriendUID, entity.getText());
					break;
				default:
					// Any other type is only reported in a dialog and nothing is sent.
					WidgetUtils.showWithDialog(from_activity, from_activity.getResources().getString(R.string.general_prompt), "暂时不支持重发类型为"+entity.getMsgType()+"的消息！");
					break;
			}
		}
		else{
			WidgetUtils.showWithDialog(from_activity, from_activity.getResources().getString(R.string.general_prompt), "数据不完整，无法进行消息重发！");
		}
	}

	/**
	 * 执行文本消息重发。
	 *
	 * @param from_activity Activity上下文对象
	 * @param entity 重发的消息
	 */
	private static void reSendTextMessage(Activity from_activity, final String tempChatFriendUID, final String tempChatFriendName, final ChatMsgEntity entity)
	{
		// The row goes out under its own fingerprint (ChatListAdapter has put it back in the ghost
		// list). reSend true keeps it from being added a second time. No observer is notified.
		TMessageHelper.sendPlainTextMessageAsync(from_activity, tempChatFriendUID, tempChatFriendName, entity.getText(), entity.getFingerPrintOfProtocal(), null, true);
	}

	/**
	 * 执行图像消息重发。
	 *
	 * @see #reSendVoiceMessage(android.content.Context, String, String)
	 * @param context Context上下文对象
	 * @param imageFileName 图像文件名称（指纹）
	 */
	private static void reSendImageMessage(Context context, final String tempChatFriendUID, final String imageFileName)
	{
		PreviewAndSendActivity.doSendLogic(context, tempChatFriendUID, "1", imageFileName);
	}

	/**
	 * 执行语音消息重发。
	 *
	 * @param context Context上下文对象
	 * @param voiceFileName 语音文件名称（指纹）
	 */
	private static void reSendVoiceMessage(Context context, final String tempChatFriendUID, final String voiceFileName)
	{
		SendVoiceProcessor.doSendLogic(context, tempChatFriendUID, "1", voiceFileName);
	}
}
