/*
 * Checks what happens when a JPush notification is opened. The broadcast starts SelteNixActivity
 * with the notification's extras. The activity shows an alert built from the title and message,
 * and its positive button opens the url in a browser. A message id already handled shows no second
 * dialog, and a non-JSON extra passes no url and shows none. Each open that SelteNixReceiver hands
 * on directly shows its dialog.
 */
package com.seltenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.seltenix.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/**
	 * Broadcasts an opened notification in the app's category, lets the receiver run, and returns
	 * the activity intent it started.
	 */
	private static Intent open(String id, String extra) {
		Host.app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory(Host.app().getPackageName())
				.putExtra(JPushInterface.EXTRA_MSG_ID, id).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	@Test
	public void anOpenedNotificationStartsTheActivityWithItsDialogOnce() throws Exception {
		Host.installBrowser();
		Intent intent = open("42", "{\"url\":\"promo.example/go\",\"title\":\"News\",\"message\":\"A new level\"}");
		assertEquals(SelteNixActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<SelteNixActivity> controller = Robolectric.buildActivity(SelteNixActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		assertEquals("A new level", shadowOf(dialog).getMessage().toString());
		assertEquals("No, Thankyou", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://promo.example/go", Host.nextStartedUrl());

		// The same notification again, then one whose extra is not JSON: no dialog either time.
		int shown = ShadowDialog.getShownDialogs().size();
		// The same id 42 with a new extra still shows nothing.
		controller.pause().newIntent(open("42", "{\"url\":\"https://promo.example\",\"title\":\"T\",\"message\":\"M\"}")).resume();
		Intent notJson = open("43", "not json");
		assertNull(notJson.getStringExtra("url"));
		controller.pause().newIntent(notJson).resume();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// Each open that SelteNixReceiver hands on shows its dialog.
		for (int i = 0; i < 2; i++) {
			// Called directly, without the app category, the receiver still starts the activity.
			// Both opens carry id 44, yet each shows a dialog, so repeats on this path are not
			// suppressed.
			new SelteNixReceiver().onReceive(Host.app(), new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
					.putExtra(JPushInterface.EXTRA_MSG_ID, "44").putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"promo.example\",\"title\":\"T\",\"message\":\"M\"}"));
			controller.pause().newIntent(shadowOf(Host.app()).getNextStartedActivity()).resume();
		}
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
	}
}
