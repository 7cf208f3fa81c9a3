/*
 * Represents one chat message for display: sender name, time, text, a type code, delivery and
 * upload states, and download progress. The MsgType code decides how text is read. For file and
 * short-video messages text holds a FileMeta serialized as JSON, which getTextObject parses back,
 * and isOutgoing tells sent from received by the type alone. Static factories build each kind.
 * Outgoing ones stamp the sender as "我" and the current time, then chain setFingerPrintOfProtocal.
 * Image, voice, file and short-video outgoing ones start with secondary status pending. Incoming
 * ones fall back to the current time when no positive time is given.
 */
package com.renvovan.rainbowchat.logic.chat_friend.meta;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;

public class ChatMsgEntity
{
	private String name;//消息来自
	private long date;//消息时间
	private String text;//消息内容

	private String chatApiId = "";
	private boolean isread = false;
	/**
	 * Changed only through setEvaluation; the evaluation factory resets it to false and starCount
	 * to 0.
	 */
	private boolean isEvaluation = false;
	private int starCount = 0;
	/**
	 * Default 0 equals MsgType.toText, so an entity from the no-argument constructor counts as
	 * outgoing text until setMsgType is called.
	 */
	private int msgType = 0;// 消息类型
	private String fingerPrintOfProtocal = null;// 此消息的唯一指纹码
	private String uidForBBSCome = null; //仅在Type=MsgType.COME有效。
	private String userAvatarFileNameForBBSCome = null; //仅在Type=MsgType.COME有效。
	/**
	 * Every new entity, incoming ones included, starts as sending; only setSendStatus changes it.
	 */
	private int sendStatus = SendStatus.sending;//消息发送状态

	/**
	 * 消息二次加工时的状态
	 * (消息的发送状态由{@link SendStatus}来定义)
	 *
	 * @see SendStatusSecondaryResult
	 */
	private int sendStatusSecondary = SendStatusSecondary.none;//二次加工状态

	/**
	 * 仅用于语音加工过程中的整体进度(二次加工进度：先将文件上传到文件服务器，
	 * 然后就是将聊天信息服务器发出)，仅Type = MsgType.COME时有效
	 *
	 * @see MsgType
	 */
	private int sendStatusSecondaryProgress = 0;

	/**
	 * 文件下载状态。仅Type = MsgType.COME时才有效。
	 *
	 * @see MsgType
	 */
	private DownloadStatus downloadStatus = new DownloadStatus();

	public ChatMsgEntity(){}

	/**
	 *
	 * @param name
	 * @param date
	 * @param text
	 * @param msgType
	 * @param sendStatusSecondary 二次加工(上传到文件服务器后再发送出去的话，这个参数在消息发送时必须显式传进去，否则默认为0)
	 */
	public ChatMsgEntity(String name, long date, String text, int msgType, int sendStatusSecondary)
	{
		this.name = name;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		// Only these five fields are set; sendStatus stays sending, the fingerprint and both BBS
		// sender fields stay null until their setters run.
		this.sendStatusSecondary = sendStatusSecondary;
	}

	/**
	 * Delegates with SendStatusSecondary.none, the state for messages needing no second processing
	 * step.
	 */
	public ChatMsgEntity(String name, long date, String text, int msgType)
	{
		this(name, date, text, msgType, SendStatusSecondary.none);
	}


	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getDate()
	{
		return date;
	}

	/**
	 * Converts the long date into a date-time with OfflineMsgDTO first, then formats that into a
	 * short display string.
	 */
	public String getDateHuman()
	{
		return OfflineMsgDTO.getTimeStringAutoShort(OfflineMsgDTO.getDateTime(date));
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * 仅用于Type = {@link MsgType#toFile}/{@link MsgType#comeFile}/{@link MsgType#toShortVideo}/{@link MsgType#comeShortVideo}时，获得将{@link #text}内容加工后的代表文件消息的元数据.
	 * 因为Type = {@link MsgType#toFile}/{@link MsgType#comeFile}/{@link MsgType#toShortVideo}/{@link MsgType#comeShortVideo}时，
	 * {@link #text}存放的是文件消息元数据的json表示形式。
	 *
	 * @return 将{@link #text}内容加工后的代表文件消息的元数据，如果Type != {@link MsgType#toFile}/{@link MsgType#comeFile}/{@link MsgType#toShortVideo}/{@link MsgType#comeShortVideo}的话，则返回{@link #text}本身
	 */
	public Object getTextObject()
	{
		// Both branches parse text as FileMeta JSON, so file and short-video messages share one
		// layout; every other type returns the raw text, so callers check the type before casting
		// the result.
		if(msgType == MsgType.toFile || msgType == MsgType.comeFile)
			return FileMeta.fromJSON(getText());
		else if(msgType == MsgType.toShortVideo || msgType == MsgType.comeShortVideo)
			return FileMeta.fromJSON(getText());
		else
			return getText();
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getMsgType()
	{
		return msgType;
	}

	/**
	 * 设置消息类型，具体请参见{@link MsgType}中的定义.
	 *
	 * @param msgType
	 */
	public void setMsgType(int msgType)
	{
		this.msgType = msgType;
	}

	/**
	 * 获取消息指纹。 此消息的唯一身份标识指纹。
	 * <p>
	 * <b>注意：此消息指纹在不同消息类型时的意义也不同：
	 * <li>对发出的消息，它是消息本身的指纹（即UUID）；</li>
	 * <li>对接收到的消息，它是消息所引用（回执）的那条消息的指纹（即UUID）。</li>
	 *
	 * @return
	 * @see #setFingerPrintOfProtocal
	 */
	public String getFingerPrintOfProtocal()
	{
		return this.fingerPrintOfProtocal;
	}

	/**
	 * 设置消息指纹。 此消息的唯一身份标识指纹。
	 * <p>
	 * <b>注意：此消息指纹在不同消息类型时的意义也不同：
	 * <li>对发出的消息，它是消息本身的指纹（即UUID）；</li>
	 * <li>对接收到的消息，它是消息所引用（回执）的那条消息的指纹（即UUID）。</li>
	 *
	 * @param FingerPrintOfProtocal
	 * @see #getFingerPrintOfProtocal
	 */
	public ChatMsgEntity setFingerPrintOfProtocal(String FingerPrintOfProtocal)
	{
		this.fingerPrintOfProtocal = FingerPrintOfProtocal;
		// Returning this lets each factory set the fingerprint in the same expression as the
		// constructor.
		return this;
	}

	/**
	 * 返回消息发送状态标识，取值范围请参见{@link SendStatus}（仅对发出去的消息有效）.
	 *
	 * @return
	 * @see SendStatus
	 */
	public int getSendStatus()
	{
		return sendStatus;
	}

	/**
	 * 设置消息发送状态标识，取值范围请参见{@link SendStatus}（仅对发出去的消息有效）.
	 *
	 * @param sendStatus
	 * @see SendStatus
	 */
	public void setSendStatus(int sendStatus)
	{
		this.sendStatus = sendStatus;
	}

	/**
	 * 参见{@link SendStatusSecondary}
	 *
	 * @return
	 * @see SendStatusSecondary
	 */
	public int getSendStatusSecondary()
	{
		return sendStatusSecondary;
	}

	/**
	 * 参见{@link SendStatusSecondary}
	 *
	 * @param sendStatusSecondary
	 * @see SendStatusSecondary
	 */
	public void setSendStatusSecondary(int sendStatusSecondary)
	{
		this.sendStatusSecondary = sendStatusSecondary;
	}

	/**
	 * Returns the entity's own DownloadStatus object, so setting status or progress on the result
	 * changes this message.
	 */
	public DownloadStatus getDownloadStatus()
	{
		return downloadStatus;
	}

	/**
	 * 仅用于语音加工过程中的 上传/下载 进度，仅Type = MsgType.COME时有效
	 *
	 * @return
	 * @see MsgType
	 */
	public int getSendStatusSecondaryProgress()
	{
		return sendStatusSecondaryProgress;
	}

	/**
	 * 仅用于语音加工过程中的 上传/下载 进度，仅Type = MsgType.COME时有效
	 *
	 * @param value
	 * @see MsgType
	 */
	public void setSendStatusSecondaryProgress(int value)
	{
		// Stored as given, with no range check.
		this.sendStatusSecondaryProgress = value;
	}

	/**
	 * （如果Type = MsgType.COME的话），得到本消息是由哪个uid发来的。此属性只在Type = MsgType.COME时有效。
	 */
	public String getUidForBBSCome()
	{
		return uidForBBSCome;
	}

	/**
	 * 仅在MsgType = MsgType.COME时，设置本消息是由哪个uid发来的。此属性只在Type = MsgType.COME时有效。
	 */
	public void setUidForBBSCome(String uidForBBSCome)
	{
		this.uidForBBSCome = uidForBBSCome;
	}

	/**
	 * （如果Type = MsgType.COME的话），得到本消息由那个uid发来，而他的头像文件名字（为了界面显示方便的。显示时，
	 * 只有Type = MsgType.COME时才会显示此头像，否则不显示，比如自已给群聊发的消息时就不显示这个头像了）。
	 * 此属性只在Type = MsgType.COME时有效。
	 */
	public String getUserAvatarFileNameForBBSCome()
	{
		return userAvatarFileNameForBBSCome;
	}

	/**
	 * 仅当Type = MsgType.COME时，设置本消息由哪个uid发来的他的头像文件名字（为了界面显示方便的。显示时，
	 * 只有Type = MsgType.COME时才会显示此头像，否则不显示，比如自已给群聊发的消息时就不显示这个头像了）。
	 * 此属性只在Type = MsgType.COME时有效。
	 */
	public void setUserAvatarFileNameForBBSCome(String userAvatarFileNameForBBSCome)
	{
		this.userAvatarFileNameForBBSCome = userAvatarFileNameForBBSCome;
	}

    /**
     * 本消息是否是本人发出。
     *
     * @return true表示是本人发出，否则是别人的消息
     */
    public boolean isOutgoing() {
		// Direction is decided by msgType alone: systemText and every come code give false, and a
		// new outgoing type must be added here or it is treated as incoming.
		return msgType == MsgType.toText || msgType == MsgType.toFile || msgType == MsgType.toImage || msgType == MsgType.toVoice ||
				msgType == MsgType.toGiftForGet || msgType == MsgType.toGiftForSend || msgType == MsgType.toShortVideo;
	}

	public static ChatMsgEntity createChatMsgEntity_TO_TEXT(String text, String fingerPrintOfProtocal)
	{
		// Outgoing text keeps secondary status none from the four-argument constructor.
		return new ChatMsgEntity("我", ToolKits.getTimeStamp(), text, MsgType.toText)
				.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	}

	public static ChatMsgEntity createChatMsgEntity_TO_IMAGE(String fileName, String fingerPrintOfProtocal)
	{
		// Unlike text and gift messages, image and voice start with secondary status pending; text
		// holds the file name.
		return new ChatMsgEntity("我", ToolKits.getTimeStamp(), fileName, MsgType.toImage, SendStatusSecondary.pending)
				.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	}

	public static ChatMsgEntity createChatMsgEntity_TO_VOICE(String fileName, String fingerPrintOfProtocal)
	{
		return new ChatMsgEntity("我", ToolKits.getTimeStamp(), fileName, MsgType.toVoice, SendStatusSecondary.pending)
				.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	}

	public static ChatMsgEntity createChatMsgEntity_TO_GIFT$FOR$SEND(String gift$for$send, String fingerPrintOfProtocal)
	{
		return new ChatMsgEntity("我", ToolKits.getTimeStamp(), gift$for$send, MsgType.toGiftForSend)
				.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	}

	public static ChatMsgEntity createChatMsgEntity_TO_GIFT$FOR$GET(String gift$for$get, String fingerPrintOfProtocal)
	{
		return new ChatMsgEntity("我", ToolKits.getTimeStamp(), gift$for$get, MsgType.toGiftForGet)
				.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	}

	public static ChatMsgEntity createChatMsgEntity_TO_FILE(String fileName, String fileMd5, long fileSizeInBytes, String localFileAbsPath, String fingerPrintOfProtocal)
	{
		// The metadata, including the sender's local path, is serialized with Gson into text,
		// which getTextObject later parses back into FileMeta.
		String jsonMeta = new Gson().toJson(new FileMeta(fileName, fileMd5, fileSizeInBytes, localFileAbsPath));
		return new ChatMsgEntity("我", ToolKits.getTimeStamp(), jsonMeta, MsgType.toFile, SendStatusSecondary.pending)
				.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	}

	public static ChatMsgEntity createChatMsgEntity_TO_SHORTVIDEO(String fileName, String fileMd5, long fileSizeInBytes, String localRecordedFileAbsPath, String fingerPrintOfProtocal)
	{
		// Same as the file factory, but with the recorded clip's local path and type toShortVideo.
		String jsonMeta = new Gson().toJson(new FileMeta(fileName, fileMd5, fileSizeInBytes, localRecordedFileAbsPath));
		return new ChatMsgEntity("我", ToolKits.getTimeStamp(), jsonMeta, MsgType.toShortVideo, SendStatusSecondary.pending)
				.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_TEXT(String name, String chatApiId, String text)
	{
		// Passing 0 makes the full overload use the current timestamp.
		return createChatMsgEntity_COME_TEXT(name, chatApiId, text, 0);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_TEXT(String name, String chatApiId, String text, long messageTime)
	{
		// A messageTime of 0 or below means none was supplied, e.g. 0 becomes
		// ToolKits.getTimeStamp() while 1500 is kept as given.
		ChatMsgEntity cme = new ChatMsgEntity(name, messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, text, MsgType.comeText);
		// A null id is stored as an empty string, so entities from this factory never hold null in
		// chatApiId.
		if(chatApiId == null) {
			cme.setChatApiId("");
		}else {
			cme.setChatApiId(chatApiId);
		}
		return cme;
	}

	public static ChatMsgEntity createChatMsgEntity_COME_IMAGE(String name, String fileName)
	{
		return createChatMsgEntity_COME_IMAGE(name, fileName, 0);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_IMAGE(String name, String fileName, long messageTime)
	{
		// Incoming image, voice and gift factories store the given name as text and keep secondary
		// status none.
		return new ChatMsgEntity(name, messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, fileName, MsgType.comeImage);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_VOICE(String name, String fileName)
	{
		return createChatMsgEntity_COME_VOICE(name, fileName, 0);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_VOICE(String name, String fileName, long messageTime)
	{
		return new ChatMsgEntity(name, messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, fileName, MsgType.comeVoice);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$SEND(String name, String fileName)
	{
		return createChatMsgEntity_COME_GIFT$FOR$SEND(name, fileName, 0);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$SEND(String name, String fileName, long messageTime)
	{
		return new ChatMsgEntity(name, messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, fileName, MsgType.comeGiftForSend);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$GET(String name, String fileName)
	{
		return createChatMsgEntity_COME_GIFT$FOR$GET(name, fileName, 0);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$GET(String name, String fileName, long messageTime)
	{
		return new ChatMsgEntity(name, messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, fileName, MsgType.comeGiftForGet);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_FILE(String name, String fileName, String fileMd5, long fileSizeInBytes)
	{
		return createChatMsgEntity_COME_FILE(name, fileName, fileMd5, fileSizeInBytes, 0);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_FILE(String name, String fileName, String fileMd5, long fileSizeInBytes, long messageTime)
	{
		// The local save path is the received-files folder plus only the last segment of the
		// sender's name, e.g. "docs/report.pdf" becomes that folder followed by "report.pdf".
		String localFileAbsPath = ReceivedFileHelper.getReceivedFileSavedDirHasSlash()+lastPathSegment(fileName);
		String jsonMeta = new Gson().toJson(new FileMeta(fileName, fileMd5, fileSizeInBytes, localFileAbsPath));
		return new ChatMsgEntity(name, messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, jsonMeta, MsgType.comeFile);
	}

	public static ChatMsgEntity createSystemMsgEntity_TEXT(String text, long messageTime)
	{
		// System messages carry an empty sender name.
		return new ChatMsgEntity("", messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, text, MsgType.systemText);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_SHORTVIDEO(String name, String fileName, String fileMd5, long fileSizeInBytes)
	{
		return createChatMsgEntity_COME_SHORTVIDEO(name, fileName, fileMd5, fileSizeInBytes, 0);
	}

	public static ChatMsgEntity createChatMsgEntity_COME_SHORTVIDEO(String name, String fileName, String fileMd5, long fileSizeInBytes, long messageTime)
	{
		// Same as the file case but under the short-video folder, e.g. "v/clip.mp4" is saved as
		// that folder followed by "clip.mp4".
		String localFileAbsPath = ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash()+lastPathSegment(fileName);
		String jsonMeta = new Gson().toJson(new FileMeta(fileName, fileMd5, fileSizeInBytes, localFileAbsPath));
		return new ChatMsgEntity(name, messageTime<=0 ? ToolKits.getTimeStamp() : messageTime, jsonMeta, MsgType.comeShortVideo);
	}

	/**
	 * Reduces a name to its final path element with File.getName, e.g. "a/b/c.mp4" gives "c.mp4";
	 * "." and ".." give an empty string and null returns null.
	 */
	private static String lastPathSegment(String fileName)
	{
		if(fileName == null)
			return null;
		String n = new File(fileName).getName();
		if(".".equals(n) || "..".equals(n))
			return "";
		return n;
	}

	/**
	 * 消息类型定义.
	 *
	 */
	public static class MsgType
	{
		////////////////////////////////////////
		/** 发送出去的消息的类型标识常量定义 */
		////////////////////////////////////////
		/** 消息类型：TO（发出去的）消息类型：普通文本消息 */
		public static final int toText = 0;
		/** 消息类型：TO（发出去的）消息类型：图片消息 */
		public static final int toImage = 4;
		/** 消息类型：TO（发出去的）消息类型：语音消息 */
		public static final int toVoice = 6;
		/** 消息类型：TO（发出去的）消息类型：（发出去的）礼物消息 */
		public static final int toGiftForSend = 8;
		/** 消息类型：TO（发出去的）消息类型：（收到的）礼物消息 */
		public static final int toGiftForGet = 10;
		/** 消息类型：TO（发出去的）消息类型：(发出去的)文件消息 */
		public static final int toFile = 12;
		/** 消息类型：TO（发出去的）消息类型：(发出去的)小视频消息 */
		public static final int toShortVideo =15;


		////////////////////////////////////////
		/** 收到的消息的类型标识常量定义 */
		////////////////////////////////////////
		/** 消息类型：COME（收到的）消息类型：支付消息 */
		public static final int comePay = 1;
		/** 消息类型：COME（收到的）消息类型：普通文本消息 */
		public static final int comeText = 2;
		/** 消息类型：COME（收到的）消息类型：五星消息 */
		public static final int comeStar = 3;
		/** 消息类型：COME（收到的）消息类型：图片消息 */
		public static final int comeImage = 5;
		/** 消息类型：COME（收到的）消息类型：语音消息 */
		public static final int comeVoice = 7;
		/** 消息类型：COME（收到的）消息类型：（发出去的）礼物消息 */
		public static final int comeGiftForSend = 9;
		/** 消息类型：COME（收到的）消息类型：（收到的）礼物消息 */
		public static final int comeGiftForGet = 11;
		/** 消息类型：COME（收到的）消息类型：（收到的）文件消息 */
		public static final int comeFile = 13;
		/** 消息类型：SYSTEM（来自系统的）文本消息 */
		public static final int systemText = 14;
		/** 消息类型：COME（收到的）消息类型：(收到的)小视频消息 */
		public static final int comeShortVideo = 16;
		/** 消息类型：COME（新的收款消息） （收到的）新的支付消息  */
		public static final int comeNewPay = 17;

	}

	public static class RechargeType{
		public static final int ALIPAY = 1;//支付宝支付
		public static final int HUABEI = 2;//花呗分期支付
		public static final int VISA = 3;//绑定Visa支付
		public static final int WECHAT = 4;//微信支付
	}

	/**
	 * 消息发送状态标识.
	 *
	 */
	public interface SendStatus
	{
		/** 消息发送时的状态：发送中 */
		public static final int sending = 0;
		/** 消息发送时的状态：已被对方收到 */
		public static final int beReceived = 1;
		/** 消息发送时的状态：发送失败 */
		public static final int sendFaild = 2;
	}

	/**
	 * 消息二次加工的状态标识.
	 * 只有在{@link SendStatus#beReceived}的前提下才有这个二次加工存在
	 *
	 */
	public interface SendStatusSecondary
	{
		/** 消息二次处理时的状态：不需要二次处理（普通文本消息、短语音消息默认是这种状态，如果成失败，消息直接发送时就会失败而不会走上传到文件服务器的过程） */
		public static final int none = 0;
		/** 消息二次处理时的状态：等待中 */
		public static final int pending = 1;
		/** 消息二次处理时的状态：正在进行 */
		public static final int processing = 2;
		/** 消息二次处理时的状态：成功 */
		public static final int processOk = 3;
		/** 消息二次处理时的状态：失败 */
		public static final int processFaild = 4;
	}

	/**
	 * 消息二次加工最终完成的结果状态（回调）。
	 *
	 */
	public interface SendStatusSecondaryResult
	{
		/**
		 * 成功的情况下的处理。
		 */
		public void processOk();

		/**
		 * 成功的情况下的处理。
		 *
		 * @param errorMsgFromServer 服务端返回的描述信息
		 */
		public void processOk(final String errorMsgFromServer);

		/**
		 * 二次加工操作失败后的处理。
		 */
		public void processFaild();

		/**
		 * 二次加工操作正在进行中时的处理。
		 */
		public void processing();
	}

	/**
	 * 消息文件下载状态标识.
	 *
	 */
	public static class DownloadStatus
	{
		/** 消息下载处理时的状态：不需要处理（还没开始处理时状态默认为此） */
		public static final int NONE = 0;
		/** 消息下载处理时的状态：进行中 */
		public static final int PROCESSING = 1;
		/** 消息下载处理时的状态：成功 */
		public static final int PROCESS_OK = 2;
		/** 消息下载处理时的状态：失败 */
		public static final int PROCESS_FAILD = 3;

		private int status = NONE;// 下载状态。取值范围请参看如上的常量
		private int progress = 0;// 下载进度

		public int getStatus()
		{
			return status;
		}

		/**
		 * Accepts any int; the constants above give the expected values, and nothing here checks
		 * them.
		 */
		public void setStatus(int status)
		{
			this.status = status;
		}

		public int getProgress()
		{
			return progress;
		}

		/**
		 * Stored as given, with no range check.
		 */
		public void setProgress(int progress)
		{
			this.progress = progress;
		}
	}

	public boolean isEvaluation(){
        return isEvaluation;
    }

    public void setEvaluation(boolean evaluation){
        isEvaluation = evaluation;
    }

    public int getStarCount(){
        return starCount;
    }

    public void setStarCount(int starCount){
        this.starCount = starCount;
    }

    public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public String getChatApiId() {
		return chatApiId;
	}

	public void setChatApiId(String chatApiId) {
		this.chatApiId = chatApiId;
	}

	public static ChatMsgEntity createChatMsgEntity_COME_PAYMSG(String name, String chatApiId, String text, long messageTime, int payType){
		// Built as incoming text first, so the timestamp fallback and the chatApiId null handling
		// apply; payType then replaces comeText as the message type.
		ChatMsgEntity entity = createChatMsgEntity_COME_TEXT(name, chatApiId, text, messageTime);
		entity.setMsgType(payType);
		return entity;
	}

	public static ChatMsgEntity createChatMsgEntity_COME_EVALUATION(String name, String chatApiId, String text, long messageTime, int payType, String fingerPrintOfProtocal){
        // Same build as the pay factory, then the evaluation flag and star count are reset to
        // false and 0 and the given fingerprint is attached.
        ChatMsgEntity entity = createChatMsgEntity_COME_TEXT(name, chatApiId, text, messageTime);
        entity.setMsgType(payType);
        entity.setEvaluation(false);
        entity.setStarCount(0);
        entity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
	    return entity;
    }

    public static ChatMsgEntity createChatMsgEntity_COME_NEWPAYMSG(String name, String chatApiId, String text, long messageTime, int payType){
        // Same steps as createChatMsgEntity_COME_PAYMSG; the type comes from payType, not from
        // MsgType.comeNewPay.
        ChatMsgEntity entity = createChatMsgEntity_COME_TEXT(name, chatApiId, text, messageTime);
        entity.setMsgType(payType);
        return entity;
    }
}
