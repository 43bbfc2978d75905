/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the activity, the manifest's meta-data and
 * the game's key/value store, kept in the SharedPreferences file "Cocos2dxPrefsFile".
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Cocos2dxHelper {

	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	private static Cocos2dxActivity sActivity = null;

	static void init(Cocos2dxActivity activity) {
		sActivity = activity;
	}

	public static Cocos2dxActivity getActivity() {
		return sActivity;
	}

	public static String getMetaValue(String key) {
		try {
			ApplicationInfo info = sActivity.getPackageManager().getApplicationInfo(
					sActivity.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static SharedPreferences prefs() {
		return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public static void setStringForKey(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static void setIntegerForKey(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}
}
