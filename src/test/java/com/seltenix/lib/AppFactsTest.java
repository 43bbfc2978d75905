/*
 * Checks, under Robolectric, the app facts that the library's static helpers serve once the game's
 * activity is set up, and the rules by which the online config values are read. The first test
 * depends on its order of steps. The facts are empty until the activity exists, and the background
 * check turns true only after Host.toBackground replaces the process list. The id is read again
 * after its cached field is cleared. The second test stores string values through
 * Host.onlineConfig and reads them back as string, integer, long and boolean.
 */
package com.seltenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;
import com.umeng.lib.UMengConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFactsTest {

	@Test
	public void theGameReadsTheAppsFacts() throws Exception {
		// Before the activity there is nothing to tell.
		assertEquals("", ApplicationInfo.getApplicationName());
		// Before any activity has been created, both helpers return an empty string rather than
		// null.
		assertEquals("", ApplicationInfo.getStoreUrl());

		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();
		assertEquals("TheLine", ApplicationInfo.getApplicationName());
		assertEquals("com.dorvavik.TheLine", ApplicationInfo.getPackageName());
		assertEquals("market://details?id=com.dorvavik.TheLine", ApplicationInfo.getStoreUrl());
		// CustomHelper must give the same store link as ApplicationInfo, not a second copy built
		// another way.
		assertEquals(ApplicationInfo.getStoreUrl(), CustomHelper.getStoreUrl());
		assertEquals("theline", CustomHelper.getMetaValue("SELTENIX_APPKEY"));
		// A meta-data key that the app does not declare reads as null.
		assertNull(CustomHelper.getMetaValue("NO_SUCH_KEY"));
		assertTrue(CustomHelper.isNetworkConnected());
		assertFalse(CustomHelper.isApplicationInBackground(activity));
		Host.toBackground();
		// Host.toBackground leaves a single process for the app, marked cached, which the helper
		// takes as being in the background.
		assertTrue(CustomHelper.isApplicationInBackground(activity));

		String udid = CustomHelper.getOpenUDID();
		// The id must be exactly 32 lowercase hex digits; the id itself is the failure message, so
		// a bad value is shown.
		assertTrue(udid, udid.matches("[0-9a-f]{32}"));
		// A restart of the app forgets the cached id and reads the stored one.
		Field cached = CustomHelper.class.getDeclaredField("openUDID");
		cached.setAccessible(true);
		// The field is static, so set is called with a null target; with the cache emptied, the
		// next call has to find the id again and must return the same value.
		cached.set(null, null);
		assertEquals(udid, CustomHelper.getOpenUDID());
	}

	@Test
	public void theOnlineConfigIsReadByItsOwnRules() {
		// Keys and values alternate, and every value is stored as a string, so each typed getter
		// below parses the text itself.
		Host.onlineConfig("empty", "", "word", "ten", "number", "10", "upper", "TRUE", "lower", "true", "big", "5000000000");
		Context context = Host.app();
		// An empty value reads as null, the same as a key that was never set.
		assertNull(UMengConfig.getString(context, "empty"));
		assertNull(UMengConfig.getString(context, "absent"));
		assertEquals("ten", UMengConfig.getString(context, "word"));
		// A value that does not parse as a number gives 0 rather than an exception.
		assertEquals(0, UMengConfig.getInteger(context, "word"));
		assertEquals(10, UMengConfig.getInteger(context, "number"));
		// 5000000000 is above Integer.MAX_VALUE (2147483647), so getInteger falls back to 0 while
		// getLong returns the value whole.
		assertEquals(0, UMengConfig.getInteger(context, "big"));
		assertEquals(5000000000L, UMengConfig.getLong(context, "big"));
		// Only the lowercase spelling counts as true; "TRUE" reads as false.
		assertFalse(UMengConfig.getBoolean(context, "upper"));
		assertTrue(UMengConfig.getBoolean(context, "lower"));
	}
}
