/*
 * Adapts a StartApp interstitial to IInterstitialAd and forwards its load, failure, display and
 * hide callbacks to an optional AdListener, passing itself as the ad. Loading and showing are
 * posted to a main-looper Handler, and loading can be delayed. isReady, resume and pause call the
 * StartApp ad directly on the caller's thread.
 */
package com.startapp.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.seltenix.ads.AdListener;
import com.seltenix.ads.IInterstitialAd;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

/**
 * StartApp interstitial; its load and display events go on to the listener.
 */
public class InterstitialAd implements IInterstitialAd, AdEventListener, AdDisplayListener
{
	private static final String TAG = InterstitialAd.class.getName();
	private Handler mHandler;
	private StartAppAd mAd;
	private AdListener mListener;

	public InterstitialAd(final Activity thiz, final AdListener listener)
	{
		mHandler = new Handler(thiz.getMainLooper());
		mAd = new StartAppAd(thiz);
		// May be null; every callback checks before forwarding.
		mListener = listener;
	}

	@Override
	public void onReceiveAd(StartAppAd ad)
	{
		Log.d(TAG, "ad is loaded");
		if (mListener != null)
			mListener.onAdLoaded(this);
	}

	@Override
	public void onFailedToReceiveAd(StartAppAd ad)
	{
		Log.w(TAG, "ad failed to load");
		if (mListener != null)
			mListener.onAdFailedToLoad(this);
	}

	@Override
	public void adDisplayed(StartAppAd ad)
	{
		Log.d(TAG, "ad is opened");
		if (mListener != null)
			mListener.onAdOpened(this);
	}

	@Override
	public void adHidden(StartAppAd ad)
	{
		Log.d(TAG, "ad is closed");
		if (mListener != null)
			mListener.onAdClosed(this);
	}

	@Override
	public void load()
	{
		// A delay of 0 still posts, so the load never runs inside the caller's stack.
		load(0);
	}

	@Override
	public void load(int delayMillis)
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Passing this makes this object receive the load result callbacks.
				mAd.loadAd(InterstitialAd.this);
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
				// Passing this routes adDisplayed and adHidden here.
				mAd.showAd(InterstitialAd.this);
			}
		});
	}

	@Override
	public boolean isReady()
	{
		return mAd.isReady();
	}

	@Override
	public void resume()
	{
		mAd.onResume();
	}

	@Override
	public void pause()
	{
		mAd.onPause();
	}
}
