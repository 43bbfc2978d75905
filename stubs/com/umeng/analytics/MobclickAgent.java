/*
 * Stand-in for UMeng's analytics SDK, MobclickAgent: the online config parameters are a setting of
 * this device, kept in the SharedPreferences file "umeng_online_config" (a run or test fills it),
 * and events are written to the log under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static final String PREFS_NAME = "umeng_online_config";

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void updateOnlineConfig(Context context) {
		// This stub only logs; UMeng's SDK fetches the parameters online.
		Log.v("MobclickAgent", "updateOnlineConfig " + context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "onEvent " + eventId);
	}
}
