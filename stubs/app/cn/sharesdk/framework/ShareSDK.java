/*
 * Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK), used for QQ sign-in.
 * getPlatform(QQ.NAME) gives the QQ platform, whose authorize() signs in with the QQ identity
 * given by the System properties qq.openid, qq.nickname, qq.gender, qq.icon, qq.token (see QQ).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

	public static void initSDK(Context context) {
		// nothing to set up: the sign-in needs no app key here
	}

	/** The platform of that name (only QQ here), or null. */
	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ();
		}
		return null;
	}
}
