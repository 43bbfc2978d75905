/*
 * Stand-in for the JPush push SDK's receiver base class: it dispatches an opened notification to
 * onNotificationOpened and a custom message to onCustomMessage.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BroadcastReceiver extends android.content.BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			onNotificationOpened(context, bundle);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			onCustomMessage(context, bundle);
		}
	}

	protected void onNotificationOpened(Context context, Bundle bundle) {
		JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
	}

	protected void onCustomMessage(Context context, Bundle bundle) {
	}
}
