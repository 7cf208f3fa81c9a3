package com.eva.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/** Stand-in for com.eva.android.ShortVideoPlayerActivity (outside library, not served): plays one video file, or downloads it first. */
public class ShortVideoPlayerActivity extends Activity
{
	public static final String EXTRA_FILE_PATH = "filePath";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SAVE_DIR = "saveDir";

	private VideoView videoView;
	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		root.addView(videoView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		statusView = new TextView(this);
		statusView.setTextColor(Color.WHITE);
		root.addView(statusView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		setContentView(root);

		String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if(filePath != null)
			play(filePath);
		else if(url != null)
		{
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
					play(savedFilePath);
				}

				@Override
				protected void onPostExecute_onException(Exception cause)
				{
					statusView.setText("视频下载失败");
				}
			}.execute();
		}
	}

	private void play(String path)
	{
		videoView.setVideoPath(path);
		videoView.start();
	}
}
