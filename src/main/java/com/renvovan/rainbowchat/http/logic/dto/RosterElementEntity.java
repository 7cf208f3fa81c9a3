/*
 * Data holder for one user's profile, mostly read-only getters, with a local online/offline flag
 * that online() and offline() switch.
 */
package com.renvovan.rainbowchat.http.logic.dto;

/**
 * 一个用户（好友、本地用户或加好友请求的发起者）的资料。
 * 字段名即服务端JSON的key（Gson按字段名映射）。
 */
public class RosterElementEntity
{
	/** 在线状态取值：在线 */
	private static final int LIVE_STATUS_ONLINE = 1;
	/** 在线状态取值：离线 */
	private static final int LIVE_STATUS_OFFLINE = 0;

	/**
	 * The uid is the key AlarmsProvider uses for friend-chat and rejection rows.
	 */
	private String user_uid = null;
	private String nickname = null;
	private String userAvatarFileName = null;
	private String ex13 = null;
	private String maxFriend = null;
	private String whatsUp = null;
	private String userDesc = null;
	private String register_time = null;
	/** 格式：yyyy-MM-dd HH:mm:ss */
	private String latest_login_time = null;
	/**
	 * Starts as 0 (offline); isOnline is true only when it holds 1.
	 */
	private int liveStatus = LIVE_STATUS_OFFLINE;

	public String getUser_uid()
	{
		return user_uid;
	}

	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}

	public String getEx13()
	{
		return ex13;
	}

	public String getMaxFriend()
	{
		return maxFriend;
	}

	public String getWhatsUp()
	{
		return whatsUp;
	}

	public String getUserDesc()
	{
		return userDesc;
	}

	public String getRegister_time()
	{
		return register_time;
	}

	public String getLatest_login_time()
	{
		return latest_login_time;
	}

	public boolean isOnline()
	{
		return liveStatus == LIVE_STATUS_ONLINE;
	}

	public void online()
	{
		liveStatus = LIVE_STATUS_ONLINE;
	}

	public void offline()
	{
		liveStatus = LIVE_STATUS_OFFLINE;
	}

	@Override
	public String toString()
	{
		// Only uid, nickname and liveStatus are printed; the other fields are left out.
		return "[user_uid=" + user_uid + ",nickname=" + nickname + ",liveStatus=" + liveStatus + "]";
	}
}
