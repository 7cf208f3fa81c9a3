/*
 * A plain Dialog with no content of its own; only the base constructor is called.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendvoice;

import android.app.Dialog;
import android.content.Context;

/**
 * 录音发送对话框。聊天界面只持有其引用（hide/dismiss），本项目中不创建它。
 */
public class SendVoiceDialog extends Dialog
{
	public SendVoiceDialog(Context context)
	{
		super(context);
	}
}
