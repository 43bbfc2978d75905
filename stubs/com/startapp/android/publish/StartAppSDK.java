/*
 * Stand-in for the StartApp ads SDK's StartAppSDK: it keeps the developer and app ids that its
 * placeholder ads need before they report loaded.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.text.TextUtils;

public class StartAppSDK {

	private static String sDeveloperId = null;
	private static String sAppId = null;

	public static void init(Context context, String developerId, String appId) {
		sDeveloperId = developerId;
		sAppId = appId;
	}

	public static boolean isInitialized() {
		return !TextUtils.isEmpty(sDeveloperId) && !TextUtils.isEmpty(sAppId);
	}
}
