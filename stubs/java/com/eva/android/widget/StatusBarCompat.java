package com.eva.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Stand-in for com.eva.android.widget.StatusBarCompat (outside library, not served): status bar colour/translucency. */
public class StatusBarCompat
{
	/** Draws the content under a transparent status bar; fitsSystemWindows keeps the root clear of it when asked. */
	public static void translucentStatusBar(Activity activity, boolean fitsSystemWindows)
	{
		Window w = activity.getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(Color.TRANSPARENT);
		View decor = w.getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		View content = activity.findViewById(android.R.id.content);
		if(content != null)
			content.setFitsSystemWindows(fitsSystemWindows);
	}

	/** Dark status bar icons (for a light background). */
	public static void changeToLightStatusBar(Activity activity)
	{
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	/** Light status bar icons again. */
	public static void cancelLightStatusBar(Activity activity)
	{
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
