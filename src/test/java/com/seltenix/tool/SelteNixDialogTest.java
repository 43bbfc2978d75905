/*
 * Checks that a SelteNixDialog with an edit text ignores a positive click while the text is empty
 * and closes on the next click once text has been entered. The Game shadow takes over the native
 * positive-click callback and records the handler each click passes. This lets the test see 7, the
 * handler given with the OK button, without calling into native code.
 */
package com.seltenix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Screen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelteNixDialogTest.Game.class)
public class SelteNixDialogTest {

	/** What reached the game through the dialog's native callbacks. */
	@Implements(SelteNixDialog.class)
	public static class Game {
		/**
		 * Copy-on-write because clicks may be recorded on another thread while the test polls the
		 * list.
		 */
		static final List<Integer> clicks = new CopyOnWriteArrayList<Integer>();

		@Implementation
		protected void nativeOnPositiveButtonClick(int handler) {
			clicks.add(handler);
		}
	}

	@Test
	public void aButtonKeepsTheDialogOpenUntilTheEditTextHasText() throws Exception {
		Robolectric.buildActivity(SelteNixActivity.class).setup();
		SelteNixDialog dialog = new SelteNixDialog();
		dialog.setTitle("Name");
		dialog.setMessage("Your name?");
		dialog.setPositiveButton("OK", 7);
		dialog.setNegativeButton("Cancel", 8);
		dialog.setEditText();
		dialog.show();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your name?", shadowOf(shown).getMessage().toString());

		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the edit text still empty, the dialog must stay attached to its window after the
		// click.
		assertTrue(shown.getWindow().getDecorView().isAttachedToWindow());

		dialog.getEditText().setText("Ann");
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once text is set, the same button closes the dialog, and the value can still be read
		// afterwards.
		assertFalse(shown.isShowing());
		assertEquals("Ann", dialog.getEditTextValue());
		// Two clicks are recorded, the empty one included, so the callback runs even while the
		// dialog stays open; the second click carries handler 7.
		Screen.waitFor(() -> Game.clicks.size() == 2);
		assertEquals(7, (int) Game.clicks.get(1));
	}
}
