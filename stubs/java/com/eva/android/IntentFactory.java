package com.eva.android;

import android.content.Context;
import android.content.Intent;

/** Stand-in for com.eva.android.IntentFactory (outside library, not served): intents for the image viewer and the short-video player. */
public class IntentFactory
{
	public static Intent createImageViewActivityIntent_fromFile(Context context, String filePath)
	{
		return new Intent(context, ImageViewActivity.class).putExtra(ImageViewActivity.EXTRA_FILE_PATH, filePath);
	}

	/** Downloads url into saveDir, showing the thumbnail at thumbPath (if it exists) meanwhile. */
	public static Intent createImageViewActivityIntent_fromUrl(Context context, String url, String saveDir, String thumbPath)
	{
		return new Intent(context, ImageViewActivity.class).putExtra(ImageViewActivity.EXTRA_URL, url)
				.putExtra(ImageViewActivity.EXTRA_SAVE_DIR, saveDir).putExtra(ImageViewActivity.EXTRA_THUMB_PATH, thumbPath);
	}

	public static Intent createShortVideoPlayerActivityIntent_fromFile(Context context, String filePath)
	{
		return new Intent(context, ShortVideoPlayerActivity.class).putExtra(ShortVideoPlayerActivity.EXTRA_FILE_PATH, filePath);
	}

	/** Downloads url into saveDir, then plays it. */
	public static Intent createShortVideoPlayerActivityIntent_fromUrl(Context context, String url, String saveDir)
	{
		return new Intent(context, ShortVideoPlayerActivity.class).putExtra(ShortVideoPlayerActivity.EXTRA_URL, url)
				.putExtra(ShortVideoPlayerActivity.EXTRA_SAVE_DIR, saveDir);
	}
}
