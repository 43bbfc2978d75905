/*
 * Adapts loopj callbacks to two overridable hooks. A status-200 body is parsed as JSON and handed
 * to onRequestSuccess(JSONObject). Non-200 statuses, transport errors and parse failures all go to
 * onRequestFailure as a message string.
 */
package com.seltenix.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	
	@Override
    public void onSuccess(int statusCode, String responseBody) {
        // Any other success status, such as 204, is treated as a failure.
        if (200 == statusCode) {
        	onRequestSuccess(responseBody);
        } else {
        	onRequestFailure("statusCode is not equal 200");
        }
    }
    
    @Override
    public void onFailure(Throwable error, String content) {
		onRequestFailure(error.toString());
    }
    
    public void onRequestSuccess(String responseBody) {
		try {
			JSONObject responseJson = new JSONObject(responseBody);
			// A JSONException thrown by a subclass's JSON handler is also routed to
			// onRequestFailure.
			onRequestSuccess(responseJson);
		} catch (JSONException exception) {
			onRequestFailure(exception.toString());
		}    	
    }
    
    public void onRequestSuccess(JSONObject responseJson) throws JSONException {
    	// override to handle the parsed response
    }
    
    public void onRequestFailure(String responseBody) {
    	// override to handle failures
    }
}
