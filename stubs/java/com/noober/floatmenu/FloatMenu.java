package com.noober.floatmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for com.noober.floatmenu.FloatMenu (outside library, not served): a popup list of menu texts at a screen point. */
public class FloatMenu
{
	public interface OnItemClickListener
	{
		void onClick(View view, int index);
	}

	private final Activity activity;
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private OnItemClickListener onItemClickListener = null;

	public FloatMenu(Activity activity)
	{
		this.activity = activity;
	}

	public void items(List<MenuItem> menuItems)
	{
		items.clear();
		items.addAll(menuItems);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	/** Shows the items at p (screen coordinates); a tap closes the menu and calls the listener with the item index. */
	public void show(Point p)
	{
		if(items.isEmpty())
			return;
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		for(int i = 0; i < items.size(); i++)
		{
			final int index = i;
			TextView tv = new TextView(activity);
			tv.setText(items.get(i).getItem());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			tv.setPadding(40, 24, 40, 24);
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popup.dismiss();
					if(onItemClickListener != null)
						onItemClickListener.onClick(v, index);
				}
			});
			list.addView(tv);
		}
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, p.x, p.y);
	}
}
