/*
 * Checks that launching the activity dumps the logcat into a new file in the log folder and trims
 * that folder to its five newest files. It also checks that a restart with fewer files deletes
 * none. The files are named by timestamp, so a plain string sort puts the oldest first and the
 * newest last.
 */
package com.seltenix.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.seltenix.app.SelteNixActivity;
import com.seltenix.start.Host;
import com.seltenix.start.Screen;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LogcatHelperTest {

	private static File logDir() {
		// Uses external storage when it is mounted, and otherwise a logcat folder under the app's
		// own files.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "seltenix/logcat/" + Host.app().getPackageName())
				: new File(Host.app().getFilesDir(), "logcat");
	}

	private static File newest() {
		File[] files = logDir().listFiles();
		Arrays.sort(files);
		// The sorted names put the newest file last; the folder must hold at least one file, or
		// this index fails.
		return files[files.length - 1];
	}

	@Test
	public void theLogIsDumpedKeepingTheNewestFiles() throws Exception {
		// The app's process is the host's, whose pid logcat prints.
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		Log.i("LogcatHelperTest", "before the launch");
		File dir = logDir();
		dir.mkdirs();
		for (int i = 1; i <= 6; i++) {
			new File(dir, "Logcat~2020-01-0" + i + "T00_00_00.log").createNewFile();
		}
		Robolectric.buildActivity(SelteNixActivity.class).setup();

		Screen.waitFor(() -> newest().length() > 0);
		String log = new String(Files.readAllBytes(newest().toPath()));
		// The pid is padded to five characters, so a pid of 42 appears as three spaces followed by
		// 42.
		assertTrue(log, log.contains("I/LogcatHelperTest(" + String.format("%5d", android.os.Process.myPid()) + "): before the launch"));
		String[] kept = dir.list();
		Arrays.sort(kept);
		assertEquals(5, kept.length);
		// Six seeded files plus the new dump make seven; the two oldest, 01 and 02, are deleted,
		// which leaves 03 first.
		assertEquals("Logcat~2020-01-03T00_00_00.log", kept[0]);

		// A folder with fewer than five files keeps them all.
		LogcatHelper.stop();
		for (int i = 3; i <= 5; i++) {
			new File(dir, "Logcat~2020-01-0" + i + "T00_00_00.log").delete();
		}
		Thread.sleep(1000);
		LogcatHelper.start();
		// File 06 and the first dump remain, and start adds a new dump, three in all, below the
		// limit of five.
		assertEquals(3, dir.list().length);
	}
}
