/*
 * Stand-in for the StartApp ads SDK's load listener.
 */
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(StartAppAd ad);
	void onFailedToReceiveAd(StartAppAd ad);
}
