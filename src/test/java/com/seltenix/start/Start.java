package com.seltenix.start;

import android.webkit.WebView;

import static org.robolectric.Shadows.shadowOf;

import com.seltenix.adpush.AdpushAgent;
import com.seltenix.app.SelteNixActivity;
import com.seltenix.toolkit.HtmlStorageHelper;

import java.io.File;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host would: the stand-in adpush server on loopback, SelteNixActivity
 * created, started and resumed; once the promo page is cached, a return from the background shows
 * it. Prints what is on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The server starts before the activity so that its URL is stored before the app reads it.
		AdpushServer server = Host.startAdpushServer();

		ActivityController<SelteNixActivity> controller = Robolectric.buildActivity(SelteNixActivity.class).setup();
		SelteNixActivity activity = controller.get();
		System.out.println("SelteNixActivity resumed: " + activity.getWindow().getDecorView().isShown());

		// Waits for both: the page id stored and the cached page valid.
		Screen.waitFor(() -> Host.storedString("adpush_pageid") != null && HtmlStorageHelper.getInstance().checkHtmlValid(AdpushServer.PAGE_ID));
		System.out.println("promo page cached: " + AdpushServer.PAGE_ID);

		// The user leaves the app and comes back to it.
		Host.toBackground();
		// The process is marked as in the background first, so that this return counts as one from
		// the background.
		controller.pause().stop().restart().start().resume();
		WebView web = AdpushAgent.adpushDialog.getWebView();
		Screen.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The shadow calls no page callbacks itself, so the load is finished here by hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

		System.out.println("requests the adpush server received:");
		for (String request : server.requests) {
			System.out.println("  " + request);
		}
		System.out.print(Screen.describe(activity));
		File png = new File("target/start.png");
		Screen.capture(activity, png);
		System.out.println("window written to " + png);
		server.stop();
	}
}
