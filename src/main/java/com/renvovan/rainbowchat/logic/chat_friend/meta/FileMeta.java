/*
 * Value object for a file or short-video message, read back by Gson from the JSON stored in the
 * message text.
 */
package com.renvovan.rainbowchat.logic.chat_friend.meta;

import com.google.gson.Gson;

/**
 * 文件/短视频消息的元数据，以JSON形式存于消息的text中（字段名即JSON的key）.
 */
public class FileMeta
{
	private String fileName = null;
	private String fileMd5 = null;
	private long fileLength = 0;
	private String filePath = null;

	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath)
	{
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	/**
	 * @return text为null或不是合法JSON时返回null
	 */
	public static FileMeta fromJSON(String json)
	{
		try
		{
			// Gson fills the private fields by name, so renaming a field stops stored messages
			// from parsing into it; any parse exception yields null.
			return new Gson().fromJson(json, FileMeta.class);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFileMd5()
	{
		return fileMd5;
	}

	public long getFileLength()
	{
		return fileLength;
	}

	public String getFilePath()
	{
		return filePath;
	}
}
