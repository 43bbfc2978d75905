/*
 * Stand-in for the StartApp ads SDK's banner listener.
 */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {
	void onReceiveAd(View banner);
	void onFailedToReceiveAd(View banner);
}
