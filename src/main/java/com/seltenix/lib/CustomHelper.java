/*
 * Holds the application context and package details in static fields set by init, and answers
 * app-wide queries from them. These cover the app name, a store url from a string resource, a
 * persisted device id, network state, manifest meta-data and whether the app is in the foreground.
 * init must run before getStoreUrl, getOpenUDID, isNetworkConnected or getMetaValue, which
 * dereference the stored context.
 */
package com.seltenix.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltenix.utils.Md5;

import java.util.List;
import java.util.UUID;

public class CustomHelper {
	public static final String PREF_KEY = "openudid";
	public static final String PREFS_NAME = "openudid_prefs";

	private static String openUDID = null;
	private static Context context = null;
	private static String packageName = null;
	private static String appName = null;

	public static void init(Context context) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		PackageManager packageMgr = context.getPackageManager();

		CustomHelper.context = context;
		packageName = appInfo.packageName;
		appName = appInfo.loadLabel(packageMgr).toString();
	}

	public static String getAppName() {
		return appName;
	}
	
	public static String getPackageName() {
		return packageName;
	}

	public static String getStoreUrl() {
		String url = "";
		// Looks the resource up by name; getIdentifier returns 0 when there is no store_url_format
		// string, and the url then stays empty.
		int resId = context.getResources().getIdentifier("store_url_format", "string", packageName);

		if (resId > 0) {
			// The package name fills the format's first argument.
			url = context.getString(resId, packageName);
		}

		return url;
	}

	public static String getOpenUDID() {
		// Computed once per process and then served from the static field.
		if (openUDID == null) {
			Context c = context;

			try {
				c = c.createPackageContext(c.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {}

			final SharedPreferences preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			openUDID = preferences.getString(PREF_KEY, null);

			// On first run the id is derived from a random UUID through Md5 and committed
			// synchronously, so later launches read the same value.
			if (openUDID == null) {
				final String randomId = UUID.randomUUID().toString();
				openUDID = new Md5(randomId).toString();

				final SharedPreferences.Editor editor = preferences.edit();

				editor.putString(PREF_KEY, openUDID);
				editor.commit();
			}
		}
		
		return openUDID;
	}
	
	public static boolean isNetworkConnected() {
		boolean connected = false;
	
		// A connection counts only if the active network is both connected and available; any
		// exception yields false.
		try {
			ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
				if (activeNetInfo != null 
						&& activeNetInfo.isConnected() 
						&& activeNetInfo.isAvailable()) {
					
					connected = true;
				}
			}	
		} catch (Exception e) {}

		return connected;
	}
	
	public static String getMetaValue(String key) {
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				// Returns null when the key is absent.
				return appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
	
	/**
	 * Uses its argument rather than the stored context, and reports true unless a running process
	 * named after the package has foreground importance.
	 */
	public static boolean isApplicationInBackground(Context context) {
		boolean result = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo task : tasks) {
            if (true == task.processName.equals(context.getPackageName())
            		&& task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	result = false;
            	break;
            } 
        }
        return result;
    }
}
