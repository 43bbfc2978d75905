/*
 * Exercises the game's two web view wrappers and the browser helpers against the activity's view
 * tree. A WebView built with a Callback reports page loads to that callback, while one built with
 * a handler sends them as JSON through the native callback that the Game shadow records. The test
 * idles the main looper before each read, then takes the android.webkit.WebView from the last
 * child added under the content view. It ends by opening a link with no browser installed, which
 * shows a toast, and again after Host.installBrowser, which starts an activity with the URL.
 */
package com.seltenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;
import com.seltenix.tool.SelteNixWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.Game.class)
public class WebViewTest {

	/** What reached the game through the web view's native callback. */
	@Implements(WebView.class)
	public static class Game {
		/**
		 * Holds the JSON of each page event in the order it arrived.
		 */
		static final List<String> events = new CopyOnWriteArrayList<String>();

		@Implementation
		protected static String nativeOnEvent(int handler, String json) {
			events.add(json);
			return null;
		}
	}

	/**
	 * URLs passed to the callback's onPageFinished; the first one is checked after the loads.
	 */
	private static final List<String> finished = new CopyOnWriteArrayList<String>();

	private static final WebView.Callback CALLBACK = new WebView.Callback() {
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {}
		public void onPageFinished(android.webkit.WebView view, String url) { finished.add(url); }
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) { return false; }
		public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {}
	};

	/** The web view that the last call put over the game. */
	private static android.webkit.WebView lastWebView(SelteNixActivity activity) {
		// Runs pending main-looper work first, so a view added by posted work is already attached
		// when it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Each wrapper is expected to add a container as the newest child of the content view,
		// with the web view as that container's first child.
		return (android.webkit.WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
	}

	@Test
	public void theGamesWebViewsLoadShowAndReportTheirPages() throws Exception {
		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();

		WebView web = new WebView(activity, CALLBACK);
		android.webkit.WebView view = lastWebView(activity);
		// Makes the shadow fire the page-start and page-finish client callbacks on later loads;
		// this is how finished receives its URL.
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		web.loadUrl("http://promo.example/a");
		web.postUrl("http://promo.example/form", "a=1");
		web.loadData("<p>Hi</p>", "text/html", "utf-8");
		web.setPosition(10, 20, 200, 100);
		web.setBackgroundColor(Color.WHITE);
		web.setAlpha(128);
		web.hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://promo.example/a", shadowOf(view).getLastLoadedUrl());
		assertEquals("<p>Hi</p>", shadowOf(view).getLastLoadData().data);
		// The width given to setPosition, 200, lands in RelativeLayout params.
		assertEquals(200, ((RelativeLayout.LayoutParams) view.getLayoutParams()).width);
		assertEquals(Color.WHITE, shadowOf(view).getBackgroundColor());
		assertEquals(View.GONE, view.getVisibility());
		web.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		// Present only because the page-load callbacks were switched on above.
		assertEquals("http://promo.example/a", finished.get(0));

		// Without a callback the page events go to the game.
		WebView toGame = new WebView(activity, 3);
		shadowOf(lastWebView(activity)).performSuccessfulPageLoadClientCallbacks();
		toGame.loadUrl("http://promo.example/b");
		shadowOf(Looper.getMainLooper()).idle();
		// With no callback, the event is JSON with a tag and the url, and the encoder escapes each
		// slash as \/.
		assertTrue(Game.events.contains("{\"tag\":\"onPageFinished\",\"url\":\"http:\\/\\/promo.example\\/b\"}"));

		SelteNixWebView tool = new SelteNixWebView(0);
		tool.loadUrl("http://promo.example/c");
		// Loading the same URL a second time is expected to count as one reload.
		tool.loadUrl("http://promo.example/c");
		tool.setLayout(5, 6, 100, 50);
		tool.hide();
		android.webkit.WebView toolView = lastWebView(activity);
		assertEquals(1, shadowOf(toolView).getReloadInvocations());
		// Unlike the wrapper above, this view is laid out with AbsoluteLayout params, so
		// setLayout's x of 5 is read from there.
		assertEquals(5, ((AbsoluteLayout.LayoutParams) toolView.getLayoutParams()).x);
		assertEquals(View.GONE, toolView.getVisibility());

		// Links open in the first browser, or a toast says there is none.
		WebView.openNativeBrowser(activity, "http://promo.example/d");
		shadowOf(Looper.getMainLooper()).idle();
		// No activity can handle the link yet, so a toast is shown in place of a browser.
		assertEquals("You don't have to install the browser !!!", ShadowToast.getTextOfLatestToast());
		Host.installBrowser();
		WebView.openNativeBrowser(activity, "http://promo.example/d");
		// nextStartedUrl returns the data string of the next intent the app started.
		assertEquals("http://promo.example/d", Host.nextStartedUrl());
		// openLocalBrowser is static and takes no activity, yet it must reach the same installed
		// browser.
		SelteNixWebView.openLocalBrowser("http://promo.example/e");
		assertEquals("http://promo.example/e", Host.nextStartedUrl());
	}
}
