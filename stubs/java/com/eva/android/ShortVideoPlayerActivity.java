package com.eva.android;

import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/** Stand-in for com.eva.android.ShortVideoPlayerActivity (outside library, not served): plays one video file, or downloads it first (the image viewer's frame around a VideoView). */
public class ShortVideoPlayerActivity extends ImageViewActivity
{
	private VideoView videoView;

	@Override
	protected View createContentView()
	{
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		return videoView;
	}

	@Override
	protected void show(String path)
	{
		videoView.setVideoPath(path);
		videoView.start();
	}
}
