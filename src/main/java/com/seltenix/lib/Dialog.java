/*
 * Wraps AlertDialog.Builder so native code can build and show an alert and learn which button was
 * pressed. Each one-argument button setter, and setOnCancelListener, registers a listener that
 * sends a JSON object with a tag to nativeOnEvent along with the handle given at construction. The
 * tags are 0 for positive, 1 for neutral, 2 for negative and "onCancel" for cancel. The context
 * must be a Cocos2dxActivity, since those setters and showDialog cast it to post work to the GL or
 * UI thread.
 */
package com.seltenix.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog extends AlertDialog.Builder {
	
	private Context context; 
	/**
	 * The handle passed back to native code with every event; it stays 0 when the one-argument
	 * constructor is used.
	 */
	private int nativeHandler;

	public Dialog(Context context){
		super(context);
		super.setCancelable(false); // default: not cancelable 
		this.context = context;
	}
	
	public Dialog(Context context, int nativeHandler){
		this(context);
		
		this.nativeHandler = nativeHandler;
	}
	
	/**
	 * String overloads that return Dialog, so chained calls keep access to the one-argument button
	 * setters.
	 */
	public Dialog setTitle(String title){
		super.setTitle(title);
		return this;
	}
	
	public Dialog setMessage(String message){
		super.setMessage(message);
		return this;
	}
	
	public Dialog setPositiveButton(String button){
		final Cocos2dxActivity activity = (Cocos2dxActivity) context;
		super.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

				// Each button and the cancel hand the callback to the GL thread.
				activity.runOnGLThread(new Runnable() {
			        @Override
		            public void run() {
    					try {
    						JSONObject root = new JSONObject();
    						// For example, pressing the positive button sends {"tag":0}.
    						root.put("tag", 0);    
    						
    			            nativeOnEvent(nativeHandler, root.toString());
    					} catch (JSONException e1) {}
			        }
		        });
			}
		});
		return this;
	}
	
	public Dialog setNeutralButton(String button){
		final Cocos2dxActivity activity = (Cocos2dxActivity) context;
		super.setNeutralButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject root = new JSONObject();
							root.put("tag", 1);    
							
				            nativeOnEvent(nativeHandler, root.toString());
						} catch (JSONException e1) {}
					}
				});
			}
		});
		return this;
	}
	
	public Dialog setNegativeButton(String button){
		final Cocos2dxActivity activity = (Cocos2dxActivity) context;
		super.setNegativeButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject root = new JSONObject();
							root.put("tag", 2);    
							
				            nativeOnEvent(nativeHandler, root.toString());
						} catch (JSONException e1) {}
					}
				});
			}
		});
		return this;
	}
	
	public Dialog setOnCancelListener(){
		final Cocos2dxActivity activity = (Cocos2dxActivity) context;
		// Because the constructor turns cancelable off, this listener fires only after
		// setCancelable(true).
		super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject root = new JSONObject();
							root.put("tag", "onCancel");    
							
				            nativeOnEvent(nativeHandler, root.toString());
						} catch (JSONException e1) {}
					}
				});
            }
        });
		return this;
	}
	
	public Dialog addView(EditText edittext){
		// Places the wrapped widget in the dialog body.
		super.setView(edittext.get());
		return this;
	}
	
	/**
	 * Can be called from any thread, because show() builds and displays the dialog on the UI
	 * thread.
	 */
	public void showDialog(){
		
		Cocos2dxActivity activity = (Cocos2dxActivity) context;
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	show();
            }
        });
	}
	private static native String nativeOnEvent(int handler, final String jsonContent);
}
