/*
 * Dispatches on the broadcast action. Registration ids, custom messages, received notifications,
 * rich-push extras and unknown actions are only logged. An opened notification is turned into an
 * activity launch first and then reported back to JPush. The bundle from getExtras is read
 * directly in every branch.
 */
package com.seltenix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs JPush broadcasts and, for an opened notification, starts SelteNixActivity with the
 * pushed url, title and message.
 */
public class SelteNixReceiver extends BroadcastReceiver {
	private static final String TAG = SelteNixReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		if (true == JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.v(TAG, "onReceive [EXTRA_REGISTRATION_ID]: " + regId);	
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.v(TAG, "onRecevie [EXTRA_MESSAGE]: " + message);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.v(TAG, "onRecevie [EXTRA_NOTIFICATION_ID]: " + notificationId);	
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			Log.v(TAG, "onRecevie [EXTRA_MSG_ID]: " + msgId);
			// The activity launch runs before the report, so an exception while starting the
			// activity skips the reportNotificationOpened call.
			processNotificationOpened(context, bundle);
			
			// report the opened notification to JPush
			JPushInterface.reportNotificationOpened(context, msgId);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			String extraMessage = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.v(TAG, "onRecevie [EXTRA_EXTRA]: " + extraMessage);
		} else {
			Log.v(TAG, "onRecevie [UNHANDLE ACTION]: " + intent.getAction());
		}
	}
	
	private static void processNotificationOpened(Context context, Bundle bundle) {
		Log.v(TAG, "EXTRA_EXTRA : " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		// EXTRA_EXTRA is expected to hold a JSON object with string fields url, title and message.
		String customContentString = bundle.getString(JPushInterface.EXTRA_EXTRA); 
		
		Bundle infoBundle = new Bundle();    // data passed on to the activity
		
		// On a JSONException the keys already put stay, and the activity is still started; for
		// example, a payload missing "title" yields a bundle with only id and url.
		try {
			
			// A null or non-JSON extra makes this constructor throw JSONException, which leaves
			// infoBundle empty.
			JSONObject customJson = new JSONObject(customContentString);
		    
			UUID uuid = UUID.randomUUID();
			// The thread CPU time is appended to the random UUID, giving an id unique per open.
			infoBundle.putString("id", uuid.toString() + SystemClock.currentThreadTimeMillis());
			infoBundle.putString("url", customJson.getString("url"));
			infoBundle.putString("title", customJson.getString("title"));
			infoBundle.putString("message", customJson.getString("message"));
						    
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		Intent mIntent = new Intent(); 
	    mIntent.putExtras(infoBundle);
		mIntent.setClass(context, SelteNixActivity.class);
		// NEW_TASK is required because a receiver's context is not an activity, and startActivity
		// from it needs a new task.
		mIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );		
		context.startActivity(mIntent);	
	}
}
