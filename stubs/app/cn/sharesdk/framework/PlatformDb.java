/*
 * Stand-in for ShareSDK's signed-in user data (cn.sharesdk.framework.PlatformDb).
 */
package cn.sharesdk.framework;

/**
 * Holds only the five values given to its constructor, read-only; ShareSDK's PlatformDb can also
 * have values put into it.
 */
public class PlatformDb {
	private final String userId;
	private final String userName;
	private final String userGender;
	private final String userIcon;
	private final String token;

	public PlatformDb(String userId, String userName, String userGender, String userIcon, String token) {
		this.userId = userId;
		this.userName = userName;
		this.userGender = userGender;
		this.userIcon = userIcon;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getToken() {
		return token;
	}
}
