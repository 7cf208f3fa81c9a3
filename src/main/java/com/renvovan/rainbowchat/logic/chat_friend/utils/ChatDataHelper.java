/*
 * Turns incoming chat payloads into ChatMsgEntity objects and renders them in the chat list.
 * addChatMessageData parses the sender's MsgBodyRoot JSON to pick a message type, then stores the
 * message through the client manager's messages provider. It also plays a prompt, records an alarm
 * with an unread increment, and notifies an observer. prepareRecievedMessage maps temporary-chat
 * ty codes to entity factories. For display, inflateChattingListItemView picks a layout by message
 * type, and setChatMessageItemContentValue fills the ViewHolder with thumbnails, asynchronously
 * loaded images, gift names from the shared catalogue, and file metadata.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.RatingBarView;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBodyRoot;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.ChatListAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity.MsgType;
import com.renvovan.rainbowchat.logic.chat_friend.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_friend.meta.NewPayMsgMetaData;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.Locale;
import java.util.Observer;

/**
 * 聊天消息的数据处理（收到的消息入库、提醒）与聊天列表项的显示.
 */
public class ChatDataHelper
{
	/** 图片消息缩略图的最大边长（像素） */
	private static final int THUMB_SIZE = 200;

	/**
	 * 收到好友的一条聊天消息：按消息体的ty决定消息类型后入库、更新提醒、通知观察者.
	 *
	 * @param message MsgBodyRoot的JSON（ty 0 文本，1 图片，2 语音，3 礼物）或纯文本
	 * @param msgTime 消息时间（<=0 表示现在）
	 * @param needPrompt 是否播放提示音
	 * @param needUnreadCount 是否计为未读（与该好友的聊天界面在前台时不计）
	 * @param observer 消息加入后被通知（data为该消息），可为null
	 */
	public static void addChatMessageData(Context context, RosterElementEntity friend, String message, long msgTime
			, boolean needPrompt, boolean needUnreadCount, Observer observer)
	{
		// When parsing yields null, ty is taken as 0, so the message is stored as text.
		MsgBodyRoot body = MsgBodyRoot.parseFromSender(message);
		int msgType;
		// ty 1, 2 and 3 map to received image, voice and gift; any other value becomes text.
		switch(body == null ? 0 : body.getTy())
		{
			case 1:
				msgType = MsgType.comeImage;
				break;
			case 2:
				msgType = MsgType.comeVoice;
				break;
			case 3:
				msgType = MsgType.comeGiftForSend;
				break;
			default:
				msgType = MsgType.comeText;
				break;
		}
		addChatMessageData(context, friend, message, msgTime, needPrompt, needUnreadCount, msgType, observer);
	}

	/**
	 * 同上，但消息类型（{@link MsgType}）由调用者指定.
	 */
	public static void addChatMessageData(Context context, RosterElementEntity friend, String message, long msgTime
			, boolean needPrompt, boolean needUnreadCount, int msgType, Observer observer)
	{
		// A friend without a uid is dropped silently, and the observer is not called.
		if(friend == null || friend.getUser_uid() == null)
			return;
		// Parsed again because this overload can also be called directly; the stored text is the
		// body's m field, or the raw message when parsing yields null.
		MsgBodyRoot body = MsgBodyRoot.parseFromSender(message);
		String text = body == null ? message : body.getM();
		// For example, a msgTime of 0 or -1 is replaced by the current ToolKits timestamp.
		long time = msgTime > 0 ? msgTime : ToolKits.getTimeStamp();

		// Requires the client manager to be set up; its providers are used without null checks.
		IMClientManager im = IMApp.getInstance().getIMClientManager();
		ChatMsgEntity entity = new ChatMsgEntity(friend.getNickname(), time, text, msgType);
		im.getMessagesProvider().putMessage(context, friend.getUser_uid(), entity);

		if(needPrompt)
			PromtHelper.messagePromt(context);

		String uid = friend.getUser_uid();
		// The unread increment is suppressed when either the temporary or the regular chat with
		// this friend is in front. For example, needUnreadCount true while that chat is open still
		// gives 0.
		boolean inFront = uid.equals(im.getCurrentFrontTempChattingUserUID()) || uid.equals(im.getCurrentFrontChattingUserUID());
		im.getAlarmsProvider().addAFriendChatMsgAlarm(context, friend
				, AlarmsProvider.getContentLabel(body == null ? 0 : body.getTy(), text), time
				, (needUnreadCount && !inFront) ? 1 : 0);

		// The observer receives the stored entity as data, with a null Observable.
		if(observer != null)
			observer.update(null, entity);
	}

	/**
	 * 把收到的临时聊天消息内容转为消息对象.
	 *
	 * @param ty 0 文本，1 图片，2 语音，4 支付消息，5 评价，6 新支付消息
	 * @param finger 消息指纹（评价消息保留它，提交评价时据此更新）
	 * @return 未知的ty返回null
	 */
	public static ChatMsgEntity prepareRecievedMessage(String text, String name, String chatApiId, Context context
			, long time, int ty, String finger)
	{
		ChatMsgEntity entity;
		// Text, pay, evaluation and new-pay entities get chatApiId through their factories and
		// return at once. Image and voice factories take none, so it is set afterwards, and only
		// when it is non-null.
		switch(ty)
		{
			case 0:
				return ChatMsgEntity.createChatMsgEntity_COME_TEXT(name, chatApiId, text, time);
			case 1:
				entity = ChatMsgEntity.createChatMsgEntity_COME_IMAGE(name, text, time);
				break;
			case 2:
				entity = ChatMsgEntity.createChatMsgEntity_COME_VOICE(name, text, time);
				break;
			case 4:
				return ChatMsgEntity.createChatMsgEntity_COME_PAYMSG(name, chatApiId, text, time, MsgType.comePay);
			case 5:
				return ChatMsgEntity.createChatMsgEntity_COME_EVALUATION(name, chatApiId, text, time, MsgType.comeStar, finger);
			case 6:
				return ChatMsgEntity.createChatMsgEntity_COME_NEWPAYMSG(name, chatApiId, text, time, MsgType.comeNewPay);
			// Any other ty, including 3, yields null.
			default:
				return null;
		}
		if(chatApiId != null)
			entity.setChatApiId(chatApiId);
		return entity;
	}

	/**
	 * 按消息类型生成聊天列表项的View.
	 *
	 * @return 未知的消息类型返回null
	 */
	public static View inflateChattingListItemView(LayoutInflater inflater, int msgType)
	{
		int layout;
		switch(msgType)
		{
			case MsgType.toText:
				layout = R.layout.chatting_list_item_to_text;
				break;
			case MsgType.comePay:
				layout = R.layout.chatting_list_item_come_pay;
				break;
			case MsgType.comeText:
				layout = R.layout.chatting_list_item_come_text;
				break;
			case MsgType.comeStar:
				layout = R.layout.chatting_list_item_come_star;
				break;
			case MsgType.toImage:
				layout = R.layout.chatting_list_item_to_image;
				break;
			case MsgType.comeImage:
				layout = R.layout.chatting_list_item_come_image;
				break;
			case MsgType.toVoice:
				layout = R.layout.chatting_list_item_to_voice;
				break;
			case MsgType.comeVoice:
				layout = R.layout.chatting_list_item_come_voice;
				break;
			// Both sent gift types share one layout, as do both received types below; the
			// direction sentence is filled in later by setChatMessageItemContentValue.
			case MsgType.toGiftForSend:
			case MsgType.toGiftForGet:
				layout = R.layout.chatting_list_item_to_gift;
				break;
			case MsgType.comeGiftForSend:
			case MsgType.comeGiftForGet:
				layout = R.layout.chatting_list_item_come_gift;
				break;
			case MsgType.toFile:
				layout = R.layout.chatting_list_item_to_file;
				break;
			case MsgType.comeFile:
				layout = R.layout.chatting_list_item_come_file;
				break;
			case MsgType.systemText:
				layout = R.layout.chatting_list_item_system;
				break;
			case MsgType.toShortVideo:
				layout = R.layout.chatting_list_item_to_shortvideo;
				break;
			case MsgType.comeShortVideo:
				layout = R.layout.chatting_list_item_come_shortvideo;
				break;
			case MsgType.comeNewPay:
				layout = R.layout.chatting_list_item_come_newpay;
				break;
			default:
				return null;
		}
		// With a null root, the layout attributes on the item's root view are not applied by
		// inflate.
		return inflater.inflate(layout, null);
	}

	/**
	 * 设置一条消息（非系统消息）的内容视图.
	 *
	 * @param text 消息的text（文本、文件名、礼物ident或JSON，视类型而定）
	 * @param asyncLoader 收到的图片用它下载显示
	 */
	public static void setChatMessageItemContentValue(Context context, final ChatListAdapter adapter, ViewHolder holder
			, String text, int msgType, AsyncBitmapLoader asyncLoader)
	{
		// Each branch writes only the views it needs; setText ignores null or non-TextView views,
		// so a row layout lacking a field is tolerated.
		switch(msgType)
		{
			case MsgType.toText:
			case MsgType.comeText:
			case MsgType.comeStar:
				setText(holder.tvContent, text);
				break;
			case MsgType.comePay:
				// text is a pay-type number; an unknown or non-numeric value gives an empty name,
				// leaving only the suffix.
				setText(holder.tvContent, getPayTypeName(text) + "收款信息，点击查看");
				break;
			case MsgType.comeNewPay:
			{
				// Only the remark is shown; a null text or a null parse result shows empty text.
				NewPayMsgMetaData meta = text == null ? null : NewPayMsgMetaData.fromJSON(text);
				setText(holder.tvContent, meta == null ? "" : meta.getRemark());
				break;
			}
			case MsgType.toImage:
			{
				if(holder.tvContent instanceof ImageView)
				{
					ImageView iv = (ImageView)holder.tvContent;
					// Sent images are read from the local send-picture directory at thumbnail
					// size; a missing or undecodable file shows the failure drawable.
					Bitmap bm = text == null ? null : decodeThumbnail(SendImageHelper.getSendPicSavedDirHasSlash(context) + text);
					if(bm != null)
						iv.setImageBitmap(bm);
					else
						iv.setImageResource(R.drawable.chatting_send_pic_faild);
				}
				break;
			}
			case MsgType.comeImage:
			{
				if(holder.tvContent instanceof ImageView && text != null)
				{
					ImageView iv = (ImageView)holder.tvContent;
					// Cleared first so a recycled row does not keep showing the previous image
					// while loading.
					iv.setImageDrawable(null);
					// 下载后存为发图目录下的同名文件（点击查看大图时即从那里打开）
					Bitmap bm = asyncLoader == null ? null : asyncLoader.loadBitmap(iv, SendImageHelper.getImageDownloadURL(context, text, false), text
							, new AsyncBitmapLoader.ImageCallBack()
							{
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap)
								{
									imageView.setImageBitmap(bitmap);
									adapter.notifyDataSetChangedNotSelectLastLine();
								}
							}, null, THUMB_SIZE, THUMB_SIZE, false);
					if(bm != null)
						iv.setImageBitmap(bm);
				}
				break;
			}
			case MsgType.toVoice:
			case MsgType.comeVoice:
				setText(holder.tvContent, "语音");
				break;
			case MsgType.toGiftForSend:
			case MsgType.toGiftForGet:
			case MsgType.comeGiftForSend:
			case MsgType.comeGiftForGet:
			{
				// If no task has loaded the shared catalogue yet, it is loaded here on the calling
				// thread.
				GiftsMeta gm = GiftsProvider.getIntance().getGiftsMeta(false);
				if(!gm.isHasLoaded())
					gm.load(context);
				Gift gift = gm.getGift(text);
				// An unknown ident is shown as-is, and the price line is left empty.
				String giftName = gift == null ? text : gift.getName();
				setText(holder.tvContent, giftName);
				String dialogue;
				// Sent offer, received offer and sent request each have a sentence; the remaining
				// type, comeGiftForGet, falls to the last one.
				if(msgType == MsgType.toGiftForSend)
					dialogue = "送出礼物：" + giftName;
				else if(msgType == MsgType.comeGiftForSend)
					dialogue = "送你礼物：" + giftName;
				else if(msgType == MsgType.toGiftForGet)
					dialogue = "索要礼物：" + giftName;
				else
					dialogue = "向你索要礼物：" + giftName;
				setText(holder.tvDialogueForGiftView, dialogue);
				setText(holder.tvPriceForSendView, gift == null ? "" : "价值" + gift.getPrice());
				break;
			}
			case MsgType.toFile:
			case MsgType.comeFile:
			{
				FileMeta fm = FileMeta.fromJSON(text);
				setText(holder.tvContent, fm == null ? "" : fm.getFileName());
				// For example, 1536 bytes shows as "1.5 KB".
				setText(holder.tv_chatcontent_filesize_forFile, fm == null ? "" : readableFileSize(fm.getFileLength()));
				break;
			}
			case MsgType.toShortVideo:
			case MsgType.comeShortVideo:
			{
				FileMeta fm = FileMeta.fromJSON(text);
				ImageView preview = holder.tv_chatcontent_previewimg_forShorVideo;
				// A preview frame is taken only from a local path that exists; otherwise the
				// preview view is left as it is.
				if(preview != null && fm != null && fm.getFilePath() != null && new File(fm.getFilePath()).exists())
				{
					// The thumbnail is extracted synchronously on this thread each time the row is
					// bound.
					Bitmap bm = ThumbnailUtils.createVideoThumbnail(fm.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
					if(bm != null)
						preview.setImageBitmap(bm);
				}
				break;
			}
			default:
				// Types without their own branch, such as systemText, show the raw text.
				setText(holder.tvContent, text);
				break;
		}
	}

	private static void setText(View v, String text)
	{
		// A null text shows as empty.
		if(v instanceof TextView)
			((TextView)v).setText(text == null ? "" : text);
	}

	/**
	 * 支付消息（text为PayType数字）的支付方式名.
	 */
	private static String getPayTypeName(String payType)
	{
		int t;
		try
		{
			// A null type takes the same parse-failure path and also yields an empty name.
			t = Integer.parseInt(payType == null ? "" : payType.trim());
		}
		catch (NumberFormatException e)
		{
			return "";
		}
		switch(t)
		{
			case ChatMsgEntity.RechargeType.ALIPAY:
				return "支付宝";
			case ChatMsgEntity.RechargeType.HUABEI:
				return "花呗分期";
			case ChatMsgEntity.RechargeType.VISA:
				return "Visa";
			case ChatMsgEntity.RechargeType.WECHAT:
				return "微信";
			default:
				return "";
		}
	}

	private static String readableFileSize(long bytes)
	{
		// 1023 gives "1023 B", 1024 gives "1.0 KB" and 1048576 gives "1.0 MB"; Locale.US keeps the
		// decimal separator a dot.
		if(bytes < 1024)
			return bytes + " B";
		if(bytes < 1024 * 1024)
			return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
		return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
	}

	/**
	 * 按缩略图大小解码本地图片文件.
	 *
	 * @return 文件不存在或解码失败时为null
	 */
	private static Bitmap decodeThumbnail(String path)
	{
		if(!new File(path).exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// Doubles the sample while both halved sides stay at or above 200. For 1600x1200, sample 2
		// still gives 400x300 on the next check, so it becomes 4; at 4 the next halving gives
		// 200x150, which fails on height, so 4 is kept and the image decodes to 400x300.
		while(o.outWidth / (sample * 2) >= THUMB_SIZE && o.outHeight / (sample * 2) >= THUMB_SIZE)
			sample *= 2;
		// Fresh options, so inJustDecodeBounds is off and the second decode returns pixels.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	/**
	 * 聊天列表项中各视图的引用.
	 */
	public static class ViewHolder
	{
		public TextView tvSendTime;
		public ViewGroup tvContentMainLayout;
		/** 文本类消息是TextView，图片消息是ImageView */
		public View tvContent;
		public ImageView tvChatSendFaild;
		public int msgType;
		public ImageView tvUserHead;
		public TextView tvIsRead;
		public View tvSendstatusSencondaryLayout;
		public TextView tvSendstatusSencondaryHintView;
		public ImageView tvContent_playStatus;
		public ImageView tvGiftRotateEfectView;
		public TextView tvDialogueForGiftView;
		public TextView tvPriceForSendView;
		public ImageView tv_chatcontent_fileicon_forFile;
		public TextView tv_chatcontent_filesize_forFile;
		public ImageView tv_chatcontent_previewimg_forShorVideo;
		public ProgressBar tvProgressBar;
		public RatingBarView rbvUserAppraise;
		public Button btnAppraise;
		public TextView tvMsgTitle;
		public ImageView imgMsgIcon;
		public View.OnClickListener contentOnClickListener;
		public View.OnClickListener headIconOnClickListener;
		public View.OnClickListener sendFialedOnClickListener;
	}
}
