/*
 * Stand-in for the SMS verification code SDK (cn.smssdk.SMSSDK).
 * getVerificationCode issues a random 4-digit code for the phone, "texts" it by writing it to the
 * log (tag "SMSSDK", as the phone would show the text) and keeps it; issuedCode(phone) gives the
 * last code issued for that phone to the backend replacement, which checks the code that a
 * registration or password reset sends. Registered EventHandlers get afterEvent on the calling
 * thread once the code is issued.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	// the values afterEvent gets: a code was sent, successfully
	private static final int EVENT_CODE_SENT = 1;
	private static final int RESULT_DONE = 0;

	private static final Random random = new Random();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public static void initSDK(Context context, String appKey, String appSecret) {
		// nothing to set up: the codes are issued here
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		Log.i("SMSSDK", country + " " + phone + ": 验证码 " + code);
		for (EventHandler h : handlers) {
			h.afterEvent(EVENT_CODE_SENT, RESULT_DONE, null);
		}
	}

	/** The last code issued for phone, or null. */
	public static String issuedCode(String phone) {
		return phone == null ? null : codes.get(phone);
	}
}
