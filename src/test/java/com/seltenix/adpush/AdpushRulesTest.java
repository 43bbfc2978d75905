/*
 * Robolectric tests of the promo-page rules. Pages are written straight into the adpush cache as a
 * directory holding index.html, an image and a verify.txt time. The tests check which pages
 * HtmlStorageHelper counts as valid, that saving a served page reports success, and that
 * AdpushAgent does not display a page without a link.
 */
package com.seltenix.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;
import com.seltenix.start.Screen;
import com.seltenix.toolkit.HtmlStorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class AdpushRulesTest {

	/**
	 * Builds a page directory named id with the given html, one image at img/a.png, and verify.txt
	 * holding the given millisecond time.
	 */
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

		// Cases in turn: a whole, fresh page is valid. A missing image, a leftover .tmp beside the
		// image, or a verify time 7*24*3600*1000 = 604800000 ms back is not, and the stale
		// directory is deleted too.
		cachePage("whole", html, now);
		assertTrue(helper.checkHtmlValid("whole"));

		new File(cachePage("noimage", html, now), "img/a.png").delete();
		assertFalse(helper.checkHtmlValid("noimage"));

		write(new File(cachePage("partial", html, now), "img/a.png.tmp"), "");
		assertFalse(helper.checkHtmlValid("partial"));

		File stale = cachePage("stale", html, now - 7L * 24 * 3600 * 1000);
		assertFalse(helper.checkHtmlValid("stale"));
		assertFalse(stale.exists());

		// With no valid page left, picking one ends with none.
		new File(Host.adpushCache(), "whole/img/a.png").delete();
		// makeHtmlUrl runs on a daemon thread under a 10 s limit, so a search that does not end
		// fails the test rather than hanging it.
		FutureTask<String> pick = new FutureTask<String>(helper::makeHtmlUrl);
		Thread picker = new Thread(pick);
		picker.setDaemon(true);
		picker.start();
		assertNull(pick.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void aSavedPageReportsSuccessWithTheImageBesideIt() throws Exception {
		File site = new File("target/beside-page");
		write(new File(site, "index.html"), "<a href=\"http://promo.example\"><img src=\"./a.png\"/></a>");
		write(new File(site, "a.png"), "png");
		AdpushServer server = new AdpushServer(site);
		HtmlStorageHelper helper = new HtmlStorageHelper(Host.app());
		List<Integer> results = new CopyOnWriteArrayList<Integer>();
		// The page URL swaps the server's /adpush path for /page/index.html; the callback collects
		// each result code.
		helper.saveHtml(server.url().replace("/adpush", "/page/index.html"), "8", (url, result) -> results.add(result));
		// Waits for both the callback and the saved files before checking.
		Screen.waitFor(() -> !results.isEmpty() && helper.checkHtmlValid("8"));
		assertEquals(Arrays.asList(HtmlStorageHelper.SAVE_SUCCESS), results);
		server.stop();
	}

	@Test
	public void aPageWithoutALinkIsNotShown() throws Exception {
		AdpushServer server = Host.startAdpushServer();
		// Stores 7 as adpush_pageid for the page cached next, whose html has an image but no link.
		Host.app().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("adpush_pageid", "7").commit();
		cachePage("7", "<img src=\"./img/a.png\"/>", ShadowSystem.currentTimeMillis());
		Robolectric.buildActivity(SelteNixActivity.class).setup();

		assertFalse(AdpushAgent.getInstance().displayAdpush());
		// No URL was loaded into the dialog's web view.
		assertNull(shadowOf(AdpushAgent.adpushDialog.getWebView()).getLastLoadedUrl());
		server.stop();
	}
}
