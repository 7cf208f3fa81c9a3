/*
 * Read-only holder for a group-rename notice: the gid, the new name and the notice text to show;
 * it has no setters, so the fields are filled directly.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * "群名已被修改"的系统通知.
 */
public class CMDBody4GroupNameChangedNotification
{
	private String gid = null;
	private String nnewGroupName = null;
	private String notificationContent = null;

	public String getGid()
	{
		return gid;
	}

	public String getNnewGroupName()
	{
		return nnewGroupName;
	}

	public String getNotificationContent()
	{
		return notificationContent;
	}

	@Override
	public String toString()
	{
		return "[gid=" + gid + ",nnewGroupName=" + nnewGroupName + ",notificationContent=" + notificationContent + "]";
	}
}
