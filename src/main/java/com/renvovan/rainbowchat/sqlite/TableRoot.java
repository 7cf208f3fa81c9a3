/*
 * Base for local SQLite table classes: a subclass supplies its table name, calls open before using
 * the protected helpers and close afterwards. The helpers run on the shared MyDataBase: insert,
 * update and delete go through getDb(true) on the table passed in, while query builds a SELECT
 * over getTableName() and runs it through getDb(false).
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 本地SQLite各表的基类：打开/关闭共享的数据库，并提供增删改查的基本操作.
 * <p>
 * 使用前须先 {@link #open()}，用完后 {@link #close()}（二者成对调用）。
 * 传入的where条件是已拼好的SQL文本（可带有order by / limit），原样使用；delete的where中的"?"由whereArgs依次给值。
 */
public abstract class TableRoot
{
	private Context context = null;
	protected MyDataBase db = null;

	public TableRoot(Context context)
	{
		this.context = context;
	}

	/**
	 * 打开数据库（引用计数加1）.
	 */
	public void open()
	{
		db = MyDataBase.open(context);
	}

	/**
	 * 关闭数据库（引用计数减1，减到0时真正关闭）.
	 */
	public void close()
	{
		if(db != null)
			db.close();
	}

	/**
	 * 本表的表名.
	 */
	public abstract String getTableName();

	protected long insert(String table, String nullColumnHack, ContentValues values)
	{
		return db.getDb(true).insert(table, nullColumnHack, values);
	}

	/**
	 * 查询本表.
	 *
	 * @param columns 要查询的列
	 * @param where where之后的完整条件文本（可带有 order by / limit 子句）
	 */
	protected Cursor query(String[] columns, String where)
	{
		// For columns {"a","b"} and where "x=1 order by a" the text becomes SELECT a,b FROM
		// <table> WHERE x=1 order by a; a null or blank where omits the WHERE clause.
		StringBuilder sql = new StringBuilder("SELECT ");
		for(int i = 0; i < columns.length; i++)
		{
			if(i > 0)
				sql.append(",");
			sql.append(columns[i]);
		}
		sql.append(" FROM ").append(getTableName());
		if(where != null && where.trim().length() > 0)
			sql.append(" WHERE ").append(where);
		return db.getDb(false).rawQuery(sql.toString(), null);
	}

	protected long update(String table, ContentValues values, String where)
	{
		return db.getDb(true).update(table, values, where, null);
	}

	protected long delete(String table, String where, String... whereArgs)
	{
		return db.getDb(true).delete(table, where, whereArgs);
	}
}
