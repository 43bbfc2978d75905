/*
 * Hosts the Cocos2d-x game, runs the helper setup on create, and ties notification, log capture
 * and push SDK calls to the lifecycle. activeState tracks whether the app was away: -1 before the
 * first resume, 1 after stopping while in background, and 0 once resumed. onResume shows an ad
 * push only when coming from -1 or 1 with no notification dialog pending.
 */
package com.seltenix.app;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.seltenix.adpush.AdpushAgent;
import com.seltenix.lib.CustomHelper;
import com.seltenix.toolkit.LogcatHelper;
import com.seltenix.toolkit.NotificationHelper;
import com.seltenix.utils.LogUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SelteNixActivity extends Cocos2dxActivity {

	static {
		System.loadLibrary("seltenix");
	}

	private int activeState = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets CustomHelper's static context and names, which its other getters need.
		CustomHelper.init(this);
		LogcatHelper.start();
		AdpushAgent.getInstance().init();
	}

	@Override
	public void onStart() {
		super.onStart();
		NotificationHelper.start();
	}

	@Override
	public void onStop() {
		NotificationHelper.stop();
		super.onStop();

		if (true == CustomHelper.isApplicationInBackground(this)) {
			activeState = 1;
		}
	}

	@Override
	public void onDestroy() {
		LogcatHelper.stop();
		super.onDestroy();
		// Ends the whole process after destruction, so no static state, such as
		// RemoteNotificationReceiver's handled ids, carries into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	@Override
	public void onResume() {
		super.onResume();

		JPushInterface.onResume(this);

		boolean hasNotification = RemoteNotificationReceiver.processExtraData(this);

		// A stop that left the app in the foreground keeps activeState at 0, so no ad is shown on
		// that resume.
		if (activeState != 0 && !hasNotification) {
			AdpushAgent.getInstance().displayAdpush();
		}

		activeState = 0;

		LogUtils.w("进入游戏");
	}

	public void onPause() {
		LogUtils.w("进入后台");
		super.onPause();
		JPushInterface.onPause(this);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new LuaGLSurfaceView(this);
	}
}
