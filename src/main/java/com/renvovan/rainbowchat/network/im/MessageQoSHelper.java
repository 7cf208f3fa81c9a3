/*
 * Applies QoS outcomes from the IM layer to locally held outgoing messages: a lost packet marks
 * its pending message as failed, and an acknowledgement marks it as received. Each outcome is
 * matched by fingerprint against the provider's map of pending ghost messages. One-to-one chat
 * goes through getMessagesProvider and group chat through getGroupsMessagesProvider, and the group
 * variants do nothing when that provider is null. After a status change the code calls
 * notifyAllObserver so that observers refresh, then passes the fingerprint to sendToFriendFaild or
 * friendReceivedMessage on the same provider.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;

import java.util.ArrayList;

import net.openmob.mobileimsdk.server.protocal.Protocal;

public class MessageQoSHelper
{
	private final static String TAG = "MessageQoSHelper";
	
	/**
	 * “正式聊天”消息丢包时在本方法中处理，主要是针对UI显示层的处理（一些ghost的清理工作）。<br>
	 * @param lostPackets 收到的丢包消息列表，已匹配并处理的消息会从此列表中移除
	 */
	public static void processMessagesLost_forLoverChat(Context context, ArrayList<Protocal> lostPackets)
	{
		boolean hasMessageLost = false;
		
		// Walks the list backwards so that remove(i) only shifts elements already visited; with 3
		// packets, i runs 2, 1, 0, and removing index 1 moves only the former index 2.
		for(int i = lostPackets.size()-1; i >= 0; i--)
		{
			Protocal p = lostPackets.get(i);
			if(p != null)
			{
				// Only packets of type 2 that match a pending ghost are removed; unmatched packets
				// and packets of other types stay in lostPackets for the caller.
				boolean removeIt = false;
				
				// 协议类型2：此分支意味着是“正式聊天”的丢包需要处理
				if(p.getType() == 2)
				{
					Log.d(TAG, "【QoS】[正式聊天]====当前待决消息ghost列表中共有"+IMApp.getInstance().getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().size()+"条未决的消息=====");
					
					// 获取丢包消息的原始内容ghost
					ChatMsgEntity cme = IMApp.getInstance().getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(p.getFp());
					if(cme != null)
					{
						// 2：发送失败
						cme.setSendStatus(ChatMsgEntity.SendStatus.sendFaild);
						// Set for each match but acted on once after the loop, so a batch of lost
						// packets triggers a single observer notification.
						hasMessageLost = true;
						removeIt = true;
						Log.d(TAG, "【QoS】[正式聊天]指纹是"+p.getFp()+"的丢包在待决消息ghost列表里，本次成功匹配到丢包目标哦.");
					}
					else
					{
						Log.w(TAG, "【QoS】[正式聊天][正式聊天]指纹是"+p.getFp()+"的丢包不在AllFriendsMessagesGhostForNoReceived的消息记录里.");
					}
				}
				// 暂不支持协议类型的丢包 
				else
				{					
					Log.w(TAG, "【QoS】[正式聊天]目前不能支持协议类型="+p.getType()+"的丢包处理哦~！！");
				}
				
				// The ghost's status is changed first; then the packet leaves the list and the
				// provider is told by fingerprint that sending failed.
				if(removeIt)
				{
					// 真正地去移除此消息的列队
					lostPackets.remove(i);
					// 标记该消息发送失败
					IMApp.getInstance().getIMClientManager().getMessagesProvider().sendToFriendFaild(p.getFp());
				}
			}
		}
		
		// 有匹配到的丢包时，一次性通知所有界面数据观察者即可
		if(hasMessageLost)
		{
			IMApp.getInstance().getIMClientManager().getMessagesProvider().notifyAllObserver();
		}
	}

	/**
	 * “BBS/群聊”消息丢包时在本方法中处理，主要是针对UI显示层的处理（一些ghost的清理工作）。<br>
	 * @param lostPackets 收到的丢包消息列表，已匹配并处理的消息会从此列表中移除
	 */
	public static void processMessagesLost_forGroupChat(Context context, ArrayList<Protocal> lostPackets)
	{
		// Group chat may have no message provider; in that case the method returns at once and
		// lostPackets is left untouched.
		MessagesProvider messagesProvider = IMApp.getInstance().getIMClientManager().getGroupsMessagesProvider();
		if(messagesProvider == null)
			return;
		
		boolean hasMessageLost = false;
		
		// Same backward walk and matching rules as the one-to-one variant, applied to the group
		// provider's ghost map.
		for(int i = lostPackets.size()-1; i >= 0; i--)
		{
			Protocal p = lostPackets.get(i);
			if(p != null)
			{
				boolean removeIt = false;
				
				// 协议类型2：此分支意味着是“BBS/群聊”的丢包需要处理
				if(p.getType() == 2)
				{
					Log.d(TAG, "【QoS】[BBS/群聊]====当前待决消息ghost列表中共有"+messagesProvider.getAllFriendsMessagesGhostForNoReceived().size()+"条未决的消息=====");
					
					// 获取丢包消息的原始内容ghost
					ChatMsgEntity cme = messagesProvider.getAllFriendsMessagesGhostForNoReceived().get(p.getFp());
					if(cme != null)
					{
						// 2：发送失败
						cme.setSendStatus(ChatMsgEntity.SendStatus.sendFaild);
						hasMessageLost = true;
						removeIt = true;
						Log.d(TAG, "【QoS】[BBS/群聊]指纹是"+p.getFp()+"的丢包在待决消息ghost列表里，本次成功匹配到丢包目标哦.");
					}
					else
					{
						Log.w(TAG, "【QoS】[BBS/群聊]指纹是"+p.getFp()+"的丢包不在AllFriendsMessagesGhostForNoReceived的消息记录里.");
					} 
				}
				// 暂不支持协议类型的丢包
				else
				{					
					Log.w(TAG, "【QoS】[BBS/群聊]目前不能支持协议类型="+p.getType()+"的丢包处理哦~！！");
				}
				
				if(removeIt)
				{
					// 真正地去移除此消息的列队
					lostPackets.remove(i);
					// 标记该消息发送失败
					messagesProvider.sendToFriendFaild(p.getFp());
				}
			}
		}
		
		// 只要有丢包匹配到了本地的待决消息，就需要通知界面数据观察者刷新界面上对应数据项
		if(hasMessageLost)
		{
			messagesProvider.notifyAllObserver();
		}
	}
	
	/**
	 * "正式聊天"消息接收到服务端应答包时在本方法中UI界面处理（主要是QoS机制中ghost的清理UI显示工作）。
	 * 
	 * @param context 目标界面Android用户元素
	 * @param fingerPrint 应答包对应的消息指纹，用于匹配待决消息
	 */
	public static boolean processMessagesBeReceived_forLoverChat(Context context, String fingerPrint)
	{
		//** 消息已送达：合法化本地UI界面数据
		boolean hasMessageReceived = false;
		
		// The acknowledgement's fingerprint is the key into the map of messages still waiting for
		// delivery; when the key is missing, nothing is updated and false is returned.
		ChatMsgEntity cme = IMApp.getInstance().getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
		if(cme != null)
		{
			// 1：发送成功
			cme.setSendStatus(ChatMsgEntity.SendStatus.beReceived);
			hasMessageReceived = true;
			
			// 更新所有观察者
			IMApp.getInstance().getIMClientManager().getMessagesProvider().notifyAllObserver();
			
			Log.d(TAG, "【QoS】[正式聊天]指纹是"+fingerPrint+"的应答包在待决聊天消息ghost列表里，本次成功匹配到应答包目标哦.");
		}
		else
		{
			Log.w(TAG, "【QoS】[正式聊天]指纹是"+fingerPrint+"的应答包不在待决聊天消息ghost列表里.");
		}
		
		// friendReceivedMessage runs only when a pending ghost matched, after its status was set
		// and observers were notified.
		if(hasMessageReceived)
		{
			// 标记该消息已被对方收到
			IMApp.getInstance().getIMClientManager().getMessagesProvider().friendReceivedMessage(fingerPrint);
		}
		
		return hasMessageReceived;
	}

	/**
	 * "BBS/群聊"消息接收到服务端应答包时在本方法中UI界面处理（主要是QoS机制中ghost的清理UI显示工作）。
	 * 
	 * @param context 目标界面Android用户元素
	 * @param fingerPrint 应答包对应的消息指纹，用于匹配待决消息
	 */
	public static boolean processMessagesBeReceived_forGroupChat(Context context, String fingerPrint)
	{
		MessagesProvider messagesProvider = IMApp.getInstance().getIMClientManager().getGroupsMessagesProvider();
		// Without a group provider there is nothing to match, so the acknowledgement is reported
		// as unmatched.
		if(messagesProvider == null)
			return false;
		
		//** 消息已送达：合法化本地UI界面数据
		boolean hasMessageReceived = false;
		
		ChatMsgEntity cme = messagesProvider.getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
		if(cme != null)
		{
			// 1：发送成功
			cme.setSendStatus(ChatMsgEntity.SendStatus.beReceived);
			hasMessageReceived = true;
			
			// 更新所有观察者
			messagesProvider.notifyAllObserver();
			
			Log.d(TAG, "【QoS】[BBS/群聊]指纹是"+fingerPrint+"的应答包在待决聊天消息ghost列表里，本次成功匹配到应答包目标哦.");
		}
		else
		{
			Log.w(TAG, "【QoS】[BBS/群聊]指纹是"+fingerPrint+"的应答包不在待决聊天消息ghost列表里.");
		}
		
		if(hasMessageReceived)
		{
			// 标记该消息已被对方收到
			messagesProvider.friendReceivedMessage(fingerPrint);
		}
		
		// True only when the fingerprint matched a pending group message.
		return hasMessageReceived;
	}
}
