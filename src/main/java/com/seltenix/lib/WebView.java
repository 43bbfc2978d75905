/*
 * Wraps an android.webkit.WebView that sits in a full-screen RelativeLayout over an Activity's
 * content, and acts as that view's WebViewClient. Each view operation is posted to a Handler on
 * the main looper. Callers may therefore use it from any thread, and the posted steps run in order
 * after the construction step that creates the view. Page events go to a Java Callback if one is
 * set. Otherwise they go to native code as JSON through nativeOnEvent when nativeHandler is
 * positive, and failing both to the default WebViewClient behaviour.
 */
package com.seltenix.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltenix.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebView extends WebViewClient {
	
	/**
	 * Receives the page events in place of the default WebViewClient handling; when set, it takes
	 * priority over nativeHandler.
	 */
	public interface Callback {
		
		void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon);
		
		void onPageFinished(android.webkit.WebView view, String url);

		boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url);
		
		void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl);
		
	}
	
	
	/**
	 * Handler on the context's main looper; view changes go through it because Android views may
	 * only be touched on the main thread.
	 */
	private Handler handler = null;
	private RelativeLayout layout = null;
	private android.webkit.WebView webview = null;
	private Callback callback = null;
	/**
	 * Receiver id passed to nativeOnEvent; only values above zero turn native dispatch on, and
	 * zero means none.
	 */
	private int nativeHandler = 0;
	
	
	/**
	 * The view is built in a posted step rather than in the constructor itself, so webview and
	 * layout stay null until that step runs. The context must be an Activity, because the content
	 * view is added through a cast.
	 */
	public WebView(Context context) {
		handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("init");
				layout = new RelativeLayout(context);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				((Activity)context).addContentView(layout, params);
				webview = new android.webkit.WebView(context.getApplicationContext());
				// Registers this object as the client, so the overrides below receive the page
				// events.
				webview.setWebViewClient(WebView.this);
				layout.addView(webview);
			}
		});
	}
	
	/**
	 * The callback is stored after the view step is posted; page events only arrive once a page
	 * loads, and that needs a later posted call.
	 */
	public WebView(Context context, Callback callback) {
		this(context);
		this.callback = callback;
	}
	
	public WebView(Context context, int nativeHandler) {
		this(context);
		this.nativeHandler = nativeHandler;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Posted like every other operation, so a load requested right after construction still runs
	 * after the view exists.
	 */
	public void loadUrl(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("load " + url);
				webview.loadUrl(url);
			}
		});
	}
	
	/**
	 * Sends data as the POST body, turned into bytes with the platform default charset.
	 */
	public void postUrl(final String url, final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("post " + url);
				LogUtils.d("data " + data);
				webview.postUrl(url, data.getBytes());
			}
		});
	}
	
	/**
	 * The three arguments go unchanged to WebView.loadData on the main thread.
	 */
	public void loadData(final String data, final String mimeType, final String encoding) {
		handler.post(new Runnable() {
			public void run() {
				LogUtils.d("data " + data);
				LogUtils.d("mimeType " + mimeType);
				LogUtils.d("encoding " + encoding);
				webview.loadData(data, mimeType, encoding);
			}
		});
	}
	
	/**
	 * The value is given to Drawable.setAlpha, where 0 is fully transparent and 255 is opaque.
	 */
	public void setAlpha(final int alpha) {
		handler.post(new Runnable() {
			public void run() {
				LogUtils.d("alpha " + alpha);
				// A web view has no background drawable unless one was set
				if (webview.getBackground() != null) {
					webview.getBackground().setAlpha(alpha);
				}
			}
		});
	}
	
	public void setBackgroundColor(final int color) {
		handler.post(new Runnable() {
			public void run() {
				LogUtils.d("color " + color);
				webview.setBackgroundColor(color);
			}
		});
	}
	
	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("show");
				webview.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * GONE also frees the view's layout space; show restores VISIBLE.
	 */
	public void hide() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("hide");
				webview.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Values are pixels measured from the top-left of the full-screen layout; the margins place
	 * the view, and width and height size it.
	 */
	public void setPosition(final int left, final int top, final int width, final int height) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("setPosition");
				LogUtils.d("left : " + left);
				LogUtils.d("top : " + top);
				LogUtils.d("width : " + width);
				LogUtils.d("height : " + height);
				// The cast holds because the view was added to a RelativeLayout without explicit
				// params, so it carries RelativeLayout.LayoutParams.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
				params.leftMargin = left;
				params.topMargin = top;
				params.width = width;
				params.height = height;
				webview.setLayoutParams(params);
			}
		});
	}
	
	/**
	 * Returning true tells the WebView that the URL is handled elsewhere; false lets the WebView
	 * load the URL itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
		boolean ret = false;
		if (this.callback != null) {
			LogUtils.d("callback shouldOverrideUrlLoading");
			ret = this.callback.shouldOverrideUrlLoading(view, url);
		} else if (this.nativeHandler > 0) {
			LogUtils.d("nativeHandler shouldOverrideUrlLoading");
			try {
				JSONObject json = new JSONObject();
				json.put("tag", "shouldOverrideUrlLoading");
				json.put("url", url);
				String data = nativeOnEvent(this.nativeHandler, json.toString());
				// A null reply, an unparsable reply, or one with no boolean "return" leaves ret
				// false, so the page loads normally.
				if (data != null) {
					json = new JSONObject(data);
					ret = json.getBoolean("return");
				}
			} catch (JSONException e) {}
		} else {
			LogUtils.d("super shouldOverrideUrlLoading");
			ret = super.shouldOverrideUrlLoading(view, url);
		}
		return ret;
	}

	/**
	 * Same three-way dispatch as above; the native side gets only the tag and url, and its reply
	 * is ignored.
	 */
	@Override
	public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
		if (this.callback != null) {
			LogUtils.d("callback onPageStarted");
			this.callback.onPageStarted(view, url, favicon);
		} else if (this.nativeHandler > 0) {
			LogUtils.d("nativeHandler onPageStarted");
			try {
				JSONObject json = new JSONObject();
				json.put("tag", "onPageStarted");
				json.put("url", url);
				nativeOnEvent(this.nativeHandler, json.toString());
			} catch (JSONException e) {}
		} else {
			LogUtils.d("super onPageStarted");
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(android.webkit.WebView view, String url) {
		if (this.callback != null) {
			LogUtils.d("callback onPageFinished");
			this.callback.onPageFinished(view, url);
		} else if (this.nativeHandler > 0) {
			LogUtils.d("nativeHandler onPageFinished");
			try {
				JSONObject json = new JSONObject();
				json.put("tag", "onPageFinished");
				json.put("url", url);
				nativeOnEvent(this.nativeHandler, json.toString());
			} catch (JSONException e) {}
			} else {
				LogUtils.d("super onPageFinished");
				super.onPageFinished(view, url);
			}
	}
	
	@Override
	public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
		if (this.callback != null) {
			LogUtils.d("callback onReceivedError");
			this.callback.onReceivedError(view, errorCode, description, failingUrl);
		} else if (this.nativeHandler > 0) {
			LogUtils.d("nativeHandler onReceivedError");
			try {
				// The native error event also carries the WebView error code and description next
				// to the failing URL.
				JSONObject json = new JSONObject();
				json.put("tag", "onReceivedError");
				json.put("url", failingUrl);
				json.put("errorCode", errorCode);
				json.put("description", description);
				nativeOnEvent(this.nativeHandler, json.toString());
			} catch (JSONException e) {}
		} else {
			LogUtils.d("super onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	/**
	 * Implemented in native code; handler selects the receiver and message is the JSON event text.
	 * The returned string is read only for shouldOverrideUrlLoading.
	 */
	public static native String nativeOnEvent(int handler, String message);

	
	/**
	 * Does nothing for a null or empty url. Otherwise it asks the package manager for activities
	 * that can view the URL and starts the first one that launches. If none does, it shows a toast
	 * on the main thread.
	 */
	public static void openNativeBrowser(final Context context, final String url) {
		if (!TextUtils.isEmpty(url)) {
			LogUtils.d("openNativeBrowser : " + url);
			PackageManager packageMgr = context.getPackageManager();
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setData(Uri.parse(url));
			// Try each activity able to view the URL until one starts
			for (ResolveInfo resolve : packageMgr.queryIntentActivities(viewIntent, 0)) {
				try {
					String name = resolve.activityInfo.name;
					String packageName = resolve.activityInfo.packageName;
					LogUtils.d("====== name : " + name + "  ,  packageName : " + packageName);
					// Any exception while building or starting this intent, such as a package with
					// no launch intent, moves the loop on to the next candidate.
					viewIntent = packageMgr.getLaunchIntentForPackage(packageName);
					// The component pins the exact activity that resolved. The action, data and
					// browsable category are set again because the launch intent replaced the one
					// built above.
					viewIntent.setComponent(new ComponentName(packageName, name));
					viewIntent.setAction(Intent.ACTION_VIEW);
					viewIntent.setData(Uri.parse(url));
					viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					context.startActivity(viewIntent);
					LogUtils.d("===== done");
					return;
				} catch (Exception e) {}
			}
			// Reached only when the list was empty or every candidate threw.
			LogUtils.d("You don't have to install the browser!!!");
			(new Handler(context.getMainLooper())).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "You don't have to install the browser !!!", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
}
