/*
 * Stand-in for the Baidu push receiver base class (com.baidu.android.pushservice.PushMessageReceiver).
 * The app's receiver extends it and is registered in the manifest for the actions
 * "com.baidu.android.pushservice.action.RECEIVE" (bind result) and
 * "com.baidu.android.pushservice.action.MESSAGE" (a pushed message), which PushManager sends.
 * onReceive turns them into onBind and onMessage calls on the main thread.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_RECEIVE.equals(action)) {
			onBind(context, intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0),
					intent.getStringExtra(PushManager.EXTRA_APP_ID),
					intent.getStringExtra(PushManager.EXTRA_USER_ID),
					intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID),
					intent.getStringExtra(PushManager.EXTRA_REQUEST_ID));
		} else if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
