/*
 * Wraps a Google Mobile Ads interstitial so it can be loaded and shown from any thread, and
 * forwards its lifecycle callbacks to an optional listener, passing this wrapper. All SDK calls
 * are posted to a handler on the main looper, queued after the constructor's setup that creates
 * mAdView. A flag tracks readiness: each load clears it and each successful load sets it, so
 * isReady reports whether the latest load has succeeded.
 */
package com.google.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.seltenix.ads.AdListener;
import com.seltenix.ads.IInterstitialAd;

public class InterstitialAd implements IInterstitialAd
{
	private static final String TAG = InterstitialAd.class.getName();
	private Handler mHandler;
	private com.google.android.gms.ads.InterstitialAd mAdView;
	/**
	 * Written on the main thread by callbacks and loads, read by isReady from any thread.
	 */
	private volatile boolean mIsReady = false;
	private AdRequest mAdRequest = new AdRequest.Builder().build();

	public InterstitialAd(final Activity thiz, final String appKey, final AdListener listener)
	{
		// The SDK listener is built before the handler post so the setup runnable can attach it; a
		// null listener only turns off forwarding.
		final com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				mIsReady = true;
				Log.d(TAG, "ad is loaded");
				if (listener != null)
					listener.onAdLoaded(InterstitialAd.this);
			}
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				Log.w(TAG, "ad failed to load because " + AdManager.getErrorMessage(errorCode));
				if (listener != null)
					listener.onAdFailedToLoad(InterstitialAd.this);
			}
			@Override
			public void onAdOpened()
			{
				Log.d(TAG, "ad is opened");
				if (listener != null)
					listener.onAdOpened(InterstitialAd.this);
			}
			@Override
			public void onAdClosed()
			{
				Log.d(TAG, "ad is closed");
				if (listener != null)
					listener.onAdClosed(InterstitialAd.this);
			}
			@Override
			public void onAdLeftApplication()
			{
				Log.d(TAG, "ad is clicked");
				if (listener != null)
					listener.onAdLeftApplication(InterstitialAd.this);
			}
		};
		
		mHandler = new Handler(thiz.getMainLooper());
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start init");
				
				mAdView = new com.google.android.gms.ads.InterstitialAd(thiz);
				mAdView.setAdUnitId(appKey);
				mAdView.setAdListener(adListener);
			}
		});
	}

	// override method
	@Override
	public void load()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared before the request, so isReady stays false while the request is in
				// flight and after it fails, since the failure callback never sets it.
				mIsReady = false;
				Log.d(TAG, "ad start load");
				mAdView.loadAd(mAdRequest);
			}
		});
	}
	@Override
	public void load(int delayMillis)
	{
		Log.d(TAG, "ad will load in " + delayMillis + " seconds");
		// A delayed runnable on the same handler still runs after the earlier setup runnable, so
		// mAdView is set by then.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mIsReady = false;
				Log.d(TAG, "ad start load");
				mAdView.loadAd(mAdRequest);
			}
		}, delayMillis);
	}
	@Override
	public void display()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.v(TAG, "ad start display");
				mAdView.show();
			}
		});
	}
	/**
	 * Reading the flag needs no handler post; it stays true after display until the next load
	 * starts.
	 */
	@Override
	public boolean isReady()
	{
		return mIsReady;
	}

	@Override
	public void resume()
	{
	}
	@Override
	public void pause()
	{
	}
}
