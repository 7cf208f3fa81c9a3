package com.eva.android.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/** Stand-in for com.eva.android.widget.WidgetUtils (outside library, not served): toasts and a simple message dialog. */
public class WidgetUtils
{
	public enum ToastType
	{
		INFO, WARN, ERROR
	}

	public static void showToast(Context context, String msg)
	{
		showToast(context, msg, ToastType.INFO);
	}

	public static void showToast(Context context, String msg, boolean longTime)
	{
		show(context, msg, null, longTime);
	}

	public static void showToast(Context context, String msg, ToastType type)
	{
		show(context, msg, type, false);
	}

	public static void showToastLong(Context context, String msg, ToastType type)
	{
		show(context, msg, type, true);
	}

	private static void show(Context context, String msg, ToastType type, boolean longTime)
	{
		if(context == null)
			return;
		String text = (type == ToastType.WARN ? "⚠ " : type == ToastType.ERROR ? "✖ " : "") + msg;
		Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showWithDialog(Activity activity, String title, String msg)
	{
		new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
			.setPositiveButton(android.R.string.ok, null).show();
	}
}
