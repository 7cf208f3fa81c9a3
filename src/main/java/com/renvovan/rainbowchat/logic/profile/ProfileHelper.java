/*
 * Fetches a user's photo count and voice-introduction count off the UI thread and delivers them to
 * two abstract callbacks. doInBackground calls the REST helper; onPostExecute parses the returned
 * JSON text and, only when both numbers parse, calls the photo callback and then the voice
 * callback. Subclasses implement both callbacks and start the task with execute().
 */
package com.renvovan.rainbowchat.logic.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.eva.framework.dto.DataFromServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

/**
 * 个人资料相关Helper。
 */
public class ProfileHelper
{
	private final static String TAG = ProfileHelper.class.getSimpleName();

	/**
	 * 异步查询某用户的照片数与语音介绍数，成功后（UI线程中）分别交给两个回调。
	 */
	public static abstract class QueryPhotosAndPVoiceCountAsyncTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		private Activity activity = null;
		private String uid = null;

		public QueryPhotosAndPVoiceCountAsyncTask(Activity activity, String uid)
		{
			this.activity = activity;
			this.uid = uid;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			return HttpRestHelper.queryPhotosAndPVoiceCount(uid);
		}

		@Override
		protected void onPostExecute(DataFromServer dfs)
		{
			// 界面已关闭或查询失败时不更新界面
			if(activity.isFinishing() || dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
				return;
			int photoCount, pvoiceCount;
			try
			{
				// The reply must be JSON object text such as {"photoCount":3,"pvoiceCount":1}; a
				// missing key makes get() return null, getAsInt then throws, and neither callback
				// runs.
				JsonObject counts = JsonParser.parseString((String)dfs.getReturnValue()).getAsJsonObject();
				photoCount = counts.get("photoCount").getAsInt();
				pvoiceCount = counts.get("pvoiceCount").getAsInt();
			}
			catch (Exception e)
			{
				Log.w(TAG, "照片及语音介绍数解析失败：" + e);
				return;
			}
			onPostExecute_findPhotoCount(photoCount);
			onPostExecute_findPVoiceCount(pvoiceCount);
		}

		/** 照片数 */
		protected abstract void onPostExecute_findPhotoCount(int count);

		/** 语音介绍数 */
		protected abstract void onPostExecute_findPVoiceCount(int count);
	}
}
