/*
 * Builds a themed dialog from a fixed layout with one message line and two buttons, and routes the
 * buttons and cancellation to listeners supplied by the caller. Builder collects the text and the
 * listeners. create() inflates the layout and wires the views, and show() does the same and then
 * displays the dialog.
 */
package com.seltenix.adpush;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.seltenix.lib.R;

public class ExitappDialog extends Dialog {

	public static class Builder {

		private Context context;
		private CharSequence title;

		private CharSequence positiveText;
		private CharSequence negativeText;

		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * The string resource is resolved at once through the builder's context.
		 */
		public Builder setTitle(int titleId) {
			this.title = context.getText(titleId);
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, OnClickListener listener) {
			this.positiveText = context.getText(textId);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, OnClickListener listener) {
			this.negativeText = context.getText(textId);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Both listeners must be set before this, since the click and cancel handlers call them
		 * without a null check.
		 */
		public ExitappDialog create() {
			final ExitappDialog dialog = new ExitappDialog(context,
					R.style.dialog_style);
			dialog.setContentView(R.layout.exitapp_dialog);
			// Outside touches do not cancel; the buttons do not dismiss the dialog either, so each
			// listener receives the dialog and decides.
			dialog.setCanceledOnTouchOutside(false);

			final TextView msgView = (TextView) dialog
					.findViewById(R.id.dialogMessage);
			// The title text goes into the message view; no separate title view is set.
			msgView.setText(title);

			// Back-press cancellation is reported as the negative button, so both paths act the
			// same.
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					negativeListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			final Button negative = (Button) dialog.findViewById(R.id.button2);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					negativeListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			final Button positive = (Button) dialog.findViewById(R.id.button1);
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					positiveListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			return dialog;
		}

		public ExitappDialog show() {
			final ExitappDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}//end class Builder

	public ExitappDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Looks the view up by id on each call, from the layout set in create().
	 */
	public WebView getWebView() {
		return (WebView) findViewById(R.id.webview);
	}
}//end class ExitappDialog
