package com.seltenix.adpush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;
import com.seltenix.toolkit.HtmlStorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class AdpushRulesTest {

	private static File cachePage(String id, String html, long verify) throws IOException {
		File dir = new File(Host.adpushCache(), id);
		write(new File(dir, "index.html"), html);
		write(new File(dir, "img/a.png"), "png");
		write(new File(dir, "verify.txt"), String.valueOf(verify));
		return dir;
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes());
		}
	}

	@Test
	public void aCachedPageIsValidOnlyWhenWholeAndFresh() throws Exception {
		HtmlStorageHelper helper = new HtmlStorageHelper(Host.app());
		String html = "<a href=\"http://promo.example\"><img src=\"./img/a.png\"/></a>";
		long now = ShadowSystem.currentTimeMillis(); // the app's clock in the sandbox

		cachePage("whole", html, now);
		assertTrue(helper.checkHtmlValid("whole"));

		new File(cachePage("noimage", html, now), "img/a.png").delete();
		assertFalse(helper.checkHtmlValid("noimage"));

		write(new File(cachePage("partial", html, now), "img/a.png.tmp"), "");
		assertFalse(helper.checkHtmlValid("partial"));

		File stale = cachePage("stale", html, now - 7L * 24 * 3600 * 1000);
		assertFalse(helper.checkHtmlValid("stale"));
		assertFalse(stale.exists());
	}

	@Test
	public void aPageWithoutALinkIsNotShown() throws Exception {
		AdpushServer server = Host.startAdpushServer();
		Host.app().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("adpush_pageid", "7").commit();
		cachePage("7", "<img src=\"./img/a.png\"/>", ShadowSystem.currentTimeMillis());
		Robolectric.buildActivity(SelteNixActivity.class).setup();

		assertFalse(AdpushAgent.getInstance().displayAdpush());
		assertNull(shadowOf(AdpushAgent.adpushDialog.getWebView()).getLastLoadedUrl());
		server.stop();
	}
}
