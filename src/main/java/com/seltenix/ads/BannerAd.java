/*
 * Forwards each lifecycle and placement call to every banner ad built at construction. Each ad
 * network gets an ad only when its config flag is on and its factory returns non-null. All calls
 * go through the list in insertion order, the Google ad first when it is present.
 */
package com.seltenix.ads;

import android.app.Activity;

import com.google.lib.AdManager;
import com.seltenix.utils.LogUtils;
import com.umeng.lib.UMengConfig;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BannerAd {

	/**
	 * Filled only in the constructor; stays empty without an activity context or with both flags
	 * off, making every call a no-op.
	 */
	private ArrayList<IBannerAd> mAdList = new ArrayList<IBannerAd>();

	public BannerAd() {
		Activity context = (Activity) Cocos2dxActivity.getContext();
		if (context == null) {
			return;
		}

		addGoogleAdmob(context);
		addStartApp(context);
	}

	public void load() {
		LogUtils.d("load");
		for (IBannerAd ad : mAdList) {
			ad.load();
		}
	}

	public void show() {
		LogUtils.d("show");
		for (IBannerAd ad : mAdList) {
			ad.show();
		}
	}

	public void hide() {
		LogUtils.d("hide");
		for (IBannerAd ad : mAdList) {
			ad.hide();
		}
	}

	public void resume() {
		LogUtils.d("resume");
		for (IBannerAd ad : mAdList) {
			ad.resume();
		}
	}

	public void pause() {
		LogUtils.d("pause");
		for (IBannerAd ad : mAdList) {
			ad.pause();
		}
	}

	public void destroy() {
		LogUtils.d("destroy");
		for (IBannerAd ad : mAdList) {
			ad.destroy();
		}
	}

	/**
	 * The same width, height and line values reach each ad unchanged.
	 */
	public void setPosition(int width, int height, int line) {
		LogUtils.d("setPosition");
		for (IBannerAd ad : mAdList) {
			ad.setPosition(width, height, line);
		}
	}

	private void addGoogleAdmob(Activity context) {
		boolean enabled = UMengConfig.getBoolean(context,
				"enable_admob_banner_ad");
		if (!enabled) {
			LogUtils.w("google admob enable : " + enabled);
			return;
		}

		String appkey = UMengConfig.getString(context, "admob_appkey");
		// A null from the factory leaves this network out rather than adding a null entry.
		IBannerAd ad = AdManager.createBannerAd(context, appkey);
		if (ad != null) {
			mAdList.add(ad);
		}
	}

	private void addStartApp(Activity context) {
		// Uses its own flag key with the same config helper and the same null check.
		boolean enabled = UMengConfig.getBoolean(context,
				"enable_starapp_banner_ad");
		if (!enabled) {
			LogUtils.w("google startapp enable : " + enabled);
			return;
		}

		String developerId = UMengConfig.getString(context,
				"startapp_developer_id");
		String appId = UMengConfig.getString(context, "startapp_app_id");
		IBannerAd ad = com.startapp.lib.AdManager.createBannerAd(context,
				developerId, appId);
		if (ad != null) {
			mAdList.add(ad);
		}
	}
}// end class BannerAd
