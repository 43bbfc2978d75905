/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project).
 * It sets up Cocos2dxHelper, shows the view from onCreateView() and runs "GL thread" tasks on a
 * thread of its own, as the engine's renderer thread would.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public abstract class Cocos2dxActivity extends Activity {

	private static Context sContext = null;
	private static Handler sGLHandler = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		Cocos2dxHelper.init(this);
		Cocos2dxGLSurfaceView view = onCreateView();
		setContentView(view);
		view.requestFocus();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		if (sGLHandler == null) {
			HandlerThread thread = new HandlerThread("GLThread");
			thread.start();
			sGLHandler = new Handler(thread.getLooper());
		}
		sGLHandler.post(runnable);
	}
}
