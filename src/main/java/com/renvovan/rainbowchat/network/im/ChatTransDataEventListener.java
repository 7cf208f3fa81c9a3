/*
 * Decrypts each payload that arrives on the IM data channel and dispatches it by its numeric type.
 * Depending on the type, the payload goes to roster updates, chat-message storage, alarms, group
 * processors, or one of the UI observers. Observers are plain fields set by UI code; when the
 * observer a type needs is null, the event is only logged or looked up in the roster. The
 * message-adding observer is static, so every instance and the static addChatMessageData helper
 * share whichever observer was set last. Any exception during decryption, parsing or dispatch is
 * caught and logged rather than thrown back to the SDK.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.im.dto.MsgBodyRoot;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.RealTimeVoiceMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;
import com.renvovan.rainbowchat.utils.SecretCoder;

import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;


/**
 * 消息事件处理者.
 * <p>
 * 处理IM通道收到的各类数据消息.
 * <br>
 *
 */
public class ChatTransDataEventListener implements ChatTransDataEvent
{
	private final static String TAG = ChatTransDataEventListener.class.getSimpleName();
	/**
	 * Used by the offline-message query, message storage, prompts, alarms and the gift loading
	 * tasks.
	 */
	private Context context = null;
	
	/** 收到了好友的视频聊天请求通知 */
	private Observer viodeoChatRequestObserver = null;
	/** 收到了好友的实时语音聊天请求通知 */
	private Observer realTimeVoiceChatRequestObserver = null;
	/** 收到了好友的实时语音聊天请求通知（即非聊天界面时） */
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = null;
	/** 视频呼叫发出后对方回应的observer回调对象（0：表示拒绝；1：表示已同意视频聊天）. */
	private Observer videoCallOutObserver = null;
	/** 对方取消视频聊天请求时的observer回调对象. */
	private Observer videoCallComeObserver = null;
	
	/** 实时语音呼叫发出后对方回应的observer回调对象（0：表示拒绝；1：表示已同意） */
	private Observer realTimeVoiceCallOutObserver = null;
	/** 对方取消实时语音聊天请求时的observer回调对象 */
	private Observer realTimeVoiceCallComeObserver = null;
	
	/** 收到礼物消息时的通知处理observer（此情况下是GiftTools里需要显示更新礼物包裹数量UI时） */
	private Observer receivedGiftObserverForGiftToolsUI = null;
	/** 收到礼物消息时的通知处理observer（此情况下是常规UI界面需要显示更新礼物包裹数量UI时） */
	private Observer receivedGiftObserverForCommonUI = null;
	
	/** 服务器返回错误码时的处理observer回调对象 */
	private Observer connect301FailObserver = null;

	/** 通知UI消息界面数据显示的观察者回调对象（可能为null）. */
	private static Observer addMessagesObserver = null;

	// 视频聊天事件处理（目前未对事件做任何处理）
	private Handler vvEventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			long fromAccount = msg.getData().getLong("fromAccount", 0);
			int what = msg.what;
		}
	};
	
	/**
	 * 构造器.
	 * 
	 * @param context
	 */
	public ChatTransDataEventListener(Context context)
	{
		// The context is held for the listener's lifetime and passed to every handler below.
		this.context = context;
	}

	/**
	 * 收到消息.
	 */
	@Override
	public void onTransBuffer(String theFingerPrint, String fromUserId, String dataContent, int typeu)
	{
		// Decryption and all type branches share this single try, so an exception in any parser or
		// handler ends the current packet and the listener stays usable for the next one.
		try
		{
			// 【重要】解密密文消息，拿到明文消息
			String _dataContentAfterDecrypt = SecretCoder.getInstance().decrypt(dataContent);
			Log.d(TAG, "[typeu="+typeu+"] IM通道收到来自对象"+fromUserId+"的数据dataContent="+_dataContentAfterDecrypt+"");
			
			// 好友上线通知
			if(typeu == 1)
			{
				String uid = MessageHelper.pareseRecieveOnlineNotivication(_dataContentAfterDecrypt);
				RosterElementEntity friend = IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uid);
				// Only friends already in the roster are marked online. The offline-message query
				// below runs either way, and unlike the post-login query it passes this uid.
				if(friend != null)
					friend.online();
				
				// 查询一下该好友离线消息
				new QueryOfflineChatMsgAsync(context).execute(uid);
			}
			else if(typeu == 101)
			{
				/*==================*
				 * 表示接收方已收到
				 *==================*/
				IMApp.getInstance().getIMClientManager().getMessagesProvider().updateMySendMsg2Read(context, _dataContentAfterDecrypt);
			}
			// 好友下线通知
			else if(typeu == 2)
			{
				String uid = MessageHelper.pareseRecieveOfflineNotivication(_dataContentAfterDecrypt);
				RosterElementEntity friend = IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uid);
				// Offline notices for uids that are not in the roster change nothing.
				if(friend != null)
					friend.offline();
			}
			// 临时聊天消息
			else if(typeu == 43)
			{	
				// 解析
				MsgBody4Guest msgBodyGuest = TMessageHelper.parseTempChatMsg_SERVER$TO$B_Message(_dataContentAfterDecrypt);
				// The SDK fingerprint of the packet is attached to the parsed guest message before
				// it is stored.
				msgBodyGuest.setFinger(theFingerPrint);
				
				Log.d(TAG, msgBodyGuest.toString());
				
				// 保存该临时聊天消息
				TChatDataHelper.addChatMessageData(context, msgBodyGuest, 0, true, true);
			}
			// 群聊消息
			  else if(typeu == 45)
			{	
				// Group types 45 to 51 are forwarded to ChatTransDataEventProcessor with the
				// plaintext. Types 47 to 50 also pass fromUserId; types 45, 46 and 51 do not.
				ChatTransDataEventProcessor.processMT45_OF_GROUP$CHAT$MSG_SERVER$TO$B(context, _dataContentAfterDecrypt);
			}
			// 邀请你加入某群的系统通知消息
			  else if(typeu == 46)
			{	
				ChatTransDataEventProcessor.processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(context, _dataContentAfterDecrypt);
			}
			// 群的通用系统通知消息
			  else if(typeu == 47)
			{	
				ChatTransDataEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, fromUserId, _dataContentAfterDecrypt);
			}
			// 群解散通知消息
			  else if(typeu == 48)
			{	
				ChatTransDataEventProcessor.processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(context, fromUserId, _dataContentAfterDecrypt);
			}
			// 你被踢出了某群
			  else if(typeu == 49)
			{	
				ChatTransDataEventProcessor.processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(context, fromUserId, _dataContentAfterDecrypt);
			}
			// 某人不再是群的成员了
			  else if(typeu == 50)
			{	
				ChatTransDataEventProcessor.processMT50_OF_GROUP$SYSCMD_SOMEONEB$REMOVED_FROM$SERVER(context, fromUserId, _dataContentAfterDecrypt);
			}
			// 群名称变更通知
			  else if(typeu == 51)
			{	
				ChatTransDataEventProcessor.processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(context, _dataContentAfterDecrypt);
			}
			// 加好友请求出错的response
			  else if(typeu == 6)
			{
				// An add-friend error response is only logged; no observer or alarm is involved.
				String errorMsg = MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(_dataContentAfterDecrypt);
				Log.e(TAG, errorMsg);
			}
			// 收到了加好友请求
			  else if(typeu == 7)
			{
				// 提取本请求中的数据
				RosterElementEntity requester = MessageHelper.parseAddFriendRequestInfo_server$to$b(_dataContentAfterDecrypt);
				// The requester entity parsed from the payload feeds the merged add-friend
				// notification below.
				Log.d(TAG, "收到了来自" + requester.getNickname() + "(" + requester.getUser_uid() + ")的加好友请求！！！");
				
				// 合并提示到通知栏的加好友请求提醒
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().addAddFriendReqMergeAlarm(requester , 1, true, true);
			}
			// 加好友请求已被对方同意
			  else if(typeu == 10)
			{
				// 提取本请求中的数据
				RosterElementEntity newFriend = MessageHelper.parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(_dataContentAfterDecrypt);
				// The new friend is put into the roster, then the success prompt and chat alarm
				// are raised for that friend.
				Log.d(TAG, "新好友" + newFriend.getNickname() + "(" + newFriend.getUser_uid() + ")已成功添加在好友列表中，可以聊天了！");
				
				// 添加为新好友
				IMApp.getInstance().getIMClientManager().getRosterProvider().putFriend(newFriend);
				
				// 新好友增加成功提示
				PromtHelper.newFriendAddSucessPromt(context);
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().addChatMsgAlarmForAddSuccess(context, newFriend);
			}
			// 对方拒绝本端的加好友请求
			  else if(typeu == 12)
			{
				// 解析出来服务端发来的对方拒绝本端加好友请求的信息
				RosterElementEntity rejecter = MessageHelper.parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(_dataContentAfterDecrypt);
				// A rejection only raises a reminder prompt and an alarm; the roster is not
				// touched.
				Log.d(TAG, rejecter.getNickname() + "("+rejecter.getUser_uid()+")拒绝了你的加好友请求哦！");
				
				// 通知消息提示一下用户
				PromtHelper.tixintPromt(context);
				
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().addAddFriendBeRejectAlarm(rejecter);
			}
			// 对方同意了视频聊天请求
			else if(typeu == 19)
			{
				// Accept and reject both reach videoCallOutObserver. Accept sends 1 through
				// processVideoChatRequest_forAccept, and the reject branch below sends 0, matching
				// the field's documented codes.
				processVideoChatRequest_forAccept(MessageHelper.pareseVideoAndVoiceRequest$Accept_to$a(_dataContentAfterDecrypt));
			}
			// 对方拒绝了视频聊天请求
			else if(typeu == 20)
			{
				System.out.println("NTMD:收到拒绝了！！！！！！！！！！！！！！");
				// The parsed uid is used only in the log line when no call-out observer is
				// registered.
				String fromUid = MessageHelper.pareseVideoAndVoiceRequest$Reject_to$a(_dataContentAfterDecrypt);
				if(videoCallOutObserver != null)
					videoCallOutObserver.update(null, 0);
				else
					Log.d(TAG, "收到了来自"+fromUid+"的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
			}
			// 收到了好友的视频聊天请求
			else if(typeu == 17)
			{
				String fromUid = MessageHelper.pareseVideoAndVoiceRequest$Requestting_from$a(_dataContentAfterDecrypt);
				// A null uid is only warned about. Without a request observer, this branch only
				// performs a roster lookup and no UI is notified.
				if(fromUid != null)
				{
					if(viodeoChatRequestObserver != null)
						viodeoChatRequestObserver.update(null, fromUid);
					else
						IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(fromUid);
				}
				else
					Log.w(TAG, "收到了好友的视频聊天请求，但传过来的UID="+fromUid+",这中间肯定出错了！");
			}
			// 对方取消了视频聊天请求
			else if(typeu == 18)
			{
				String fromUid = MessageHelper.pareseVideoAndVoiceRequest$Abort_from$a(_dataContentAfterDecrypt);
				// The cancelling friend's uid is the update argument, so the incoming-call screen
				// can check whether the cancel concerns it.
				if(videoCallComeObserver != null)
					videoCallComeObserver.update(null, fromUid);
				else
					Log.d(TAG, "收到了来自"+fromUid+"的取消视频聊天请求，但videoCallOutObserver==null，无法通知上层界面!");
			}
			// 对方同意了实时语音聊天请求
			else if(typeu == 33)
			{
				// A null uid from the accept parser makes the helper return without notifying
				// anyone.
				processRealTimeVoiceInteractProtocal_forAccept(RealTimeVoiceMessageHelper.pareseRealTimeVoiceRequest$Accept_to$a(_dataContentAfterDecrypt));
			}
			// 对方拒绝了实时语音聊天请求
			else if(typeu == 34)
			{
				String fromUid = RealTimeVoiceMessageHelper.pareseRealTimeVoiceRequest$Reject_to$a(_dataContentAfterDecrypt);
				// Rejection sends 0 to the same call-out observer that receives 1 on accept.
				if(realTimeVoiceCallOutObserver != null)
					realTimeVoiceCallOutObserver.update(null, 0);
				else
					Log.d(TAG, "收到了来自"+fromUid+"的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
			}
			// 收到了好友的实时语音聊天请求
			else if(typeu == 31)
			{
				String fromUid = RealTimeVoiceMessageHelper.pareseRealTimeVoiceRequest$Requestting_from$a(_dataContentAfterDecrypt);
				if(fromUid != null)
				{
					// The chat-screen observer takes priority. The not-in-chat-UI observer is used
					// only when the first is null, so at most one of them is notified per request.
					if(realTimeVoiceChatRequestObserver != null)
						realTimeVoiceChatRequestObserver.update(null, fromUid);
					else if(realTimeVoiceChatRequestForNotIntChatUIObserver != null)
						realTimeVoiceChatRequestForNotIntChatUIObserver.update(null, fromUid);
					else
						IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(fromUid);
				}
				else
					Log.w(TAG, "收到了好友的实时语音聊天请求，但传过来的UID="+fromUid+",这中间肯定出错了！");
			}
			// 对方取消了实时语音聊天请求
			else if(typeu == 32)
			{
				String fromUid = RealTimeVoiceMessageHelper.pareseRealTimeVoiceRequest$Abort_from$a(_dataContentAfterDecrypt);
				// As with video, the uid is passed so the incoming-call UI can match the cancel to
				// its caller.
				if(realTimeVoiceCallComeObserver != null)
					realTimeVoiceCallComeObserver.update(null, fromUid);
				else
					Log.d(TAG, "收到了来自"+fromUid+"的取消实时语音聊天请求，但realTimeVoiceCallComeObserver==null，无法通知上层界面!");
			}
			// 一对一聊天消息
			else if(typeu == 3)
			{
				// One-to-one messages are kept only when fromUserId matches a roster friend; all
				// others are logged and dropped.
				RosterElementEntity friend = IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUserId(fromUserId);
				if(friend != null)
				{
					// A body with ty 3 is a gift, and its m field holds the gift identifier. A
					// null parse result falls through to plain message storage.
					MsgBodyRoot msgBody = MsgBodyRoot.parseFromSender(_dataContentAfterDecrypt);
					// 礼物消息
					if(msgBody != null && msgBody.getTy() == 3)
					{
						final String giftIdent = msgBody.getM();
						// The gift message is stored synchronously before any package work starts,
						// so it reaches the chat list regardless of the asynchronous loading
						// below.
						ChatDataHelper.addChatMessageData(context, friend, _dataContentAfterDecrypt, 0L, true, true, addMessagesObserver);
						
						// The package's hasLoaded flag decides between loading the whole package
						// and loading only the gift catalogue.
						final GiftInPackageMeta gim = GiftsProvider.getIntance().getGiftInPackageMeta(false, context);
						// 礼物包裹尚未加载时先加载包裹
						if(!gim.isHasLoaded())
						{
							// On this path receivedNewGift is not called. After the package loads,
							// both UI observers get Object[]{giftIdent, gim}.
							new GiftsProvider.LoadGiftInPackageMetaAsyncTask(context).setShowProgress(false)
								.execute(gim, new Observer() {
									@Override
									public void update(Observable observable, Object data)
									{
										// The observer fields are read when the task calls back,
										// not when the message arrived, so an observer set or
										// cleared during loading takes effect.
										if(receivedGiftObserverForGiftToolsUI != null)
											receivedGiftObserverForGiftToolsUI.update(observable, new Object[]{giftIdent, gim});
										if(receivedGiftObserverForCommonUI != null)
											receivedGiftObserverForCommonUI.update(observable, new Object[]{giftIdent, gim});
									}
								});
						}
						// 否则加载礼物信息后将收到的礼物加入包裹
						else
						{
							// With the package already in memory, the gift catalogue is loaded.
							// The received gift is looked up by identifier and added to the
							// package before the observers are notified.
							new GiftsProvider.LoadGiftsMetaAsyncTask(context).setShowProgress(false)
								.execute(GiftsProvider.getIntance().getGiftsMeta(false), new Observer() {
									@Override
									public void update(Observable observable, Object data)
									{
										// The task's update argument is cast to GiftsMeta, so this
										// callback depends on the task delivering the catalogue as
										// data.
										Gift gift = ((GiftsMeta) data).getGift(giftIdent);
										gim.receivedNewGift(gift);
										if(receivedGiftObserverForGiftToolsUI != null)
											receivedGiftObserverForGiftToolsUI.update(observable, new Object[]{giftIdent, gim});
										if(receivedGiftObserverForCommonUI != null)
											receivedGiftObserverForCommonUI.update(observable, new Object[]{giftIdent, gim});
									}
								});
						}
					}
					else
					{
						// Non-gift messages go straight to storage with the shared static
						// observer.
						ChatDataHelper.addChatMessageData(context, friend, _dataContentAfterDecrypt, 0L, true, true, addMessagesObserver);
					}
				}
				else
				{
					Log.w(TAG, "来自userid="+fromUserId+"的一对一聊天消息虽收到，但此此人不在好友列表中，本条消息处将被忽略！");
				}
			}
			else
			{
				// Unknown types are logged with the sender and the type value, and nothing else
				// happens.
				Log.e(TAG, "【非法】来自"+fromUserId+"的未定义typeu="+typeu+"数据包，无法继续处理，请核实协议定义！！！");
			}
		}
		catch (Exception e) {
			// Exceptions are logged at warning level only; the packet is not retried or stored.
			Log.w(TAG, e);
		}
	}
	
	/**
	 * 为消息【通知栏提示】和【声音】提示作相应处理的方法.
	 * <p>
	 * <b>注意：</b>调用本方法会触发通知信息的提示，根据用户设置情况，
	 * 或许还将提示音等提醒用户。
	 * <br>
	 * @param context
	 * @param arivingUser 产生此消息的用户身份信息
	 * @param message 消息内容
	 * @param msgId 消息ID
	 * @param isReaded 当前消息是否已读，ture表示已读，否则为未读
	 * @param isAlert ture表示将在消息通入栏上提示该消息，否则不做任何提示
	 * @param messageType 消息类型
	 */
	public static void addChatMessageData(Context context, RosterElementEntity arivingUser
			, String message, long msgId, boolean isReaded, boolean isAlert, int messageType)
	{
		// Static entry point for callers without a listener instance. It adds an explicit message
		// type but still notifies the shared static addMessagesObserver.
		ChatDataHelper.addChatMessageData(context, arivingUser, message, msgId, isReaded, isAlert, messageType, addMessagesObserver);
	}

	@Override
	public void onErrorResponse(int errorCode, String data)
	{
		Log.e(TAG, "收到了服务端返回的错误信息："+"errorCode="+errorCode+", errorMsg="+data);
		
		// Server error codes reach the observer unchanged as the update argument. This field is
		// separate from ChatBaseEventListener's failure observer, so each listener must be given
		// its own observer.
		if(connect301FailObserver != null)
		{
			// 通知使用者该请求在服务端无法处理
			connect301FailObserver.update(null, errorCode);
		}
	}
	
	public Observer getConnect301FailObserver() {
		return connect301FailObserver;
	}

	public void setConnect301FailObserver(Observer connect301FailObserver) {
		this.connect301FailObserver = connect301FailObserver;
	}
	
	/**
	 * 实时语音聊天时，对方接受邀请时的消息处理<br>
	 * 
	 * @param fromUid
	 */
	private void processRealTimeVoiceInteractProtocal_forAccept(String fromUid)
	{
		// A null uid returns without notifying the observer or logging.
		if(fromUid == null)
			return;
						
		// 1 tells the call-out observer the peer accepted; the reject branch in onTransBuffer
		// sends 0.
		if(realTimeVoiceCallOutObserver != null)
			realTimeVoiceCallOutObserver.update(null, 1);
		else
			Log.d(TAG, "收到了来自"+fromUid+"的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
	}
	
	/**
	 * 视频聊天请求被对方【接听】时的消息处理<br>
	 * 
	 * @param fromUid
	 */
	private void processVideoChatRequest_forAccept(String fromUid)
	{
		// Same null guard as the voice path: a null uid is dropped silently.
		if(fromUid == null)
			return;
						
		if(videoCallOutObserver != null)
			// 说明：本情况下下面的参数表示对方已同意
			videoCallOutObserver.update(null, 1);
		else
			Log.d(TAG, "收到了来自"+fromUid+"的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
	}

	public Observer getViodeoChatRequestObserver()
	{
		return viodeoChatRequestObserver;
	}

	public void setViodeoChatRequestObserver(Observer viodeoChatRequestObserver)
	{
		this.viodeoChatRequestObserver = viodeoChatRequestObserver;
	}

	public Observer getRealTimeVoiceChatRequestForNotIntChatUIObserver()
	{
		return realTimeVoiceChatRequestForNotIntChatUIObserver;
	}

	public void setRealTimeVoiceChatRequestForNotIntChatUIObserver(
			Observer realTimeVoiceChatRequestForNotIntChatUIObserver)
	{
		this.realTimeVoiceChatRequestForNotIntChatUIObserver = realTimeVoiceChatRequestForNotIntChatUIObserver;
	}

	public Observer getRealTimeVoiceChatRequestObserver()
	{
		return realTimeVoiceChatRequestObserver;
	}

	public void setRealTimeVoiceChatRequestObserver(Observer realTimeVoiceChatRequestObserver)
	{
		this.realTimeVoiceChatRequestObserver = realTimeVoiceChatRequestObserver;
	}
	
	public Observer getAddMessagesObserver()
	{
		return addMessagesObserver;
	}

	public void setAddMessagesObserver(Observer addMessagesObserver)
	{
		// Although set through an instance method, the field is static. Setting it on any listener
		// replaces it for all listeners and for the static addChatMessageData helper.
		ChatTransDataEventListener.addMessagesObserver = addMessagesObserver;
	}

	public Observer getVideoCallOutObserver()
	{
		return videoCallOutObserver;
	}

	public void setVideoCallOutObserver(Observer videoCallOutObserver)
	{
		this.videoCallOutObserver = videoCallOutObserver;
	}

	public Observer getVideoCallComeObserver()
	{
		return videoCallComeObserver;
	}

	public void setVideoCallComeObserver(Observer videoCallComeObserver)
	{
		this.videoCallComeObserver = videoCallComeObserver;
	}

	public Observer getRealTimeVoiceCallOutObserver()
	{
		return realTimeVoiceCallOutObserver;
	}

	public void setRealTimeVoiceCallOutObserver(Observer realTimeVoiceCallOutObserver)
	{
		this.realTimeVoiceCallOutObserver = realTimeVoiceCallOutObserver;
	}

	public Observer getRealTimeVoiceCallComeObserver()
	{
		return realTimeVoiceCallComeObserver;
	}

	public void setRealTimeVoiceCallComeObserver(Observer realTimeVoiceCallComeObserver)
	{
		this.realTimeVoiceCallComeObserver = realTimeVoiceCallComeObserver;
	}

	public Observer getReceivedGiftObserverForGiftToolsUI()
	{
		return receivedGiftObserverForGiftToolsUI;
	}

	public void setReceivedGiftObserverForGiftToolsUI(
			Observer receivedGiftObserverForGiftToolsUI)
	{
		this.receivedGiftObserverForGiftToolsUI = receivedGiftObserverForGiftToolsUI;
	}

	public Observer getReceivedGiftObserverForCommonUI()
	{
		return receivedGiftObserverForCommonUI;
	}

	public void setReceivedGiftObserverForCommonUI(
			Observer receivedGiftObserverForCommonUI)
	{
		this.receivedGiftObserverForCommonUI = receivedGiftObserverForCommonUI;
	}
}
