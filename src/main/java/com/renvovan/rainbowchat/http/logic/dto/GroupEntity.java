/*
 * Plain data holder for one group, with a static check for the world-channel gid.
 */
package com.renvovan.rainbowchat.http.logic.dto;

/**
 * 群组信息。字段名即服务端JSON的key（Gson按字段名映射）。
 */
public class GroupEntity
{
	/** 世界频道（默认群）的gid */
	public static final String DEFAULT_GROUP_ID_FOR_WORLD_CHAT = "-1";

	protected String g_id = null;
	protected String g_name = null;
	protected String g_owner_user_uid = null;
	/**
	 * The member count is kept as a string, not a number.
	 */
	protected String g_member_count = null;
	protected String create_time = null;

	/**
	 * 是否世界频道的gid.
	 */
	public static boolean isWorldChat(String gid)
	{
		// Calling equals on the constant makes a null gid return false instead of throwing.
		return DEFAULT_GROUP_ID_FOR_WORLD_CHAT.equals(gid);
	}

	public String getG_id()
	{
		return g_id;
	}

	public void setG_id(String g_id)
	{
		this.g_id = g_id;
	}

	public String getG_name()
	{
		return g_name;
	}

	public void setG_name(String g_name)
	{
		this.g_name = g_name;
	}

	public String getG_owner_user_uid()
	{
		return g_owner_user_uid;
	}

	public String getG_member_count()
	{
		return g_member_count;
	}

	public String getCreate_time()
	{
		return create_time;
	}

	@Override
	public String toString()
	{
		// Lists all five fields, for logging.
		return "[g_id=" + g_id + ",g_name=" + g_name + ",g_owner_user_uid=" + g_owner_user_uid
				+ ",g_member_count=" + g_member_count + ",create_time=" + create_time + "]";
	}
}
