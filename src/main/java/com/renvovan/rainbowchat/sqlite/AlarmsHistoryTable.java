/*
 * Keeps one summary row per conversation and per signed-in account in the SQLite table
 * alarms_history, keyed by account uid, message_type and key1 (the peer or group id). The friend
 * and group insert/update wrappers delegate to the temp-chat versions, which feed insertHistory
 * and updateHistory. The stored type therefore always comes from the AlarmMessageDto, not from
 * which wrapper was called. findHistory rebuilds AlarmMessageDto objects and decodes the extra
 * JSON according to type. Updates only change rows that already exist, so a row must be inserted
 * before it can be updated.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.eva.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider.AlarmMessageDto;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmsHistoryTable extends TableRoot 
{
	private static final String TAG = AlarmsHistoryTable.class.getSimpleName();
	
	public static final String TABLE_NAME = "alarms_history";
	private static final String COLUMN_KEY_ID = "_id";
	private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	public static final String COLUMN_KEY_KEY1 = "key1";
	public static final String COLUMN_KEY_KEY2 = "key2";
	public static final String COLUMN_KEY_KEY3 = "key3";
	public static final String COLUMN_KEY_MESSAGE$TYPE = "message_type";
	public static final String COLUMN_KEY_TITLE = "title";
	public static final String COLUMN_MSG$CONTENT = "msg_content";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_FLAG$NUM = "flag_num";
	public static final String COLUMN_EXTRA$OBJ$JSON = "extra_obj_json";
	/**
	 * A pinned row stores "1" here and an unpinned row stores NULL; queries filter with "is null"
	 * / "is not null".
	 */
	public static final String COLUMN_IS$ALWAYS$TOP = "is_always_top";
	/**
	 * Ordering key for findHistory. At insert it takes the SQLite local-time default; updates
	 * write a string in UPDATE_TIME_DATE_PATTERN. Both use the same layout, so ordering the text
	 * sorts rows chronologically.
	 */
	private static final String COLUMN_KEY_UPDATE$TIME = "_update_time";
	// 时间格式是：yyyy-MM-dd HH:mm:ss
	public static final String DEFAULT_UPDATE_TIME_FUNCTION = "(datetime('now', 'localtime'))";
	/**
	 * Must keep the same layout as SQLite's datetime() output so that values written by updates
	 * and by the column default compare correctly as text.
	 */
	public static final String UPDATE_TIME_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Created on the first getInstance call. Later calls return this object and ignore the context
	 * they pass.
	 */
	private static AlarmsHistoryTable instance = null;

	public static final String DB_CREATE = "CREATE TABLE "+TABLE_NAME+" ( "
			+ COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ COLUMN_KEY_ACOUNT$UID + " TEXT  ," 
			+ COLUMN_KEY_KEY1 + " TEXT  ," 
			+ COLUMN_KEY_KEY2 + " TEXT,"
			+ COLUMN_KEY_KEY3 + " TEXT,"
			+ COLUMN_KEY_MESSAGE$TYPE + " TEXT,"
			+ COLUMN_KEY_TITLE + " TEXT,"
			+ COLUMN_MSG$CONTENT + " TEXT,"
			+ COLUMN_DATE + " INTEGER,"
			+ COLUMN_FLAG$NUM + " TEXT,"
			+ COLUMN_EXTRA$OBJ$JSON + " TEXT,"
			+ COLUMN_IS$ALWAYS$TOP + " TEXT,"
			+ COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default "+DEFAULT_UPDATE_TIME_FUNCTION+")";
	
	private AlarmsHistoryTable(Context context) 
	{
		super(context);
	}
	
	public static AlarmsHistoryTable getInstance(Context context)
	{
		if(instance == null)
			instance = new AlarmsHistoryTable(context);
		
		return instance;
	}

	@Override
	public String getTableName() 
	{
		return TABLE_NAME;
	}
	
	/**
	 * Wraps the value in single quotes and doubles any embedded quote, e.g. O'Neil becomes
	 * 'O''Neil'. String.valueOf turns a null argument into the text null, so a null id matches the
	 * literal 'null', not SQL NULL.
	 */
	private static String sqlValue(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * 从本地sqlite中查询指定用户的背后历史消息.
	 * 
	 * @param selectionAppendingStatement
	 * @return
	 */
	private Cursor queryHistoryImpl(String self_Uidx, String selectionAppendingStatement)
	{
		// Column order is fixed: findHistory reads the results by index 0 to 6, so any change here
		// must be mirrored there. The appended text is concatenated raw after " and ", which is
		// how findHistory can attach its order-by clause.
		return super.query(new String[] {COLUMN_KEY_MESSAGE$TYPE, COLUMN_KEY_TITLE
						, COLUMN_MSG$CONTENT, COLUMN_DATE, COLUMN_FLAG$NUM
						, COLUMN_EXTRA$OBJ$JSON, COLUMN_IS$ALWAYS$TOP}
				, COLUMN_KEY_ACOUNT$UID+"="+sqlValue(self_Uidx)+(selectionAppendingStatement==null?"":" and "+selectionAppendingStatement));
	}
	
	public static enum FindHistotyType
	{
		// 仅查询必须置顶的聊天记录
		OnlyAlwaysTopRecords,
		// 仅查询未置顶的聊天记录
		OnlyNotAlwaysTopRecords,
		// 查询全部记录
		IncludeAll
	}
	
	/**
	 * 从本地sqlite中查询出指定用户的"背后历史"消息.
	 * 
	 * @param self_Uidx 用户自已id
	 * @return AlarmMessageDto的一个ArrayList对象，没有则返回空的ArrayList（注意：此方法中已按消息的最新消息时间戳正序排列）
	 */
	public ArrayList<AlarmMessageDto> findHistory(String self_Uidx, FindHistotyType findHistotyType)
	{
		ArrayList<AlarmMessageDto> amdList = new ArrayList<>();
		
		String selectionAppendingStatement = "";
		// Each branch adds a filter plus an ascending order by update time, so the least recently
		// updated rows come first. IncludeAll uses "1=1" because queryHistoryImpl always inserts "
		// and " before the appended text. A null findHistotyType throws when the switch runs.
		switch (findHistotyType)
		{
			case OnlyAlwaysTopRecords:
			{
				selectionAppendingStatement = " "+COLUMN_IS$ALWAYS$TOP+" is not null order by "
						+ COLUMN_KEY_UPDATE$TIME+" asc";
				break;
			}
			case OnlyNotAlwaysTopRecords:
			{
				selectionAppendingStatement = " "+COLUMN_IS$ALWAYS$TOP+" is null order by "
						+ COLUMN_KEY_UPDATE$TIME+" asc";
				break;
			}
			case IncludeAll:
			{
				selectionAppendingStatement = " 1=1 order by "
						+ COLUMN_KEY_UPDATE$TIME+" asc";
				break;
			}
		}
		
		Cursor c = queryHistoryImpl(self_Uidx, selectionAppendingStatement);
		
		// On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			// Per-row try: a row that fails to convert is logged and skipped, and the remaining
			// rows are still read.
			try
			{
				AlarmMessageDto amd = new AlarmMessageDto();
				// message_type is stored as TEXT; text that does not parse falls back to 0.
				amd.setMessageType(CommonUtils.getIntValue(c.getString(0), 0));
				amd.setTitle(c.getString(1));
				amd.setMsgContent(c.getString(2));
				amd.setDate(c.getLong(3));
				amd.setFlagNum(c.getString(4));
				
				String obj_json = c.getString(5);
				// The JSON is decoded into the extra object that matches the type. For any other
				// type the extra object stays unset and a warning is logged.
				if(obj_json != null)
				{
					if(amd.getMessageType() == AlarmsProvider.TYPE_FRIEND_CHAT)
						amd.setExtraObj_for_reviceMessage(obj_json);
					else if(amd.getMessageType() == AlarmsProvider.TYPE_TEMP_CHAT)
						amd.setExtraObj_for_tempChatMessage(obj_json);
					else if(amd.getMessageType() == AlarmsProvider.TYPE_GROUP_CHAT)
						amd.setExtraObj_for_groupChatMessage(obj_json);
					else
						Log.w(TAG, "【重要】未知的AlarmMessageDto的messageType="+amd.getMessageType()+"(从本地DB中取出的)，请处理之！");
				}
				
				// Only the exact text "1" counts as pinned; NULL or any other value reads as
				// false.
				amd.setAlwaysTop("1".equals(c.getString(6)));
				
				amdList.add(amd);
				
				Log.i(TAG, amd.toString());
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);			// ignore it
			}
			
			c.moveToNext();
		}
		c.close();
		
		return amdList;
	}

	/**
	 * 查询sqlite数据库中，本账号（self_Uidx）各个消息记录中未读消息数总和
	 * 
	 * @return 总数（注：sum()的结果为null时取出的值为0，故结果值>等于0）
	 */
	public int querySQLUnreadMsgSum(String self_Uidx)
	{
		int sum = 0;
        // Uses a bound parameter for the account. SQLite sums the TEXT flag_num values
        // numerically, e.g. rows "2", "3" and NULL give 5.
        Cursor c = db.getDb(false).rawQuery("SELECT sum("+AlarmsHistoryTable.COLUMN_FLAG$NUM+") FROM "+TABLE_NAME+" WHERE "+COLUMN_KEY_ACOUNT$UID+"=?;", new String[]{self_Uidx});
		if (c.moveToFirst())
		{
			// 注：sum()的结果为null时getInt()返回0
			sum = c.getInt(0);
		}
		c.close();
		
		// The sum is pushed to the app-level callback on every call, including when it is 0.
		IMApp.getInstance().callluaImObserver(sum);
		return sum;
	}
	
	/**
	 * 插入一条"群聊"的背后消息到本地SQLite.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param gid
	 * @param alarmMessageDto
	 * @return
	 */
	public long insertAlarmHistoryForGroupChat(String self_Uidx, String gid, AlarmMessageDto alarmMessageDto)
	{
		// key1 becomes the gid. The stored message_type comes from the DTO, not from this method.
		return insertAlarmHistoryForTempChat(self_Uidx, gid, alarmMessageDto);
	}
	
	/**
	 * 插入一条"好友聊天"的背后消息到本地SQLite.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx
	 * @param alarmMessageDto
	 * @return
	 */
	public long insertAlarmHistoryForFriendChat(String self_Uidx, String friend_Uidx, AlarmMessageDto alarmMessageDto)
	{
		return insertAlarmHistoryForTempChat(self_Uidx, friend_Uidx, alarmMessageDto);
	}
	
	/**
	 * 插入一条"临时聊天"的背后消息到本地SQLite.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param temp_Uidx
	 * @param alarmMessageDto
	 * @return
	 */
	public long insertAlarmHistoryForTempChat(String self_Uidx, String temp_Uidx, AlarmMessageDto alarmMessageDto)
	{
		// A null DTO returns -1 without touching the database. key2 and key3 are stored as NULL,
		// and is_always_top is left unset, so new rows start unpinned. _update_time takes its
		// column default.
		if(alarmMessageDto != null)
		{
			return insertHistory(self_Uidx, temp_Uidx, null, null
					, String.valueOf(alarmMessageDto.getMessageType()), alarmMessageDto.getTitle(), alarmMessageDto.getMsgContent(), alarmMessageDto.getDate(), alarmMessageDto.getFlagNum(), ToolKits.toJSON(alarmMessageDto.getExtraObj()));
		}
		return -1;
	}
	
	/**
	 * 插入一条背后消息到本地SQLite数据库中去.
	 * 
	 * 此方法封装好了ContentValues，方便外部调用.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param key1
	 * @param key2
	 * @param key3
	 * @param message_type
	 * @param msg_title
	 * @param msg_content
	 * @param date
	 * @param flag_num
	 * @param extra_obj_json
	 * @return
	 */
	private long insertHistory(String self_Uidx, String key1, String key2, String key3, String message_type, String msg_title, String msg_content, long date, String flag_num,  String extra_obj_json)
	{
	    ContentValues cv = new ContentValues();
	    cv.put(COLUMN_KEY_ACOUNT$UID, self_Uidx);
	    
	    cv.put(COLUMN_KEY_KEY1, key1);
	    cv.put(COLUMN_KEY_KEY2, key2);
	    cv.put(COLUMN_KEY_KEY3, key3);
	    cv.put(COLUMN_KEY_MESSAGE$TYPE, message_type);
	    cv.put(COLUMN_KEY_TITLE, msg_title);
	    cv.put(COLUMN_MSG$CONTENT, msg_content);
	    cv.put(COLUMN_DATE, date);
	    cv.put(COLUMN_FLAG$NUM, flag_num);
	    cv.put(COLUMN_EXTRA$OBJ$JSON, extra_obj_json);
	    
	    return super.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * 更新"群聊"的某一条消息记录的历史消息，以使它保持最新.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param gid
	 * @param alarmMessageDto
	 * @return
	 */
	public long updateAlarmHistoryForGroupChat(String self_Uidx, String gid, AlarmMessageDto alarmMessageDto)
	{
		return updateAlarmHistoryForTempChat(self_Uidx, gid, alarmMessageDto);
	}
	
	/**
	 * 更新"好友聊天"的某一条消息记录的历史消息，以使它保持最新.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx
	 * @param alarmMessageDto
	 * @return
	 */
	public long updateAlarmHistoryForFriendChat(String self_Uidx, String friend_Uidx, AlarmMessageDto alarmMessageDto)
	{
		return updateAlarmHistoryForTempChat(self_Uidx, friend_Uidx, alarmMessageDto);
	}
	
	/**
	 * 更新"临时聊天"的某一条消息记录的历史消息，以使它保持最新.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param temp_Uidx
	 * @param alarmMessageDto
	 * @return
	 */
	public long updateAlarmHistoryForTempChat(String self_Uidx, String temp_Uidx, AlarmMessageDto alarmMessageDto)
	{
		if(alarmMessageDto != null)
		{
			// The peer id becomes key1, and key2/key3 are null, so the WHERE clause matches on
			// account, message_type and key1 only.
			return updateHistory(self_Uidx, alarmMessageDto.getTitle(), alarmMessageDto.getMsgContent(), alarmMessageDto.getDate()
					, alarmMessageDto.getFlagNum(), ToolKits.toJSON(alarmMessageDto.getExtraObj())
					, alarmMessageDto.isAlwaysTop(), String.valueOf(alarmMessageDto.getMessageType())
					, temp_Uidx, null, null);
		}
		return -1;
	}

	/**
	 * 更新用户的昵称
	 *  @param friend_Uidx 对方用户id（即key1）
	 *  @param nickname 昵称
	 */
	public void updateNickName(String friend_Uidx,String nickname)
	{
		ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待更新的数据
		cv.put(COLUMN_KEY_TITLE, nickname);
		// The condition tests only key1, so the title changes on every row with that key1,
		// whatever the account or message type.
		super.update(TABLE_NAME, cv, COLUMN_KEY_KEY1 + "=" + sqlValue(friend_Uidx));
	}
	
	/**
	 * 更新本地sqlite中的背后历史消息<b>（注意：此方法有效的先决条件是“底层已存在一条记录”）</b>.
	 *
	 * @param self_Uidx 用户自已id
	 * @param msg_title
	 * @param msg_content
	 * @param date
	 * @param flag_num
	 * @param extra_obj_json
	 * @param is_always_on_top
	 * @param message_type
	 * @param key1_value
	 * @param key2_value
	 * @param key3_value
	 * @return
	 */
	private long updateHistory(String self_Uidx, String msg_title, String msg_content, long date, String flag_num, String extra_obj_json, boolean is_always_on_top, String message_type, String key1_value, String key2_value, String key3_value)
	{
	    ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待更新的数据
	    cv.put(COLUMN_KEY_TITLE, msg_title);
	    cv.put(COLUMN_MSG$CONTENT, msg_content);
	    cv.put(COLUMN_DATE, date);
	    cv.put(COLUMN_FLAG$NUM, flag_num);
	    cv.put(COLUMN_EXTRA$OBJ$JSON, extra_obj_json);
	    // Always written, so updating with a DTO that is not pinned clears an existing pin.
	    cv.put(COLUMN_IS$ALWAYS$TOP, (is_always_on_top?"1":null));
	    
	    // 记录更新时间
	    cv.put(COLUMN_KEY_UPDATE$TIME, (new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN)).format(new Date()));
	    
	    // Only rows matching the condition change. If no row matches, nothing is updated and no
	    // row is created.
	    return super.update(TABLE_NAME, cv, constructUpdateCondition(self_Uidx, message_type, key1_value, key2_value, key3_value));
	}
	
	/**
	 * 构造update的where条件，理论上是要update的key1-3的值必须是相等的，update语句才会生效.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param message_type
	 * @param key1_value
	 * @param key2_value
	 * @param key3_value
	 * @return 合法的where条件：例如：field_1 ='abc' and field_2='bcd' and field_3=12
	 */
	private String constructUpdateCondition(String self_Uidx, String message_type, String key1_value, String key2_value, String key3_value)
	{
		// Account and type are always required; each key is added only when non-null, and a null
		// key leaves that column unconstrained. E.g. ("u1","4","u2",null,null) gives
		// _acount_uid='u1' and message_type='4' and key1='u2'.
		String sql_where_condition = 
				COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(self_Uidx)
				+" and "
				+ COLUMN_KEY_MESSAGE$TYPE + "=" + sqlValue(message_type);
		
		if(key1_value != null)
		{
			sql_where_condition = sql_where_condition + " and " + COLUMN_KEY_KEY1 + "=" + sqlValue(key1_value);
		}
		if(key2_value != null)
		{
			sql_where_condition = sql_where_condition + " and " + COLUMN_KEY_KEY2 + "=" + sqlValue(key2_value);
		}
		if(key3_value != null)
		{
			sql_where_condition = sql_where_condition + " and " + COLUMN_KEY_KEY3 + "=" + sqlValue(key3_value);
		}
		return sql_where_condition;
	}
	
	
	/**
	 * 更新本地sqlite中的背后消息的置顶信息<b>（注意：此方法有效的先决条件是“底层已存在一条记录”）</b>.
	 *
	 * @param self_Uidx 用户自已id
	 * @param key1_value
	 * @param alarmMessageDto
	 * @return
	 */
	public long updateAlwaysTop(String self_Uidx, String key1_value, AlarmMessageDto alarmMessageDto)
	{
		if(alarmMessageDto != null)
		{
			// Changes only the pin flag and the update time; title, content, date and counts stay
			// as they are.
			return updateAlwaysTop(self_Uidx, alarmMessageDto.isAlwaysTop(), String.valueOf(alarmMessageDto.getMessageType())
					, key1_value, null, null);
		}
		return -1;
	}
	
	/**
	 * 更新本地sqlite中的背后消息的置顶信息<b>（注意：此方法有效的先决条件是“底层已存在一条记录”）</b>.
	 *
	 * @param self_Uidx 用户自已id
	 * @param is_always_on_top
	 * @param message_type
	 * @param key1_value
	 * @param key2_value
	 * @param key3_value
	 * @return
	 */
	private long updateAlwaysTop(String self_Uidx, boolean is_always_on_top, String message_type, String key1_value, String key2_value, String key3_value)
	{
	    ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待更新的数据
	    cv.put(COLUMN_IS$ALWAYS$TOP, (is_always_on_top?"1":null));
	    
	    // 记录更新时间
	    cv.put(COLUMN_KEY_UPDATE$TIME, (new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN)).format(new Date()));
	    
	    return super.update(TABLE_NAME, cv, constructUpdateCondition(self_Uidx, message_type, key1_value, key2_value, key3_value));
	}
	
	/**
	 * 删除"群聊"的背后消息.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param gid
	 * @return
	 */
	public long deleteHistoryForGroupChat(String self_Uidx, String gid)
	{
		// This literal must equal String.valueOf(getMessageType()) as stored at insert for group
		// rows; otherwise nothing is deleted.
		return deleteHistory(self_Uidx, "9", gid);
	}
	
	/**
	 * 删除"好友聊天"的背后消息.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param friend_Uidx
	 * @return
	 */
	public long deleteHistoryForFriendChat(String self_Uidx, String friend_Uidx)
	{
		// Must match the message_type text stored for friend-chat rows.
		return deleteHistory(self_Uidx, "4", friend_Uidx);
	}
	
	/**
	 * 删除"临时聊天"的背后消息.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param temp_Uidx
	 * @return
	 */
	public long deleteHistoryForTempChat(String self_Uidx, String temp_Uidx)
	{
		// Must match the message_type text stored for temp-chat rows.
		return deleteHistory(self_Uidx, "8", temp_Uidx);
	}
	
	/**
	 * 删除背后消息.
	 * 
	 * @param self_Uidx 用户自已id
	 * @param message_type
	 * @param key1
	 * @return
	 */
	public long deleteHistory(String self_Uidx, String message_type, String key1)
	{
	    // Removes every row for this account, type and key1 at once.
	    return super.delete(TABLE_NAME, 
	    		COLUMN_KEY_ACOUNT$UID + "=" + sqlValue(self_Uidx)
	    		+" and "
	    		+ COLUMN_KEY_MESSAGE$TYPE + "=" + sqlValue(message_type)
	    		+" and "
	    		+ COLUMN_KEY_KEY1 + "=" + sqlValue(key1));
	}
}
