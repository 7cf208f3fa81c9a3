package com.eva.android;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for com.eva.android.HttpFileDownloadHelper (outside library, not served): HTTP(S) file downloads. */
public class HttpFileDownloadHelper
{
	public interface ProgressListener
	{
		void onProgress(int percent);
	}

	/** The file name for url: its file_name parameter, else the last path segment. */
	public static String fileNameOf(String url)
	{
		Uri u = Uri.parse(url);
		String name = u.getQueryParameter("file_name");
		return name != null && name.length() > 0 ? name : u.getLastPathSegment();
	}

	/** Downloads url into dest (through a temp file, so dest exists only when complete); percent progress goes to l when the length is known. */
	public static void download(String url, File dest, ProgressListener l) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		try
		{
			if(c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
			long total = c.getContentLengthLong(), done = 0;
			if(dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			// a temp file of its own, so two downloads of one file never write into each other
			File tmp = File.createTempFile(dest.getName(), ".part", dest.getAbsoluteFile().getParentFile());
			try(InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp))
			{
				byte[] buf = new byte[8192];
				int n, last = -1;
				while((n = in.read(buf)) > 0)
				{
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int)(done * 100 / total) : -1;
					if(l != null && percent >= 0 && percent != last)
						l.onProgress(last = percent);
				}
			}
			if(!tmp.renameTo(dest))
			{
				tmp.delete();
				throw new IOException("cannot save " + dest);
			}
		}
		finally
		{
			c.disconnect();
		}
	}

	/** Downloads url into saveDir in the background, publishing percent progress; then onPostExecute_onSucess(saved path) or onPostExecute_onException(e). */
	public static abstract class DownloadAsyncRoot extends AsyncTask<Object, Integer, Object>
	{
		private final String url;
		private final String saveDir;

		public DownloadAsyncRoot(Activity activity, String url, String saveDir)
		{
			this.url = url;
			this.saveDir = saveDir;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				File dest = new File(saveDir, fileNameOf(url));
				download(url, dest, new ProgressListener()
				{
					@Override
					public void onProgress(int percent)
					{
						publishProgress(percent);
					}
				});
				return dest.getAbsolutePath();
			}
			catch (Exception e)
			{
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if(result instanceof Exception)
				onPostExecute_onException((Exception)result);
			else
				onPostExecute_onSucess((String)result);
		}

		protected abstract void onPostExecute_onSucess(String savedFilePath);

		protected abstract void onPostExecute_onException(Exception cause);
	}
}
