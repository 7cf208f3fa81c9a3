package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Plain stand-in for the cocos2d-x engine's Cocos2dxActivity (no engine here): an Activity whose runOnGLThread runs tasks in order on one "GLThread". */
public class Cocos2dxActivity extends Activity
{
	private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});

	public void runOnGLThread(Runnable runnable)
	{
		GL_THREAD.execute(runnable);
	}
}
