package com.madebycm.hellocordova;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** Stand-in for com.madebycm.hellocordova.AndroidBug5497Workaround (outside code, not served): resizes a full-screen activity's content to the part the soft keyboard leaves visible. */
public class AndroidBug5497Workaround
{
	public static void assistActivity(Activity activity)
	{
		new AndroidBug5497Workaround(activity);
	}

	private final View child;
	private int usableHeightPrevious = 0;

	private AndroidBug5497Workaround(Activity activity)
	{
		ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
		child = content.getChildAt(0);
		if(child == null)
			return;
		child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				resizeChild();
			}
		});
	}

	private void resizeChild()
	{
		Rect r = new Rect();
		child.getWindowVisibleDisplayFrame(r);
		int[] loc = new int[2];
		child.getLocationInWindow(loc);
		int usableHeight = r.bottom - loc[1];
		if(usableHeight <= 0 || usableHeight == usableHeightPrevious)
			return;
		int fullHeight = child.getRootView().getHeight();
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// the keyboard covers more than a quarter of the window: end the content at its top edge; else fill
		lp.height = fullHeight - r.bottom > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
		child.requestLayout();
		usableHeightPrevious = usableHeight;
	}
}
