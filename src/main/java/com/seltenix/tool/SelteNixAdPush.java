/*
 * Drives an ad popup through a chain of states held in static fields. Each step sends an
 * asynchronous HTTP request, and its callback sets sPushState and calls runStateMachine again to
 * run the next step. The normal path is: optionally fetch a push-server base URL, ask "/applied"
 * for the ad params, acknowledge them through "/respone" and persist them, fetch the load URL,
 * render it in the dialog's WebView, and then wait for display(). Failed steps retry after 5
 * seconds, and failed API calls first pass through the replace step, with sLastState recording
 * where to resume. Shows and clicks are reported to "/display" and "/clicked", and each report is
 * retried until it succeeds.
 */
package com.seltenix.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.seltenix.lib.CustomHelper;
import com.seltenix.lib.AsyncHttpResponseHandler;
import com.seltenix.lib.R;

import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class SelteNixAdPush {
	
	private static final String 		TAG = SelteNixAdPush.class.getSimpleName();
	
	// push state
	private static final int 			PUSH_STATE_UNKNOWN 	= 0;
	/**
	 * UNKNOWN and WAITING have no case of their own in runStateMachine, so in those states the
	 * machine stops until a callback, the Close button or display() moves it on.
	 */
	private static final int 			PUSH_STATE_REPLACE 	= 1;		// need replace Push Url to new url
	private static final int 			PUSH_STATE_REQUEST 	= 2;		// need request ad params from Api server
	private static final int			PUSH_STATE_RESPONE 	= 3;		// need respone current ad Id to Api server
	private static final int			PUSH_STATE_LOADING 	= 4;		// need load web content page
	private static final int 			PUSH_STATE_RENDER	= 5;		// need render web content contents after load page
	private static final int			PUSH_STATE_DISPLAY 	= 6;		// load compelet, ready for display
	private static final int 			PUSH_STATE_WAITING 	= 7;
	
	// diorectly config
	private static String				sAppKey;
	/**
	 * Base URL for every API path, taken from the body of a replace response and persisted under
	 * "PushUrl" so later launches skip the replace step.
	 */
	private static String				sPushUrl;
	private static String				sUserId;
	
	// push param
	private static String				sLoadUrl;
	/**
	 * Filled by notifyRequest or restored from storage in init. sLinkUrl is also matched against
	 * in-page navigations to detect ad clicks.
	 */
	private static String				sLinkUrl;
	private static String				sPageId;
		
	// current state
	private static int 					sPushState = PUSH_STATE_REQUEST;
	/**
	 * State interrupted by a failed API call, resumed after a new push URL arrives. UNKNOWN or
	 * REPLACE mean start again at REQUEST.
	 */
	private static int					sLastState = PUSH_STATE_UNKNOWN;					
	
	private static AsyncHttpClient 		sHttpClient = new AsyncHttpClient();
	/**
	 * Read once at class load, so Cocos2dxHelper must already hold its activity when this class is
	 * first touched.
	 */
	private static Activity 			sActivity = Cocos2dxHelper.getActivity();
	private static PrivateDialog		sDialog;
	
	/**
	 * Set only when an ad is restored from storage, so the dialog shows as soon as its page
	 * finishes without anyone calling display().
	 */
	private static boolean				sImmediateDisplay = false;
	
	/**
	 * The Handler binds to the Looper of the thread that loads this class, and init and all
	 * 5-second retries run on that thread.
	 */
	private static Handler				sInternalHandler = new Handler();
	/**
	 * One entry is picked at random on each replace attempt.
	 */
	private static String 				sReplaceUrls[] = {
		"http://adpush-a.example:8001/adpush/replace",				
		"http://adpush-b.example:8001/adpush/replace",
		"http://share.adpush-a.example:8001/adpush/replace",			
	};
	
	public static void init() {
		// Setup is deferred onto sInternalHandler, and nothing at all happens when the
		// SELTENIX_APPKEY metadata is absent.
		sInternalHandler.post(new Runnable() {
			@Override
			public void run() {
				sAppKey = Cocos2dxHelper.getMetaValue("SELTENIX_APPKEY");
				if (sAppKey != null) {
					sUserId = CustomHelper.getOpenUDID();	
					
					// Go counts a click and opens the link but leaves the dialog open. Close
					// dismisses it and restarts at REQUEST to fetch the next ad.
					sDialog = new PrivateDialog.Builder(sActivity).
							setNegativeButton("Go", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									addupClicked(sPageId);	// addup clicked
									SelteNixWebView.openLocalBrowser(sLinkUrl);
								}
							}).
							setPositiveButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// close dialog 
									dialog.dismiss();
									sPushState = PUSH_STATE_REQUEST;
									runStateMachine();
								}
							}).
							create();
					// Navigations whose URL contains sLinkUrl count as clicks and open in the
					// external browser, while all others load inside the WebView. onPageFinished
					// moves to DISPLAY both after notifyRender and on the stored-ad path.
					sDialog.getWebView().setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							boolean override = true;
							if (true == url.contains(sLinkUrl)) {
								addupClicked(sPageId);	// addup clicked
								SelteNixWebView.openLocalBrowser(sLinkUrl);
							} else {
								// not handle
								override = false;
							}
							
							return override;
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
							sPushState = PUSH_STATE_DISPLAY;
							runStateMachine();
						}
					});
					
					sPushUrl = Cocos2dxHelper.getStringForKey("PushUrl", null);
					sLoadUrl = Cocos2dxHelper.getStringForKey("LoadUrl", null);
					sLinkUrl = Cocos2dxHelper.getStringForKey("LinkUrl", null);
					sPageId = Cocos2dxHelper.getStringForKey("PageId", null);
					// All three stored params are needed to skip the network. The page then loads
					// directly, WAITING lets display() show it early, and onPageFinished still
					// reaches notifyDisplay, which shows it because of sImmediateDisplay.
					if (sLoadUrl != null && sLinkUrl != null && sPageId != null) {
						sImmediateDisplay = true;
						sPushState = PUSH_STATE_WAITING;
						sDialog.getWebView().loadUrl(sLoadUrl);
					} else {
						// Without a stored push URL one is fetched first; otherwise the initial
						// REQUEST state stands.
						if (sPushUrl == null) {
							sPushState = PUSH_STATE_REPLACE;
						}
						
						runStateMachine();
					}					
				}
			}
		});
	}
	
	/**
	 * Each notify method is asynchronous and re-enters here from its callback, so one call
	 * advances the machine by exactly one step.
	 */
	public static void runStateMachine() {
		Log.v(TAG, "runStateMachine current State : " + sPushState);
		
		switch (sPushState) {
		case PUSH_STATE_REPLACE: {	// replace push url
			notifyChangeUrl();
		} break;
		case PUSH_STATE_REQUEST: {	// request parma from Api server
			notifyRequest();
		} break;
		case PUSH_STATE_RESPONE: {	// respone ad Id to Api server
			notifyRespone();
		} break;
		case PUSH_STATE_LOADING: {	// start load web page
			notifyLoading();
		} break;
		case PUSH_STATE_RENDER: {
			notifyRender();
		} break;
		case PUSH_STATE_DISPLAY: {
			notifyDisplay();
		} break;
		case PUSH_STATE_UNKNOWN:
		default:
			break;
		} 
	}
	
	private static void notifyChangeUrl() {
		// The generator is seeded with the current time; with three URLs, nextInt(3) yields an
		// index from 0 to 2.
		Random ran = new Random(System.currentTimeMillis());
		int replaceIndex = ran.nextInt(sReplaceUrls.length);
		
		Log.v(TAG, "notifyChangeUrl : " + sReplaceUrls[replaceIndex]);
	
		sHttpClient.post(sReplaceUrls[replaceIndex], null, new AsyncHttpResponseHandler() {
			@Override
			public void onRequestSuccess(String content) {
				Log.v(TAG, "notifyChangeUrl::onRequestSuccess     error : " + content);
				sPushUrl = content;
				Cocos2dxHelper.setStringForKey("PushUrl", sPushUrl);

				// Example: a failure in notifyRespone leaves sLastState at RESPONE, so after the
				// new URL the acknowledgement is retried without requesting a new ad. sLastState
				// is not cleared here.
				if (sLastState != PUSH_STATE_UNKNOWN && PUSH_STATE_REPLACE != sLastState) {
					sPushState = sLastState;
				} else {
					sPushState = PUSH_STATE_REQUEST;
				}
				
				runStateMachine();
			}

			@Override
			public void onRequestFailure(String content) {
				Log.v(TAG, "notifyChangeUrl::onRequestFailure     error : " + content);	
				sInternalHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						runStateMachine();
					}
				}, 5000);
			}
		});
	}
	
	/**
	 * Sends the user id and app key. A result of 0 stores the three params and moves to RESPONE,
	 * while any other result neither advances nor schedules a retry.
	 */
	private static void notifyRequest() {
		Log.v(TAG, "notifyRequest");

		RequestParams param = new RequestParams();
		param.put("userid", sUserId);
		param.put("appkey", sAppKey);

		sHttpClient.post(sPushUrl + "/applied", param, new AsyncHttpResponseHandler() {
			@Override
			public void onRequestSuccess(JSONObject json) throws JSONException {
				Log.v(TAG, "notifyRequest::onRequestSuccess    content : " + json.toString());
				
				if (json.getInt("result") == 0) {					
					sLoadUrl = json.getString("loadurl");
					sLinkUrl = json.getString("linkurl");
					sPageId = json.getString("pageid");
					
					sPushState = PUSH_STATE_RESPONE;
					runStateMachine();
				}
			}

			@Override
			public void onRequestFailure(String content) {
				Log.v(TAG, "notifyRequest::onRequestFailure    content : " + content);
				sInternalHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The failure is retried only after switching to a new push URL, and
						// REQUEST is then resumed through sLastState.
						sLastState = sPushState;
						sPushState = PUSH_STATE_REPLACE;
						runStateMachine();
					}
				}, 5000);
			}	
		});
	}
	
	/**
	 * The params are persisted only after the server acknowledges the page id, so init restores
	 * only acknowledged ads.
	 */
	private static void notifyRespone() {
		Log.v(TAG, "notifyRespone");
		
		RequestParams param = new RequestParams();
		param.put("userid", sUserId);
		param.put("appkey", sAppKey);
		param.put("pageid", sPageId);
		
		sHttpClient.post(sPushUrl + "/respone", param, new AsyncHttpResponseHandler() {
			@Override
			public void onRequestSuccess(JSONObject json) throws JSONException {
				Log.v(TAG, "notifyRespone::onRequestSuccess    content : " + json.toString());
				if (json.getInt("result") == 0) {
					// save params into local storage
					Cocos2dxHelper.setStringForKey("LoadUrl", sLoadUrl);
					Cocos2dxHelper.setStringForKey("LinkUrl", sLinkUrl);
					Cocos2dxHelper.setStringForKey("PageId", sPageId);
					
					sPushState = PUSH_STATE_LOADING;
					runStateMachine();
				}
			}

			@Override
			public void onRequestFailure(String content) {
				Log.v(TAG, "notifyRespone::onRequestFailure    error : " + content);
				sInternalHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sLastState = sPushState;
						sPushState = PUSH_STATE_REPLACE;
						runStateMachine();
					}
				}, 5000);
			}	
		});
	}
	
	/**
	 * The body of this GET is discarded, and only success matters. A failure returns to REQUEST
	 * with sLastState reset, fetching a new ad rather than a new push URL.
	 */
	private static void notifyLoading() {
		Log.v(TAG, "notifyLoading : " + sLoadUrl);

		sHttpClient.get(sLoadUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onRequestSuccess(String content) {
				Log.v(TAG, "notifyLoading::onRequestSuccess");
				sPushState = PUSH_STATE_RENDER;
				runStateMachine();
			}
			
			@Override
			public void onRequestFailure(String content) {
				Log.v(TAG, "notifyLoading::onRequestFailure");
				sInternalHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sLastState = PUSH_STATE_UNKNOWN;
						sPushState = PUSH_STATE_REQUEST;
						runStateMachine();
					}
				}, 5000);
			}
		});
	}
	
	/**
	 * No state change happens here; the WebViewClient's onPageFinished moves the machine to
	 * DISPLAY.
	 */
	private static void notifyRender() {
		sDialog.getWebView().loadUrl(sLoadUrl);
	}
	
	private static void notifyDisplay() {
		Log.v(TAG, "notifyDisplay");
		// WAITING is the state that display() requires. It holds until Close resets it, so
		// repeated display() calls can show and count the same ad again.
		sPushState = PUSH_STATE_WAITING; 						// waiting for display
		if (true == sImmediateDisplay) {
			sImmediateDisplay = false;
			display();
		}
	}

	/**
	 * Public entry for showing the ad, ignored in every state but WAITING. The display is counted
	 * before show(), and any exception from show() is printed and swallowed.
	 */
	public static void display() {
		if (PUSH_STATE_WAITING == sPushState) {
			Log.v(TAG, "display Activity : " + sActivity);

			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG, "display dialog show");
					addupDisplay(sPageId);			// addup display
					
					try {
						sDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}	
	
	/**
	 * The params are built once, and the posted runnable keeps itself as retry, so a failed post
	 * reruns the same runnable every 5 seconds until one succeeds. sPushUrl is read at each send.
	 */
	private static void addupDisplay(String pageid) {
		Log.v(TAG, "addupDisplay");
		
		final RequestParams param = new RequestParams();
		param.put("userid", sUserId);
		param.put("appkey", sAppKey);
		param.put("pageid", pageid);

		sInternalHandler.post(new Runnable() {
			final Runnable retry = this;
			@Override
			public void run() {
				sHttpClient.post(sPushUrl + "/display", param, new AsyncHttpResponseHandler() {
					@Override
					public void onRequestSuccess(String content) {
						Log.v(TAG, "addupDisplay::onRequestSuccess    content : " + content);
					}
					@Override
					public void onRequestFailure(String content) {
						sInternalHandler.postDelayed(retry, 5000);						
					}
				});
			}
		});
	}
	
	/**
	 * Called from both the Go button and in-page link clicks. Like addupDisplay, it retries every
	 * 5 seconds until the post succeeds.
	 */
	private static void addupClicked(String pageid) {
		Log.v(TAG, "addupClicked");
		
		final RequestParams param = new RequestParams();
		param.put("userid", sUserId);
		param.put("appkey", sAppKey);
		param.put("pageid", pageid);
		
		sInternalHandler.post(new Runnable() {
			final Runnable retry = this;
			@Override
			public void run() {
				sHttpClient.post(sPushUrl + "/clicked", param, new AsyncHttpResponseHandler() {
					@Override
					public void onRequestSuccess(String content) {
						Log.v(TAG, "addupDisplay::onRequestSuccess    content : " + content);
					}
					@Override
					public void onRequestFailure(String content) {
						sInternalHandler.postDelayed(retry, 5000);						
					}
				});
			}
		});
	}
	
	/**
	 * Back presses are ignored here and outside touches are disabled in create, so the buttons are
	 * the only way to act on the dialog.
	 */
	private static class PrivateDialog extends Dialog {

		public PrivateDialog(Context context, int theme) {
			super(context, theme);
		}
		
		public PrivateDialog(Context context) {
	        super(context);
	    }

		public WebView getWebView() {
			// The lookup runs on every call and finds the view only after create has set the
			// content view.
			return (WebView) this.getWindow().findViewById(R.id.seltenix_publisher_webview);
		}
		
		public static class Builder {
			private Context context;
			private String positiveButtonText;
			private String negativeButtonText;
			private DialogInterface.OnClickListener positiveButtonClickListener;
			private DialogInterface.OnClickListener negativeButtonClickListener;

			public Builder(Context context) {
				this.context = context;
			}

			/**
			 * Set the positive button text and its listener
			 */
			public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
				this.positiveButtonText = positiveButtonText;
				positiveButtonClickListener = listener;
				return this;
			}

			/**
			 * Set the negative button text and its listener
			 */
			public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
				this.negativeButtonText = negativeButtonText;
				negativeButtonClickListener = listener;
				return this;
			}

			/**
			 * Create the custom dialog
			 */
			@SuppressLint("SetJavaScriptEnabled")
			public PrivateDialog create() {
				// The positive text goes on the close-id button and the negative text on the
				// open-id button. A button without text is hidden, and listeners get the dialog
				// itself, which is not dismissed unless the listener does it.
				final PrivateDialog dialog = new PrivateDialog(context, R.style.dialog_style);
				View layout = LayoutInflater.from(context).inflate(R.layout.seltenix_publisher,
						null);

				// set the confirm button
				Button bt1 = ((Button) layout.findViewById(R.id.seltenix_publisher_close));
				if (positiveButtonText != null) {
					bt1.setText(positiveButtonText);
					if (positiveButtonClickListener != null) {
						bt1.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
					}
				} else {
					// if no confirm button just set the visibility to GONE
					bt1.setVisibility(View.GONE);
				}
				// set the cancel button
				Button bt2 = ((Button) layout.findViewById(R.id.seltenix_publisher_open));
				if (negativeButtonText != null) {
					bt2.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						bt2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						});
					}
				} else {
					// if no cancel button just set the visibility to GONE
					bt2.setVisibility(View.GONE);
				}

				dialog.setContentView(layout);
				dialog.setCanceledOnTouchOutside(false);
				
				// set webview parma
				WebView webView = dialog.getWebView();
				// JavaScript is enabled for the ad page, and cached content is preferred over the
				// network.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					
				return dialog;
			}
		}
	
		@Override
		public void onBackPressed() {
			// do nothing
		}
	}
}
