/*
 * Checks the back key on the launched activity, which opens the exit dialog in two modes. With no
 * promo page cached the dialog is plain; once the page is cached the dialog carries the page in
 * its web view.
 */
package com.seltenix.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.lib.R;
import com.seltenix.start.Host;
import com.seltenix.start.Screen;
import com.seltenix.toolkit.HtmlStorageHelper;

import adpush.AdpushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

	@Test
	public void backKeyAsksBeforeQuittingWithOrWithoutACachedPage() throws Exception {
		AdpushServer server = Host.startAdpushServer();
		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();

		// No page is cached yet: the dialog shows at once, without its web view.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The same dialog instance is used again after the second back press below.
		ExitappDialog dialog = (ExitappDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.getWebView().getVisibility());
		assertEquals("Quit the game?", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
		// button2 dismisses without finishing the activity; button1, used below, finishes it.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// With the page cached, the dialog loads it and shows once it has loaded.
		Screen.waitFor(() -> Host.storedString("adpush_pageid") != null && HtmlStorageHelper.getInstance().checkHtmlValid(AdpushServer.PAGE_ID));
		// The wait above lasts until the server's page id is stored and its files pass validation.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		WebView web = dialog.getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/1001/index.html"));
		// The dialog stays hidden until the web view reports the page finished, which the test
		// triggers by hand.
		assertFalse(dialog.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, web.getVisibility());
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
		server.stop();
	}
}
