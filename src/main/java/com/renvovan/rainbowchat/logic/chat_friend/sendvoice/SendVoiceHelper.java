/*
 * Voice counterpart of SendImageHelper: the "sendvoice" directory, a download URL using the
 * voice_d action and a need_dump flag, and uploads under voice_u. Uploads reuse
 * SendImageHelper.processFileUpload, so its callback order and its delete-on-success rule apply
 * unchanged.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendvoice;

import android.content.Context;
import android.net.Uri;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;

/**
 * 语音消息Helper：语音文件的本地保存目录、下载地址和上传处理。
 */
public class SendVoiceHelper
{
	/** 发出（及收到）的语音文件的本地保存目录（不以"/"结尾） */
	public static String getSendVoiceSavedDir(Context context)
	{
		return ToolKits.getFilesSubDir(context, "sendvoice");
	}

	public static String getSendVoiceSavedDirHasSlash(Context context)
	{
		return getSendVoiceSavedDir(context) + "/";
	}

	/**
	 * 语音文件的下载地址。
	 *
	 * @param needDump 是否要求服务端在下载后转储（need_dump参数原样带给服务端）
	 */
	public static String getVoiceDownloadURL(Context context, String fileName, boolean needDump)
	{
		// The file name is URL-encoded, and needDump becomes "1" or "0".
		return IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=voice_d&file_name=" + Uri.encode(fileName)
				+ "&need_dump=" + (needDump ? "1" : "0");
	}

	/**
	 * 异步上传语音目录中的一个语音文件，见{@link SendImageHelper#processFileUpload}.
	 */
	public static void processVoiceUpload(final Context context, final String fileName
			, final ChatMsgEntity.SendStatusSecondaryResult result, final boolean deleteAfterUpload)
	{
		// The path is the directory, a slash and the name, so fileName must be a bare file name.
		SendImageHelper.processFileUpload("voice_u", new File(getSendVoiceSavedDirHasSlash(context) + fileName), result, deleteAfterUpload);
	}
}
