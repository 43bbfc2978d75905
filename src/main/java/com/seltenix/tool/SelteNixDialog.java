/*
 * Wraps an AlertDialog.Builder for game code: setters configure the title, message, buttons and an
 * optional single-line text field, then show() builds a non-cancelable dialog on the UI thread.
 * Each button forwards its handler id to a native method on the GL thread. The positive and
 * neutral buttons keep the dialog open while the text field is empty by toggling the private
 * mShowing flag through reflection. The activity is held weakly; if it is gone, the constructor
 * builds nothing and button callbacks return early.
 */
package com.seltenix.tool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SelteNixDialog {
	private static final String						TAG = SelteNixDialog.class.getSimpleName();
	
	private WeakReference<Cocos2dxActivity> 		mActivity;
	private AlertDialog.Builder 						mBuilder = null;
	private EditText								mEditText = null;
	private AlertDialog 							mDialog  = null;
	
	SelteNixDialog() {	
		mActivity = new WeakReference<Cocos2dxActivity>(Cocos2dxHelper.getActivity());
		
		final Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) { return; }
		mBuilder = new AlertDialog.Builder(theActivity);
	}
	
	public void setTitle(final String title) {
		Log.v(TAG, "setTitle : " + title);
		mBuilder.setTitle(title);
	}
	
	public void setMessage(final String message) {
		Log.v(TAG, "setMessage : " + message);
		mBuilder.setMessage(message);
	}
	
	public void setPositiveButton(final String buttonLabel, final int nGameScriptHandler) {
		Log.v(TAG, "setPositiveButton");
		mBuilder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				
				// If the activity has been collected, the click is dropped without notifying
				// native code.
				final Cocos2dxActivity theActivity = mActivity.get();
				if (null == theActivity) { return;}
				
				theActivity.runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							nativeOnPositiveButtonClick(nGameScriptHandler);					
						}
					}
				);					
				// Native code hears of every click, but while the field is empty the dialog stays
				// open for input. Otherwise the flag is restored, the dialog is dismissed and the
				// text field is detached from the builder.
				if (null != mEditText && true == mEditText.getText().toString().equals("")) {
					OpenAutoCloseDialog(dialog, false);	
				} else {
					OpenAutoCloseDialog(dialog, true);
					theActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// Detaching the field keeps the next create() from reusing this text
							// field.
							mBuilder.setView(null);
						}
					});
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Unlike the other two buttons, this one ignores the text field.
	 */
	public void setNegativeButton(final String buttonLabel, final int nGameScriptHandler) {
		Log.v(TAG, "setNegativeButton");
		mBuilder.setNegativeButton(buttonLabel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				
				final Cocos2dxActivity theActivity = mActivity.get();
				if (null == theActivity) { return;}
				
				theActivity.runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							nativeOnNegativeButtonClick(nGameScriptHandler);
							mBuilder.setView(null);
						}
					}
				);					
				// Cancelling closes the dialog whatever the input field holds
				OpenAutoCloseDialog(dialog, true);
				theActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mBuilder.setView(null);
					}
				});
				dialog.dismiss();
			}
		});
	}
	
	public void setNeutralButton(final String buttonLabel, final int nGameScriptHandler) {
		Log.v(TAG, "setNeutralButton");
		mBuilder.setNeutralButton(buttonLabel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				
				final Cocos2dxActivity theActivity = mActivity.get();
				if (null == theActivity) { return;}
				
				theActivity.runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							nativeOnNeutralButtonClick(nGameScriptHandler);		
							mBuilder.setView(null);
						}
					}
				);					
				if (null != mEditText && true == mEditText.getText().toString().equals("")) {
					OpenAutoCloseDialog(dialog, false);	
				} else {
					OpenAutoCloseDialog(dialog, true);
					theActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							mBuilder.setView(null);
						}
					});
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * The field is created asynchronously on the UI thread, so mEditText stays null until that
	 * runnable runs, and getEditTextValue needs it to have run.
	 */
	public void setEditText() {
		Log.v(TAG, "setEditText");
		
		final Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) { return;}
		
		theActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditText = new EditText(theActivity);
				mEditText.setSingleLine(true);
				mBuilder.setView(mEditText);
			}
		});
	}
	
	public EditText getEditText() {
		return mEditText;
	}
	
	public String getEditTextValue() {
		return mEditText.getText().toString();
	}
	
	/**
	 * Each call creates a fresh dialog from the builder; mDialog is not assigned.
	 */
	public void show() {
		final Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) { return;}
		
		theActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = mBuilder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * Reflection reaches mShowing on the superclass of the dialog's runtime class. Passing true
	 * restores normal dismissal, and any reflection failure is swallowed, leaving the flag as it
	 * was.
	 */
	public void OpenAutoCloseDialog(DialogInterface dialog, boolean close) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
		    field.setAccessible(true);
		    // mShowing set to false makes dismiss() a no-op, keeping the dialog open
		    field.set(dialog, close);
		    dialog.dismiss();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * These are implemented in native code and receive the handler id that game script passed to
	 * the matching setter.
	 */
	private native void nativeOnPositiveButtonClick(int nGameScriptHandler);
	
	private native void nativeOnNegativeButtonClick(int nGameScriptHandler);

	private native void nativeOnNeutralButtonClick(int nGameScriptHandler);
}
