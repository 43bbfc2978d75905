/*
 * Polls remote online configuration every 10 seconds on one background thread and turns a
 * configured notification into an alarm that later starts LocalNotificationService. start creates
 * and starts the publisher thread once, and stop clears its running flag and drops the reference.
 * Each pass refreshes MobclickAgent's online config, reads id, title, message and extra, and
 * returns early when the id equals the integer stored under "notification_id" through
 * Cocos2dxHelper. Otherwise it schedules an RTC_WAKEUP alarm for the same evening or the next
 * noon. All passes share the static context.
 */
package com.seltenix.toolkit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seltenix.app.LocalNotificationService;
import com.seltenix.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.lib.UMengConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class NotificationHelper {

	/**
	 * Pause between polls in milliseconds, passed to wait, so 10000 is 10 seconds.
	 */
	private static final int UPDATE_TIME = 10 * 1000;

	private static NotificationPublisher sNotificationPublisher = null; 
	
	/**
	 * Read once when the class is initialized; every later poll reuses this same context.
	 */
	private static Context sContext = Cocos2dxActivity.getContext();
	
	/**
	 * start notification
	 */
	public static void start() {
		// Repeated start calls while a publisher exists do nothing, so at most one thread is
		// created per start/stop cycle.
		if (sNotificationPublisher == null) {
			sNotificationPublisher = new NotificationPublisher();
			sNotificationPublisher.startThread();
		}
	}
	
	/**
	 * stop notification
	 */
	public static void stop() {
		// The thread sees the cleared flag only at its next loop check, after the current wait of
		// up to 10 seconds. Nulling the field lets a later start build a new thread, since a Java
		// Thread cannot be started twice.
		if (sNotificationPublisher != null) {
			sNotificationPublisher.stopThread();
			sNotificationPublisher = null;
		}
	}

	/**
	 * Notification publisher thread
	 */
	private static class NotificationPublisher extends Thread {
		
		private boolean mRunning = true;
		
		public void startThread() {
			super.start();
		}

		public void stopThread() {
			mRunning = false;
		}

		@Override
		public void run() {
			while (mRunning) {
				MobclickAgent.updateOnlineConfig(sContext);
				updateNotification();
				// wait requires holding this object's monitor; an interrupt ends the wait early
				// and the loop re-checks mRunning.
				synchronized (this) {
					try {
						wait(UPDATE_TIME);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		
		private void updateNotification() {
			
			LogUtils.d("update notification");
			
			int id = UMengConfig.getInteger(sContext, "notification_id");
			String title = UMengConfig.getString(sContext, "notification_title");
			String message = UMengConfig.getString(sContext, "notification_message");
			String extra = UMengConfig.getString(sContext, "notification_extra");
			
			LogUtils.d("id : " + id);
			LogUtils.d("title : " + title);
			LogUtils.d("message : " + message);
			LogUtils.d("extra : " + extra );
			
			// The stored value defaults to 0, so an unchanged id schedules nothing, and a config
			// id of 0 with nothing stored also returns here.
			if (id == Cocos2dxHelper.getIntegerForKey("notification_id", 0))
				return;
			
			// An alarm is scheduled only for a positive id with all three strings present.
			if (id > 0 && title != null && message != null && extra != null) {
				
				Bundle bundle = new Bundle();
				bundle.putInt("type", LocalNotificationService.NOTIFICATION_ONE);
				bundle.putInt("id", id);
				bundle.putString("title", title);
				bundle.putString("message", message);
				bundle.putString("extra", extra );
				
				Intent notificationIntent = new Intent().putExtras(bundle).setClass(sContext, LocalNotificationService.class);  
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// The id doubles as the request code and FLAG_UPDATE_CURRENT replaces the extras,
				// so cancel removes any earlier alarm built for the same id.
				PendingIntent contentIntent = PendingIntent.getService(sContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        AlarmManager alarmManager = (AlarmManager) sContext.getApplicationContext().getSystemService( Context.ALARM_SERVICE );
		        alarmManager.cancel(contentIntent);
		        
		        LogUtils.d("GregorianCalendar...");
		        GregorianCalendar gCalendar = new GregorianCalendar(); 
		        int year = gCalendar.get(Calendar.YEAR); 
		        int month = gCalendar.get(Calendar.MONTH); 
		        int day = gCalendar.get(Calendar.DAY_OF_MONTH);
		        // Rebuilding from year, month and day keeps only the date, giving midnight local
		        // time today; for example, 14:35 becomes 00:00 of the same day.
		        gCalendar = new GregorianCalendar(year, month, day); 
		        long millis = gCalendar.getTimeInMillis();
		        
		        LogUtils.d("year : " + year);
		        LogUtils.d("month : " + month);
		        LogUtils.d("day : " + day);
		        LogUtils.d("millis : " + millis);
		        
		        // The trigger is 21:00 of the current day while that time is still ahead,
		        // otherwise 36 hours after midnight, i.e. 12:00 the next day. Example: midnight
		        // millis M, now 22:00, so M+21h is past and the alarm is set for M+36h.
		        long trigger = millis + 21 * 3600 * 1000;
		        if (trigger < System.currentTimeMillis())
		        	trigger = millis + 36 * 3600 * 1000; 
		        
		        LogUtils.d("current : " + System.currentTimeMillis());
		        LogUtils.d("trigger : " + trigger);
		        
		        alarmManager.cancel(contentIntent);
		        // RTC_WAKEUP uses wall-clock time and wakes the device to start the service with
		        // the bundle above.
		        alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, contentIntent);
			}
		}
	}
}
