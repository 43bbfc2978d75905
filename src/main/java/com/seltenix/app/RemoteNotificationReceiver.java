/*
 * Handles JPush callbacks. An opened push launches SelteNixActivity with id, url, title and
 * message parsed from the push's extra JSON. A custom message becomes a LocalNotificationService
 * start, fired by an alarm at the time the message carries. processExtraData, called from the
 * activity's onResume, reads those extras back once per id and offers to open the url in the
 * browser, with mMsgArray as the static record of ids already handled.
 */
package com.seltenix.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.BroadcastReceiver;
import cn.jpush.android.api.JPushInterface;

import com.seltenix.lib.Dialog;
import com.seltenix.lib.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationReceiver extends BroadcastReceiver {

	/**
	 * Lives as long as the process and only grows; a null id is also recorded, so an intent
	 * without an id is handled on its first check only.
	 */
	private static List<String> mMsgArray = new ArrayList<>();

	@Override
	protected void onNotificationOpened(Context context, Bundle bundle) {
		super.onNotificationOpened(context, bundle);

		String data = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String id = bundle.getString(JPushInterface.EXTRA_MSG_ID);

		final Bundle infoBundle = new Bundle();
		try {
			JSONObject jObject = new JSONObject(data);
			infoBundle.putString("id", id);
			infoBundle.putString("url", jObject.getString("url"));
			infoBundle.putString("title", jObject.getString("title"));
			infoBundle.putString("message", jObject.getString("message"));

		} catch (JSONException e) {
		}

		Intent intent = new Intent();
		intent.putExtras(infoBundle);
		intent.setClass(context, SelteNixActivity.class);
		// NEW_TASK is required to start an activity from a receiver context, and SINGLE_TOP routes
		// the intent to a running SelteNixActivity's onNewIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCustomMessage(Context context, Bundle bundle) {
		// A message id that is not a decimal int throws NumberFormatException here.
		int id = Integer.valueOf(bundle.getString(JPushInterface.EXTRA_MSG_ID));
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

		long delay = 0;
		try {
			JSONObject jObject = new JSONObject(extra);
			// time is read as seconds since the epoch; if extra is missing, unparsable or lacks
			// time, delay stays 0.
			delay = jObject.getLong("time");
		} catch (JSONException e) {
		}

		final Bundle infoBundle = new Bundle();
		infoBundle.putInt("id", id);
		infoBundle.putString("title", title);
		infoBundle.putString("message", message);
		infoBundle.putString("extra", extra);

		Intent intent = new Intent().putExtras(infoBundle)
				.setClass(context, LocalNotificationService.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getService(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// 1000 * delay converts seconds to an absolute wall-clock time in milliseconds. With delay
		// 0, or any time already past, the alarm fires at once.
		alarmManager.set(AlarmManager.RTC_WAKEUP, 1000 * delay, pendingIntent);
	}

	static public boolean processExtraData(final Activity activity) {
		boolean ret = false;

		// Relies on SelteNixActivity.onNewIntent calling setIntent, so this sees the latest launch
		// intent rather than the one that created the activity.
		final Intent intent = activity.getIntent();
		final String id = intent.getStringExtra("id");
		int index = mMsgArray.indexOf(id);
		// An id already in the list means this intent's dialog was offered on an earlier resume,
		// so the method returns false.
		if (-1 == index) {
			mMsgArray.add(id);
			final String url = intent.getStringExtra("url");
			final String title = intent.getStringExtra("title");
			final String message = intent.getStringExtra("message");
			// All three values must be present; a launch without them still records the id but
			// shows nothing.
			if (url != null && title != null && message != null) {
				Dialog dlg = new Dialog(activity);
				dlg.setCancelable(false);
				dlg.setTitle(title);
				dlg.setMessage(message);
				// These two-argument calls reach AlertDialog.Builder directly. Unlike Dialog's
				// one-argument buttons, they send nothing to native code, and No just dismisses.
				dlg.setNegativeButton("No, Thankyou", null);
				dlg.setPositiveButton("Go", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (false == url.startsWith("http://")
								&& false == url.startsWith("https://")) {
							WebView.openNativeBrowser(activity, "http://" + url);
						} else {
							WebView.openNativeBrowser(activity, url);
						}
					}
				});
				dlg.show();
				// True tells onResume that a notification dialog is up, so the ad push is skipped.
				ret = true;
			}
		}
		return ret;
	}
}
