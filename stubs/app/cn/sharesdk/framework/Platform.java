/*
 * Stand-in for ShareSDK's sign-in platform (cn.sharesdk.framework.Platform).
 * authorize() signs in (the subclass gives the identity, see QQ) and then reports through the
 * PlatformActionListener's onComplete on the main thread; getDb() then holds the user's data.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	// the action onComplete reports: an authorization
	private static final int ACTION_AUTHORIZE = 1;

	private PlatformActionListener listener;
	private PlatformDb db;

	/** The signed-in user's data. */
	protected abstract PlatformDb signIn();

	public void SSOSetting(boolean disabled) {
		// no QQ client on this host: the sign-in is the same either way
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				db = signIn();
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_AUTHORIZE, null);
				}
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}
}
