/*
 * Holds one shared gift catalogue and one local-user gift package behind a lazily created
 * singleton. It also supplies AsyncTask subclasses that load either object off the UI thread.
 * Callers get the cached object from getIntance(), optionally forcing a fresh one with reset. They
 * then either use it directly or pass it to a loader task's execute together with an Observer. The
 * task calls the subclass's load in the background and logs any exception; then, on the UI thread,
 * it dismisses its progress dialog and hands the meta object to the observer.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;

import java.util.Observer;

/**
 * 礼物目录与本地用户礼物包裹的提供者.
 */
public class GiftsProvider
{
	private static final String TAG = GiftsProvider.class.getSimpleName();

	private static GiftsProvider instance = null;

	private GiftsMeta giftsMeta = null;
	private GiftInPackageMeta giftInPackageMeta = null;

	/**
	 * Synchronized, so concurrent first calls still produce a single instance.
	 */
	public static synchronized GiftsProvider getIntance()
	{
		if(instance == null)
			instance = new GiftsProvider();
		return instance;
	}

	/**
	 * @param reset true 时丢弃已有的包裹数据并重新读入
	 */
	public synchronized GiftInPackageMeta getGiftInPackageMeta(boolean reset, Context context)
	{
		// With reset true the object is replaced, so earlier holders keep the old instance and its
		// counts.
		if(giftInPackageMeta == null || reset)
		{
			// 包裹只存于本地：创建时即读入，收到的礼物才都能加进包裹
			giftInPackageMeta = new GiftInPackageMeta(context);
			giftInPackageMeta.load();
		}
		return giftInPackageMeta;
	}

	/**
	 * @param reset true 时丢弃已有的礼物目录（下次需重新载入）
	 */
	public synchronized GiftsMeta getGiftsMeta(boolean reset)
	{
		// A new catalogue starts unloaded; it must be loaded (directly or through
		// LoadGiftsMetaAsyncTask) before getGift finds anything.
		if(giftsMeta == null || reset)
			giftsMeta = new GiftsMeta();
		return giftsMeta;
	}

	/**
	 * 载入礼物包裹或目录：execute(meta, Observer)，后台中load(meta)，载入后在UI线程上调用 observer.update(null, meta).
	 */
	public static abstract class LoadMetaAsyncTask extends AsyncTask<Object, Integer, Object[]>
	{
		protected Context context = null;
		private boolean showProgress = true;
		private ProgressDialog progressDialog = null;

		public LoadMetaAsyncTask(Context context)
		{
			this.context = context;
		}

		public LoadMetaAsyncTask setShowProgress(boolean showProgress)
		{
			this.showProgress = showProgress;
			return this;
		}

		protected abstract void load(Object meta);

		@Override
		protected void onPreExecute()
		{
			// The dialog needs an Activity window. With any other context, or with showProgress
			// false, no dialog is created and onPostExecute skips dismiss.
			if(showProgress && context instanceof Activity)
				progressDialog = ProgressDialog.show(context, null, "加载中...");
		}

		@Override
		protected Object[] doInBackground(Object... params)
		{
			try
			{
				// Exceptions from load are logged and not rethrown, so the observer is still
				// notified, possibly with a partly loaded meta.
				load(params[0]);
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			// Returns the execute arguments unchanged so onPostExecute can reach both the meta
			// (index 0) and the optional Observer (index 1).
			return params;
		}

		@Override
		protected void onPostExecute(Object[] params)
		{
			if(progressDialog != null)
				progressDialog.dismiss();
			// The observer is optional: execute(meta) or execute(meta, null) only loads.
			if(params.length > 1 && params[1] != null)
				((Observer)params[1]).update(null, params[0]);
		}
	}

	/** 载入礼物包裹：execute(GiftInPackageMeta, Observer). */
	public static class LoadGiftInPackageMetaAsyncTask extends LoadMetaAsyncTask
	{
		public LoadGiftInPackageMetaAsyncTask(Context context)
		{
			super(context);
		}

		@Override
		protected void load(Object meta)
		{
			((GiftInPackageMeta)meta).load();
		}
	}

	/** 载入礼物目录：execute(GiftsMeta, Observer). */
	public static class LoadGiftsMetaAsyncTask extends LoadMetaAsyncTask
	{
		public LoadGiftsMetaAsyncTask(Context context)
		{
			super(context);
		}

		@Override
		protected void load(Object meta)
		{
			// An already loaded catalogue is not read again, whereas the package task reloads on
			// every run.
			if(!((GiftsMeta)meta).isHasLoaded())
				((GiftsMeta)meta).load(context);
		}
	}
}
