package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.net.AsyncWeiboRunner: sends a Weibo open-API call and reports the
 * outcome on the main thread. Weibo is out of reach here, so every call fails as with no service:
 * the listener gets onWeiboException.
 */
public class AsyncWeiboRunner {

	public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("无法连接微博服务：" + httpMethod + " " + url));
			}
		});
	}
}
