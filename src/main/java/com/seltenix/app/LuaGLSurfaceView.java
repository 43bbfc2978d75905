package com.seltenix.app;

import android.content.Context;
import android.view.KeyEvent;

import com.seltenix.adpush.AdpushAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The activity's GL view; the back key asks before quitting with the exit dialog.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AdpushAgent.getInstance().displayExitapp();
			// Returning true consumes the back key, so the activity stays open and the exit dialog
			// decides whether to quit.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
