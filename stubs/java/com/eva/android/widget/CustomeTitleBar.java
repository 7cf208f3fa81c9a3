package com.eva.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for com.eva.android.widget.CustomeTitleBar (outside library, not served): back button, title, right button, built in code. */
public class CustomeTitleBar extends LinearLayout
{
	private final Button leftBackButton;
	private final TextView titleView;
	private final Button rightGeneralButton;

	public CustomeTitleBar(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		leftBackButton = new Button(context);
		leftBackButton.setText("<");
		leftBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Context c = context;
				while(!(c instanceof Activity) && c instanceof ContextWrapper)
					c = ((ContextWrapper)c).getBaseContext();
				if(c instanceof Activity)
					((Activity)c).finish();
			}
		});
		addView(leftBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		rightGeneralButton = new Button(context);
		rightGeneralButton.setVisibility(View.GONE);
		addView(rightGeneralButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public View getMainLayout()
	{
		return this;
	}

	public Button getLeftBackButton()
	{
		return leftBackButton;
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public Button getRightGeneralButton()
	{
		return rightGeneralButton;
	}
}
