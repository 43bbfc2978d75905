/*
 * Copies this app's logcat output to a file on a background thread. start builds one LogDumper,
 * which picks the log folder, trims old files and opens a new timestamped file. The dumper then
 * runs the logcat command and writes each line that mentions the process id. stop ends the thread
 * by clearing its run flag and killing the logcat process. The dumper is held in a static field,
 * so repeated start calls do nothing until stop has run.
 */
package com.seltenix.toolkit;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LogcatHelper {
	
	private final static String DUMP_DIR = "logcat";
	private final static String ROOT_DIR = "seltenix";
	/**
	 * Number of files kept per folder, counting the new one.
	 */
	private final static int LOG_FILE_MAX_COUNT = 5;
	
	private static LogDumper sLogDumper = null;
	/**
	 * While false, debug() prints nothing.
	 */
	private static boolean OUTPUT_DEBUG = false; 
	
	/**
	 * External storage is used only when this is true and the storage is mounted; otherwise logs
	 * go to the app's files directory.
	 */
	private static boolean sUseSDCard = true;
	
	public static void start() {
		if (sLogDumper == null) {
			Context context = Cocos2dxActivity.getContext();
			String path = null;
			if (sUseSDCard && true == Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + ROOT_DIR + File.separator + DUMP_DIR + File.separator + context.getPackageName();
			} else {
				path = context.getFilesDir().getAbsolutePath() + File.separator + DUMP_DIR;
			}
			if (path != null) {
				sLogDumper = new LogDumper(path);
				LogcatHelper.debug("LogDump Logcat path : " + path);
				sLogDumper.startThread();
			}
		}
	}
	
	public static void stop() {
		if (sLogDumper != null) {
			sLogDumper.stopThread();
			sLogDumper = null;
		}
	}
	
	private static void debug(String print) {
		if (true == OUTPUT_DEBUG) {
			Log.d(LogcatHelper.class.getName(), print);
		}
	}
	
	private static class LogDumper extends Thread {
		
		/**
		 * volatile so that stopThread, called from another thread, sees the process started in
		 * run.
		 */
		private volatile Process mProcess = null;
		private FileOutputStream mOut = null;
		private BufferedReader mReader = null;
		private volatile boolean mRunning = true;

		/**
		 * If the file cannot be opened, mOut stays null and run reads logcat without writing
		 * anything.
		 */
		public LogDumper(String dir) {
			try {
				File dirFile = new File(dir);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				// Remove the oldest log files, keeping fewer than LOG_FILE_MAX_COUNT
				List<String> files = new ArrayList<String>();
				for (String file : dirFile.list()) {
					files.add(file);
				}
				Collections.sort(files);
				// With s = 6 files, i runs 0 to 1 and deletes the two oldest, leaving 4 before the
				// new file makes 5. With 4 or fewer files the bound is negative and nothing is
				// deleted.
				for (int i=0,s=files.size(); i<=s-LOG_FILE_MAX_COUNT; i++) {
					File file = new File(dir, files.get(i));
					if (true == file.isFile()) {
						file.delete();
					}
				}
				GregorianCalendar t = (GregorianCalendar) GregorianCalendar.getInstance();
				int year = t.get(GregorianCalendar.YEAR);
				int month = t.get(GregorianCalendar.MONTH) + 1;
				int day = t.get(GregorianCalendar.DAY_OF_MONTH);
				int hour = t.get(GregorianCalendar.HOUR_OF_DAY);
				int minute = t.get(GregorianCalendar.MINUTE);
				int second = t.get(GregorianCalendar.SECOND);
				// The fields are zero-padded and run from year down to second, so the sort above
				// puts the oldest name first.
				String name = String.format(Locale.getDefault(), "Logcat~%04d-%02d-%02dT%02d_%02d_%02d.log", year, month, day, hour, minute, second);
				mOut = new FileOutputStream(new File(dir, name));
				LogcatHelper.debug("LogDump Output LogFile : " + name);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		public void startThread() {
			super.start();
		}

		public void stopThread() {
			mRunning = false;
			// Ending logcat ends the read that the dumper waits in
			Process process = mProcess;
			if (process != null) {
				process.destroy();
			}
		}

		@Override
		public void run() {
			try {
				int pid = android.os.Process.myPid();
				// No shell runs the command, so the lines of this process are picked out below
				String[] cmds = {"logcat", "-v", "time"};
				mProcess = Runtime.getRuntime().exec(cmds);
				mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
				String line = null;
				// mRunning is read after each line, so a cleared flag stops the loop once the next
				// line arrives or the stream ends.
				while ((line = mReader.readLine()) != null && mRunning) {
					if (line.length() == 0) {
						continue;
					}
					// The test is a plain substring match on the pid digits anywhere in the line.
					if (mOut != null && true == line.contains(String.valueOf(pid))) {
						mOut.write((line + "\n").getBytes());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (mProcess != null) {
					mProcess.destroy();
					mProcess = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mReader = null;
				}
				if (mOut != null) {
					try {
						mOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mOut = null;
				}
			}
		}

	}

}
