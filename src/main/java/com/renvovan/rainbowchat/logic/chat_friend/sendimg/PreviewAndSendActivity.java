/*
 * Only the static resend path is used. doSendLogic uploads an image already in the send-picture
 * directory and, on success, sends an image message that reuses the file's fingerprint.
 * SendAfterUpload is the shared upload callback, also used for voice resends; it derives the
 * recipient's display name and shows a toast on failure.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendimg;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eva.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;

/**
 * 图片发送逻辑。本项目只用到其静态方法{@link #doSendLogic(Context, String, String, String)}（图片消息重发），
 * 本Activity不会被启动。
 */
public class PreviewAndSendActivity extends Activity
{
	private final static String TAG = PreviewAndSendActivity.class.getSimpleName();

	/**
	 * 发送一个已在发图片目录中的图片：先上传，成功后发出图片消息（指纹不变，即文件名去掉扩展名）。
	 *
	 * @param context 聊天界面Activity（其标题为对方昵称）
	 * @param toUid 接收方uid
	 * @param chatType "1"表示临时聊天（本项目中唯一的聊天方式）
	 * @param imageFileName 图片文件名
	 */
	public static void doSendLogic(Context context, final String toUid, String chatType, final String imageFileName)
	{
		// Any chat type other than "1" is logged and dropped without uploading.
		if(!"1".equals(chatType))
		{
			Log.w(TAG, "不支持的聊天类型：" + chatType);
			return;
		}
		// context is cast to Activity, so a non-Activity context throws ClassCastException; false
		// keeps the local file after upload.
		SendImageHelper.processImageUpload(context, imageFileName, new SendAfterUpload((Activity)context, toUid)
		{
			@Override
			public void processOk(String uploadedFileName)
			{
				// The fingerprint comes from the local name, for example "abc.jpg" gives "abc", so
				// the resent message keeps its id.
				TMessageHelper.sendImageMessageAsync(activity, toUid, toName, uploadedFileName, SendImageHelper.fingerPrintOf(imageFileName), null, true);
			}
		}, false);
	}

	/**
	 * 重发图片或语音时的上传结果处理：成功后由子类发出消息（对方昵称取聊天界面的标题，没有则用uid），失败时提示.
	 */
	public static abstract class SendAfterUpload implements ChatMsgEntity.SendStatusSecondaryResult
	{
		protected final Activity activity;
		protected final String toName;

		public SendAfterUpload(Activity activity, String toUid)
		{
			this.activity = activity;
			CharSequence title = activity.getTitle();
			// A null or empty Activity title falls back to the uid.
			this.toName = title != null && title.length() > 0 ? title.toString() : toUid;
		}

		@Override
		public void processFaild()
		{
			WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
		}

		/**
		 * The no-argument processOk and processing are empty; only the subclasses'
		 * processOk(String) sends anything.
		 */
		@Override
		public void processOk()
		{
		}

		@Override
		public void processing()
		{
		}
	}
}
