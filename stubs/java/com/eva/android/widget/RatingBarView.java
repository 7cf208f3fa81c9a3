package com.eva.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for com.eva.android.widget.RatingBarView (outside library, not served): five tappable stars, built in code. */
public class RatingBarView extends LinearLayout
{
	public interface OnRatingListener
	{
		void onRating(Object rateModel, int curRating);
	}

	private static final int STARS = 5;
	private final TextView[] stars = new TextView[STARS];
	private int starCount = 0;
	private OnRatingListener onRatingListener = null;

	public RatingBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setClickable(true);
		for(int i = 0; i < STARS; i++)
		{
			final int n = i + 1;
			TextView star = new TextView(context);
			star.setTextSize(22);
			star.setTextColor(Color.parseColor("#f5a623"));
			star.setGravity(Gravity.CENTER);
			star.setPadding(4, 0, 4, 0);
			star.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// a RatingBarView made non-clickable no longer rates
					if(!isClickable())
						return;
					setStar(n, true);
					if(onRatingListener != null)
						onRatingListener.onRating(RatingBarView.this, n);
				}
			});
			stars[i] = star;
			addView(star);
		}
		setStar(0, false);
	}

	public int getStarCount()
	{
		return starCount;
	}

	/** Shows n (0..5) stars filled; animate pops the last filled star. */
	public void setStar(int n, boolean animate)
	{
		starCount = Math.max(0, Math.min(STARS, n));
		for(int i = 0; i < STARS; i++)
			stars[i].setText(i < starCount ? "★" : "☆");
		if(animate && starCount > 0)
		{
			View v = stars[starCount - 1];
			v.setScaleX(1.4f);
			v.setScaleY(1.4f);
			v.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
		}
	}

	public void setOnRatingListener(OnRatingListener onRatingListener)
	{
		this.onRatingListener = onRatingListener;
	}
}
