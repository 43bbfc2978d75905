package com.startapp.lib;

import android.app.Activity;
import android.text.TextUtils;

import com.seltenix.ads.AdListener;
import com.seltenix.ads.IBannerAd;
import com.seltenix.ads.IInterstitialAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Factory for StartApp banner and interstitial ads; each create method returns null when an id is
 * missing, so callers must null-check.
 */
public class AdManager
{
	/**
	 * Returns null when either id is empty, so callers must check before use.
	 */
	public static IBannerAd createBannerAd(final Activity thiz, String developerId, String appId)
	{
		if (false == init(thiz, developerId, appId))
			return null;
		return new BannerAd(thiz);
	}

	public static IInterstitialAd createInterstitialAd(final Activity thiz, String developerId, String appId, AdListener listener)
	{
		if (false == init(thiz, developerId, appId))
			return null;
		return new InterstitialAd(thiz, listener);
	}

	/**
	 * Both ids must be non-empty, and TextUtils.isEmpty counts null as empty. If either is empty
	 * the SDK is not initialised.
	 */
	private static boolean init(Activity thiz, String developerId, String appId)
	{
		if (TextUtils.isEmpty(developerId) || TextUtils.isEmpty(appId))
			return false;
		// Runs on every create call, so creating both a banner and an interstitial initialises the
		// SDK twice.
		StartAppSDK.init(thiz, developerId, appId);
		return true;
	}
}
