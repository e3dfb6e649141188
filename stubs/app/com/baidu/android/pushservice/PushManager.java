/*
 * Stand-in for the Baidu push service client (com.baidu.android.pushservice.PushManager).
 * startWork binds this device: it makes a user id and a channel id (once per process, as a
 * device keeps its ids), keeps the app's Context under the channel id, and delivers the bind
 * result to the app's receiver by broadcast (action RECEIVE). push(channelId, message) is
 * called by the backend replacement (from any thread) and delivers the message to the device
 * bound under that channel by broadcast (action MESSAGE). PushMessageReceiver turns both
 * broadcasts into onBind/onMessage calls.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PushManager {
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_APP_ID = "app_id";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";
	static final String EXTRA_MESSAGE = "message";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	private static final Random random = new Random();
	// channel id -> the app's Context on the device bound under it
	private static final Map<String, Context> devices = new ConcurrentHashMap<String, Context>();
	private static String userId;
	private static String channelId;

	public static synchronized void startWork(Context ctx, int loginValue, String apiKey) {
		Context app = ctx.getApplicationContext();
		if (channelId == null) {
			userId = digits(18);
			channelId = digits(19);
		}
		devices.put(channelId, app);
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(app.getPackageName());
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_APP_ID, String.valueOf(apiKey == null ? 0 : apiKey.hashCode() & 0x7fffffff));
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(EXTRA_REQUEST_ID, digits(10));
		app.sendBroadcast(intent);
	}

	/** Delivers message to the device bound under channelId; false if no device is bound there. */
	public static boolean push(String channelId, String message) {
		Context app = channelId == null ? null : devices.get(channelId);
		if (app == null) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(app.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		app.sendBroadcast(intent);
		return true;
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		sb.append((char) ('1' + random.nextInt(9)));
		while (sb.length() < n) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}
}
