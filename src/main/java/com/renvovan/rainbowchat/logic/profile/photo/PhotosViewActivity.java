/*
 * Shows every photo of the user whose uid arrives in the launching Intent, stacked vertically in a
 * scroll view built in code. onCreate builds the layout and starts QueryPhotosAsyncTask, which
 * fetches the list in the background and then, on the UI thread, adds one ImageView per photo and
 * asks one AsyncBitmapLoader to fill it from the photo cache directory or the server.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.Vector;

/**
 * 相册界面：Intent所带uid的用户的全部照片（原图，自上而下排列）。界面由代码构建。
 */
public class PhotosViewActivity extends Activity
{
	private LinearLayout photosLL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("相册");

		photosLL = new LinearLayout(this);
		photosLL.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(photosLL);
		setContentView(scrollView);

		new QueryPhotosAsyncTask().execute();
	}

	/**
	 * 异步加载照片列表，再逐张下载原图。
	 */
	private class QueryPhotosAsyncTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * One loader per task, so every photo of a listing shares the same photo cache directory
		 * and loader settings.
		 */
		private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(PhotosViewActivity.this), 1024);

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			return HttpRestHelper.queryPhotosPreviewListFromServer(getIntent().getStringExtra("uid"));
		}

		@Override
		protected void onPostExecute(DataFromServer dfs)
		{
			if(dfs != null && dfs.isSuccess())
			{
				try
				{
					// 每行的第一列是照片文件名
					Vector<Vector<String>> dataObjArray = new Gson().fromJson((String)dfs.getReturnValue()
							, new TypeToken<Vector<Vector<String>>>(){}.getType());
					// For [["p1.jpg"],["p2.jpg"]] two image views are added in list order; an
					// empty row makes get(0) throw, the catch ends the loop, and views already
					// added stay in place.
					for(Vector<String> aScene : dataObjArray)
					{
						String photoName = aScene.get(0);
						ImageView aView = new ImageView(PhotosViewActivity.this);
						// Lets the view's height follow the photo's aspect ratio once the bitmap
						// is set.
						aView.setAdjustViewBounds(true);
						photosLL.addView(aView);
						asyncLoader.loadBitmap(aView, UploadPhotoHelper.getPhotoDownloadURL(PhotosViewActivity.this, photoName), photoName, new AsyncBitmapLoader.ImageCallBack()
						{
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap)
							{
								imageView.setImageBitmap(bitmap);
							}
						}, 0, 0);
					}
				}
				catch(Exception e)
				{
					Log.w(QueryPhotosAsyncTask.class.getSimpleName(), e.getMessage(), e);
				}
			}
		}
	}
}
