/*
 * Posts a status-bar notification described by a started intent's extras, and schedules or cancels
 * those starts through AlarmManager. schedule packs id, app name as title, message and behavior
 * into an intent aimed at this service and registers it as an alarm keyed by id. When the alarm
 * fires, onStartCommand validates the id, may drop a repeat of the last id, and builds the
 * notification on a worker thread. Tapping the notification opens SelteNixActivity with the url,
 * title and message parsed from the "extra" JSON. unschedule removes both the pending alarm and
 * any shown notification with the same id, since both use id as their key.
 */
package com.seltenix.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.seltenix.lib.CustomHelper;
import com.seltenix.utils.LogUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends Service {

	public static final int NOTIFICATION_ONE = 0x1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keeps the base class's start mode as the return value; each start is ended by its own
		// stopSelf(startId) rather than by this value.
		int result = super.onStartCommand(intent, flags, startId);
		
		// A null intent can arrive when the system restarts a sticky service, and then there is
		// nothing to show.
		if (intent == null) {
			LogUtils.w("intent is null");
			stopSelf(startId);
		} else {

			final int type = intent.getIntExtra("type", 0);
			final int id = intent.getIntExtra("id", 0);
			
			// Only type 1 is deduplicated: schedule and onCustomMessage put no type extra, so
			// their starts read 0 and skip this check.
			if (type == NOTIFICATION_ONE) {
				SharedPreferences prefs = getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
				int lastId = prefs.getInt("notification_id", 0);
				LogUtils.d("last_id : " + lastId);

				// An id equal to the one last stored in the Cocos2dx preferences file is treated
				// as already handled. For example, a stored 7 with an incoming 7 stops here, while
				// an incoming 8 is stored and goes on.
				if (lastId == id) {
					stopSelf(startId);
					return result;
				} else {
					try {
						Cocos2dxHelper.setIntegerForKey("notification_id",
								id);
					} catch (Exception e) {
					}
				}
			}

			final String title = intent.getStringExtra("title");
			final String message = intent.getStringExtra("message");
			final String extra = intent.getStringExtra("extra");			
			// -1 is the defaults mask with every bit set, so without a behavior extra the
			// notification uses all default sound, vibration and lights.
			final int behavior = intent.getIntExtra("behavior", -1);			
			final int icon = getApplicationInfo().icon;

			final Bundle bundle = new Bundle();
			// The bundle is filled only from an extra that parses and has url, title and message.
			// getString throws on the first missing key and keeps only the entries put before it,
			// and processExtraData then shows no dialog.
			if (extra != null) {
				try {
					JSONObject jObject = new JSONObject(extra);

					bundle.putInt("type", type);
					bundle.putString("id", String.valueOf(id));
					bundle.putString("url", jObject.getString("url"));
					bundle.putString("title", jObject.getString("title"));
					bundle.putString("message", jObject.getString("message"));

				} catch (JSONException e) {
				}
			}

			// Ids must be positive because they key both the notification and its alarm; 0 is also
			// what a missing id extra reads as.
			if (id <= 0) {
				LogUtils.e("id is lower than 0");
				stopSelf(startId);
			} else {
				LogUtils.d("Local Push Service Start");

				// Building and posting happen off the main thread. stopSelf(startId) at the end
				// stops the service only if no later start has arrived.
				new Thread(new Runnable() {
					public void run() {
						LogUtils.d("Local Push Service Run    id : " + id);

						Context context = getApplicationContext();
						Intent resultIntent = new Intent(context,
								SelteNixActivity.class);
						resultIntent.putExtras(bundle);

						// The back stack built from the activity's declared parent makes Back from
						// the opened activity behave as if it had been launched normally.
						TaskStackBuilder stackBuilder = TaskStackBuilder
								.create(context);
						stackBuilder.addParentStack(SelteNixActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						PendingIntent resultPendingIntent = stackBuilder
								.getPendingIntent(0,
										PendingIntent.FLAG_UPDATE_CURRENT);

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								context);
						mBuilder.setSmallIcon(icon);
						mBuilder.setContentTitle(title);
						mBuilder.setContentText(message);
						mBuilder.setContentIntent(resultPendingIntent);
						mBuilder.setDefaults(behavior);
						mBuilder.setAutoCancel(true);

						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Using id as the notification id means a later start with the same id
						// replaces the shown notification, and unschedule can cancel it by id.
						mNotificationManager.notify(id, mBuilder.build());

						LogUtils.d("Local Push Service Over    id : " + id);
						stopSelf(startId);
					}

				}).start();
			}
		}

		return result;
	}
	
	/**
	 * delay is milliseconds from now and repeat is the interval in milliseconds. For example,
	 * delay 60000 with repeat 0 fires once a minute from now, while repeat 3600000 then repeats
	 * hourly. behavior becomes the notification defaults mask.
	 */
	public static void schedule(int id, String message, int delay, int repeat, int behavior){
		LogUtils.d("schedule requestCode : " + id + " message : " + message);
		LogUtils.d("schedule triggerAtMillis : " + delay + " intervalMillis : " + repeat);
		
		final Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putString("title", CustomHelper.getAppName());
		bundle.putString("message", message);
		bundle.putInt("behavior", behavior);
		
    	Context context = Cocos2dxActivity.getContext();
    	Intent intent = new Intent().putExtras(bundle).setClass(context, LocalNotificationService.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code id keeps alarms with different ids apart, and FLAG_UPDATE_CURRENT swaps
        // the new extras into an existing PendingIntent for the same id.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        
        // Cancelling first drops any earlier alarm for this id, so rescheduling an id replaces it
        // rather than adding another.
        alarmManager.cancel(pendingIntent);
        
        if(repeat > 0){
        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, repeat, pendingIntent);
        }else{
        	alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        }
	}
    
    public static void unschedule(int id){
    	LogUtils.d("unschedule requestCode : " + id);

    	Context context = Cocos2dxActivity.getContext();
    	// Intent matching ignores extras and flags, so this bare intent with the same class and
    	// request code finds the PendingIntent made by schedule or onCustomMessage for this id.
    	Intent intent = new Intent().setClass(context, LocalNotificationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        context = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        
        NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(id);
    }
    
}
