/*
 * Stand-in for the Cocos2d-x engine's GL view: the engine's renderer is not part of this project,
 * so the view is a plain black surface that takes focus and key events like the engine's.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setFocusableInTouchMode(true);
	}
}
