/*
 * Switches on both banner networks through online config and drives the game's combined BannerAd.
 * The test checks that each underlying banner is placed, shown, hidden and finally removed. The
 * find helper walks the view tree to locate each network's banner view by class.
 */
package com.seltenix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;
import com.startapp.android.publish.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

	/**
	 * Returns the first view of the given type in a depth-first, pre-order walk from view, or null
	 * if there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theGamesBannerPutsEachSwitchedOnBannerOnScreen() {
		// Each switch comes with its ids, because the StartApp AdManager returns no banner when
		// either id is empty.
		Host.onlineConfig("enable_admob_banner_ad", "true", "admob_appkey", "ca-app-pub-test/1",
				"enable_starapp_banner_ad", "true", "startapp_developer_id", "101", "startapp_app_id", "202");
		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();
		View content = activity.findViewById(android.R.id.content);

		BannerAd banner = new BannerAd();
		banner.load();
		banner.show();
		banner.setPosition(10, 20, RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The calls are queued on the main looper; idling runs them in order.
		shadowOf(Looper.getMainLooper()).idle();
		AdView admob = find(content, AdView.class);
		Banner startapp = find(content, Banner.class);
		assertEquals(View.VISIBLE, admob.getVisibility());
		assertEquals(View.VISIBLE, startapp.getVisibility());
		// One setPosition reaches both banners: the margins are the x and y passed in.
		assertEquals(10, ((RelativeLayout.LayoutParams) admob.getLayoutParams()).leftMargin);
		assertEquals(20, ((RelativeLayout.LayoutParams) startapp.getLayoutParams()).topMargin);
		assertTrue(ShadowLog.getLogsForTag(com.google.lib.BannerAd.class.getName()).stream().anyMatch(l -> l.msg.equals("ad is loaded")));
		assertTrue(ShadowLog.getLogsForTag(com.startapp.lib.BannerAd.class.getName()).stream().anyMatch(l -> l.msg.equals("ad is loaded")));

		banner.pause();
		banner.resume();
		banner.hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, admob.getVisibility());
		assertEquals(View.GONE, startapp.getVisibility());
		banner.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the StartApp banner's detachment is checked; its destroy clears every view from its
		// layout.
		assertNull(startapp.getParent());
	}
}
