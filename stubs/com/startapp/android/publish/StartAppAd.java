/*
 * Stand-in for the StartApp ads SDK's interstitial StartAppAd: a load reports received once the
 * SDK has its ids, else failed; showAd() opens a plain full-screen placeholder with the word "Ad",
 * reports displayed, and reports hidden when it is closed.
 */
package com.startapp.android.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class StartAppAd {

	private final Context mContext;
	private boolean mReady = false;

	public StartAppAd(Context context) {
		mContext = context;
	}

	public void loadAd(final AdEventListener listener) {
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mReady = StartAppSDK.isInitialized();
				if (mReady) {
					listener.onReceiveAd(StartAppAd.this);
				} else {
					listener.onFailedToReceiveAd(StartAppAd.this);
				}
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean showAd(final AdDisplayListener listener) {
		if (!mReady) {
			return false;
		}
		mReady = false;
		new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
				.setMessage("Ad")
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.adHidden(StartAppAd.this);
					}
				}).show();
		listener.adDisplayed(this);
		return true;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
