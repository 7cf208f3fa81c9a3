package com.eva.android;

import android.app.Activity;

import java.util.Stack;

/** Stand-in for com.eva.android.AppManager (outside library, not served): the stack of open activities. */
public class AppManager
{
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager()
	{
		return instance;
	}

	public synchronized void addActivity(Activity activity)
	{
		activityStack.push(activity);
	}

	public synchronized void removeActivity(Activity activity)
	{
		activityStack.remove(activity);
	}
}
