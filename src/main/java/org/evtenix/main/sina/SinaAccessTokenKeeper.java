/*
 * Saves a Weibo OAuth token's uid, token string and expiry time into a private SharedPreferences
 * file, and rebuilds a token object from those three keys. Write and read share the same key
 * names, so a token read back carries the values of the last write.
 */
package org.evtenix.main.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博授权信息(token、用户id、过期时间)的保存与读取, 存在 SharedPreferences 中
 */
public class SinaAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_weibo_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/** 保存授权信息 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Null input writes nothing and leaves any stored values untouched.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes synchronously, so a read right after sees the new values.
		editor.commit();
	}

	/** 读取授权信息; 从未保存过时返回一个无效的授权 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Missing keys fall back to empty strings and an expiry of 0.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
