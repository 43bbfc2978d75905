/*
 * Stand-in for the StartApp ads SDK's display listener.
 */
package com.startapp.android.publish;

public interface AdDisplayListener {
	void adDisplayed(StartAppAd ad);
	void adHidden(StartAppAd ad);
}
