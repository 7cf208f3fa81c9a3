package com.renvovan.rainbowchat.logic.chat_friend.sendvoice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eva.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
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
		if(!"1".equals(chatType))
		{
			Log.w(TAG, "不支持的聊天类型：" + chatType);
			return;
		}
		final Activity activity = (Activity)context;
		SendVoiceHelper.processVoiceUpload(activity, voiceFileName, new ChatMsgEntity.SendStatusSecondaryResult()
		{
			@Override
			public void processOk(String uploadedFileName)
			{
				CharSequence title = activity.getTitle();
				TMessageHelper.sendVoiceMessageAsync(activity, toUid, title != null && title.length() > 0 ? title.toString() : toUid
						, uploadedFileName, SendImageHelper.fingerPrintOf(voiceFileName), null);
			}

			@Override
			public void processFaild()
			{
				WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
			}

			@Override
			public void processOk()
			{
			}

			@Override
			public void processing()
			{
			}
		}, false);
	}
}
