/*
 * Singleton process-wide handler for uncaught exceptions. init stores the context and listener,
 * saves the previous default handler and installs this instance. On a crash the listener reports
 * first. If it returns true, or no previous handler existed, the process sleeps three seconds and
 * kills itself; otherwise the previous handler takes over.
 */
package com.seltenix.lib;

import android.content.Context;
import android.util.Log;

public class SelteNixCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = SelteNixCrashHandler.class.getSimpleName();
	private static SelteNixCrashHandler sInstance = null;

	private Context mContext = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;
	private UncaughtExceptionHandler mCustomHandler = null;

	public interface UncaughtExceptionHandler {
		public boolean reportError(Context context, Throwable exception);
	}
	
	private SelteNixCrashHandler() {

	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// The listener is skipped when it is null. A false result defers to the saved handler,
		// unless that handler is null.
		if ((null != mCustomHandler && mCustomHandler.reportError(mContext, exception))
				|| null == mDefaultHandler) {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			// exit follows killProcess as a second way to end the process.
			System.exit(1);
		} else {
			mDefaultHandler.uncaughtException(thread, exception);
		}
	}

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static SelteNixCrashHandler getInstance() {
		if (null == sInstance) {
			sInstance = new SelteNixCrashHandler();
		}

		return sInstance;
	}

	public void init(Context context, UncaughtExceptionHandler listener) {
		mContext = context;
		mCustomHandler = listener;
		// Call init only once, because a second call would save this instance as the previous
		// handler and delegation would loop back into it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
