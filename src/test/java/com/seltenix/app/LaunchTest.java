/*
 * Launches the activity and checks that its first content child is a visible LuaGLSurfaceView and
 * that CustomHelper reports the expected app and package names.
 */
package com.seltenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.seltenix.lib.CustomHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheGlViewAndSetsUpTheHelpers() {
		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();

		// The GL view must be the content view's first child.
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof LuaGLSurfaceView);
		assertTrue(view.isShown());
		assertEquals("TheLine", CustomHelper.getAppName());
		assertEquals("com.dorvavik.TheLine", CustomHelper.getPackageName());
	}
}
