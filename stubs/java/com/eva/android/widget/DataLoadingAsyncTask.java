package com.eva.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.eva.framework.dto.DataFromServer;

/** Stand-in for com.eva.android.widget.DataLoadingAsyncTask (outside library, not served): an AsyncTask returning a DataFromServer, with an optional progress dialog. */
public abstract class DataLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected Context context;
	private final boolean showProgress;
	private ProgressDialog progressDialog = null;

	public DataLoadingAsyncTask(Context context)
	{
		this(context, true);
	}

	public DataLoadingAsyncTask(Context context, boolean showProgress)
	{
		this.context = context;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute()
	{
		if(showProgress && context != null)
		{
			try
			{
				progressDialog = ProgressDialog.show(context, null, "加载中…", true, false);
			}
			catch (Exception e)
			{
				// not an activity context: no dialog
				progressDialog = null;
			}
		}
	}

	/** Hands onPostExecuteImpl the return value of a successful DataFromServer, else null. */
	@Override
	protected void onPostExecute(Result result)
	{
		if(progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
				// the window is already gone
			}
			progressDialog = null;
		}
		Object value = null;
		if(result instanceof DataFromServer && ((DataFromServer)result).isSuccess())
			value = ((DataFromServer)result).getReturnValue();
		onPostExecuteImpl(value);
	}

	protected abstract void onPostExecuteImpl(Object result);
}
