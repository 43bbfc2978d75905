/*
 * Wraps an Android single-line EditText whose widget must be created on the UI thread. The
 * constructor posts that creation and blocks the caller until it is done or the timeout passes.
 * get hands the widget to Dialog.addView, and getInputText reads what was typed.
 */
package com.seltenix.lib;

import android.content.Context;

import com.seltenix.utils.LogUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class EditText {
	
	private Context context; 
	private android.widget.EditText edittext;
	
	public EditText(Context context, int nativeHandler){
		this.context = context;
		
		
		Cocos2dxActivity activity = (Cocos2dxActivity) this.context;
		// When called on the UI thread itself, runOnUiThread runs this at once, so edittext is set
		// before the wait below.
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	edittext = new android.widget.EditText(context);
				edittext.setSingleLine(true);
				
				
				synchronized (EditText.this) {
	            	LogUtils.d("EditText.this.notify()");
					EditText.this.notify();
				}
            }
        });
		
		
		// Wait up to 3 seconds for the UI thread to create the widget
    	synchronized (this) {
    		try {
        		LogUtils.d("EditText.this.wait()");
        		// If the UI thread is slower than 3 seconds, get() returns null and getInputText()
        		// returns "".
        		long end = System.currentTimeMillis() + 3000, left;
        		// Checking edittext before each wait covers a notify that came before this block,
        		// and also spurious wakeups.
        		while (edittext == null && (left = end - System.currentTimeMillis()) > 0) {
        			wait(left);
        		}
			} catch (InterruptedException e) {}
    		
			return;
		}
	}
	
	public android.widget.EditText get(){
		return edittext;
	}
	
	public String getInputText(){
		return edittext != null ? edittext.getText().toString() : "";
	}
	
	public void setInputText(String inputText){
		edittext.setText(inputText);
	}
	
	private static native String nativeOnEvent(int handler, final String jsonContent);
}
