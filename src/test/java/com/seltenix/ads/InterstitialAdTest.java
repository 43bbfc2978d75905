/*
 * Switches on both interstitial networks with a 20000 ms interval. The test checks that display
 * shows the first ready ad, reports its open and close events, and shows nothing again until the
 * interval has passed.
 */
package com.seltenix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

	@Test
	public void displayShowsTheFirstReadyAdOnceTheIntervalHasPassed() {
		Host.onlineConfig("enable_admob_interstitial_ad", "true", "admob_appkey", "ca-app-pub-test/2",
				"enable_starapp_interstitial_ad", "true", "startapp_developer_id", "101", "startapp_app_id", "202",
				"InterstitialAdInterval", "20000");
		Robolectric.buildActivity(SelteNixActivity.class).setup();

		InterstitialAd ad = new InterstitialAd();
		ad.load();
		// 21 s passes the 20 s interval; both networks report a load, the Google one first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(Arrays.asList("com_google_lib_InterstitialAd_onAdLoaded", "com_startapp_lib_InterstitialAd_onAdLoaded"), Host.events());

		ad.display();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertTrue(Host.events().contains("com_google_lib_InterstitialAd_onAdOpened"));
		// Dismissing the dialog is what fires onAdClosed.
		shown.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.events().contains("com_google_lib_InterstitialAd_onAdClosed"));

		// Inside the interval nothing shows; after it the reloaded ad does.
		ad.display();
		// Nineteen seconds on is still inside the 20 s interval, so no dialog shows. Two more
		// seconds reach 21 s, and display then shows the reloaded ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ad.display();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
