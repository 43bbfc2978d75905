/*
 * Holds the interstitial ads of the enabled networks, receives their events, and limits how often
 * any full-screen ad appears. display() shows the first ready network ad once the display interval
 * has passed since the last ad was shown or closed. Otherwise it tries a pushed HTML ad from
 * AdpushAgent once the separate push interval has passed. Each event is logged and sent as an
 * analytics event, and failed loads and closes request another load. Intervals come from remote
 * config, then a resource integer, then a default.
 */
package com.seltenix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.google.lib.AdManager;
import com.seltenix.adpush.AdpushAgent;
import com.seltenix.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.lib.UMengConfig;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InterstitialAd extends AdListener {

	/**
	 * Used when neither config nor resource gives a positive display interval.
	 */
	private static int DEFAULT_INTERVAL = 15000; // millisecond

	private ArrayList<IInterstitialAd> mAdList = new ArrayList<IInterstitialAd>();
	/**
	 * Time of the last shown or closed ad; starting at 0 lets the first display() pass both
	 * checks.
	 */
	private long mLastTimeMillis = 0;
	private int mDisplayInterval = 0;	
	/**
	 * Falls back to the display interval when not configured.
	 */
	private int mAdPushInterval = 0; 

	/**
	 * Without a context the list stays empty and both intervals stay 0.
	 */
	InterstitialAd() {
		Activity context = (Activity) Cocos2dxActivity.getContext();
		if (context == null) {
			return;
		}

		parseConfig(context);

		addGoogleAdmob(context);
		addStartApp(context);
	}

	@Override
	public void onAdLoaded(IInterstitialAd ad) {
		// Event names are the ad's class name plus the event, with dots turned into underscores,
		// e.g. "a.b.Ad.onAdLoaded" becomes "a_b_Ad_onAdLoaded".
		String message = ad.getClass().getName() + ".onAdLoaded";
		LogUtils.d(message);
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(),
				message.replace(".", "_"));
	}

	@Override
	public void onAdFailedToLoad(IInterstitialAd ad) {
		String message = ad.getClass().getName() + ".onAdFailedToLoad";
		LogUtils.d(message);
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(),
				message.replace(".", "_"));
		// Asks the failed ad to load again, passing 5000 as onAdClosed does.
		ad.load(5000);
	}

	@Override
	public void onAdOpened(IInterstitialAd ad) {
		String message = ad.getClass().getName() + ".onAdOpened";
		LogUtils.d(message);
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(),
				message.replace(".", "_"));

	}

	@Override
	public void onAdClosed(IInterstitialAd ad) {
		String message = ad.getClass().getName() + ".onAdClosed";
		LogUtils.d(message);
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(),
				message.replace(".", "_"));
		ad.load(5000);

		// The interval is counted from the close, so time spent viewing the ad does not count
		// toward the next one.
		this.mLastTimeMillis = System.currentTimeMillis();
	}

	@Override
	public void onAdLeftApplication(IInterstitialAd ad) {
		String message = ad.getClass().getName() + ".onAdLeftApplication";
		LogUtils.d(message);
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(),
				message.replace(".", "_"));
	}

	public void load() {
		for (IInterstitialAd ad : mAdList) {
			LogUtils.d(ad.getClass().getName() + " load");
			ad.load();
		}
	}

	/**
	 * With both intervals at 15000, a call 10 s after the last close shows nothing; at 20 s the
	 * first ready ad in list order is shown, or if none is ready the push ad is tried.
	 */
	public void display() {
		long currentTimeMillis = System.currentTimeMillis();
		if( currentTimeMillis > (this.mLastTimeMillis + this.mDisplayInterval)) {
			for (IInterstitialAd ad : mAdList) {
				if( true == ad.isReady()) {
					LogUtils.d(ad.getClass().getName() + " display");
					this.mLastTimeMillis = currentTimeMillis;
					ad.display();
					return;
				}
			}
		}
		// Reached only when no network ad was shown; displayAdpush is called only after the push
		// interval passes, and the timestamp moves only if it returns true.
		if( currentTimeMillis > (this.mLastTimeMillis + this.mAdPushInterval) && true ==  AdpushAgent.getInstance().displayAdpush() ) {
			this.mLastTimeMillis = currentTimeMillis;
			return;
		}
	}
	
	
	
	public void resume() {
		LogUtils.d("resume");
		for (IInterstitialAd ad : mAdList) {
			ad.resume();
		}
	}

	public void pause() {
		LogUtils.d("pause");
		for (IInterstitialAd ad : mAdList) {
			ad.pause();
		}
	}
	
	private void parseConfig( Context context ) {
		
		// A positive remote value wins; otherwise the resource, then DEFAULT_INTERVAL.
		int interval = UMengConfig.getInteger(context, "InterstitialAdInterval");
		if( interval > 0 ) {
			this.mDisplayInterval = interval;
		}

		if ( this.mDisplayInterval <= 0 ) {
			String packageName = context.getPackageName();
			Resources resources = context.getResources();
			int resId = resources.getIdentifier("interstitial_interval", "integer", packageName);
			// getIdentifier returns 0 when the resource does not exist.
			if ( resId > 0 ) {
				this.mDisplayInterval = resources.getInteger(resId);
				LogUtils.d("interstitial_interval value : " + this.mDisplayInterval);
			}
		}
		
		if( this.mDisplayInterval <= 0 ) {
			this.mDisplayInterval = DEFAULT_INTERVAL;
		}

		LogUtils.d("display interval: " + this.mDisplayInterval);
		
		
		int adpush_interval = UMengConfig.getInteger(context, "AdPushInterval");
		if ( adpush_interval > 0 ) {
			this.mAdPushInterval = adpush_interval;
		}
		
		if( this.mAdPushInterval <= 0 ) {
			// E.g. no positive config value and a display interval of 15000 gives a push interval
			// of 15000.
			this.mAdPushInterval = this.mDisplayInterval;
		}
		
		LogUtils.d("display adpush interval: " + this.mAdPushInterval);
	}

	private void addGoogleAdmob(Activity context) {
		boolean enabled = UMengConfig.getBoolean(context,
				"enable_admob_interstitial_ad");
		if (!enabled) {
			LogUtils.w("google admob enable : " + enabled);
			return;
		}

		String appkey = UMengConfig.getString(context, "admob_appkey");
		// Passing this as listener routes the ad's events to the callbacks above.
		IInterstitialAd ad = AdManager.createInterstitialAd(context, appkey,
				this);
		if (ad != null) {
			mAdList.add(ad);
		}
	}

	private void addStartApp(Activity context) {
		boolean enabled = UMengConfig.getBoolean(context,
				"enable_starapp_interstitial_ad");
		if (!enabled) {
			LogUtils.w("google startapp enable : " + enabled);
			return;
		}

		String developerId = UMengConfig.getString(context,
				"startapp_developer_id");
		String appId = UMengConfig.getString(context, "startapp_app_id");
		IInterstitialAd ad = com.startapp.lib.AdManager
				.createInterstitialAd(context, developerId, appId, this);
		if (ad != null) {
			mAdList.add(ad);
		}
	}
}// end class InterstitialAd
