/*
 * Stores group-chat messages per signed-in account in the SQLite table groupchat_msg. Each row
 * holds the group id, the sender uid, the message type code and the protocol fingerprint. Messages
 * are inserted from ChatMsgEntity objects. findHistory returns a group's rows updated within the
 * last 30 days, newest first, and deleteOldHistory removes the older ones using the same cut-off.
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
 * 聊天组历史记录表.
 * <p>
 * 表名：groupchat_msg
 * <p>
 * 各字段说明：
 * <pre>
 * 		_id
 * 		_acount_uid
 * 		_gid
 * 		_uid
 * 		name
 * 		date
 * 		is_come_msg
 * 		finger_print_of_protocal
 * 		text
 * 		_update_time
 * </pre>
 */
public class GroupChatHistoryTable extends TableRoot 
{
	public static final String TABLE_NAME = "groupchat_msg";
	
	/** 自增id */
	private static final String COLUMN_KEY_ID = "_id";
	
	/** 用户自已id */
	private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	
	/** 此条消息是在哪个聊天组中发送的 */
	public static final String COLUMN_KEY_GID = "_gid";
	
	/** 此条消息是由哪个用户发来的 */
	public static final String COLUMN_KEY_UID = "_uid";
	
	public static final String COLUMN_KEY_NAME = "name";
	public static final String COLUMN_KEY_DATE = "date";
	/** 消息内容（文本消息、图片消息描述、语音消息描述、位置消息描述等均存于此） */
	public static final String COLUMN_KEY_TEXT = "text";
	/** 此条消息的消息类型（即ChatMsgEntity的msgType） */
	public static final String COLUMN_KEY_IS$COME$MSG = "is_come_msg";
	/** 协议的唯一指纹 */
	public static final String COLUMN_FINGER$PRINT$OF$PROTOCAL = "finger_print_of_protocal";
	
	/** 记录更新时间 */
	public static final String COLUMN_KEY_UPDATE$TIME = "_update_time";
	// 时间格式是：yyyy-MM-dd HH:mm:ss
	
	/**
	 * 聊天历史表创建sql语句.
	 */
	public static final String DB_CREATE = "CREATE TABLE "+TABLE_NAME+" ( "
			+ COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ COLUMN_KEY_ACOUNT$UID + " TEXT  ," 
			+ COLUMN_KEY_GID + " TEXT ,"
			+ COLUMN_KEY_UID + " TEXT ,"
			+ COLUMN_KEY_NAME + " TEXT,"
			+ COLUMN_KEY_DATE + " INTEGER,"
			+ COLUMN_KEY_IS$COME$MSG + " TEXT,"
			+ COLUMN_FINGER$PRINT$OF$PROTOCAL + " TEXT,"
			+ COLUMN_KEY_TEXT + " TEXT,"
			+ COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default (datetime('now', 'localtime'))" + ")";
	
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context.
	 */
	private static GroupChatHistoryTable instance = null;
	
	private GroupChatHistoryTable(Context context) 
	{
		super(context);
	}

	/**
	 * 获取 {@link GroupChatHistoryTable} 的唯一实例对象.
	 * 
	 * @param context
	 * @return GroupChatHistoryTable的唯一实例对象
	 */
	public static GroupChatHistoryTable getInstance(Context context)
	{
		if(instance == null)
			instance = new GroupChatHistoryTable(context);
		
		return instance;
	}

	/**
	 * 表名.
	 */
	@Override
	public String getTableName() 
	{
		return TABLE_NAME;
	}
	
	private static String sqlValue(String value)
	{
		// A null value becomes the quoted text 'null' rather than SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * 从本地sqlite中查询出指定用户的聊天历史消息（针对群聊）.
	 * 
	 * @param selectionAppendingStatement
	 * @return
	 */
	private Cursor queryHistoryImpl(String self_Uidx, String selectionAppendingStatement)
	{
		// findHistory reads these by index 0 to 5, so the order here and there must change
		// together.
		String[] columns = new String[] {COLUMN_KEY_NAME, COLUMN_KEY_DATE, COLUMN_KEY_TEXT
				, COLUMN_FINGER$PRINT$OF$PROTOCAL, COLUMN_KEY_IS$COME$MSG, COLUMN_KEY_UID};
		String where = COLUMN_KEY_ACOUNT$UID+"="+sqlValue(self_Uidx)+(selectionAppendingStatement==null?"":" and "+selectionAppendingStatement);
		return super.query(columns, where);
	}
	
	/**
	 * 从本地sqlite中查询出指定群的聊天历史消息（针对群聊）.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param gid
	 * @return ChatMsgEntity的一个ArrayList对象，没有则返回空的ArrayList（注意：此方法中已按记录更新时间倒序排列）
	 */
	public ArrayList<ChatMsgEntity> findHistory(String self_Uidx, String gid)
	{
		ArrayList<ChatMsgEntity> msgList = new ArrayList<>();
		
		String curTime = ToolKits.getDate();
		// Filters by group and by update time after 30 days before ToolKits.getDate(). The
		// order-by is carried inside the appended text. The sender uid is not filtered, so the
		// messages of all members come back.
		String where = COLUMN_KEY_GID+"="+sqlValue(gid)+" and "+ COLUMN_KEY_UPDATE$TIME + ">datetime('"+curTime+"','-30 day')  order by " + COLUMN_KEY_UPDATE$TIME + " desc";
		Cursor cur = queryHistoryImpl(self_Uidx, where);
		cur.moveToFirst();
		while (!cur.isAfterLast())
		{
			ChatMsgEntity entity = new ChatMsgEntity();
			
			entity.setName(cur.getString(0));
			entity.setDate(cur.getLong(1));
			entity.setText(cur.getString(2));
			entity.setFingerPrintOfProtocal(cur.getString(3));
			// A missing or unparsable type code becomes -1.
			entity.setMsgType(CommonUtils.getIntValue(cur.getString(4), -1));
			// The sender's uid, read from _uid, is placed on the entity as uidForBBSCome.
			entity.setUidForBBSCome(cur.getString(5));

			// 从本地数据库中查到的记录，默认都认为是已经发送成功的
			entity.setSendStatus(ChatMsgEntity.SendStatus.beReceived);
			entity.setSendStatusSecondary(ChatMsgEntity.SendStatusSecondary.none);
			entity.getDownloadStatus().setStatus(ChatMsgEntity.DownloadStatus.NONE);
			
			msgList.add(entity);
			cur.moveToNext();
		}
		cur.close();
		
		return msgList;
	}
	
	/**
	 * 插入一条消息记录到本地SQLite数据库中去.
	 * 
	 * @param self_uid 用户自已id
	 * @param gid
	 * @param entity
	 * @return 插入结果，参数不合法时返回-1
	 */
	public long insertHistory(String self_uid, String gid, ChatMsgEntity entity)
	{
		// Same check as for private chats: text must be null or a String, otherwise the call logs
		// and returns -1.
		if(entity != null && (entity.getText() == null || entity.getText() instanceof String))
		{
			return insertHistory(self_uid, gid, entity.getName(), entity.getDate(), entity.getText()
					, String.valueOf(entity.getMsgType())
					, entity.getFingerPrintOfProtocal()
					, entity.getUidForBBSCome());
		}
		else
		{
			Log.w(GroupChatHistoryTable.class.getSimpleName(), "未知的text类型：" + (entity == null ? null : entity.getText()));
		}
		return -1;
	}
	
	/**
	 * 插入一条消息记录到本地SQLite数据库中去.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param gid
	 * @param name
	 * @param date
	 * @param text
	 * @param is_come_msg
	 * @param fingerprint
	 * @param uid
	 * @return 插入结果
	 */
	public long insertHistory(String self_Uidx, String gid, String name, long date, String text, String is_come_msg, String fingerprint, String uid)
	{
	    ContentValues cv = new ContentValues();
	    cv.put(COLUMN_KEY_ACOUNT$UID, self_Uidx);
	    cv.put(COLUMN_KEY_GID, gid);
	    cv.put(COLUMN_KEY_NAME, name);
	    cv.put(COLUMN_KEY_DATE, date);
	    cv.put(COLUMN_KEY_TEXT, text);
	    cv.put(COLUMN_KEY_IS$COME$MSG, is_come_msg);
	    cv.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerprint);
	    // Stores the sender uid taken from the entity's uidForBBSCome.
	    cv.put(COLUMN_KEY_UID, uid);
	    
	    return super.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 清除过期的记录
	 * @param self_Uidx 用户自已id
	 * @param gid 群聊id
	 */
	public long deleteOldHistory(String self_Uidx, String gid)
	{
		String curTime = ToolKits.getDate();
		// Deletes rows at or before the same 30-day bound that findHistory excludes.
		return super.delete(TABLE_NAME, 
				COLUMN_KEY_ACOUNT$UID+"="+sqlValue(self_Uidx)+" and "
				+ COLUMN_KEY_GID + "=" + sqlValue(gid)+" and "
				+ COLUMN_KEY_UPDATE$TIME + "<=datetime('"+curTime+"','-30 day')" 
				);
	}
	
	/**
	 * 删除本地sqlite中指定群的聊天历史信息.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param gid 群聊id
	 * @return
	 */
	public long deleteHistory(String self_Uidx, String gid)
	{
		// Removes every message of the group for this account, regardless of age.
		return super.delete(TABLE_NAME, 
				COLUMN_KEY_ACOUNT$UID+"="+sqlValue(self_Uidx)+" and "
				+ COLUMN_KEY_GID + "=" + sqlValue(gid) 
				);
	}
}
