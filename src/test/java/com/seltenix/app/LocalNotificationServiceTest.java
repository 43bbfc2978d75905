/*
 * Covers local notifications from two sources: a JPush custom-message broadcast whose JSON extra
 * becomes an alarm, and the game's calls to LocalNotificationService.schedule and unschedule. Each
 * alarm's PendingIntent is fired by hand and the posted notification is read back, including the
 * intent a tap opens. A start with id 0 posts nothing.
 */
package com.seltenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.seltenix.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Broadcasts in the app's own category, then idles the main looper so the receiver has run
	 * before alarms are read.
	 */
	private static void customMessage(String id, String extra) {
		Host.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory(Host.app().getPackageName())
				.putExtra(JPushInterface.EXTRA_MSG_ID, id).putExtra(JPushInterface.EXTRA_TITLE, "Daily gift")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "Come back").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void aCustomMessageSetsAnAlarmThatPostsItsNotification() throws Exception {
		customMessage("7", "{\"time\":2000000000,\"url\":\"promo.example\",\"title\":\"Gift\",\"message\":\"Open it\"}");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The extra's time is in seconds: 2000000000 * 1000 ms.
		assertEquals(2000000000L * 1000, alarm.getTriggerAtMs());

		Host.fire(alarm.operation);
		Notification notification = Host.notifications(1).get(0);
		assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Host.app().getApplicationInfo().icon, notification.getSmallIcon().getResId());
		Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent opens the activity and carries the extra's url, title and message
		// plus the message id.
		Intent open = tap[tap.length - 1];
		assertEquals(SelteNixActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("promo.example", open.getStringExtra("url"));
		assertEquals("Gift", open.getStringExtra("title"));
		assertEquals("Open it", open.getStringExtra("message"));
		assertEquals("7", open.getStringExtra("id"));
	}

	@Test
	public void aCustomMessageWithoutATimeAlarmsAtOnce() {
		customMessage("8", "{}");
		// With no time the trigger is 0 ms, already past, so the alarm is due at once.
		assertEquals(0, alarms().getNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void theGameSchedulesAndUnschedulesLocalNotifications() throws Exception {
		Robolectric.buildActivity(SelteNixActivity.class).setup();
		long now = ShadowSystem.currentTimeMillis();

		// The asserts tie the third argument to a delay from now and the fourth to a repeat
		// interval, both in ms: the alarm is at now + 60000 and repeats every 3600000.
		LocalNotificationService.schedule(3, "Your energy is full", 60000, 3600000, 0);
		ShadowAlarmManager.ScheduledAlarm repeating = alarms().getNextScheduledAlarm();
		assertEquals(now + 60000, repeating.getTriggerAtMs());
		assertEquals(3600000, repeating.getIntervalMs());
		LocalNotificationService.schedule(4, "One more", 1000, 0, 0);
		// A repeat of 0 gives a one-shot alarm.
		assertEquals(0, alarms().peekNextScheduledAlarm().getIntervalMs());

		Host.fire(repeating.operation);
		Notification notification = Host.notifications(1).get(0);
		// The title is the app's name, and the text given to schedule becomes the body.
		assertEquals("TheLine", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));

		LocalNotificationService.unschedule(3);
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Unscheduling 3 removes its notification and its alarm, leaving only id 4's alarm.
		assertEquals(0, shadowOf(manager).size());
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertNull(shadowOf(manager).getNotification(3));
	}

	@Test
	public void anIdOfZeroPostsNothing() throws Exception {
		Robolectric.buildService(LocalNotificationService.class,
				new Intent().putExtra("id", 0).putExtra("title", "T").putExtra("message", "M")).create().startCommand(0, 1);
		// Gives the started command 300 ms before checking that nothing was posted.
		Thread.sleep(300);
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
	}
}
