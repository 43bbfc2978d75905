/*
 * Embeds a WebView in a transparent full-screen AbsoluteLayout over the Cocos2d-x activity and
 * forwards the WebView's page events to native code through a callback handle. The constructor and
 * each instance method that touches the view post their work with runOnUiThread, so calls made
 * from the game thread return before that work runs. When the handle is zero, WebViewClient's
 * default handling is used instead. A static helper opens a URL in the first external activity
 * that can view it.
 */
package com.seltenix.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("SetJavaScriptEnabled")
public class SelteNixWebView extends WebViewClient {
	
	private static final String TAG = "WebView";

	private AbsoluteLayout mContainer;
	private WebView mWebView;
	/**
	 * Handle passed to the native callbacks, widened to long. Zero means no native listener, so
	 * each override below falls back to the superclass.
	 */
	private int mCallback = 0;
    
	/**
	 * Read once when the class is initialized and shared by every instance and by
	 * openLocalBrowser.
	 */
	private static final Activity sActivity = Cocos2dxHelper.getActivity();
	
	public SelteNixWebView (int cb) {
		mCallback = cb;
		// The constructor returns before mContainer and mWebView exist. Runnables posted later
		// from the same thread queue behind this one, so mWebView is set before they use it.
		sActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.v(TAG, "init");
				mContainer = new AbsoluteLayout(sActivity);
		        sActivity.addContentView(
		        		mContainer, 
		        		new ViewGroup.LayoutParams(
		        				ViewGroup.LayoutParams.MATCH_PARENT,
		        				ViewGroup.LayoutParams.MATCH_PARENT));

		        mWebView = new WebView(sActivity.getApplicationContext());
		        mWebView.setBackgroundColor(Color.TRANSPARENT);
		        mWebView.getSettings().setJavaScriptEnabled(true);
		        // Registers this object as the client so the overrides below receive the WebView's
		        // page events.
		        mWebView.setWebViewClient(SelteNixWebView.this);
		        
				mContainer.addView(mWebView);
			}
        });
	}
	
	/**
	 * 网页加载开始时回调的函数
	 * @param  cb
	 * @param  url
	 * @return true: 停止加载这个网页
	 *         false: 继续加载这个网页
	 */
    private static native boolean nativeShouldOverrideUrlLoading(long cb, String url);
    
    private static native void nativeOnPageStarted(long cb, String url);
	
    private static native void nativeOnPageFinished(long cb, String url);
    
    private static native void nativeOnReceivedError(long cb, String url, int errorCode, String description);
    
    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (mCallback != 0) {
			Log.v(TAG, "shouldOverrideUrlLoading " + url);
			// Per the Javadoc above, true from native code cancels this navigation and false lets
			// the WebView load it.
			return nativeShouldOverrideUrlLoading(mCallback, url);
		}
		else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (mCallback != 0) {
			Log.v(TAG, "onPageStarted " + url);
			nativeOnPageStarted(mCallback, url);
		}
		else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mCallback != 0) {
			Log.v(TAG, "onPageFinished " + url);
			nativeOnPageFinished(mCallback, url);
		}
		else {
			super.onPageFinished(view, url);
		}
	}
	
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		if (mCallback != 0) {
			Log.v(TAG, "onReceivedError " + failingUrl 
					+ "errorCode[" + errorCode + "]"
					+ " description : " + description);
			nativeOnReceivedError(mCallback, failingUrl, errorCode, description);
		}
		else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
    }
	
	public void loadUrl(final String url) {
		sActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.v(TAG, "loadUrl : " + url);
				// Same page as currently shown: reload instead of loading again
				if (TextUtils.equals(mWebView.getOriginalUrl(), url)) {
					mWebView.reload();
				}
				else {
					mWebView.loadUrl(url);
				}
			}
        });
	}
	
	public void postUrl(final String url, final String postData) {
		sActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.v(TAG, "postUrl : " + url + " postData : " + postData);
				// The body is encoded with the platform default charset, and postData must not be
				// null.
				mWebView.postUrl(url, postData.getBytes());
			}
        });
	}
	
	public void show() {
		sActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.v(TAG, "show");
				mWebView.setVisibility(View.VISIBLE);
			}
        });
	}
	
	public void hide() {
		sActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.v(TAG, "hide");
				// GONE also removes the view from layout. The container stays attached.
				mWebView.setVisibility(View.GONE);
			}
        });
	}
    
	public void setLayout(final int left, final int top, final int width, final int height) {
		sActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.v(TAG, "setLayout (" + left + "," + top + "," + width + "," + height + ")");
				// The cast holds because mWebView is a child of an AbsoluteLayout. The values are
				// pixels relative to the full-screen container, and setLayoutParams makes the view
				// lay itself out again.
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)(mWebView.getLayoutParams());
				layoutParams.x = left;
				layoutParams.y = top;
				layoutParams.width = width;
				layoutParams.height = height;
				mWebView.setLayoutParams(layoutParams);
			}
        });
	}
	
	public static void openLocalBrowser(String strUrl) {
		// A null or empty URL does nothing.
		if (null == strUrl || strUrl.equals("")) {
			return;
		}
		Log.v(TAG, "OpenLocalBrowser" + strUrl);
		
		PackageManager pm = sActivity.getPackageManager();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(strUrl));
		// Lists every activity that can view this URI. The loop tries them in order and returns
		// after the first startActivity that does not throw. If one fails, for example because its
		// package has no launch intent, the loop moves on to the next. If all fail, nothing opens.
		List<ResolveInfo> launchables = pm.queryIntentActivities(browserIntent, 0);
		for (ResolveInfo r : launchables) {
			try {
				String activityName = r.activityInfo.name;
				String pkgName = r.activityInfo.packageName;

				ComponentName componentName = new ComponentName(pkgName, activityName);
				// The intent starts from the package's launch intent, and the component, action
				// and data are then set to target the resolved activity with this URL.
				browserIntent = pm.getLaunchIntentForPackage(pkgName);
				browserIntent.setComponent(componentName);
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(strUrl));
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);

				sActivity.startActivity(browserIntent);
				return;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
