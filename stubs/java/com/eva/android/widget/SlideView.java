package com.eva.android.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/** Stand-in for com.eva.android.widget.SlideView (outside library, not served): a list row whose last child (the delete area) shows on a left swipe. */
public class SlideView extends FrameLayout
{
	public interface OnSlideListener
	{
		/** status: 0 = closed, 2 = delete area shown. */
		void onSlide(View view, int status);
	}

	private View content = null;
	private OnSlideListener onSlideListener = null;
	private int status = 0;
	private final GestureDetector detector;

	public SlideView(Context context)
	{
		super(context);
		final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// the row takes the touch itself, so taps and long presses are handed on to the list
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				AdapterView<?> list = list();
				int p = list == null ? AdapterView.INVALID_POSITION : list.getPositionForView(SlideView.this);
				if(p != AdapterView.INVALID_POSITION)
					list.performItemClick(SlideView.this, p, list.getItemIdAtPosition(p));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				AdapterView<?> list = list();
				int p = list == null ? AdapterView.INVALID_POSITION : list.getPositionForView(SlideView.this);
				if(p != AdapterView.INVALID_POSITION && list.getOnItemLongClickListener() != null)
					list.getOnItemLongClickListener().onItemLongClick(list, SlideView.this, p, list.getItemIdAtPosition(p));
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				float dx = e2.getX() - (e1 == null ? e2.getX() : e1.getX());
				float dy = e2.getY() - (e1 == null ? e2.getY() : e1.getY());
				if(Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy))
				{
					if(getParent() != null)
						getParent().requestDisallowInterceptTouchEvent(true);
					setStatus(dx < 0 ? 2 : 0);
				}
				return true;
			}
		});
	}

	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		removeAllViews();
		content = view;
		addView(view, params);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener)
	{
		this.onSlideListener = onSlideListener;
	}

	/** Hides the delete area (status 0). */
	public void shrink()
	{
		setStatus(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return detector.onTouchEvent(ev);
	}

	private void setStatus(int newStatus)
	{
		if(content instanceof ViewGroup && ((ViewGroup)content).getChildCount() > 0)
		{
			ViewGroup g = (ViewGroup)content;
			g.getChildAt(g.getChildCount() - 1).setVisibility(newStatus == 2 ? View.VISIBLE : View.GONE);
		}
		boolean changed = status != newStatus;
		status = newStatus;
		if(changed && onSlideListener != null)
			onSlideListener.onSlide(this, newStatus);
	}

	private AdapterView<?> list()
	{
		return getParent() instanceof AdapterView ? (AdapterView<?>)getParent() : null;
	}
}
