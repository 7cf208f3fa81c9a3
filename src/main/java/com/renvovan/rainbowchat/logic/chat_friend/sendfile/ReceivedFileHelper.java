package com.renvovan.rainbowchat.logic.chat_friend.sendfile;

import com.renvovan.rainbowchat.IMApp;

import java.io.File;

/**
 * 收到的大文件的本地保存目录。
 */
public class ReceivedFileHelper
{
	public static String getReceivedFileSavedDirHasSlash()
	{
		File dir = new File(IMApp.getInstance().getApplication().getFilesDir(), "file");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
