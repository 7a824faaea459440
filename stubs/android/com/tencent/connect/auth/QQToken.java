package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ Open SDK's com.tencent.connect.auth.QQToken: the app's log-in
 * state with QQ. Nobody is signed in here, so it holds only the app id.
 */
public class QQToken {

	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
