/*
 * Receives QoS events from the IM SDK and routes each to MessageQoSHelper, trying the
 * _forLoverChat handler first and the _forGroupChat handler second.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;

import java.util.ArrayList;

import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * QoS事件处理者：丢包及服务端应答交给MessageQoSHelper，先按“正式聊天”，再按“群聊”匹配。
 */
public class MessageQoSListener implements MessageQoSEvent
{
	private Context context = null;

	public MessageQoSListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void messagesLost(ArrayList<Protocal> lostMessages)
	{
		// 已匹配的消息会从列表中移除，剩下的再交给群聊处理
		MessageQoSHelper.processMessagesLost_forLoverChat(context, lostMessages);
		if(!lostMessages.isEmpty())
			MessageQoSHelper.processMessagesLost_forGroupChat(context, lostMessages);
	}

	@Override
	public void messagesBeReceived(String theFingerPrint)
	{
		// The group handler is asked only when the _forLoverChat handler returns false for the
		// fingerprint, so one acknowledgement is matched by at most one handler.
		if(!MessageQoSHelper.processMessagesBeReceived_forLoverChat(context, theFingerPrint))
			MessageQoSHelper.processMessagesBeReceived_forGroupChat(context, theFingerPrint);
	}
}
