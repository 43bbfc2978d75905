/*
 * Full-screen ad operations: load, optionally delayed, display, readiness, lifecycle.
 */
package com.seltenix.ads;

public interface IInterstitialAd {

	public void load();

	public void load(int delayMillis);

	public void display();

	public boolean isReady();

	public void resume();

	public void pause();
}
