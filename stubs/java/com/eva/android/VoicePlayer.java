package com.eva.android;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Observer;

/** Stand-in for com.eva.android.VoicePlayer (outside library, not served): plays one voice file at a time with MediaPlayer. */
public class VoicePlayer
{
	protected Context context;
	protected MediaPlayer mediaPlayer = null;
	private Observer onCompletionObserver = null;

	public VoicePlayer(Context context)
	{
		this.context = context;
	}

	/** Stops what is playing and plays the file at path; the completion observer is told when it ends. */
	public void play(String path) throws Exception
	{
		release();
		MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer p)
			{
				release();
				if(onCompletionObserver != null)
					onCompletionObserver.update(null, null);
			}
		});
		mp.setDataSource(path);
		mp.prepare();
		mp.start();
	}

	public void stop()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
		release();
	}

	public void release()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void setOnCompletionObserver(Observer onCompletionObserver)
	{
		this.onCompletionObserver = onCompletionObserver;
	}
}
