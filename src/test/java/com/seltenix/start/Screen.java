package com.seltenix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for the start and the tests: runs the main looper until a condition holds, and
 * shows what is on screen, as text and as a PNG of the window with its dialogs on top.
 */
public class Screen {

	/**
	 * The condition is checked before each step, so one that already holds returns without running
	 * the looper.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The sandbox's clock moves only with the looper: each step moves it on as much as the
		// real time it sleeps, 20 s at most.
		for (int step = 0; !condition.call(); step++) {
			// After 1000 steps of 20 ms, about 20 s of waiting, give up.
			if (step == 1000) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The real sleep gives other threads time to move on.
			Thread.sleep(20);
		}
	}

	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder();
		describe(activity.getWindow().getDecorView(), "", text);
		// Dialogs are windows of their own, not under the activity's decor view, so they are
		// listed after it.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				text.append("dialog ").append(dialog.getClass().getName()).append('\n');
				describe(dialog.getWindow().getDecorView(), "  ", text);
			}
		}
		return text.toString();
	}

	private static void describe(View view, String indent, StringBuilder text) {
		// Hidden or gone views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		text.append(indent).append(view.getClass().getSimpleName());
		// A text view without text prints only its class name.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" \"").append(((TextView) view).getText()).append('"');
		}
		text.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + "  ", text);
			}
		}
	}

	public static void capture(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The decor must be laid out already, since createBitmap throws on a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View view = dialog.getWindow().getDecorView();
				// A dialog not laid out yet gets 9/10 of the window's width. For example, a 1080
				// px wide window gives 972 px.
				if (view.getWidth() == 0) {
					view.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
					view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				}
				canvas.save();
				// This centres the dialog. For example, with 1080 and 972 px wide, it moves 54 px
				// right.
				canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// Creates the folder, such as target/, when it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
