/*
 * Shows a banner ad in a full-screen layer added over the activity's content, and keeps it filled
 * by reloading on a timer. Every operation, setup included, is posted to a handler on the main
 * looper. Views are therefore touched only on the UI thread, and each call runs after the
 * constructor's setup has assigned mAdView and mLayout. The caller must call load once to start
 * the cycle. Each successful load schedules the next one a minute later, and each failure retries
 * after five seconds, until destroy clears the pending runnables.
 */
package com.google.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.seltenix.ads.IBannerAd;

public class BannerAd extends AdListener implements IBannerAd
{
	private static final String TAG = BannerAd.class.getName();
	private Handler mHandler;
	private AdView mAdView;
	private RelativeLayout mLayout;
	/**
	 * One request object is reused for the first load and for every refresh or retry.
	 */
	private AdRequest mAdRequest = new AdRequest.Builder().build();
	
	
	/**
	 * Milliseconds: 60 * 1000 = 60000 between successful loads, and 5 * 1000 = 5000 before
	 * retrying a failed one.
	 */
	private static final int REFRESH_INTERVAL = 60 * 1000;
	private static final int RELOAD_INTERVAL = 5 * 1000;

	public BannerAd(final Activity thiz, final String appKey)
	{
		mHandler = new Handler(thiz.getMainLooper());
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start init");
				
				mAdView = new AdView(thiz);
		        mAdView.setAdUnitId(appKey);
		        mAdView.setAdSize(AdSize.BANNER);
		        // The banner starts hidden, so it stays invisible after loading until show is
		        // called.
		        mAdView.setVisibility(View.GONE);
		        mAdView.setAdListener(BannerAd.this);
		        
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        
		        mLayout = new RelativeLayout(thiz);
		        mLayout.addView(mAdView, params);
		        thiz.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	// delegate
	@Override
	public void onAdLoaded()
	{
		// Each success schedules exactly one more load, so a single load call becomes a refresh
		// loop running at REFRESH_INTERVAL.
		Log.d(TAG, "ad is loaded");
		
		// refresh ad
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad will refresh");
				load();
			}
		}, REFRESH_INTERVAL);
	}
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		Log.w(TAG, "ad failed to load because " + AdManager.getErrorMessage(errorCode));

		// reload ad
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad will reload");
				load();
			}
		}, RELOAD_INTERVAL);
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
				Log.d(TAG, "ad start load");
				mAdView.loadAd(mAdRequest);
			}
		});
	}
	@Override
	public void show()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start show");
				mAdView.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void hide()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start hide");
				mAdView.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void resume()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start resume");
				mAdView.resume();
			}
		});
	}
	@Override
	public void pause()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start pause");
				mAdView.pause();
			}
		});
	}
	@Override
	public void destroy()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start destroy");
				// Pending refresh or retry runnables are removed, so none loads the destroyed view.
				mHandler.removeCallbacksAndMessages(null);
				mAdView.destroy();
			}
		});
	}
	/**
	 * Replaces the layout rules: the banner is always centred horizontally, rule is added as a
	 * second RelativeLayout rule, and x and y become left and top margins in pixels.
	 */
	@Override
	public void setPosition(final int x, final int y, final int rule)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start fix position to (" + x + "," + y + ") by rule : " + rule);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        params.addRule(rule);
		        params.leftMargin = x;
		        params.topMargin = y;
		        
		        // Removing and re-adding the view applies the new parameters and drops the
		        // constructor's ALIGN_PARENT_TOP; for example, rule ALIGN_PARENT_BOTTOM with y 0
		        // moves the banner to the bottom edge.
		        mLayout.removeAllViews();
		        mLayout.addView(mAdView, params);
			}
		});
	}
}
