/*
 * Wraps a StartApp banner in a full-screen RelativeLayout added over the activity's content. Each
 * view operation is posted to a Handler on the main looper. The constructor's setup is posted
 * first and the queue runs in order, so mBanner and mLayout exist before any later posted call
 * uses them. A failed load is retried five seconds later through the same handler.
 */
package com.startapp.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seltenix.ads.IBannerAd;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

/**
 * StartApp banner over the game; like the AdMob one it starts hidden and retries a failed load.
 */
public class BannerAd implements IBannerAd, BannerListener
{
	private static final String TAG = BannerAd.class.getName();
	/**
	 * Retry delay after a failed load: 5 * 1000 = 5000 ms.
	 */
	private static final int RELOAD_INTERVAL = 5 * 1000;
	private Handler mHandler;
	private Banner mBanner;
	private RelativeLayout mLayout;

	public BannerAd(final Activity thiz)
	{
		mHandler = new Handler(thiz.getMainLooper());
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "ad start init");
				mBanner = new Banner(thiz, BannerAd.this);
				mBanner.hideBanner();
				mLayout = new RelativeLayout(thiz);
				thiz.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Default spot: centred horizontally at the bottom of the layout, with no margins.
				place(0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		});
	}

	@Override
	public void onReceiveAd(View banner)
	{
		Log.d(TAG, "ad is loaded");
	}

	@Override
	public void onFailedToReceiveAd(View banner)
	{
		Log.w(TAG, "ad failed to load");
		// The retry calls load(), which posts again, so the reload runs on the main thread.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				load();
			}
		}, RELOAD_INTERVAL);
	}

	@Override
	public void load()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mBanner.loadAd();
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
				mBanner.showBanner();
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
				mBanner.hideBanner();
			}
		});
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void destroy()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Drops pending retries along with any other queued call, so nothing reloads after
				// destroy.
				mHandler.removeCallbacksAndMessages(null);
				mLayout.removeAllViews();
			}
		});
	}

	@Override
	public void setPosition(final int x, final int y, final int rule)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				place(x, y, rule);
			}
		});
	}

	private void place(int x, int y, int rule)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// rule is a RelativeLayout verb added beside horizontal centring, and x and y become the
		// left and top margins. For example, setPosition(10, 20, ALIGN_PARENT_BOTTOM) gives
		// margins of 10 and 20.
		params.addRule(rule);
		params.leftMargin = x;
		params.topMargin = y;
		mLayout.removeAllViews();
		mLayout.addView(mBanner, params);
	}
}
