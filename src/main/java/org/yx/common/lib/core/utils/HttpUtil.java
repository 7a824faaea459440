/*
 * Sends POST requests through one AsyncHttpClient held in a static field, so all callers share its
 * settings; each response arrives at the handler passed in.
 */
package org.yx.common.lib.core.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * @Description:异步 HTTP 请求，共用一个 AsyncHttpClient
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * POST 请求，结果回调到 handler
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
