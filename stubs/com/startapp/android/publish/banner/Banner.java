/*
 * Stand-in for the StartApp ads SDK's Banner: a plain placeholder banner, one solid shape with the
 * word "Ad". A load reports received once the SDK has its ids, else failed.
 */
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;

public class Banner extends TextView {

	private final BannerListener mListener;

	public Banner(Activity activity, BannerListener listener) {
		super(activity);
		mListener = listener;
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF2E7D32);
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (320 * density));
		setMinimumHeight((int) (50 * density));
	}

	public void loadAd() {
		post(new Runnable() {
			@Override
			public void run() {
				if (StartAppSDK.isInitialized()) {
					mListener.onReceiveAd(Banner.this);
				} else {
					mListener.onFailedToReceiveAd(Banner.this);
				}
			}
		});
	}

	public void showBanner() {
		setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		setVisibility(View.GONE);
	}
}
