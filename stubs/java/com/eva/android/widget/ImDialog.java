package com.eva.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Stand-in for com.eva.android.widget.ImDialog (outside library, not served): a title/message dialog with two buttons. */
public class ImDialog extends AlertDialog
{
	protected ImDialog(Context context)
	{
		super(context);
	}

	public static class Builder
	{
		private final Context context;
		private String title, message, positiveText, negativeText;
		private View.OnClickListener positiveListener, negativeListener;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		/** On a click the listener (may be null) is called with the button, then the dialog closes. */
		public Builder setPositiveButton(String text, View.OnClickListener listener)
		{
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener)
		{
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public ImDialog create()
		{
			ImDialog d = new ImDialog(context);
			d.setTitle(title);
			d.setMessage(message);
			if(positiveText != null)
				addButton(d, BUTTON_POSITIVE, positiveText, positiveListener);
			if(negativeText != null)
				addButton(d, BUTTON_NEGATIVE, negativeText, negativeListener);
			return d;
		}

		private static void addButton(final ImDialog d, final int which, String text, final View.OnClickListener l)
		{
			d.setButton(which, text, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int w)
				{
					if(l != null)
						l.onClick(d.getButton(which));
				}
			});
		}
	}
}
