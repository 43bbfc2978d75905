/*
 * Static lookups of the app label, package name and store link, all read through the current
 * Cocos2d-x activity. Each returns an empty string when no activity is available.
 */
package com.seltenix.lib;

import android.content.Context;
import android.content.res.Resources;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ApplicationInfo {
	public static String getApplicationName() {
		String applicationName = "";
		Context context = Cocos2dxHelper.getActivity();
		if (null != context) {
			android.content.pm.ApplicationInfo applicationInfo = context.getApplicationInfo();
			// loadLabel returns a CharSequence, and the cast assumes it is a plain String.
			applicationName = (String) applicationInfo.loadLabel(context.getPackageManager());	
		}
		return applicationName;
	}
	
	public static String getPackageName() {
		String packageName = "";
		Context context = Cocos2dxHelper.getActivity();
		if (null != context) {	
			packageName = context.getPackageName();
		}
		return packageName;
	}
	
	public static String getStoreUrl() {
		String storeUrl = "";
		Context context = Cocos2dxHelper.getActivity();
		if (null != context) {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			// getIdentifier returns 0 when the app defines no store_url_format string, and that
			// leaves the url empty.
			int storeUrlFormatId = resources.getIdentifier("store_url_format", "string", packageName);
			if (0 < storeUrlFormatId) {
				// The package name is the format argument, so a format with one placeholder gets
				// the package name substituted into it.
				storeUrl = context.getString(storeUrlFormatId, packageName);				
			}
		}
		return storeUrl;
	}
}
