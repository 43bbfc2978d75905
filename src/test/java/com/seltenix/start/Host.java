package com.seltenix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;
import com.seltenix.app.LocalNotificationService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adpush.AdpushServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * What the device and the user do around the app: the adpush server it is pointed at, a browser
 * installed, the app sent to the background.
 */
public class Host {

	/**
	 * The sandbox's application, shared by all the helpers here.
	 */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in adpush server and stores its URL where the app reads it. */
	public static AdpushServer startAdpushServer() throws Exception {
		// The server serves the pages under stubs/adpush/page, relative to the working directory.
		AdpushServer server = new AdpushServer(new File("stubs/adpush/page"));
		// The URL is stored under both adpush_url and PushUrl. commit writes synchronously, so the
		// values are there before the activity starts.
		app().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("adpush_url", server.url()).putString("PushUrl", server.url()).commit();
		return server;
	}

	/** Sets the online config parameters that MobclickAgent hands out. */
	public static void onlineConfig(String... keysAndValues) {
		SharedPreferences.Editor editor = app().getSharedPreferences(MobclickAgent.PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			editor.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		editor.commit();
	}

	/** The events sent to MobclickAgent so far. */
	public static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			// Only log lines starting with "onEvent " count, and that prefix is cut off.
			if (item.msg.startsWith("onEvent ")) {
				events.add(item.msg.substring("onEvent ".length()));
			}
		}
		return events;
	}

	public static String storedString(String key) {
		// Null when the key was never stored.
		return app().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(key, null);
	}

	/** The folder HtmlStorageHelper keeps its pages in: the app's own files. */
	public static File adpushCache() {
		return new File(app().getFilesDir(), "seltenix/adpush-cache");
	}

	/** No process of the app is in the foreground any more. */
	public static void toBackground() {
		// One process under the app's package, marked cached, is what the app sees as being in the
		// background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// This replaces the whole process list, so no foreground process of the app is left.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** A browser app that views http and https links. */
	public static void installBrowser() throws Exception {
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		PackageManager pm = app().getPackageManager();
		// The component must exist before intent filters are attached to it.
		shadowOf(pm).addActivityIfNotPresent(browser);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit startActivity resolves only activities with the DEFAULT category. BROWSABLE
		// admits links.
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		view.addDataScheme("http");
		view.addDataScheme("https");
		shadowOf(pm).addIntentFilterForActivity(browser, view);
		// The browser also shows as a launchable app.
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(browser, main);
	}

	/** The alarm fires: the service its PendingIntent names runs with the intent's extras. */
	public static void fire(PendingIntent alarm) {
		// Runs the service's onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(LocalNotificationService.class, shadowOf(alarm).getSavedIntent()).create().startCommand(0, 1);
	}

	/** Waits for the notifications posted by the service's thread. */
	public static List<Notification> notifications(int count) throws Exception {
		ShadowNotificationManager manager = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// The service posts from its own thread, so wait until at least count notifications are
		// there.
		Screen.waitFor(() -> manager.size() >= count);
		return manager.getAllNotifications();
	}

	/** The URL of the next activity the app started, or null. */
	public static String nextStartedUrl() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when no activity was started.
		return intent == null ? null : intent.getDataString();
	}
}
