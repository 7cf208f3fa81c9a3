/*
 * Resends a voice file already in the voice directory. It uploads the file, then sends a voice
 * message under the fingerprint taken from the local file name.
 * PreviewAndSendActivity.SendAfterUpload supplies the display name and the failure toast.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendvoice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.logic.chat_friend.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;

/**
 * 语音消息发送逻辑（本项目中用于语音消息重发）。
 */
public class SendVoiceProcessor
{
	private final static String TAG = SendVoiceProcessor.class.getSimpleName();

	/**
	 * 发送一个已在语音目录中的语音文件：先上传，成功后发出语音消息（指纹不变，即文件名去掉扩展名）。
	 *
	 * @param context 聊天界面Activity（其标题为对方昵称）
	 * @param toUid 接收方uid
	 * @param chatType "1"表示临时聊天（本项目中唯一的聊天方式）
	 * @param voiceFileName 语音文件名
	 */
	public static void doSendLogic(Context context, final String toUid, String chatType, final String voiceFileName)
	{
		// Only chat type "1" is handled; other types are logged and ignored.
		if(!"1".equals(chatType))
		{
			Log.w(TAG, "不支持的聊天类型：" + chatType);
			return;
		}
		// context is cast to Activity; false keeps the local voice file after upload.
		SendVoiceHelper.processVoiceUpload(context, voiceFileName, new PreviewAndSendActivity.SendAfterUpload((Activity)context, toUid)
		{
			@Override
			public void processOk(String uploadedFileName)
			{
				// Unlike the image resend, no trailing boolean flag is passed to the message
				// helper.
				TMessageHelper.sendVoiceMessageAsync(activity, toUid, toName, uploadedFileName, SendImageHelper.fingerPrintOf(voiceFileName), null);
			}
		}, false);
	}
}
