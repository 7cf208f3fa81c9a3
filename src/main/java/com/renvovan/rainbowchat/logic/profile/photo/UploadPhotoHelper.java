/*
 * Builds the download address of a profile photo and the local directory where downloaded photos
 * are cached; PhotosViewActivity uses both together when loading photos.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.content.Context;
import android.net.Uri;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.utils.ToolKits;


/**
 * 个人照片Helper：照片的下载地址与本地缓存目录。
 */
public class UploadPhotoHelper
{
	/**
	 * 照片（或"th_"开头的缩略图）的下载地址。
	 */
	public static String getPhotoDownloadURL(Context context, String fileName)
	{
		return IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=photo_d&file_name=" + Uri.encode(fileName);
	}

	/** 照片的本地缓存目录（以"/"结尾） */
	public static String getSendPhotoSavedDirHasSlash(Context context)
	{
		return ToolKits.getFilesSubDir(context, "photo") + "/";
	}
}
