package com.eva.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eva.android.widget.CustomeTitleBar;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;

/**
 * Stand-in for com.eva.android.DataLoadableActivity (outside library, not served): onCreate runs
 * initDataFromIntent, initViews, initListeners, then (unless turned off) queryData in the background
 * and refreshToView(its return value) on the main thread.
 */
public abstract class DataLoadableActivity extends Activity
{
	/** Id of the layout's CustomeTitleBar (set before setContentView). */
	protected int customeTitleBarResId = 0;
	private boolean loadDataOnCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDataFromIntent();
		initViews();
		initListeners();
		if(loadDataOnCreate)
			loadData();
	}

	protected void initDataFromIntent()
	{
	}

	protected abstract void initViews();

	protected abstract void initListeners();

	/** Runs on a background thread. */
	protected abstract DataFromServer queryData(String... params);

	/** Runs on the main thread with the return value of a successful queryData. */
	protected abstract void refreshToView(Object data);

	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}

	/** queryData(params) in the background, then refreshToView on the main thread (a null result: nothing; a failed one: a toast). */
	protected void loadData(final String... params)
	{
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("DataLoadable-" + getClass().getSimpleName())
		{
			@Override
			public void run()
			{
				final DataFromServer dfs = queryData(params);
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(dfs == null || isFinishing() || isDestroyed())
							return;
						if(dfs.isSuccess())
							refreshToView(dfs.getReturnValue());
						else
							WidgetUtils.showToast(DataLoadableActivity.this, "数据加载失败", WidgetUtils.ToastType.WARN);
					}
				});
			}
		}.start();
	}

	public String $$(int resId)
	{
		return getString(resId);
	}

	public CustomeTitleBar getCustomeTitleBar()
	{
		return customeTitleBarResId == 0 ? null : (CustomeTitleBar)findViewById(customeTitleBarResId);
	}

	/** setTitle(...) also shows the title on the title bar. */
	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		CustomeTitleBar bar = getCustomeTitleBar();
		if(bar != null)
			bar.getTitleView().setText(title);
	}
}
