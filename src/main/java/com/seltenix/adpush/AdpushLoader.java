/*
 * Runs a single fetch of a pushed HTML page as a chain of steps, each posted as a message to a
 * Handler on the main looper, so every step and every network callback continues on the main
 * thread. load() posts the first step. If no server base URL is stored, a randomly chosen channel
 * is asked for one. Next the base URL's "/applied" endpoint returns a page id and load URL, and
 * the page is saved through HtmlStorageHelper unless it is already valid. Finally the page id is
 * reported back, and a 200 reply stores it and ends the run. Failed steps are re-posted after 5
 * seconds, and loadCompleted keeps a second load() from starting a parallel run.
 */
package com.seltenix.adpush;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.seltenix.lib.CustomHelper;
import com.seltenix.toolkit.HtmlStorageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpushLoader implements Handler.Callback {

	/**
	 * Delay before any failed step is posted again.
	 */
	private static final int DELAY_RETRY_TIME = 5000; // millisecond 
	
	/**
	 * Step codes dispatched by handleMessage; a normal run goes 1, 3, 4, 5, with 2 inserted when
	 * no base URL is known or the page-id request fails.
	 */
	private static final int MSG_DOWNLOAD_HTML = 1;
	private static final int MSG_CHANGE_CHANNEL = 2;
	private static final int MSG_REQUEST_HTML = 3;
	private static final int MSG_PRELOAD_HTML = 4;
	private static final int MSG_RESPONSE_HTML = 5;
	
	/**
	 * Gates every _debug call.
	 */
	private static boolean OUTPUT_DEBUG = true;
	/**
	 * Created lazily by getInstance.
	 */
	private static AdpushLoader instance = null;
	/**
	 * Each channel answers with plain text that becomes the stored base URL.
	 */
	private static final String[] CHANNELS = {
		"http://channel-one.example:8001/adpush/replace",
		"http://mirror.channel-one.example:8001/adpush/replace",
		"http://channel-two.example:8001/adpush/replace"
	};
	
	/**
	 * Base server URL, persisted under "adpush_url"; null means a channel must be asked first.
	 */
	private String adpushUrl = null;
	/**
	 * Page id confirmed by the last finished run, persisted under "adpush_pageid".
	 */
	private String adpushPageid = null;
	private String userid = null;
	private String appkey = null;
	
	private AQuery aquery = null;
	private Handler handler = null;
	/**
	 * True when no run is in progress; cleared in onDownloadHtml and set again only when the
	 * server confirms a page id or a step throws.
	 */
	private boolean loadCompleted = true;
	
	private static void _debug(String msg) {
		if( true == OUTPUT_DEBUG ) {
			Log.d( AdpushLoader.class.getName(), msg );
		}
	}
	
	/**
	 * msg.obj carries the JSON reply for the preload step and the page id string for the response
	 * step; returning false also lets the plain Handler's own empty handleMessage run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case MSG_DOWNLOAD_HTML:
				onDownloadHtml();
				break;
				
			case MSG_CHANGE_CHANNEL:
				onChangeChannel();
				break;
				
			case MSG_REQUEST_HTML:
				onRequestHtml();
				break;
				
			case MSG_PRELOAD_HTML: {
				JSONObject result = (JSONObject) msg.obj;
				onPreloadHtml( result );
				break;
			}
				
			case MSG_RESPONSE_HTML: {
				String pageid = (String) msg.obj;
				onResponseHtml( pageid );
				break;
			}
			}// end switch
		}catch (Exception e){
			// a failed step ends this run, so that the next load starts again
			loadCompleted = true;
		}
		return false;
	}// end handleMessage
	
	/**
	 * Creates the instance on first call without locking, so the Cocos2dx activity context must
	 * already exist.
	 */
	public static AdpushLoader getInstance() {
		if( instance == null ) {
			instance = new AdpushLoader();
		}
		return instance;
	}
	
	/**
	 * Reads the persisted URL and page id, the device id and app key, and binds the handler to the
	 * main looper so steps never run on the caller's thread.
	 */
	public AdpushLoader() {
		adpushUrl = Cocos2dxHelper.getStringForKey("adpush_url", null);
		adpushPageid = Cocos2dxHelper.getStringForKey("adpush_pageid", null);
		userid = CustomHelper.getOpenUDID();
		appkey = CustomHelper.getMetaValue("SELTENIX_APPKEY");
		aquery = new AQuery( Cocos2dxActivity.getContext().getApplicationContext() );
		handler = new Handler( Cocos2dxActivity.getContext().getMainLooper(), this );
	}
	
	public String getAdpushPageid() {
		return this.adpushPageid;
	}
	
	/**
	 * Calling this during a run has no effect, because onDownloadHtml checks loadCompleted.
	 */
	public void load() {
		handler.sendEmptyMessage( MSG_DOWNLOAD_HTML );
	}
	
	private void onDownloadHtml() {
		if( true == this.loadCompleted ) {
			this.loadCompleted = false;
			_debug("onDownloadHtml");
			// With no stored base URL, e.g. before any channel has answered, the channel step runs
			// first.
			int nextMessage = ( this.adpushUrl == null ) ? MSG_CHANGE_CHANNEL : MSG_REQUEST_HTML;
			handler.sendEmptyMessage( nextMessage );
		}
	}
	
	private void onChangeChannel() {
		_debug("onChangeChannel");
		// Seeded with the current time; the index is 0, 1 or 2 for the three channels.
		Random rnd = new Random( System.currentTimeMillis() );
		String url = CHANNELS[ rnd.nextInt( CHANNELS.length ) ];
		
		Map<String, Object> params = new HashMap<String, Object>();
		_debug("Change channel : " + url);
		aquery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
            public void callback(String url, String result, AjaxStatus status) {
                _debug("==== onChangeChannel callback ====");
                _debug("this is  : " + url);
                _debug("status   : " + status.getCode());
                _debug("message  : " + status.getMessage());
                _debug("callback : " + result );
                if( 200 == status.getCode() ) {
                	// The whole response body is taken as the base URL and persisted, so later
                	// runs skip this step.
                	Cocos2dxHelper.setStringForKey("adpush_url", result);
                	adpushUrl = result;
                	handler.sendEmptyMessage( MSG_REQUEST_HTML );
                }else{
                	// Any other status picks a fresh random channel after 5 s; loadCompleted stays
                	// false meanwhile.
                	handler.sendEmptyMessageDelayed( MSG_CHANGE_CHANNEL, DELAY_RETRY_TIME);
                }
			}// end callback
		});
	}// end onChangeChannel
	

	private void onRequestHtml() {
		_debug("onRequestHtml");
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Device id and app key identify this install to the server.
		params.put("userid", this.userid);
		params.put("appkey", this.appkey);
		
		_debug("Request Html : " + params);
		String url = this.adpushUrl + "/applied";
		aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                _debug("==== onRequestHtml callback ====");
                _debug("this is  : " + url);
                _debug("status   : " + status.getCode());
                _debug("message  : " + status.getMessage());
                _debug("callback : " + json );
                // The JSON reply is handed on unchanged to the preload step.
                if( 200 == status.getCode() ) {
                	Message msg = Message.obtain();
            		msg.what = MSG_PRELOAD_HTML;
            		msg.obj = json;
            		handler.sendMessage( msg );
                }else {
                	// A failed request goes back to channel selection instead of retrying the same
                	// base URL.
                	handler.sendEmptyMessageDelayed( MSG_CHANGE_CHANNEL, DELAY_RETRY_TIME);
                }
			}// end callback
		});
	}// end onRequestHtml
	
	
	/**
	 * Needs string keys "loadurl" and "pageid"; a missing key throws JSONException, which
	 * handleMessage catches to end the run.
	 */
	private void onPreloadHtml( final JSONObject json ) throws JSONException{
		_debug("onPreloadHtml");
		String loadurl = json.getString("loadurl");
		final String pageid = json.getString("pageid");
		
		// A valid stored copy of this page id skips the download and goes straight to reporting.
		if( true == HtmlStorageHelper.getInstance().checkHtmlValid(pageid) ) {
			Message msg = Message.obtain();
			msg.what = MSG_RESPONSE_HTML;
			msg.obj = pageid;
			handler.sendMessage( msg );
		}else {
			_debug("Preload Html : " + loadurl );
			HtmlStorageHelper helper = HtmlStorageHelper.getInstance();
			helper.saveHtml( loadurl, pageid, new HtmlStorageHelper.Callback() {
				@Override
				public void callback(String url, int resultCode) {
	                _debug("==== onPreloadHtml callback ====");
	                _debug("url  : " + url);
	                _debug("code : " + resultCode );
	            	if( resultCode == HtmlStorageHelper.SAVE_SUCCESS ) {
	            		Message msg = Message.obtain();
	            		msg.what = MSG_RESPONSE_HTML;
	            		msg.obj = pageid;
	            		handler.sendMessage( msg );
	            	}else {
	            		// On a failed save the same JSON is posted again after 5 s, so the save is
	            		// retried with the same load URL.
	            		Message msg = Message.obtain();
	            		msg.what = MSG_PRELOAD_HTML;
	            		msg.obj = json;
	            		handler.sendMessageDelayed( msg, DELAY_RETRY_TIME );
	            	}
				}
			});
			
		}
	}// end onPreloadHtml
	
	/**
	 * The page id is committed only after the server answers 200 here.
	 */
	private void onResponseHtml(final String pageid) {
		_debug("onResponseHtml");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", this.userid);
		params.put("appkey", this.appkey);
		params.put("pageid", pageid);
		
		_debug("Response Html : " + params);
		String url = this.adpushUrl + "/respone";
		aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                _debug("==== onResponseHtml callback ====");
                _debug("this is  : " + url);
                _debug("status   : " + status.getCode());
                _debug("message  : " + status.getMessage());
                _debug("callback : " + json );
                if( 200 == status.getCode() ) {
                	// Commits the page id in memory and in storage, then frees the loader for the
                	// next load().
                	adpushPageid = pageid;
                	Cocos2dxHelper.setStringForKey("adpush_pageid", pageid);	
                	loadCompleted = true;
                }else {
                	// Any other status reports the same page id again after 5 s.
                	Message msg = Message.obtain();
            		msg.what = MSG_RESPONSE_HTML;
            		msg.obj = pageid;
            		handler.sendMessageDelayed( msg, DELAY_RETRY_TIME );
                }
			}// end callback
		});
	}// end onResponseHtml
}
