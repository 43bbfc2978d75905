/*
 * Checks that the notification helper schedules a notification from the online config only when
 * its id differs from the one already stored, and posts it once. The test writes the config into
 * the preferences the MobclickAgent stub reads and the last id into Cocos2dxPrefsFile. It then
 * starts the activity and reads the helper's private publisher thread by reflection to wait for
 * one pass. Finally it checks the alarm recorded by Robolectric's AlarmManager shadow and fires
 * that alarm's operation twice.
 */
package com.seltenix.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;
import com.seltenix.start.Screen;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	private static void onlineConfig(int id) {
		// The id goes in as a string because getConfigParams returns strings, while the game's
		// store keeps it as an int; commit() writes synchronously, before the helper's thread
		// reads it.
		Host.app().getSharedPreferences(MobclickAgent.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("notification_id", String.valueOf(id)).putString("notification_title", "Event")
				.putString("notification_message", "Double score today")
				.putString("notification_extra", "{\"url\":\"promo.example\",\"title\":\"Event\",\"message\":\"Play\"}").commit();
	}

	/** Waits until the helper's thread, started with the activity, has made its first pass. */
	private static void awaitPoll() throws Exception {
		Thread publisher = (Thread) publisher();
		// A thread sleeping or in a timed wait reports TIMED_WAITING, which is taken here as the
		// end of a pass; the field must not be null, so call this only while the activity is
		// resumed.
		Screen.waitFor(() -> publisher.getState() == Thread.State.TIMED_WAITING);
	}

	private static Object publisher() throws Exception {
		// The field is static, so get(null) reads it; it is null once the activity has stopped.
		Field field = NotificationHelper.class.getDeclaredField("sNotificationPublisher");
		field.setAccessible(true);
		return field.get(null);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void theOnlineConfigSchedulesOneNotificationPerId() throws Exception {
		// A config id equal to the stored one schedules nothing.
		onlineConfig(6);
		// The stored id equals the config id 6, so this run must schedule no alarm.
		Host.app().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("notification_id", 6).commit();
		// setup() creates, starts and resumes the activity, which starts the publisher thread.
		ActivityController<SelteNixActivity> controller = Robolectric.buildActivity(SelteNixActivity.class).setup();
		awaitPoll();
		assertNull(alarms().getNextScheduledAlarm());
		controller.pause().stop();
		assertNull(publisher());

		// Id 5 differs from the stored 6, so the next pass should schedule an alarm.
		onlineConfig(5);
		controller.restart().start().resume();
		awaitPoll();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The day comes from the calendar, the time it is compared with from the app's clock.
		GregorianCalendar now = new GregorianCalendar();
		long midnight = new GregorianCalendar(now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH),
				now.get(GregorianCalendar.DAY_OF_MONTH)).getTimeInMillis();
		// The expected trigger is 21:00 today if the shadow clock has not passed it, else midnight
		// plus 36 hours, which is 21:00 tomorrow. For example, at 22:30 the first case fails and
		// the second is used.
		long expected = midnight + 21 * 3600 * 1000 >= ShadowSystem.currentTimeMillis() ? midnight + 21 * 3600 * 1000 : midnight + 36 * 3600 * 1000;
		assertEquals(expected, alarm.getTriggerAtMs());

		Host.fire(alarm.operation);
		Notification notification = Host.notifications(1).get(0);
		assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double score today", notification.extras.getString(Notification.EXTRA_TEXT));
		// The stored id becomes 5 only after the post, and the second firing below depends on
		// this.
		assertEquals(5, Host.app().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getInt("notification_id", 0));

		// The same id again posts nothing more.
		Host.fire(alarm.operation);
		// The pause lets any second post land before the count is checked.
		Thread.sleep(300);
		assertEquals(1, Host.notifications(1).size());
	}
}
