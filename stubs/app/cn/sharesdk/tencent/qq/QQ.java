/*
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ).
 * Its sign-in gives the QQ identity from a setting, the System properties:
 *   qq.openid   (default "0123456789ABCDEF0123456789ABCDEF")
 *   qq.nickname (default "QQ用户")
 *   qq.gender   (default "男"; the app maps "男" to 1, anything else to 0)
 *   qq.icon     (default "", no avatar)
 *   qq.token    (default "qq-access-token")
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	@Override
	protected PlatformDb signIn() {
		return new PlatformDb(System.getProperty("qq.openid", "0123456789ABCDEF0123456789ABCDEF"),
				System.getProperty("qq.nickname", "QQ用户"),
				System.getProperty("qq.gender", "男"),
				System.getProperty("qq.icon", ""),
				System.getProperty("qq.token", "qq-access-token"));
	}
}
