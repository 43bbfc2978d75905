/*
 * Runs the promo flow against the local adpush server. init fetches the page and loads it into a
 * hidden dialog, display shows the dialog, and its open and close buttons start the link and
 * report to the server. The dialog is read through reflection on the static sDialog field, and
 * requests are counted by their POST path. A second init replays the stored URL and shows the
 * dialog once the page finishes. A non-JSON answer to the close report must end in a logged
 * request failure.
 */
package com.seltenix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.lib.R;
import com.seltenix.start.Host;
import com.seltenix.start.Screen;

import java.lang.reflect.Field;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SelteNixAdPushTest {

	private static Dialog dialog() throws Exception {
		// sDialog is private and static, so it is read reflectively with a null target; it stays
		// null until init has built the dialog.
		Field field = SelteNixAdPush.class.getDeclaredField("sDialog");
		field.setAccessible(true);
		return (Dialog) field.get(null);
	}

	private static long count(AdpushServer server, String path) {
		// Counts POSTs whose path starts with /adpush/ followed by the name, e.g. "display".
		return server.requests.stream().filter(r -> r.startsWith("POST /adpush/" + path)).count();
	}

	@Test
	public void initFetchesThePromoAndDisplayShowsIt() throws Exception {
		AdpushServer server = Host.startAdpushServer();
		Host.installBrowser();
		Robolectric.buildActivity(SelteNixActivity.class).setup();
		// The promo loader that the launch starts is done first: the requests below are this flow's.
		Screen.waitFor(() -> Host.storedString("adpush_pageid") != null);
		// Clearing the log here keeps the launch's own requests out of the counts that follow.
		server.requests.clear();

		SelteNixAdPush.init();
		Screen.waitFor(() -> dialog() != null && shadowOf(webView()).getLastLoadedUrl() != null);
		WebView web = webView();
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /page/index.html")));
		assertEquals(1, count(server, "respone"));
		// The shadow does not fire client callbacks on its own, so the test reports the page as
		// finished; after the first fetch the dialog still stays hidden.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(dialog().isShowing());

		SelteNixAdPush.display();
		assertTrue(dialog().isShowing());
		Screen.waitFor(() -> count(server, "display") == 1);
		dialog().findViewById(R.id.seltenix_publisher_open).performClick();
		// The open button starts the promo link in the browser installed above.
		assertEquals(AdpushServer.LINK_URL, Host.nextStartedUrl());
		Screen.waitFor(() -> count(server, "clicked") == 1);
		dialog().findViewById(R.id.seltenix_publisher_close).performClick();
		assertFalse(dialog().isShowing());
		// By the time the dialog has closed, the server has received two applied reports.
		Screen.waitFor(() -> count(server, "applied") == 2);

		// Once stored, the promo shows as soon as its page has loaded, as after a restart.
		assertEquals(server.url().replace("/adpush", "/page/index.html"), Host.storedString("LoadUrl"));
		SelteNixAdPush.init();
		// The second init builds a new web view, so the wait ends once webView() returns a
		// different instance.
		Screen.waitFor(() -> !web.equals(webView()));
		WebView stored = webView();
		shadowOf(stored).getWebViewClient().onPageFinished(stored, shadowOf(stored).getLastLoadedUrl());
		assertTrue(dialog().isShowing());
		Screen.waitFor(() -> count(server, "display") == 2);

		// An answer that is not JSON counts as a failed request.
		server.applied = "not json";
		dialog().findViewById(R.id.seltenix_publisher_close).performClick();
		Screen.waitFor(() -> ShadowLog.getLogsForTag("SelteNixAdPush").stream().anyMatch(l -> l.msg.startsWith("notifyRequest::onRequestFailure")));
		server.stop();
	}

	private static WebView webView() throws Exception {
		return (WebView) dialog().getWindow().findViewById(R.id.seltenix_publisher_webview);
	}
}
