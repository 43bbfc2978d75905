/*
 * Checks that Share.openShare starts a chooser that wraps a send intent, carrying the text alone
 * or the text with an image attached as a file URI.
 */
package com.seltenix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.seltenix.app.SelteNixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareOpensTheShareSheetWithTheTextAndTheImage() {
		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();

		Share.openShare("I scored 120 in TheLine");
		// The chooser is the activity's next started intent, and the send intent is carried inside
		// it as EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("I scored 120 in TheLine", send.getStringExtra(Intent.EXTRA_TEXT));
		// With text only, no stream is attached.
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		Share.openShare("My best line", "/sdcard/theline/shot.png");
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My best line", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse("file:///sdcard/theline/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
