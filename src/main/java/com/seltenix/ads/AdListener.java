package com.seltenix.ads;

/**
 * Receives the events of an interstitial ad; each method is a no-op unless overridden.
 */
public abstract class AdListener {

	/**
	 * Each event passes the ad that raised it, so one listener can serve several ads.
	 */
	public void onAdLoaded(IInterstitialAd ad) {
	}

	public void onAdFailedToLoad(IInterstitialAd ad) {
	}

	public void onAdOpened(IInterstitialAd ad) {
	}

	public void onAdClosed(IInterstitialAd ad) {
	}

	public void onAdLeftApplication(IInterstitialAd ad) {
	}
}
