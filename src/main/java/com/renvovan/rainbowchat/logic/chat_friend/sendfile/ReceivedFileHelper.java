/*
 * Returns the "file" subdirectory from ToolKits.getFilesSubDir with a trailing slash, so callers
 * can append a bare file name.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendfile;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 收到的大文件的本地保存目录。
 */
public class ReceivedFileHelper
{
	public static String getReceivedFileSavedDirHasSlash()
	{
		return ToolKits.getFilesSubDir(IMApp.getInstance().getApplication(), "file") + "/";
	}
}
