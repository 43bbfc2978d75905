/*
 * Relays Google Mobile Ads lifecycle events to native code on the Cocos2d-x GL thread. The
 * constructor builds one AdRequest, but only when the SDK is Gingerbread or newer and the ad unit
 * id meta value exists; otherwise mAdRequest stays null. Native code registers an int handle
 * through setListener. Each event is dropped while that handle is 0 or once the weak activity
 * reference has cleared, and every event handler needs mActivity to be non-null.
 */
package com.google.lib;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdListener extends com.google.android.gms.ads.AdListener {

	private final static String TAG = "AdListener";
	
	protected AdRequest mAdRequest;
	/**
	 * Held weakly so this listener does not keep the activity alive; events that arrive after the
	 * activity is collected are ignored.
	 */
	protected WeakReference<Cocos2dxActivity> mActivity;
	
	/**
	 * Volatile because setListener writes it on the caller's thread, while the ad callback thread
	 * and the GL thread read it; 0 means no native listener.
	 */
	private volatile int mNativeCallback = 0;
	/**
	 * Read once at class initialization from the manifest meta-data; a null value stops the
	 * constructor before any request is built.
	 */
	protected final static String sAdUnitId = Cocos2dxHelper.getMetaValue("com.google.ads.AdUnitId");
	AdListener()
	{
		// Both early returns leave mAdRequest null, so users of the request must handle that case.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) 	{
			Log.e(TAG, "Android SDK Version is lower");
			return;
		}
		
		if (null == sAdUnitId) {
			Log.e(TAG, "AdUnitID is null");
			return;
		}
		
	    AdRequest.Builder builder = new AdRequest.Builder();
	    // for testing devices
		builder.addTestDevice("22BE2604CE8155FD6E975FBCEB3F1A9E");
		builder.addTestDevice("39EF2A2F071545205639163C409B7160");
		// The request is built once and kept for reuse by whatever loads ads with this listener.
		mAdRequest = builder.build();
	}
	
	public void setListener(int callback){
		Log.v(TAG, "setListener callback : " + callback);
		mNativeCallback = callback;
	}
	
	@Override
	public void onAdLoaded(){
		if (0 == mNativeCallback) return;
		
		Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) return;
		
		theActivity.runOnGLThread(new Runnable(){
			@Override
		    public void run() {
		        Log.v(TAG, "onAdLoaded");
		    	// mNativeCallback is read when the runnable runs, so a setListener(0) in between
		    	// drops the event.
		    	if (0 != mNativeCallback)
		    		nativeOnAdLoaded(mNativeCallback);
		    }
		});
	}
	
	@Override
	public void onAdFailedToLoad(final int errorCode) {
		if (0 == mNativeCallback) return;
		
		Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) return;
		
		theActivity.runOnGLThread(new Runnable(){
			@Override
		    public void run() {
		        Log.v(TAG, "onAdFailedToLoad errorCode : " + errorCode);
		    	if (0 != mNativeCallback)
		    		nativeOnAdFailedToLoad(mNativeCallback, errorCode);
		    }
		});
	}
	
	@Override
	public void onAdOpened() {
		if (0 == mNativeCallback) return;
		
		Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) return;
		
		theActivity.runOnGLThread(new Runnable(){
			@Override
		    public void run() {
		        Log.v(TAG, "onAdOpened");
		    	if (0 != mNativeCallback)
		    		nativeOnAdOpened(mNativeCallback);
		    }
		});
	}
	
	@Override
	public void onAdClosed(){
		if (0 == mNativeCallback) return;
		
		Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) return;
		
		theActivity.runOnGLThread(new Runnable(){
			@Override
		    public void run() {
		        Log.v(TAG, "onAdClosed");
		    	if (0 != mNativeCallback)
		    		nativeOnAdClosed(mNativeCallback);
		    }
		});
	}
	
	@Override
	public void onAdLeftApplication(){
		if (0 == mNativeCallback) return;
		
		Cocos2dxActivity theActivity = mActivity.get();
		if (null == theActivity) return;
		
		theActivity.runOnGLThread(new Runnable(){
			@Override
		    public void run() {
		        Log.v(TAG, "onAdLeftApplication");
		    	if (0 != mNativeCallback)
		    		nativeOnAdLeftApplication(mNativeCallback);
		    }
		});
	}
	
	// callbacks into native code
	private static native void nativeOnAdLoaded(int callback);
	/**
	 * Every native method receives the handle value that was registered through setListener.
	 */
	private static native void nativeOnAdFailedToLoad(int callback, int errorCode);
	private static native void nativeOnAdOpened(int callback);
	private static native void nativeOnAdClosed(int callback);
	private static native void nativeOnAdLeftApplication(int callback);
}
