/*
 * Drives the game's Dialog wrapper through each of its three buttons and a cancel, and checks what
 * each one sends back through the native callback. The Game shadow replaces that callback, so the
 * test records the handler, the JSON and the thread name instead of calling into native code. An
 * EditText built on a separate thread is attached only to the positive-button dialog, and its text
 * must still be there after all four rounds.
 */
package com.seltenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Screen;

import java.util.Arrays;
import java.util.HashSet;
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
@Config(shadows = DialogTest.Game.class)
public class DialogTest {

	/** What reached the game through the dialog's native callback, and on which thread. */
	@Implements(Dialog.class)
	public static class Game {
		/**
		 * Copy-on-write because events are added from the GL thread while the test thread polls
		 * and reads the list.
		 */
		static final List<String> events = new CopyOnWriteArrayList<String>();

		@Implementation
		protected static String nativeOnEvent(int handler, String json) {
			events.add(handler + " " + json + " " + Thread.currentThread().getName());
			return null;
		}
	}

	@Test
	public void theGamesDialogReportsEachButtonAndACancel() throws Exception {
		SelteNixActivity activity = Robolectric.buildActivity(SelteNixActivity.class).setup().get();
		// The game builds its edit text from its own thread.
		EditText[] edit = new EditText[1];
		// The one-element array lets the lambda hand the view it builds back to the test thread.
		Thread game = new Thread(() -> edit[0] = new EditText(activity, 5));
		game.start();
		// Blocks until the builder thread has finished, idling the main looper between checks.
		Screen.waitFor(() -> !game.isAlive());
		edit[0].setInputText("Ann");

		// 0 is not a button constant here; the loop treats it as a cancel of the dialog instead of
		// a click.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, 0}) {
			// Each round builds a fresh dialog with the same handler 5, so the four events differ
			// only by their tag.
			Dialog dialog = new Dialog(activity, 5).setTitle("Name").setMessage("Your name?")
					.setPositiveButton("OK").setNeutralButton("Later").setNegativeButton("No").setOnCancelListener();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dialog.addView(edit[0]);
			}
			dialog.showDialog();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Your name?", shadowOf(shown).getMessage().toString());
			if (which == 0) {
				shown.cancel();
			} else {
				shown.getButton(which).performClick();
			}
			// Runs the click or cancel work queued on the main looper before the next dialog is
			// built.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Ann", edit[0].getInputText());
		assertSame(activity, edit[0].get().getContext());
		// The events arrive on another thread, so the test waits for all four, then compares them
		// as a set so their order does not matter.
		Screen.waitFor(() -> Game.events.size() == 4);
		// Each reaches the game on its GL thread.
		assertEquals(new HashSet<String>(Arrays.asList("5 {\"tag\":0} GLThread", "5 {\"tag\":1} GLThread", "5 {\"tag\":2} GLThread", "5 {\"tag\":\"onCancel\"} GLThread")),
				new HashSet<String>(Game.events));
	}
}
