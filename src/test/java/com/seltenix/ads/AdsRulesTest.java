/*
 * Checks the game's ad wrappers with the ad switches off. No banner view is added, the
 * interstitial's display interval comes from online config with a 15 s fallback, and display with
 * no ad ready shows the cached promo page. It also checks the com.google.lib banner's retry after
 * a failed load, its stop after destroy, and AdManager's error-code text.
 */
package com.seltenix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.lib.AdManager;
import com.seltenix.adpush.AdpushAgent;
import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

	/**
	 * Reads the private mDisplayInterval field by reflection.
	 */
	private static int interval(InterstitialAd ad) throws Exception {
		Field field = InterstitialAd.class.getDeclaredField("mDisplayInterval");
		field.setAccessible(true);
		return field.getInt(ad);
	}

	private static long bannerLoads() {
		// Counts the com.google.lib banner's "ad start load" log lines.
		return ShadowLog.getLogsForTag(com.google.lib.BannerAd.class.getName()).stream().filter(l -> l.msg.equals("ad start load")).count();
	}

	@Test
	public void theSwitchesTheIntervalAndTheFallbacks() throws Exception {
		AdpushServer server = Host.startAdpushServer();
		// Plants page 7 with a link and a fresh verify time and stores its id, so the promo
		// fallback below has a page to show.
		File page = new File(Host.adpushCache(), "7");
		page.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(page, "index.html"))) {
			out.write("<a href=\"http://promo.example\">Play</a>".getBytes());
		}
		try (FileOutputStream out = new FileOutputStream(new File(page, "verify.txt"))) {
			out.write(String.valueOf(ShadowSystem.currentTimeMillis()).getBytes());
		}
		Host.app().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("adpush_pageid", "7").commit();
		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);

		// With the switches off there is no banner.
		new BannerAd();
		shadowOf(Looper.getMainLooper()).idle();
		// One child means nothing was added beside the activity's own view.
		assertEquals(1, content.getChildCount());

		// The interval comes from the online config, else (no resource here) 15 s.
		assertEquals(15000, interval(new InterstitialAd()));
		Host.onlineConfig("InterstitialAdInterval", "30000");
		assertEquals(30000, interval(new InterstitialAd()));

		// With no ad ready, display shows the promo page instead.
		InterstitialAd ad = new InterstitialAd();
		// Advances 31 s, past the 30000 ms interval set above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		ad.display();
		assertTrue(shadowOf(AdpushAgent.adpushDialog.getWebView()).getLastLoadedUrl().endsWith("/index.html"));

		// A banner whose load fails loads again 5 s later.
		com.google.lib.BannerAd failing = new com.google.lib.BannerAd(activity, "");
		// Its load is expected to fail; 6 s covers one 5 s retry, giving at least two logged load
		// starts.
		failing.load();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(bannerLoads() >= 2);
		// Once destroyed, the retry that was pending loads nothing.
		failing.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Counted after destroy has run; 6 s more must add no load.
		long loads = bannerLoads();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(loads, bannerLoads());

		assertEquals("[ERROR_CODE_NO_FILL]", AdManager.getErrorMessage(AdRequest.ERROR_CODE_NO_FILL));
		// An unknown code such as 42 maps to ERROR_CODE_UNKNOW.
		assertEquals("[ERROR_CODE_UNKNOW]", AdManager.getErrorMessage(42));
		server.stop();
	}
}
