/*
 * Maps image messages to local files and server URLs, and runs uploads. File names are a
 * fingerprint plus ".jpg", and fingerPrintOf strips the extension to recover the fingerprint.
 * processFileUpload is the generic uploader, also used for voice. Each call runs one AsyncTask
 * that reports processing, posts the file through HttpRestHelper, and then reports either the
 * server's file name or failure.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendimg;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;

/**
 * 图片消息Helper：图片的本地保存目录、下载地址和上传处理。
 */
public class SendImageHelper
{
	/** 发出（及收到）的图片的本地保存目录（不以"/"结尾） */
	public static String getSendPicSavedDir(Context context)
	{
		return ToolKits.getFilesSubDir(context, "sendpic");
	}

	public static String getSendPicSavedDirHasSlash(Context context)
	{
		return getSendPicSavedDir(context) + "/";
	}

	/** 新图片文件名：消息指纹加".jpg" */
	public static String fileNameOf(String fingerPrint)
	{
		return fingerPrint + ".jpg";
	}

	/** 由图片（或语音）文件名得到其消息指纹：去掉扩展名 */
	public static String fingerPrintOf(String fileName)
	{
		// dot > 0 keeps a name that starts with its only dot, such as ".jpg", whole; "a.b.jpg"
		// gives "a.b".
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * 图片的下载地址。
	 *
	 * @param needDump 是否要求服务端在下载后转储（need_dump参数原样带给服务端）
	 */
	public static String getImageDownloadURL(Context context, String fileName, boolean needDump)
	{
		// The file name is URL-encoded so spaces or "&" cannot break the query string.
		return IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=image_d&file_name=" + Uri.encode(fileName)
				+ "&need_dump=" + (needDump ? "1" : "0");
	}

	/**
	 * 异步上传发图片目录中的一个图片文件，见{@link #processFileUpload}.
	 */
	public static void processImageUpload(final Context context, final String fileName
			, final ChatMsgEntity.SendStatusSecondaryResult result, final boolean deleteAfterUpload)
	{
		processFileUpload("image_u", new File(getSendPicSavedDirHasSlash(context) + fileName), result, deleteAfterUpload);
	}

	/**
	 * 异步上传一个文件（图片或语音）：开始时（调用线程中）通知processing()，
	 * 完成后在UI线程中通知processOk(服务端保存的文件名)或processFaild()。
	 *
	 * @param action 服务端的上传动作（image_u、voice_u）
	 * @param deleteAfterUpload 上传成功后是否删除本地文件
	 */
	public static void processFileUpload(final String action, final File file
			, final ChatMsgEntity.SendStatusSecondaryResult result, final boolean deleteAfterUpload)
	{
		// onPreExecute and onPostExecute run on the thread that calls execute, which AsyncTask
		// expects to be the UI thread.
		new AsyncTask<Object, Integer, String>()
		{
			@Override
			protected void onPreExecute()
			{
				result.processing();
			}

			@Override
			protected String doInBackground(Object... params)
			{
				// A missing local file counts as failure without any request; a null result from
				// submitFileUpload also means failure.
				return file.exists() ? HttpRestHelper.submitFileUpload(action, file.getName(), file) : null;
			}

			@Override
			protected void onPostExecute(String uploadedFileName)
			{
				if(uploadedFileName == null)
				{
					result.processFaild();
					return;
				}
				// The local file is deleted only on success, and before processOk runs.
				if(deleteAfterUpload)
					file.delete();
				result.processOk(uploadedFileName);
			}
		}.execute();
	}
}
