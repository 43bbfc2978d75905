/*
 * Builds banner and interstitial ad objects for an ad unit key, taken from the caller or from a
 * string resource named admob_appkey. It returns null when the platform is older than Gingerbread
 * or no key is found. It also turns ad request error codes into readable labels for the ad
 * classes' logs.
 */
package com.google.lib;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.google.android.gms.ads.AdRequest;
import com.seltenix.ads.AdListener;
import com.seltenix.ads.IBannerAd;
import com.seltenix.ads.IInterstitialAd;

public class AdManager
{
	private static final String APPKEY_NAME = "admob_appkey";
	private static final String APPKEY_TYPE = "string";
	
	// ------------------------------------------
	// BannerAd
	// ------------------------------------------
	public static IBannerAd createBannerAd(final Activity thiz)
	{
		return createBannerAd(thiz, null);
	}
	/**
	 * Only a null appKey triggers the resource lookup; a non-null key, even an empty one, is used
	 * as given.
	 */
	public static IBannerAd createBannerAd(final Activity thiz, String appKey)
	{
		IBannerAd ad = null;
		if (true == isSdkValid())
		{
			if (appKey == null)
				appKey = getAppKey(thiz);
			if (appKey != null)
				ad = new BannerAd(thiz, appKey);
		}
		return ad;
	}

	// ------------------------------------------
	// InterstitialAd
	// ------------------------------------------
	public static IInterstitialAd createInterstitialAd(final Activity thiz)
	{
		return createInterstitialAd(thiz, null);
	}
	public static IInterstitialAd createInterstitialAd(final Activity thiz, AdListener listener)
	{
		return createInterstitialAd(thiz, null, listener);
	}
	public static IInterstitialAd createInterstitialAd(final Activity thiz, String appKey, AdListener listener)
	{
		IInterstitialAd ad = null;
		if (true == isSdkValid())
		{
			if (appKey == null)
				appKey = getAppKey(thiz);
			if (appKey != null)
				ad = new InterstitialAd(thiz, appKey, listener);
		}
		return ad;
	}
	
	/**
	 * Maps the four known ad request error codes to bracketed labels; any other code yields the
	 * unknown label.
	 */
	public static String getErrorMessage(int errorCode)
	{
		String message = "[ERROR_CODE_UNKNOW]";
		switch (errorCode)
		{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				message = "[ERROR_CODE_INTERNAL_ERROR]";
				break;
				
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				message = "[ERROR_CODE_INVALID_REQUEST]";
				break;
				
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				message = "[ERROR_CODE_NETWORK_ERROR]";
				break;
				
			case AdRequest.ERROR_CODE_NO_FILL:
				message = "[ERROR_CODE_NO_FILL]";
				break;
		}
		return message;
	}

	private static boolean isSdkValid()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	/**
	 * A missing resource gives identifier 0, so getString throws and the catch returns null; an
	 * empty string also returns null, so callers treat both as having no key.
	 */
	private static String getAppKey(Activity thiz)
	{
		try
		{
			String packageName = thiz.getPackageName();
			Resources resources = thiz.getResources();
			int resId = resources.getIdentifier(APPKEY_NAME, APPKEY_TYPE, packageName);
			String string = resources.getString(resId);

			if (string.equals("") == false)
				return string;
		}
		catch (Exception e) { }

		return null;
	}
}
