/*
 * Base screen that shows a title and every extra of the launching Intent as one sorted "key:
 * value" line, building its views in code inside a ScrollView; subclasses supply only the title.
 */
package com.renvovan.rainbowchat.logic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * 最简界面的基类：显示标题及打开它的Intent所带的全部数据（"key: value"，每行一项）。界面由代码构建。
 */
public abstract class PlainInfoActivity extends Activity
{
	private LinearLayout contentLL = null;

	/** 界面标题 */
	protected abstract String getTitleText();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getTitleText());

		// contentLL must exist before addLine is first called, since addLine appends to it.
		contentLL = new LinearLayout(this);
		contentLL.setOrientation(LinearLayout.VERTICAL);
		// 16 dp is converted to pixels; for example, density 2.0 gives 32 px on every side.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		contentLL.setPadding(pad, pad, pad, pad);

		TextView titleView = addLine(getTitleText());
		titleView.setTextSize(20);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// TreeSet sorts the keys so lines appear in a stable alphabetical order; a null value
			// prints as null.
			for(String key : new TreeSet<String>(extras.keySet()))
				addLine(key + ": " + extras.get(key));
		}

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(contentLL);
		setContentView(scrollView);
	}

	private TextView addLine(CharSequence text)
	{
		TextView tv = new TextView(this);
		tv.setText(text);
		contentLL.addView(tv);
		return tv;
	}
}
