/*
 * Static wrappers around android.util.Log that build each tag from the calling class, method and
 * source line. Public per-level flags decide on every call whether i, w, e and wtf write anything.
 * The v and d overloads ignore their arguments and print nothing.
 */
package com.seltenix.utils;

import android.util.Log;

public class LogUtils {

	/**
	 * Public and mutable, so any code can switch a level off at runtime; each call reads the
	 * current value.
	 */
	public static boolean allowV = true;
	public static boolean allowD = true;
	public static boolean allowI = true;
	public static boolean allowW = true;
	public static boolean allowE = true;
	public static boolean allowWtf = true;

	/**
	 * Private constructor: the class holds only static members and is never instantiated.
	 */
	private LogUtils() {
	}

	private static String getTag() {
		// On Android, index 4 skips the VM's stack frame, Thread.getStackTrace, getTag and the public
		// log method, landing on the caller; adding a wrapper layer would shift it.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String callerClazzName = caller.getClassName();
		// Drops the package: "com.seltenix.utils.Md5" gives "Md5"; a name without a dot stays
		// whole because lastIndexOf returns -1, and a nested class keeps its "$" part.
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
		// Tag example: "[SelteNix] - NotificationHelper.run(L:68)".
		String tag = "[SelteNix] - %s.%s(L:%d)";
		return String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
	}

	///////////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////////

	public static void v(String msg) {
	}

	public static void v(String msg, Throwable tr) {
	}

	public static void d(String msg) {
	}

	public static void d(String msg, Throwable tr) {
	}

	public static void i(String msg) {
		// The stack walk in getTag runs only when the level is enabled.
		if (allowI) {
			Log.i(getTag(), msg);
		}
	}

	public static void i(String msg, Throwable tr) {
		if (allowI) {
			Log.i(getTag(), msg, tr);
		}
	}

	public static void w(String msg) {
		if (allowW) {
			Log.w(getTag(), msg);
		}
	}

	public static void w(String msg, Throwable tr) {
		if (allowW) {
			Log.w(getTag(), msg, tr);
		}
	}

	/**
	 * These overloads log the throwable with no message text.
	 */
	public static void w(Throwable tr) {
		if (allowW) {
			Log.w(getTag(), tr);
		}
	}

	public static void e(String msg) {
		if (allowE) {
			Log.e(getTag(), msg);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (allowE) {
			Log.e(getTag(), msg, tr);
		}
	}

	public static void wtf(String msg) {
		if (allowWtf) {
			Log.wtf(getTag(), msg);
		}
	}

	public static void wtf(String msg, Throwable tr) {
		if (allowWtf) {
			Log.wtf(getTag(), msg, tr);
		}
	}

	public static void wtf(Throwable tr) {
		if (allowWtf) {
			Log.wtf(getTag(), tr);
		}
	}
}
