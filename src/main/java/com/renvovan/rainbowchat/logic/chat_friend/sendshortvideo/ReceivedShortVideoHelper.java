/*
 * Gives the directory for received short videos and builds their download URL, with both the file
 * name and the md5 encoded as query values.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendshortvideo;

import android.content.Context;
import android.net.Uri;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.utils.ToolKits;


/**
 * 收到的短视频：本地保存目录与下载地址。
 */
public class ReceivedShortVideoHelper
{
	public static String getReceivedShortVideoSavedDirHasSlash()
	{
		return ToolKits.getFilesSubDir(IMApp.getInstance().getApplication(), "shortvideo") + "/";
	}

	public static String getShortVideoDownloadURL(Context context, String fileName, String md5)
	{
		// Unlike the image and voice URLs there is no need_dump flag; the md5 is sent along with
		// the name.
		return IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=svideo_d&file_name=" + Uri.encode(fileName)
				+ "&md5=" + Uri.encode(md5);
	}
}
