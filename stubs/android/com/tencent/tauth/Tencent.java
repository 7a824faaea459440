package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.Tencent: the entry point that holds the
 * app's (never signed-in) QQToken.
 */
public class Tencent {

	private final QQToken token;

	private Tencent() {
		token = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return token;
	}
}
