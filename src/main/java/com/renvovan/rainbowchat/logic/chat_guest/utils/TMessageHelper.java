package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observer;

/**
 * 临时聊天消息Helper工具类。
 */
public class TMessageHelper
{
	private static final String TAG = "TMessageHelper";

	/**
	 * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON,
	 * so callers must handle both.
	 */
	public static MsgBody4Guest parseTempChatMsg_SERVER$TO$B_Message(String messageContentFromServer)
	{
		return new Gson().fromJson(messageContentFromServer, MsgBody4Guest.class);
	}

	public static void sendPlainTextMessageAsync(Activity fromActivity, final String tempChatFriendUID, final String tempChatFriendName, final String message, final String fingerPrint, final Observer observer, final boolean reSend) {
		// A new text comes with a fresh fingerprint and a resend with its row's own, so the ack
		// finds the row. Image and voice callers pass their file name's.
		sendMessageAsync(fromActivity, 0, tempChatFriendUID , tempChatFriendName, message , fingerPrint ,observer, reSend);
	}

	public static void sendImageMessageAsync(Activity fromActivity, final String tempChatFriendUID, final String tempChatFriendName, final String message,final String fingerPrint, final Observer observer, final boolean reSend) {
		sendMessageAsync(fromActivity, 1, tempChatFriendUID , tempChatFriendName, message , fingerPrint ,observer, reSend);
	}

	public static void sendVoiceMessageAsync(Activity fromActivity, final String tempChatFriendUID, final String tempChatFriendName, final String message,final String fingerPrint, final Observer observer) {
		// Voice always goes out with reSend false; type 2 adds nothing to history below, so the
		// flag would change nothing.
		sendMessageAsync(fromActivity, 2, tempChatFriendUID , tempChatFriendName, message , fingerPrint ,observer, false);
	}
	/**
	 * 向指定的好友异步发送IM消息数据。
	 *
	 * @param fromActivity 发起发送的Activity
	 * @param messageType 消息类型（0文本、1图像、2语音）
	 * @param tempChatFriendUID 消息接收方id
	 * @param message 消息内容
	 * @param observer 消息发送成功后将被通知的观察者
	 * @see #sendChatMessage(android.content.Context, int, String, String, String)
	 */
	private static void sendMessageAsync(final Activity fromActivity, final int messageType, final String tempChatFriendUID, final String tempChatFriendName, final String message, final String fingerPrint,final Observer observer, final boolean reSend) {
		// Null or empty content is dropped silently: nothing is sent, the observer is not called
		// and no error toast appears.
		if (message == null || message.length() <= 0)
			return;

		new AsyncTask<Object, Integer, Integer>() {
			private Observer sucessObs = null;

			@Override
			protected void onPreExecute() {
				// Text is added to history before it is sent, so an ack that comes back at once
				// finds it; only on first send, as a resend already has its row.
				if (messageType == 0 && !reSend)
					TChatDataHelper.addMsgItemToChat_TO_TEXT(fromActivity, tempChatFriendUID, message, fingerPrint);
			}

			@Override
			protected Integer doInBackground(Object... params) {
				// The observer arrives as the single execute() argument and may be null, as text
				// resends pass none.
				if (params != null)
					sucessObs = (Observer) params[0];

				int code = sendChatMessage(fromActivity,messageType, tempChatFriendUID , message, fingerPrint);  // 可随时查看本方法的注释，以清楚地了解客户端如何发送消息
				return code;
			}

			@Override
			protected void onPostExecute(final Integer code) {

				// Only code 0 counts as success. Any other code takes a new text out of history again,
				// marks a row that was listed before failed, leaves the alarms untouched and shows
				// an error toast.
				if (code == 0) {
					if (sucessObs != null)
						sucessObs.update(null, null);

					// The alarms list entry for this friend is updated after every successful
					// send, resends included.
					AlarmsProvider.addATempChatMsgAlarmForLocal(fromActivity, messageType, tempChatFriendUID, tempChatFriendName, message);
				} else {
					Log.e(TAG, "网络发送数据失败，错误码：code=" + code);
					MessagesProvider mp = IMApp.getInstance().getIMClientManager().getMessagesProvider();
					ChatMsgEntity cme = mp.getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
					if (messageType == 0 && !reSend) {
						mp.removeMessage(fromActivity, tempChatFriendUID, fingerPrint);
					} else if (cme != null) {
						cme.setSendStatus(ChatMsgEntity.SendStatus.sendFaild);
						mp.sendToFriendFaild(fingerPrint);
						mp.notifyAllObserver();
					}
					WidgetUtils.showToast(fromActivity, fromActivity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
				}
			}
		}.execute(observer);
	}

	/**
	 * 发送TChat消息（临时IM消息发送）的统一入口方法。
	 *
	 * @param context 应用上下文对象
	 * @param messageType 消息类型
	 * @param msgDataContent 消息内容
	 * @return 发送结果码，0表示成功
	 * @see #sendTempChatMsg(android.content.Context, int, String, String, boolean, String)
	 */
	public static int sendChatMessage(final Context context, final int messageType, final String tempChatFriendUID, final String msgDataContent, final String fingerPrint)
	{
		// This entry always requests QoS, so every temp chat message sent through it asks for an
		// acknowledgement.
		return sendTempChatMsg(context, messageType, tempChatFriendUID, msgDataContent, true , fingerPrint);
	}

	private static int sendTempChatMsg(final Context context, final int messageType, final String tempChatFriendUID, final String msgDataContent, final boolean QoS, final String fingerPrint) {
		MsgBody4Guest dto = constructTempChatMsgDTOForSend(context, messageType, tempChatFriendUID, msgDataContent);
		final RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// Chat API id and avatar are filled in only when local user info exists.
		if(localUserInfo != null) {
			dto.setChatApiId(localUserInfo.getEx13());
			dto.setUserAvatarFileName(localUserInfo.getUserAvatarFileName());
		}
		return sendTempChatMsg(context, dto, QoS ,fingerPrint);
	}

	/**
	 * 发送的所有IM临时聊天消息真正公共方法。
	 *
	 * @param QoS 是否需要应答  true表示此条消息需要应答(不能丢失)，否则就不需要（即使丢失也不补救了）
	 * @return 发送结果码，0表示成功
	 */
	private static int sendTempChatMsg(final Context context, final MsgBody4Guest dto, final boolean QoS, final String fingerPrint) {
		// The friend UID travels only inside the JSON body built above, not as a separate
		// argument.
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(dto), QoS, fingerPrint, 42);
	}

	/**
	 * 构造一个用于发送的{@link MsgBody4Guest}对象。
	 *
	 * @param context 应用上下文对象
	 * @param messageType 消息类型（0文本、1图像、2语音）
	 * @param msgDataContent 消息内容
	 */
	private static MsgBody4Guest constructTempChatMsgDTOForSend(final Context context, final int messageType, final String tempChatFriendUID, final String msgDataContent) {
		// Requires local user info to be set, since sender UID and nickname are read from it.
		return MsgBody4Guest.constructGuestChatMsgBody(messageType, IMApp.getInstance().getIMClientManager().getLocalUserInfo().getUser_uid(), IMApp.getInstance().getIMClientManager().getLocalUserInfo().getNickname(), tempChatFriendUID, msgDataContent);
	}

	/**
	 * 构造一个用于发送或其它用途的{@link MsgBody4Guest}对象。
	 *
	 * @param messageType 消息类型
	 * @param from_user_uid 消息发送方id
	 * @param from_user_nickname 消息发送方昵称
	 * @param tempChatFriendUID 消息接收方id
	 * @param msgDataContent 消息内容
	 */
	public static MsgBody4Guest constructTempChatMsgDTO(final int messageType, final String from_user_uid, final String from_user_nickname, final String tempChatFriendUID, final String msgDataContent) {
		return MsgBody4Guest.constructGuestChatMsgBody(messageType, from_user_uid, from_user_nickname, tempChatFriendUID, msgDataContent);
	}
}
