/*
 * Stores private-chat messages per signed-in account in the SQLite table chat_msg, one row per
 * message. Each row holds the peer uid, the message type code (kept in is_come_msg), plus read and
 * evaluation flags. Rows are written from ChatMsgEntity objects. findHistory returns only rows
 * updated within the last 30 days, newest first, and deleteOldHistory removes exactly the rows
 * outside that window. The read-state updates tell received messages from sent ones by fixed sets
 * of type codes.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.eva.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 聊天消息历史表.
 */
public class ChatHistoryTable extends TableRoot 
{
	public static final String TABLE_NAME = "chat_msg";
	
	/** 自增id */
	private static final String COLUMN_KEY_ID = "_id";
	
	/** 用户自已id */
	private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	
	/** 此条消息是与此人的聊天历史 */
	public static final String COLUMN_KEY_UID = "_uid";
	
	public static final String COLUMN_KEY_NAME = "name";
	public static final String COLUMN_KEY_CHATAPIID = "chatApiId";
	public static final String COLUMN_KEY_DATE = "date";
	/** 消息内容（文本消息、图片消息描述、语音消息描述、位置消息描述等均存于此） */
	public static final String COLUMN_KEY_TEXT = "text";
	/** 此条消息的消息类型（即ChatMsgEntity的msgType） */
	public static final String COLUMN_KEY_IS$COME$MSG = "is_come_msg";
	/** 协议的唯一指纹 */
	public static final String COLUMN_FINGER$PRINT$OF$PROTOCAL = "finger_print_of_protocal";
	
	/** 记录更新时间 */
	public static final String COLUMN_KEY_UPDATE$TIME = "_update_time";
	
	/** 此条消息是否为已读，默认为false */
	public static final String COLUMN_KEY_IS_READ = "isread";
	
	/** 是否已被评价：默认为false */
	private static final String COLUMN_ISEVALUATION = "column_isevaluation";
		
	/** 评价的星数：默认为0 */
	private static final String COLUMN_STARCOUNT = "column_starcount";
		
	/**
	 * 聊天历史表创建sql语句.
	 */
	public static final String DB_CREATE = "CREATE TABLE "+TABLE_NAME+" ( "
			+ COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ COLUMN_KEY_ACOUNT$UID + " TEXT  ," 
			+ COLUMN_KEY_UID + " TEXT  ," + COLUMN_KEY_NAME + " TEXT,"
			+ COLUMN_KEY_CHATAPIID + " TEXT,"
			+ COLUMN_KEY_DATE + " INTEGER,"
			+ COLUMN_KEY_IS$COME$MSG + " TEXT,"
			+ COLUMN_FINGER$PRINT$OF$PROTOCAL + " TEXT,"
			+ COLUMN_KEY_TEXT + " TEXT,"
			+ COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default (datetime('now', 'localtime')),"
			+COLUMN_KEY_IS_READ + " BOOLEAN default false,"
			+COLUMN_ISEVALUATION + " BOOLEAN default false,"
			+ COLUMN_STARCOUNT + " INTEGER default 0" + ")";
	
	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static ChatHistoryTable instance = null;

	private ChatHistoryTable(Context context) 
	{
		super(context);
	}

	/**
	 * 获取 {@link ChatHistoryTable} 的唯一实例对象.
	 * 
	 * @param context
	 * @return ChatHistoryTable的唯一实例对象
	 */
	public static ChatHistoryTable getInstance(Context context)
	{
		if(instance == null)
			instance = new ChatHistoryTable(context);
		
		return instance;
	}

	@Override
	public String getTableName() 
	{
		return TABLE_NAME;
	}
	
	private static String sqlValue(String value)
	{
		// Quotes and escapes the value for inline SQL. A null value becomes the text 'null'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * 插入一条消息记录到本地SQLite数据库中去.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param entity
	 * @return 插入结果，参数不合法时返回-1
	 */
	public long insertHistory(String self_Uidx, String friend_Uidx, ChatMsgEntity entity)
	{
		// Only null or String text is stored. Any other text object, or a null entity, is logged
		// and returns -1 without writing.
		if(entity != null && (entity.getText() == null || entity.getText() instanceof String))
		{
			// The entity's msgType is stored as text in is_come_msg, which the read-state updates
			// later filter on.
			return insertHistory(self_Uidx, friend_Uidx, entity.getName(), entity.getChatApiId(), entity.getDate(), entity.getText()
					, String.valueOf(entity.getMsgType())
					, entity.getFingerPrintOfProtocal());
		}
		else
		{
			Log.w(ChatHistoryTable.class.getSimpleName(), "未知的text类型：" + (entity == null ? null : entity.getText()));
		}
		return -1;
	}
	
	/**
	 * 插入一条消息记录到本地SQLite数据库中去.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx 好友Uidx
	 * @param name
	 * @param chatApiId
	 * @param date
	 * @param text
	 * @param is_come_msg
	 * @param finger_print_of_protocal
	 * @return 插入结果
	 */
	public long insertHistory(String self_Uidx, String friend_Uidx, String name, String chatApiId, long date, String text
			, String is_come_msg, String finger_print_of_protocal)
	{
	    ContentValues cv = new ContentValues();
	    cv.put(COLUMN_KEY_ACOUNT$UID, self_Uidx);
	    cv.put(COLUMN_KEY_UID, friend_Uidx);
	    cv.put(COLUMN_KEY_NAME, name);
	    cv.put(COLUMN_KEY_CHATAPIID, chatApiId);
	    cv.put(COLUMN_KEY_DATE, date);
	    cv.put(COLUMN_KEY_TEXT, text);
	    cv.put(COLUMN_KEY_IS$COME$MSG, is_come_msg);
	    cv.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, finger_print_of_protocal);
	    //此条聊天记录默认设为未读状态
	    cv.put(COLUMN_KEY_IS_READ, false);
	    
	    return super.insert(TABLE_NAME, null, cv);
	}
	
	
	/**
	 * 从本地sqlite中查询指定用户的聊天历史消息（针对私聊）.
	 * 
	 * @param selectionAppendingStatement
	 * @return
	 */
	private Cursor queryHistoryImpl(String self_Uidx, String selectionAppendingStatement)
	{
		// findHistory reads these columns by index 0 to 8, so their order must stay in step with
		// it.
		return super.query(new String[] {COLUMN_KEY_NAME, COLUMN_KEY_CHATAPIID
				, COLUMN_KEY_DATE, COLUMN_KEY_TEXT, COLUMN_FINGER$PRINT$OF$PROTOCAL
				, COLUMN_KEY_IS$COME$MSG, COLUMN_KEY_IS_READ,COLUMN_ISEVALUATION,COLUMN_STARCOUNT}
				, COLUMN_KEY_ACOUNT$UID+"="+sqlValue(self_Uidx)+(selectionAppendingStatement==null?"":" and "+selectionAppendingStatement));
	}
	
	/**
	 * 查询好友信息
	 * 
	 * @param chatApiId 好友Id
	 * @return ChatMsgEntity对象
	 */
	public ChatMsgEntity findChatApiId(String chatApiId)
	{
		// "limit 1" is appended to the selection text. If nothing matches, null is returned. The
		// entity's chatApiId is filled from the _uid column, and its name from name.
		Cursor c = super.query(new String[] {COLUMN_KEY_UID, COLUMN_KEY_NAME}, COLUMN_KEY_CHATAPIID+"="+sqlValue(chatApiId)+"  limit 1");
		ChatMsgEntity entity = null;

		c.moveToFirst();
		while (!c.isAfterLast())
		{
			entity = new ChatMsgEntity();
			entity.setChatApiId(c.getString(0));
			entity.setName(c.getString(1));
			c.moveToNext();
		}
		c.close();

		return entity;
	}

	/**
	 * 从本地sqlite中查询出指定用户的聊天历史消息（针对私聊）.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx
	 * @return ChatMsgEntity的一个ArrayList对象，没有则返回空的ArrayList（注意：此方法中已按记录更新时间倒序排列）
	 */
	public ArrayList<ChatMsgEntity> findHistory(String self_Uidx, String friend_Uidx)
	{
		ArrayList<ChatMsgEntity> entityList = new ArrayList<>();

		// Keeps rows whose _update_time is later than 30 days before ToolKits.getDate(). That
		// value must be in a form SQLite's datetime() accepts, otherwise the bound is NULL and no
		// rows match. Results come newest first.
		Cursor c = queryHistoryImpl(self_Uidx, COLUMN_KEY_UID+"="+sqlValue(friend_Uidx)+" and "+ COLUMN_KEY_UPDATE$TIME +">datetime('" + ToolKits.getDate()+"','-30 day')  order by " + COLUMN_KEY_UPDATE$TIME + " desc");
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setName(c.getString(0));
			entity.setChatApiId(c.getString(1));
			entity.setDate(c.getLong(2));
			entity.setText(c.getString(3));
			entity.setFingerPrintOfProtocal(c.getString(4));
			// A message type that is missing or does not parse becomes -1.
			entity.setMsgType(CommonUtils.getIntValue(c.getString(5), -1));
			// SQLite stores the booleans as 1/0, so a value above 0 means true.
			entity.setIsread(c.getInt(6)>0);
			entity.setEvaluation(c.getInt(7)>0);
			entity.setStarCount(c.getInt(8));
			
			// 从本地数据库中查到的记录，默认都认为是已经发送成功的
			entity.setSendStatus(ChatMsgEntity.SendStatus.beReceived);
			entity.setSendStatusSecondary(ChatMsgEntity.SendStatusSecondary.none);
			entity.getDownloadStatus().setStatus(ChatMsgEntity.DownloadStatus.NONE);
			
			entityList.add(entity);

			c.moveToNext();
		}
		c.close();
		return entityList;
	}
	
	/**
	 * 将本地收到的消息记录改为已读状态.
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx
	 */
	public void updateRecvHistory2read(String self_Uidx, String friend_Uidx)
	{
	    ContentValues cv = new ContentValues();
	    // 将状态修改成已读状态
	    cv.put(COLUMN_KEY_IS_READ, true);
	    // 在本地聊天记录db中将收到的消息记录置为已读
	    super.update(TABLE_NAME, cv, COLUMN_KEY_ACOUNT$UID +"="+sqlValue(self_Uidx)+" and "+ COLUMN_KEY_UID+"="+sqlValue(friend_Uidx)+" and " + COLUMN_KEY_IS$COME$MSG + " in (1,2,3,5,7,9,11,13,16)");
	}
	
	/**
	 * 将本地发出的消息记录改为已读状态.
	 * @param self_Uidx 用户自已id
	 * @param ids 以逗号分隔的对方uid列表
	 */
	public void updateSendHistory2read(String self_Uidx, String ids)
	{
	    ContentValues cv = new ContentValues(); //实例化一个ContentValues用来装载待更新的数据
	    cv.put(COLUMN_KEY_IS_READ, true);
	    // ids is inserted into the IN list exactly as given, so it must already be a valid SQL
	    // value list; only type codes in this sent set are affected.
	    super.update(TABLE_NAME, cv, COLUMN_KEY_ACOUNT$UID +"="+sqlValue(self_Uidx)+" and "+ COLUMN_KEY_UID+" in (" + ids+ ")"+" and " + COLUMN_KEY_IS$COME$MSG + " in (0,4,6,8,10,12,15)");
	}
	
	/**
	 * 更新本地聊天记录，为已评价
	 * @param fingerPrint_of_protocal_v   fingerPrint
	 * @param starcount 评价的星数
	 */
	public void updateEvaluation(String fingerPrint_of_protocal_v,int starcount) {
		ContentValues cv = new ContentValues();
		// 将状态修改成已评价状态
		cv.put(COLUMN_ISEVALUATION, true);
		cv.put(COLUMN_STARCOUNT, starcount);
		// Matched by fingerprint alone, across all accounts and peers.
		super.update(TABLE_NAME, cv, COLUMN_FINGER$PRINT$OF$PROTOCAL + "=" + sqlValue(fingerPrint_of_protocal_v));
	}

	/**
	 * 清除过期的记录
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx 好友id
	 */
	public long deleteOldHistory(String self_Uidx, String friend_Uidx)
	{
		String curTime = ToolKits.getDate();
	    // The exact complement of findHistory's window (<= instead of >), so together they split
	    // the rows by the same 30-day cut-off.
	    return super.delete(TABLE_NAME, 
	    		COLUMN_KEY_ACOUNT$UID +"="+sqlValue(self_Uidx)+" and " +
	    		COLUMN_KEY_UID+"="+sqlValue(friend_Uidx)+" and "
	    		+ COLUMN_KEY_UPDATE$TIME + "<=datetime('"+curTime+"','-30 day')"
	    		);
	}

	/**
	 * 删除本地sqlite中指定user的聊天历史信息.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx
	 * @return 
	 */
	public long deleteHistory(String self_Uidx, String friend_Uidx)
	{
	    return super.delete(TABLE_NAME, 
	    		COLUMN_KEY_ACOUNT$UID+"="+sqlValue(self_Uidx)+" and "
	    		+ COLUMN_KEY_UID + "=" + sqlValue(friend_Uidx)
	    		);
	}

	/**
	 * 删除本地sqlite中与指定user的一条聊天消息.
	 *
	 * @param fingerPrint 该消息指纹
	 */
	public long deleteHistory(String self_Uidx, String friend_Uidx, String fingerPrint)
	{
	    // This overload passes the values as bind arguments instead of inlining them through
	    // sqlValue.
	    return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=? and " + COLUMN_KEY_UID + "=? and "
	    		+ COLUMN_FINGER$PRINT$OF$PROTOCAL + "=?", self_Uidx, friend_Uidx, fingerPrint);
	}
}
