/*
 * Keeps the home message list in memory and mirrors chat rows into the alarms_history SQLite table
 * for the current local user. Each add method finds a row by type and key (peer uid, gid, or type
 * alone for the merged verification row), updates it and moves it to the front of its section with
 * putOnTop. It then saves the row with saveToDb, notifies the list's observers and recounts unread
 * totals. Every add path first calls loadDatasOnce, which fills the list from SQLite. Loading,
 * saving and deleting rows are skipped while no local user is known, and pinned rows always come
 * before the rest.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.content.Context;
import android.util.Log;

import com.eva.android.ArrayListObservable;
import com.eva.android.widget.SlideView;
import com.eva.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_friend.utils.PromtHelper;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Observer;

/**
 * “消息”列表（首页提醒）的数据提供者：内存中的列表 + SQLite中的alarms_history表.
 * <p>
 * 列表中置顶的行排在最前，其余行按最近一次更新排在前面。好友聊天(4)、临时聊天(8)、群聊(9)的行
 * 按 类型+key（对方uid或gid）存入SQLite（有则update，无则insert）；验证提醒(1)、被拒绝(2)只在内存中。
 * 每次变动都会通知列表的观察者，未读数变动后调用 {@link #getUnReadMsg()}（进而通知Lua）。
 */
public class AlarmsProvider
{
	private static final String TAG = AlarmsProvider.class.getSimpleName();

	/** 验证提醒（合并的加好友请求） */
	public static final int TYPE_VERIFICATION_REMINDERS = 1;
	/** 加好友请求被拒绝 */
	public static final int TYPE_ADD_FRIEND_BE_REJECT = 2;
	/** 好友聊天 */
	public static final int TYPE_FRIEND_CHAT = 4;
	/** 帮助（系统预定义） */
	public static final int TYPE_HELP = 6;
	/** 问答（系统预定义） */
	public static final int TYPE_QNA = 7;
	/** 临时聊天 */
	public static final int TYPE_TEMP_CHAT = 8;
	/** 群聊 */
	public static final int TYPE_GROUP_CHAT = 9;

	/**
	 * Used for most table access and for the prompt sound; a few methods open the table with their
	 * own ctx argument instead.
	 */
	private Context context = null;
	/**
	 * The displayed rows; this list's observers are notified after every change.
	 */
	private ArrayListObservable<AlarmMessageDto> alarmsData = new ArrayListObservable<AlarmMessageDto>();
	/**
	 * Becomes true only after a successful load, so a failed load is retried on the next call.
	 */
	private boolean loaded = false;
	private BBSAlarmData bbsAlarmData = new BBSAlarmData();

	public AlarmsProvider(Context context)
	{
		this.context = context;
	}

	/**
	 * 系统预定义的提醒（不允许删除）.
	 */
	public static boolean isSystemDefineAlarm(int messageType)
	{
		// Only help and Q&A rows count as system rows.
		return messageType == TYPE_HELP || messageType == TYPE_QNA;
	}

	public ArrayListObservable<AlarmMessageDto> getAlarmsData()
	{
		return alarmsData;
	}

	public BBSAlarmData getBBSAlarmData()
	{
		return bbsAlarmData;
	}

	/**
	 * 从SQLite中载入本地用户的提醒（只载入一次；本地用户信息还不存在时不载入）.
	 */
	public void loadDatasOnce()
	{
		if(loaded)
			return;
		// Without a local user nothing is loaded and loaded stays false, so the load runs later
		// once login has set the user.
		String self = localUid();
		if(self == null)
			return;

		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			// Pinned and unpinned rows are queried separately so the pinned section comes first.
			ArrayList<AlarmMessageDto> tops = t.findHistory(self, AlarmsHistoryTable.FindHistotyType.OnlyAlwaysTopRecords);
			ArrayList<AlarmMessageDto> others = t.findHistory(self, AlarmsHistoryTable.FindHistotyType.OnlyNotAlwaysTopRecords);
			ArrayList<AlarmMessageDto> list = alarmsData.getDataList();
			// Anything already in memory is replaced by the stored rows.
			list.clear();
			// 查询结果按更新时间正序，显示时最近的在前
			for(int i = tops.size() - 1; i >= 0; i--)
				list.add(tops.get(i));
			for(int i = others.size() - 1; i >= 0; i--)
				list.add(others.get(i));
			loaded = true;
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
		// Runs after every load attempt, failed or not; a null row tells observers that the whole
		// list may have changed.
		notifyAlarmsChanged(null);
	}

	/**
	 * 未读消息总数（来自SQLite，同时通知Lua的观察者）.
	 */
	public int getUnReadMsg()
	{
		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			// The table computes the sum; without a login a null uid is passed through as is, and
			// any failure counts as 0.
			return t.querySQLUnreadMsgSum(localUid());
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return 0;
		}
		finally
		{
			t.close();
		}
	}

	/**
	 * 收到一条临时聊天消息.
	 *
	 * @param time 消息时间（<=0 表示现在）
	 * @param needDisplayAlarm 1 未读数加1，0 不加
	 */
	public void addATempChatMsgAlarm(Context ctx, MsgBody4Guest g, long time, int needDisplayAlarm)
	{
		if(g == null || g.getF() == null)
			return;
		loadDatasOnce();

		// Temp chat rows are keyed by the sender uid f.
		AlarmMessageDto dto = find(TYPE_TEMP_CHAT, g.getF());
		if(dto == null)
			dto = newAlarm(TYPE_TEMP_CHAT);
		else if(g.getUserAvatarFileName() == null)
		{
			// 新消息没带头像文件名时沿用已知的
			MsgBody4Guest old = dto.getExtraObj_for_tempChatMessage();
			if(old != null)
				g.setUserAvatarFileName(old.getUserAvatarFileName());
		}
		// Title order: the message's nickname, then the existing title, then the uid.
		dto.setTitle(g.getNickName() != null ? g.getNickName() : (dto.getTitle() != null ? dto.getTitle() : g.getF()));
		dto.setMsgContent(getContentLabel(g.getTy(), g.getM()));
		dto.setDate(time > 0 ? time : ToolKits.getTimeStamp());
		dto.setExtraObj(g);
		// The count is kept as a string: a row showing "3" with needDisplayAlarm 1 becomes "4",
		// and 0 leaves it unchanged.
		dto.setFlagNum(String.valueOf(CommonUtils.getIntValue(dto.getFlagNum(), 0) + needDisplayAlarm));

		// The row is placed and saved before observers and the unread recount see it.
		putOnTop(dto);
		saveToDb(dto);
		notifyAlarmsChanged(dto);
		getUnReadMsg();
	}

	/**
	 * 本地用户发出了一条临时聊天消息：更新（没有则以对方昵称新建）该聊天的提醒行，未读数不变.
	 */
	public static void addATempChatMsgAlarmForLocal(Context ctx, int ty, String uid, String name, String msg)
	{
		// Reached statically through the IMApp singleton, so it acts on the current manager's
		// provider.
		AlarmsProvider provider = IMApp.getInstance().getIMClientManager().getAlarmsProvider();
		if(provider == null || uid == null)
			return;
		provider.loadDatasOnce();

		AlarmMessageDto dto = provider.find(TYPE_TEMP_CHAT, uid);
		if(dto == null)
		{
			dto = newAlarm(TYPE_TEMP_CHAT);
			dto.setTitle(name != null ? name : uid);
			// 行的extra以对方为f，点击时据此进入与对方的聊天
			dto.setExtraObj(MsgBody4Guest.constructGuestChatMsgBody(ty, uid, name, provider.localUid(), msg));
		}
		// The unread count is not touched for the user's own message.
		dto.setMsgContent(getContentLabel(ty, msg));
		dto.setDate(ToolKits.getTimeStamp());

		provider.putOnTop(dto);
		provider.saveToDb(dto);
		provider.notifyAlarmsChanged(dto);
	}

	/**
	 * 进入与uid的聊天界面时清零该聊天（临时聊天及好友聊天，二者共用同一聊天界面）的未读数.
	 */
	public void resetTempChatMessageFlagNum(String uid)
	{
		loadDatasOnce();
		boolean changed = false;
		// Both the temp and the friend row for this uid are checked; only rows with a non-zero
		// count are saved.
		for(AlarmMessageDto dto : new AlarmMessageDto[]{find(TYPE_TEMP_CHAT, uid), find(TYPE_FRIEND_CHAT, uid)})
		{
			if(dto != null && CommonUtils.getIntValue(dto.getFlagNum(), 0) != 0)
			{
				dto.setFlagNum("0");
				saveToDb(dto);
				changed = true;
			}
		}
		if(changed)
		{
			// Nothing is notified when both rows were already at 0.
			notifyAlarmsChanged(null);
			getUnReadMsg();
		}
	}

	/**
	 * 更新与uid聊天的提醒行的标题（对方昵称）.
	 */
	public void updateNickName(Context ctx, String uid, String nickName)
	{
		loadDatasOnce();
		AlarmMessageDto temp = find(TYPE_TEMP_CHAT, uid);
		if(temp != null)
		{
			// The nickname inside the stored message body is updated too, so the saved extra
			// matches the title.
			temp.setTitle(nickName);
			MsgBody4Guest g = temp.getExtraObj_for_tempChatMessage();
			if(g != null)
				g.setNickName(nickName);
		}
		AlarmMessageDto friend = find(TYPE_FRIEND_CHAT, uid);
		if(friend != null)
			friend.setTitle(nickName);

		// Memory rows are updated even without a local user; only the table update needs one.
		if(localUid() != null)
		{
			AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(ctx);
			try
			{
				t.open();
				t.updateNickName(uid, nickName);
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			finally
			{
				t.close();
			}
		}
		// Observers get the temp row if there is one, else the friend row, else null.
		notifyAlarmsChanged(temp != null ? temp : friend);
	}

	/**
	 * 删除列表中第index行.
	 *
	 * @param deleteFromDb 是否同时从SQLite中删除
	 */
	public void removeAlarm(Context ctx, int index, boolean deleteFromDb)
	{
		ArrayList<AlarmMessageDto> list = alarmsData.getDataList();
		// Out-of-range indexes are ignored.
		if(index < 0 || index >= list.size())
			return;
		AlarmMessageDto dto = list.remove(index);

		String self = localUid();
		// Only chat rows with a key have a stored copy; other rows are removed from memory only.
		if(deleteFromDb && self != null && isPersistent(dto.getMessageType()) && dto.getKey() != null)
		{
			AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(ctx);
			try
			{
				t.open();
				t.deleteHistory(self, String.valueOf(dto.getMessageType()), dto.getKey());
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			finally
			{
				t.close();
			}
		}
		notifyAlarmsChanged(dto);
		getUnReadMsg();
	}

	/**
	 * 置顶/取消置顶：置顶的行移到最前，取消置顶的行移到置顶行之后.
	 */
	public void setAlwaysTop(Context ctx, boolean alwaysTop, AlarmMessageDto dto)
	{
		if(dto == null)
			return;
		ArrayList<AlarmMessageDto> list = alarmsData.getDataList();
		list.remove(dto);
		dto.setAlwaysTop(alwaysTop);
		// countAlwaysTop runs after the removal and the flag change, so an unpinned row lands
		// right after the remaining pinned rows: with 3 pinned rows, unpinning one puts it at
		// index 2.
		list.add(alwaysTop ? 0 : countAlwaysTop(), dto);

		String self = localUid();
		if(self != null && isPersistent(dto.getMessageType()) && dto.getKey() != null)
		{
			AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(ctx);
			try
			{
				t.open();
				t.updateAlwaysTop(self, dto.getKey(), dto);
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			finally
			{
				t.close();
			}
		}
		notifyAlarmsChanged(dto);
	}

	/**
	 * 设为已读（未读数清零）或未读（未读数为1）.
	 */
	public void setupReadOrUnread(Context ctx, AlarmMessageDto dto, boolean read)
	{
		if(dto == null)
			return;
		// Marking unread always sets the count to exactly 1, whatever it was.
		dto.setFlagNum(read ? "0" : "1");
		saveToDb(dto);
		notifyAlarmsChanged(dto);
		getUnReadMsg();
	}

	/**
	 * 收到加好友请求：合并到唯一的“验证提醒”行.
	 *
	 * @param count 新请求数
	 * @param accumulate true 累加到原未读数上，false 以count为未读数
	 * @param needPromt 是否播放提示音
	 */
	public void addAddFriendReqMergeAlarm(RosterElementEntity re, int count, boolean accumulate, boolean needPromt)
	{
		if(re == null)
			return;
		loadDatasOnce();

		// A null key matches any verification row, so all friend requests share one row.
		AlarmMessageDto dto = find(TYPE_VERIFICATION_REMINDERS, null);
		if(dto == null)
		{
			dto = newAlarm(TYPE_VERIFICATION_REMINDERS);
			dto.setTitle("验证提醒");
		}
		dto.setMsgContent("\"" + re.getNickname() + "\"请求加你为好友");
		dto.setDate(ToolKits.getTimeStamp());
		dto.setExtraObj(re);
		// With accumulate, a count of "2" plus 3 new requests gives "5"; without it the count
		// becomes 3.
		dto.setFlagNum(String.valueOf((accumulate ? CommonUtils.getIntValue(dto.getFlagNum(), 0) : 0) + count));

		// Verification rows are never saved to the table, so they exist only in memory.
		putOnTop(dto);
		if(needPromt)
			PromtHelper.tixintPromt(context);
		notifyAlarmsChanged(dto);
		getUnReadMsg();
	}

	/**
	 * 本地用户的加好友请求被re拒绝.
	 */
	public void addAddFriendBeRejectAlarm(RosterElementEntity re)
	{
		if(re == null || re.getUser_uid() == null)
			return;
		loadDatasOnce();

		// One rejection row per rejecting user, keyed by that user's uid.
		AlarmMessageDto dto = find(TYPE_ADD_FRIEND_BE_REJECT, re.getUser_uid());
		if(dto == null)
			dto = newAlarm(TYPE_ADD_FRIEND_BE_REJECT);
		dto.setTitle(re.getNickname());
		dto.setMsgContent("拒绝了你的加好友请求");
		dto.setDate(ToolKits.getTimeStamp());
		dto.setExtraObj(re);
		dto.setFlagNum(String.valueOf(CommonUtils.getIntValue(dto.getFlagNum(), 0) + 1));

		putOnTop(dto);
		notifyAlarmsChanged(dto);
		getUnReadMsg();
	}

	/**
	 * 加好友成功：新好友的聊天行.
	 */
	public void addChatMsgAlarmForAddSuccess(Context ctx, RosterElementEntity re)
	{
		// The friend row starts with this greeting and one unread.
		addAFriendChatMsgAlarm(ctx, re, "我们已经是好友了，开始聊天吧！", 0, 1);
	}

	/**
	 * 好友聊天消息：更新（没有则新建）与该好友聊天的提醒行.
	 *
	 * @param content 在列表中显示的消息内容
	 * @param time 消息时间（<=0 表示现在）
	 * @param needDisplayAlarm 1 未读数加1，0 不加
	 */
	public void addAFriendChatMsgAlarm(Context ctx, RosterElementEntity friend, String content, long time, int needDisplayAlarm)
	{
		if(friend == null || friend.getUser_uid() == null)
			return;
		loadDatasOnce();

		AlarmMessageDto dto = find(TYPE_FRIEND_CHAT, friend.getUser_uid());
		if(dto == null)
			dto = newAlarm(TYPE_FRIEND_CHAT);
		dto.setTitle(friend.getNickname() != null ? friend.getNickname() : friend.getUser_uid());
		dto.setMsgContent(content);
		dto.setDate(time > 0 ? time : ToolKits.getTimeStamp());
		dto.setExtraObj(friend);
		dto.setFlagNum(String.valueOf(CommonUtils.getIntValue(dto.getFlagNum(), 0) + needDisplayAlarm));

		putOnTop(dto);
		saveToDb(dto);
		notifyAlarmsChanged(dto);
		getUnReadMsg();
	}

	/**
	 * 群聊消息（含群系统通知）：更新（没有则新建）该群的提醒行，并通知群提醒的观察者.
	 *
	 * @param content 在列表中显示的消息内容
	 * @param time 消息时间（<=0 表示现在）
	 * @param needDisplayAlarm 1 未读数加1，0 不加
	 */
	public void addAGroupChatMsgAlarm(Context ctx, String gid, String gname, String content, long time, int needDisplayAlarm)
	{
		if(gid == null)
			return;
		loadDatasOnce();

		AlarmMessageDto dto = find(TYPE_GROUP_CHAT, gid);
		if(dto == null)
			dto = newAlarm(TYPE_GROUP_CHAT);
		dto.setTitle(gname != null ? gname : gid);
		dto.setMsgContent(content);
		dto.setDate(time > 0 ? time : ToolKits.getTimeStamp());
		// For group rows the extra is the gid string itself, which getKey returns.
		dto.setExtraObj(gid);
		dto.setFlagNum(String.valueOf(CommonUtils.getIntValue(dto.getFlagNum(), 0) + needDisplayAlarm));

		putOnTop(dto);
		saveToDb(dto);
		notifyAlarmsChanged(dto);
		// The separate group observer is told after the list observers.
		bbsAlarmData.notifyObserver(dto);
		getUnReadMsg();
	}

	/**
	 * 消息内容在列表中的简短显示：文本原样，其它类型显示为"[图片]"等.
	 *
	 * @param ty 消息体的ty（0 文本，1 图片，2 语音，3 礼物，4 支付，5 评价，6 新支付）
	 */
	public static String getContentLabel(int ty, String m)
	{
		// Types 4 and 6 share one label; text and unknown types show m itself, which may be null.
		switch(ty)
		{
			case 0:
				return m;
			case 1:
				return "[图片]";
			case 2:
				return "[语音]";
			case 3:
				return "[礼物]";
			case 4:
			case 6:
				return "[收款信息]";
			case 5:
				return "[评价]";
			default:
				return m;
		}
	}

	private String localUid()
	{
		// Null when there is no manager yet or it has no local user; callers treat that as not
		// logged in.
		RosterElementEntity u = IMApp.getInstance().getIMClientManager() == null ? null
				: IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		return u == null ? null : u.getUser_uid();
	}

	private static boolean isPersistent(int messageType)
	{
		return messageType == TYPE_FRIEND_CHAT || messageType == TYPE_TEMP_CHAT || messageType == TYPE_GROUP_CHAT;
	}

	/** 一个新的（未读数为0的）提醒行 */
	private static AlarmMessageDto newAlarm(int messageType)
	{
		// A new row starts with unread count 0, unpinned and without an extra, so it has no key
		// until setExtraObj is called.
		AlarmMessageDto dto = new AlarmMessageDto();
		dto.setMessageType(messageType);
		dto.setFlagNum("0");
		return dto;
	}

	/**
	 * @param key 对方uid或gid；null 表示只按类型找
	 */
	private AlarmMessageDto find(int messageType, String key)
	{
		for(AlarmMessageDto dto : alarmsData.getDataList())
		{
			// The first match wins.
			if(dto.getMessageType() == messageType && (key == null || key.equals(dto.getKey())))
				return dto;
		}
		return null;
	}

	private int countAlwaysTop()
	{
		int n = 0;
		for(AlarmMessageDto dto : alarmsData.getDataList())
			if(dto.isAlwaysTop())
				n++;
		return n;
	}

	/**
	 * 把该行移到它所在部分（置顶行/其余行）的最前面.
	 */
	private void putOnTop(AlarmMessageDto dto)
	{
		ArrayList<AlarmMessageDto> list = alarmsData.getDataList();
		list.remove(dto);
		// Pinned rows go to index 0, others just after the pinned section as counted after the
		// removal: with 2 pinned rows, an unpinned row moves to index 2.
		list.add(dto.isAlwaysTop() ? 0 : countAlwaysTop(), dto);
	}

	/**
	 * 存入SQLite：按类型+key更新，没有该行时插入.
	 */
	private void saveToDb(AlarmMessageDto dto)
	{
		String self = localUid();
		String key = dto.getKey();
		// Rows without a local user, a key or a chat type are never written.
		if(self == null || key == null || !isPersistent(dto.getMessageType()))
			return;

		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			switch(dto.getMessageType())
			{
				case TYPE_TEMP_CHAT:
					// An update count of 0 or less means there is no stored row yet, so one is
					// inserted; this keeps one row per type and key.
					if(t.updateAlarmHistoryForTempChat(self, key, dto) <= 0)
						t.insertAlarmHistoryForTempChat(self, key, dto);
					break;
				case TYPE_FRIEND_CHAT:
					if(t.updateAlarmHistoryForFriendChat(self, key, dto) <= 0)
						t.insertAlarmHistoryForFriendChat(self, key, dto);
					break;
				case TYPE_GROUP_CHAT:
					if(t.updateAlarmHistoryForGroupChat(self, key, dto) <= 0)
						t.insertAlarmHistoryForGroupChat(self, key, dto);
					break;
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
	}

	private void notifyAlarmsChanged(AlarmMessageDto changed)
	{
		// The change kind is always unknow; only the changed row, or null, is passed along.
		alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmMessageDto>(
				ArrayListObservable.UpdateTypeToObserver.unknow, changed));
	}

	/**
	 * 群聊提醒的观察者的持有者：群聊提醒行变动时通知它（参数为变动的行）.
	 */
	public static class BBSAlarmData
	{
		/**
		 * At most one group observer is held; setting another replaces it.
		 */
		private Observer observer = null;

		public void setObserver(Observer observer)
		{
			this.observer = observer;
		}

		private void notifyObserver(AlarmMessageDto dto)
		{
			if(observer != null)
				observer.update(null, dto);
		}
	}

	/**
	 * 列表中的一行提醒.
	 */
	public static class AlarmMessageDto
	{
		/** 本行当前所在的可滑动视图（列表显示用） */
		public SlideView slideView = null;

		private int messageType = 0;
		private String title = null;
		private String msgContent = null;
		private long date = 0;
		/**
		 * The unread count is held as a string; readers parse it with 0 as the fallback.
		 */
		private String flagNum = "0";
		/** 8: MsgBody4Guest，4/2/1: RosterElementEntity，9: gid */
		private Object extraObj = null;
		private boolean alwaysTop = false;

		/**
		 * 本行在SQLite中的key：对方uid（临时聊天取extra的f）或gid.
		 */
		private String getKey()
		{
			// Derived from the extra's type: a guest body's f, a user's uid or a gid string; null
			// when there is no extra.
			if(extraObj instanceof MsgBody4Guest)
				return ((MsgBody4Guest)extraObj).getF();
			if(extraObj instanceof RosterElementEntity)
				return ((RosterElementEntity)extraObj).getUser_uid();
			if(extraObj instanceof String)
				return (String)extraObj;
			return null;
		}

		public int getMessageType()
		{
			return messageType;
		}

		public void setMessageType(int messageType)
		{
			this.messageType = messageType;
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public String getMsgContent()
		{
			return msgContent;
		}

		public void setMsgContent(String msgContent)
		{
			this.msgContent = msgContent;
		}

		public long getDate()
		{
			return date;
		}

		public void setDate(long date)
		{
			this.date = date;
		}

		public String getDateHuman()
		{
			// Formats date with OfflineMsgDTO's today/yesterday/older rules.
			return OfflineMsgDTO.getTimeStringAutoShort(OfflineMsgDTO.getDateTime(date));
		}

		public String getFlagNum()
		{
			return flagNum;
		}

		public void setFlagNum(String flagNum)
		{
			this.flagNum = flagNum;
		}

		public boolean isAlwaysTop()
		{
			return alwaysTop;
		}

		public void setAlwaysTop(boolean alwaysTop)
		{
			this.alwaysTop = alwaysTop;
		}

		public Object getExtraObj()
		{
			return extraObj;
		}

		/**
		 * Private so only the provider sets the extra, which decides the row's key.
		 */
		private void setExtraObj(Object extraObj)
		{
			this.extraObj = extraObj;
		}

		public MsgBody4Guest getExtraObj_for_tempChatMessage()
		{
			return extraObj instanceof MsgBody4Guest ? (MsgBody4Guest)extraObj : null;
		}

		public void setExtraObj_for_tempChatMessage(String json)
		{
			// These setters rebuild the extra from stored JSON; Gson throws on a malformed string.
			this.extraObj = new Gson().fromJson(json, MsgBody4Guest.class);
		}

		public RosterElementEntity getExtraObj_for_reviceMessage()
		{
			return extraObj instanceof RosterElementEntity ? (RosterElementEntity)extraObj : null;
		}

		public void setExtraObj_for_reviceMessage(String json)
		{
			this.extraObj = new Gson().fromJson(json, RosterElementEntity.class);
		}

		public RosterElementEntity getExtraObj_for_addFriendBeReject()
		{
			// Returns the user only for rejection rows, even though friend and verification rows
			// hold one too.
			return messageType == TYPE_ADD_FRIEND_BE_REJECT ? getExtraObj_for_reviceMessage() : null;
		}

		public String getExtraObj_for_groupChatMessage()
		{
			return extraObj instanceof String ? (String)extraObj : null;
		}

		public void setExtraObj_for_groupChatMessage(String json)
		{
			// The stored value must be a JSON string literal, that is a quoted gid.
			this.extraObj = new Gson().fromJson(json, String.class);
		}

		@Override
		public String toString()
		{
			return "[messageType=" + messageType + ",title=" + title + ",msgContent=" + msgContent
					+ ",date=" + date + ",flagNum=" + flagNum + ",alwaysTop=" + alwaysTop + "]";
		}
	}
}
