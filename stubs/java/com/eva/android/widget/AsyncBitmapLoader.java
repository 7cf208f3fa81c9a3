package com.eva.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.eva.android.HttpFileDownloadHelper;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Stand-in for com.eva.android.widget.AsyncBitmapLoader (outside library, not served): loads images over HTTP(S) with a memory and a disk cache. */
public class AsyncBitmapLoader
{
	private static final String TAG = "AsyncBitmapLoader";
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "AsyncBitmapLoader");
			t.setDaemon(true);
			return t;
		}
	});

	/** Told on the main thread when a load ends. */
	public static abstract class ImageCallBack
	{
		public abstract void imageLoad(ImageView imageView, Bitmap bitmap);

		public void imageLoadFaild(ImageView imageView)
		{
		}
	}

	private final String saveDir;
	private final LruCache<String, Bitmap> memoryCache;

	public AsyncBitmapLoader(String saveDir)
	{
		this(saveDir, 64);
	}

	/** memoryCacheCount: how many bitmaps the memory cache keeps. */
	public AsyncBitmapLoader(String saveDir, int memoryCacheCount)
	{
		this.saveDir = saveDir;
		this.memoryCache = new LruCache<String, Bitmap>(memoryCacheCount);
	}

	public Bitmap loadBitmap(ImageView imageView, String url, ImageCallBack callBack, int w, int h)
	{
		return loadBitmap(imageView, url, null, callBack, null, w, h, false);
	}

	/** Like the 8-argument form, but a cached bitmap also goes to the callback. */
	public void loadBitmap(ImageView imageView, String url, String fileName, ImageCallBack callBack, int w, int h)
	{
		Bitmap b = loadBitmap(imageView, url, fileName, callBack, null, w, h, false);
		if(b != null)
			callBack.imageLoad(imageView, b);
	}

	/**
	 * Returns the bitmap at once when the memory cache has it; otherwise null, and later
	 * callBack.imageLoad (or imageLoadFaild) on the main thread. The disk copy is saveDir/fileName
	 * (fileName null: a name made from url); after a download, fileNameObserver (may be null) gets
	 * that file name. reload: fetch from the net even when a disk copy exists.
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, String fileName, final ImageCallBack callBack
			, final Observer fileNameObserver, final int w, final int h, final boolean reload)
	{
		final String key = fileName != null ? fileName : url;
		Bitmap cached = key == null ? null : memoryCache.get(key);
		if(cached != null || url == null)
			return cached;
		final String name = fileName != null ? fileName : diskNameOf(url);
		EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap b = null;
				boolean downloaded = false;
				try
				{
					File f = new File(saveDir, name);
					if(reload || !f.exists())
					{
						HttpFileDownloadHelper.download(url, f, null);
						downloaded = true;
					}
					b = decode(f, w, h);
				}
				catch (Exception e)
				{
					Log.w(TAG, "image " + url + " not loaded: " + e);
				}
				final Bitmap fb = b;
				final boolean fDownloaded = downloaded;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if(fb == null)
						{
							callBack.imageLoadFaild(imageView);
							return;
						}
						memoryCache.put(key, fb);
						if(fDownloaded && fileNameObserver != null)
							fileNameObserver.update(null, name);
						callBack.imageLoad(imageView, fb);
					}
				});
			}
		});
		return null;
	}

	/** Drops the memory and disk copies kept for url (loaded without a file name). */
	public void clearCache(String url)
	{
		if(url == null)
			return;
		memoryCache.remove(url);
		new File(saveDir, diskNameOf(url)).delete();
	}

	private static String diskNameOf(String url)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		}
		catch (Exception e)
		{
			return Integer.toHexString(url.hashCode());
		}
	}

	/** Decodes f, sub-sampled so that it is still at least w x h. */
	private static Bitmap decode(File f, int w, int h)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int sample = 1;
		while(w > 0 && h > 0 && o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h)
			sample *= 2;
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getPath(), o);
	}
}
