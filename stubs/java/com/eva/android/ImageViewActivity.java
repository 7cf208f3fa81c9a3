package com.eva.android;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/** Stand-in for com.eva.android.ImageViewActivity (outside library, not served): shows one image from a file, or downloads it first. */
public class ImageViewActivity extends Activity
{
	public static final String EXTRA_FILE_PATH = "filePath";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SAVE_DIR = "saveDir";
	public static final String EXTRA_THUMB_PATH = "thumbPath";

	private ImageView imageView;
	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		root.addView(createContentView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		statusView = new TextView(this);
		statusView.setTextColor(Color.WHITE);
		root.addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		setContentView(root);

		String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if(filePath != null)
			show(filePath);
		else if(url != null)
		{
			String thumb = getIntent().getStringExtra(EXTRA_THUMB_PATH);
			if(thumb != null && new File(thumb).exists())
				show(thumb);
			statusView.setText("0%");
			new HttpFileDownloadHelper.DownloadAsyncRoot(this, url, getIntent().getStringExtra(EXTRA_SAVE_DIR))
			{
				@Override
				protected void onProgressUpdate(Integer... values)
				{
					statusView.setText(values[0] + "%");
				}

				@Override
				protected void onPostExecute_onSucess(String savedFilePath)
				{
					statusView.setText("");
					show(savedFilePath);
				}

				@Override
				protected void onPostExecute_onException(Exception cause)
				{
					statusView.setText("下载失败");
				}
			}.execute();
		}
	}

	protected View createContentView()
	{
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}

	protected void show(String path)
	{
		if(new File(path).exists())
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		else
			statusView.setText("图片不存在");
	}
}
