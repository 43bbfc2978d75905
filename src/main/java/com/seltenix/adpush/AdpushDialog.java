/*
 * A dialog whose content view holds a WebView and two buttons, built through a nested Builder that
 * stores button texts and click listeners and wires them up in create. The dialog also keeps one
 * link string, which openLink opens in the device browser before dismissing the dialog.
 */
package com.seltenix.adpush;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.seltenix.lib.R;

public class AdpushDialog extends Dialog
{
	/**
	 * Set by setLink before openLink reads it; null until then.
	 */
	private String mLink;
	
	public AdpushDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	/**
	 * Looks the view up on each call, so it returns a view only after setContentView, which create
	 * performs.
	 */
	public WebView getWebView()
	{
		return (WebView) findViewById(R.id.webview);
	}
	
	public void openLink(Activity act)
	{
		com.seltenix.lib.WebView.openNativeBrowser(act, mLink);
		dismiss();
	}
	public void setLink(String link)
	{
		mLink = link;
	}
	
	public static class Builder
	{
		private Context context;
		private CharSequence positiveText;
		private OnClickListener positiveListener;
		private CharSequence negativeText;
		private OnClickListener negativeListener;
		
		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setPositiveButton(CharSequence text, OnClickListener onClickListener)
		{
			this.positiveText = text;
			this.positiveListener = onClickListener;
			return this;
		}
		public Builder setPositiveButton(int textId, OnClickListener onClickListener)
		{
			// The resource id is resolved to text now, using the builder's context.
			this.positiveText = context.getText(textId);
			this.positiveListener = onClickListener;
			return this;
		}
		public Builder setNegativeButton(CharSequence text, OnClickListener onClickListener)
		{
			this.negativeText = text;
			this.negativeListener = onClickListener;
			return this;
		}
		public Builder setNegativeButton(int textId, OnClickListener onClickListener)
		{
			this.negativeText = context.getText(textId);
			this.negativeListener = onClickListener;
			return this;
		}

		public AdpushDialog create()
		{
			final AdpushDialog dialog = new AdpushDialog(context, R.style.dialog_style);
			dialog.setContentView(R.layout.adpush_dialog);
			dialog.setCanceledOnTouchOutside(false);
			// Cancelling, for example with the back key, goes to the negative listener, so
			// setNegativeButton must have been called by the time the dialog is cancelled or
			// button2 is pressed.
			dialog.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface cancelledDialog)
				{
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			// setup button2
			Button button2 = (Button)dialog.findViewById(R.id.button2);
			// button2 carries the negative action and button1 the positive one; each click passes
			// the dialog and its BUTTON_ constant to the stored listener.
			button2.setText(negativeText);
			button2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			// setup button1
			Button button1 = (Button)dialog.findViewById(R.id.button1);
			button1.setText(positiveText);
			button1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			return dialog;
		}
		
		public AdpushDialog show()
		{
			AdpushDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
