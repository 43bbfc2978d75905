package com.seltenix.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.lib.R;
import com.seltenix.start.Host;
import com.seltenix.start.Screen;

import java.io.File;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PromoPageTest {

	@Test
	public void launchCachesThePageAndAReturnFromTheBackgroundShowsIt() throws Exception {
		AdpushServer server = Host.startAdpushServer();
		Host.installBrowser();
		ActivityController<SelteNixActivity> controller = Robolectric.buildActivity(SelteNixActivity.class).setup();

		Screen.waitFor(() -> AdpushServer.PAGE_ID.equals(Host.storedString("adpush_pageid")));
		File page = new File(Host.adpushCache(), AdpushServer.PAGE_ID);
		assertTrue(new File(page, "index.html").isFile());
		assertTrue(new File(page, "verify.txt").isFile());
		assertTrue(new File(page, "images/promo.png").isFile());
		assertTrue(server.requests.get(0).startsWith("POST /adpush/applied"));
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /adpush/respone") && r.contains("pageid=1001")));

		Host.toBackground();
		controller.pause().stop().restart().start().resume();
		AdpushDialog dialog = AdpushAgent.adpushDialog;
		WebView web = dialog.getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/1001/index.html"));
		assertFalse(dialog.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(dialog.isShowing());
		// A shown promo is not displayed again.
		assertFalse(AdpushAgent.getInstance().displayAdpush());

		dialog.findViewById(R.id.button1).performClick();
		assertEquals(AdpushServer.LINK_URL, Host.nextStartedUrl());
		assertFalse(dialog.isShowing());

		assertTrue(AdpushAgent.getInstance().displayAdpush());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(null, Host.nextStartedUrl());
		server.stop();
	}
}
