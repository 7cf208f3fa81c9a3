/*
 * Builds the download address and local cache location of a user's avatar and opens a full-size
 * viewer for it. The cached name uid + ".jpg" is shared by the URL's file_name parameter, by
 * ShowUserAvatar's cache lookup and by the default thumbnail path, so changing it changes all
 * three.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.utils.ToolKits;


/**
 * 用户头像Helper：头像的下载地址、本地缓存目录与全尺寸查看。
 */
public class AvatarHelper
{
	/** 头像的下载地址（file_name是下载后保存的文件名） */
	public static String getUserAvatarDownloadURL(Context context, String uid)
	{
		// Both uid and file name are URL-encoded, so characters such as & or spaces cannot break
		// the query string.
		return IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=uavartar_d&user_uid=" + Uri.encode(uid)
				+ "&file_name=" + Uri.encode(getUserAvatarCachedFileName(uid));
	}

	/** 头像的本地缓存目录（不以"/"结尾） */
	public static String getUserAvatarSavedDir(Context context)
	{
		return ToolKits.getFilesSubDir(context, "avatar");
	}

	public static String getUserAvatarSavedDirHasSlash(Context context)
	{
		return getUserAvatarSavedDir(context) + "/";
	}

	/** {@link ShowUserAvatar}缓存该用户头像所用的文件名 */
	public static String getUserAvatarCachedFileName(String uid)
	{
		return uid + ".jpg";
	}

	/**
	 * 打开图片查看界面显示该用户的全尺寸头像（下载时先显示缩略图）。
	 *
	 * @param thumbFilePath 缩略图文件路径，null表示用{@link ShowUserAvatar}已缓存的头像
	 */
	public static void showAvatarImage(Activity activity, String uid, String thumbFilePath)
	{
		// With no thumbnail given, uid "42" points at <avatar dir>/42.jpg, the file ShowUserAvatar
		// caches.
		if(thumbFilePath == null)
			thumbFilePath = getUserAvatarSavedDirHasSlash(activity) + getUserAvatarCachedFileName(uid);
		activity.startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromUrl(activity
				, getUserAvatarDownloadURL(activity, uid), getUserAvatarSavedDir(activity), thumbFilePath));
	}
}
