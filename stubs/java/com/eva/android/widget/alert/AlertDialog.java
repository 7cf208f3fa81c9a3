package com.eva.android.widget.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Stand-in for com.eva.android.widget.alert.AlertDialog (outside library, not served): a Builder over android.app.AlertDialog. */
public class AlertDialog
{
	public static class Builder
	{
		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context)
		{
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(String title)
		{
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message)
		{
			builder.setMessage(message);
			return this;
		}

		public Builder setView(View view)
		{
			builder.setView(view);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener l)
		{
			builder.setPositiveButton(textId, l);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener l)
		{
			builder.setPositiveButton(text, l);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener l)
		{
			builder.setNegativeButton(text, l);
			return this;
		}

		public void show()
		{
			builder.show();
		}
	}
}
