/*
 * Keeps one shared SQLite helper for the chat database file, counting how many callers have opened
 * it. Each open() must be paired with close(), and the helper is closed only when that count drops
 * to zero. The first time the database is opened, the three message tables are created. An upgrade
 * drops all three tables and builds them again, so every stored row is lost.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 账号内消息记录表。
 * 
 */
public class MyDataBase
{
	public static final String TAG = "MyDataBase";
	
	/**
	 * Raising DB_VERSION makes onUpgrade run on existing installs, and that wipes all chat and
	 * alarm history.
	 */
	private static final String DB_NAME = "hl_im_chat_pro.db";
	private static final int DB_VERSION = 8;
	
	/**
	 * The single shared instance; it is set back to null once the last caller closes.
	 */
	private static MyDataBase sInstance = null;  
    /**
     * The number of open() calls not yet matched by close().
     */
    private static int current = 0; 
	
	private DatabaseHelper mOpenHelper = null;

	
	private MyDataBase(Context context)
	{
		mOpenHelper = new DatabaseHelper(context);
	}

	/**
	 * The context is used only when a new instance is built: on the first call, or after the count
	 * has reached zero. For example, open, open, close leaves the count at 1 and the helper stays
	 * open.
	 */
	public synchronized static MyDataBase open(Context context)
	{
		if (sInstance == null) 
		{  
			sInstance = new MyDataBase(context); 
        }
		
        current ++;  
        
        return sInstance;  
	}

	/**
	 * Holds the same lock as open(), so the count and the shared instance change together.
	 */
	public void close()
	{
		synchronized (MyDataBase.class)
		{
			current --;
		
			// Using <= also absorbs extra close calls. The finally block resets the count to 0, so
			// a stray close cannot push it negative, and the next open starts from 1.
			if (current <=0)
			{
				try{
					if (sInstance != null)
					{
						// SQLiteOpenHelper.close closes the database object that getDb returned,
						// so callers must not keep using it after the final close.
						mOpenHelper.close();
						sInstance = null;
					}
				}
				catch (Exception e) {
					Log.w(TAG, e);
				}
				finally {
					current = 0;
				}
			}
		}
	}

	public SQLiteOpenHelper getSQLiteOpenHelper()
	{
		return mOpenHelper;
	}
	
	/**
	 * The first call opens the file, which runs onCreate or onUpgrade if needed. With false you
	 * get a readable database; SQLiteOpenHelper normally returns the same writable connection
	 * unless it cannot open one.
	 */
	public SQLiteDatabase getDb(boolean writeable)
	{
		if (writeable)
			return mOpenHelper.getWritableDatabase();
		return mOpenHelper.getReadableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.d(TAG, "Create Database.");
			
			createAllTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.d(TAG, "Upgrade Database.");
			
			// The version numbers are passed along, but dropAllTables does not use them, so every
			// upgrade rebuilds from an empty schema.
			dropAllTables(db, oldVersion, newVersion);
			onCreate(db);
		}
	}

	/**
	 * Uses plain CREATE TABLE without IF NOT EXISTS, so this fails if any of these tables already
	 * exists. Call it only on an empty database or right after dropAllTables.
	 */
	public static void createAllTables(SQLiteDatabase db)
	{
		Log.d(TAG, "新建数据库表结构.");
		
		// 消息记录表
		StringBuilder sql_create_tb_mychat = new StringBuilder();
		sql_create_tb_mychat.append("CREATE TABLE ").append("chat_msg").append(" ( ");
		sql_create_tb_mychat.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql_create_tb_mychat.append("_acount_uid").append(" TEXT  ,");// 自己的id
		sql_create_tb_mychat.append("_uid").append(" TEXT  ,");// 对方的id
		sql_create_tb_mychat.append("name").append(" TEXT,");// 对方的昵称
		sql_create_tb_mychat.append("chatApiId").append(" TEXT,");// 当前的apiid
		sql_create_tb_mychat.append("date").append(" INTEGER,");
		sql_create_tb_mychat.append("is_come_msg").append(" TEXT,");// 是否为收到的消息
		sql_create_tb_mychat.append("finger_print_of_protocal").append(" TEXT,");// 数据包指纹
		sql_create_tb_mychat.append("text").append(" TEXT,");// 聊天的内容或者是json
		// The database fills this with local time as text when an insert leaves it out; updates do
		// not refresh it.
		sql_create_tb_mychat.append("_update_time").append(
				" TIMESTAMP default (datetime('now', 'localtime')),");//修改时间
		// These defaults apply when an insert omits the column, so a new message starts unread,
		// unevaluated and with 0 stars.
		sql_create_tb_mychat.append("isread").append(" BOOLEAN default false,");
		sql_create_tb_mychat.append("column_isevaluation").append(" BOOLEAN default false,");
		sql_create_tb_mychat.append("column_starcount").append(" INTEGER default 0");
		sql_create_tb_mychat.append(")");
		
		db.execSQL(sql_create_tb_mychat.toString());
		
		// 提醒消息历史记录表
		StringBuilder sql_create_tb_alarm = new StringBuilder();
		sql_create_tb_alarm.append("CREATE TABLE ").append("alarms_history").append(" ( ");
		sql_create_tb_alarm.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql_create_tb_alarm.append("_acount_uid").append(" TEXT  ,");// 自己的id
		sql_create_tb_alarm.append("key1").append(" TEXT  ,");
		sql_create_tb_alarm.append("key2").append(" TEXT,");
		sql_create_tb_alarm.append("key3").append(" TEXT,");
		sql_create_tb_alarm.append("message_type").append(" TEXT,");
		sql_create_tb_alarm.append("title").append(" TEXT,");
		sql_create_tb_alarm.append("msg_content").append(" TEXT,");// 聊天的内容或者是json
		sql_create_tb_alarm.append("date").append(" INTEGER,");
		sql_create_tb_alarm.append("flag_num").append(" TEXT,");
		sql_create_tb_alarm.append("extra_obj_json").append(" TEXT,");
		sql_create_tb_alarm.append("is_always_top").append(" TEXT,");
		sql_create_tb_alarm.append("_update_time").append(
				" TIMESTAMP default (datetime('now', 'localtime'))");// 修改时间
	
		sql_create_tb_alarm.append(")");
		
		db.execSQL(sql_create_tb_alarm.toString());
		
		// 群组消息记录表
		StringBuilder sql_create_tb_groupchat = new StringBuilder();
		sql_create_tb_groupchat.append("CREATE TABLE ").append("groupchat_msg").append(" ( ");
		sql_create_tb_groupchat.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql_create_tb_groupchat.append("_acount_uid").append(" TEXT  ,"); // 自己的id
		sql_create_tb_groupchat.append("_gid").append(" TEXT ,"); // 群组的id
		sql_create_tb_groupchat.append("_uid").append(" TEXT ,"); // 发送者的id
		sql_create_tb_groupchat.append("name").append(" TEXT,"); // 发送者的昵称
		sql_create_tb_groupchat.append("date").append(" INTEGER,");
		sql_create_tb_groupchat.append("is_come_msg").append(" TEXT,"); // 是否为收到的消息
		sql_create_tb_groupchat.append("finger_print_of_protocal").append(" TEXT,"); // 数据包指纹
		sql_create_tb_groupchat.append("text").append(" TEXT,"); // 聊天的内容或者是json
		sql_create_tb_groupchat.append("_update_time").append(
				" TIMESTAMP default (datetime('now', 'localtime'))"); //修改时间
		sql_create_tb_groupchat.append(")");
		
		db.execSQL(sql_create_tb_groupchat.toString());
	}

	/**
	 * IF EXISTS means a table that is missing is skipped rather than raising an error.
	 */
	public static void dropAllTables(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d(TAG, "开始删除之前的数据库表结构.");

		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE IF EXISTS ").append("chat_msg");
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("DROP TABLE IF EXISTS ").append("alarms_history");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("DROP TABLE IF EXISTS ").append("groupchat_msg");
		db.execSQL(sql.toString());
	}
}
