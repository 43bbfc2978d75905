/*
 * Banner ad operations: loading, visibility, lifecycle and placement on screen.
 */
package com.seltenix.ads;

public interface IBannerAd {

	public void load();

	public void show();

	public void hide();

	public void resume();

	public void pause();

	public void destroy();

	public void setPosition(int x, int y, int rule);
}
