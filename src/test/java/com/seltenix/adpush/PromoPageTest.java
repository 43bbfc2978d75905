/*
 * Follows a promo page end to end. A first launch meets a server that names no page, a second
 * AdpushLoader.load downloads page 1001 into the adpush cache, and a return from the background
 * loads that page into AdpushDialog. The test then checks link handling in the web view, that a
 * showing promo is not displayed again, and both dialog buttons.
 */
package com.seltenix.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.lib.R;
import com.seltenix.start.Host;
import com.seltenix.start.Screen;
import com.seltenix.toolkit.HtmlStorageHelper;

import java.io.File;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PromoPageTest {

	@Test
	public void launchCachesThePageAndAReturnFromTheBackgroundShowsIt() throws Exception {
		// Shared storage is mounted; the pages still go to the app's own files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AdpushServer server = Host.startAdpushServer();
		Host.installBrowser();
		// At first the server names no page: that run ends, and the next load fetches the page.
		server.applied = "{\"result\":1}";
		// The onPreloadHtml log marks the end of the first run, and only then is applied cleared,
		// so only that first run gets the override.
		ActivityController<SelteNixActivity> controller = Robolectric.buildActivity(SelteNixActivity.class).setup();
		Screen.waitFor(() -> ShadowLog.getLogsForTag(AdpushLoader.class.getName()).stream().anyMatch(l -> l.msg.equals("onPreloadHtml")));
		server.applied = null;
		AdpushLoader.getInstance().load();

		Screen.waitFor(() -> AdpushServer.PAGE_ID.equals(Host.storedString("adpush_pageid"))
				&& HtmlStorageHelper.getInstance().checkHtmlValid(AdpushServer.PAGE_ID));
		File page = new File(Host.adpushCache(), AdpushServer.PAGE_ID);
		assertTrue(new File(page, "index.html").isFile());
		assertTrue(new File(page, "verify.txt").isFile());
		assertTrue(new File(page, "images/promo.png").isFile());
		// The second request is the applied POST; some respone POST carries pageid=1001.
		assertTrue(server.requests.get(1).startsWith("POST /adpush/applied"));
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /adpush/respone") && r.contains("pageid=1001")));

		Host.toBackground();
		controller.pause().stop().restart().start().resume();
		AdpushDialog dialog = AdpushAgent.adpushDialog;
		WebView web = dialog.getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/1001/index.html"));
		// Loading alone does not show the dialog; the onPageFinished call below does.
		assertFalse(dialog.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(dialog.isShowing());
		// A link tapped in the page opens in the browser, the first one too.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://promo.example/more"));
		assertEquals("http://promo.example/more", Host.nextStartedUrl());
		// A shown promo is not displayed again.
		assertFalse(AdpushAgent.getInstance().displayAdpush());

		// button1 opens the server's link and closes the dialog; button2 below only closes it.
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(AdpushServer.LINK_URL, Host.nextStartedUrl());
		assertFalse(dialog.isShowing());

		// Once closed, displayAdpush succeeds again.
		assertTrue(AdpushAgent.getInstance().displayAdpush());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(null, Host.nextStartedUrl());
		server.stop();
	}
}
