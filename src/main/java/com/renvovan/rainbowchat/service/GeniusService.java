/*
 * Runs as a bound Android service. On creation it gets the notification manager and builds a
 * launcher Intent aimed at AppStart, then wraps that Intent in a PendingIntent. Clients binding in
 * the same process receive a LocalBinder whose getService returns this instance. onDestroy leaves
 * foreground state and removes its notification.
 */
package com.renvovan.rainbowchat.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.logic.launch.AppStart;

public class GeniusService extends Service
{
	static final String TAG = GeniusService.class.getSimpleName();
	
	private NotificationManager mNM;

	@Override
	public void onCreate()
	{
		Log.e(TAG, "绑定了一个service GeniusService ... ");
		
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		showNotification();
	}

	@Override
    public void onDestroy()
	{
		// Passing true also removes any notification tied to foreground state.
		this.stopForeground(true);
		Log.d(TAG, "服务Destroy了哦！");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * 供绑定方取得本Service实例的Binder.
	 */
	public class LocalBinder extends Binder
	{
		public GeniusService getService()
		{
			return GeniusService.this;
		}
	}

	/**
	 * Created once with the service, so onBind hands the same binder to every client.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * 构造启动App的Intent及其PendingIntent.
	 */
	private void showNotification()
	{
		IMApp.getInstance().getApplication();
		
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appIntent.setClass(this, AppStart.class);
		// NEW_TASK is required because the Intent comes from a Service context rather than an
		// Activity; REORDER_TO_FRONT brings an existing AppStart instance forward instead of
		// stacking a new one.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// Uses request code 0 and flags 0.
		PendingIntent.getActivity(this, 0, appIntent, 0);
		IMApp.getInstance().getIMClientManager().getLocalUserInfo();
	}
}
