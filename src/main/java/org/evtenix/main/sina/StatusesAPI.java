/*
 * Posts a Weibo status with an image URL through the Weibo SDK's asynchronous runner. The token
 * given to the constructor is sent with every call, and the result or error arrives later on the
 * supplied RequestListener.
 */
package org.evtenix.main.sina;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 新浪微博开放接口: 发一条带网络图片的微博(statuses/upload_url_text), 经微博SDK的网络层发出,
 * 结果回调给 RequestListener
 */
public class StatusesAPI {
	private static final String URL_UPLOAD_URL_TEXT = "https://api.weibo.com/2/statuses/upload_url_text.json";

	private Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @param status 微博文字
	 * @param imageUrl 图片地址
	 * @param pic_id 已上传图片的id, 可为null
	 * @param lat 纬度, 可为null
	 * @param lon 经度, 可为null
	 */
	public void uploadUrlText(String status, String imageUrl, String pic_id, String lat, String lon,
			RequestListener listener) {
		// Token, text and image URL are always set; the optional fields are sent only when they
		// are non-null.
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", accessToken.getToken());
		params.put("status", status);
		params.put("url", imageUrl);
		if (pic_id != null) {
			params.put("pic_id", pic_id);
		}
		if (lat != null) {
			params.put("lat", lat);
		}
		if (lon != null) {
			// The longitude is sent under the key "long".
			params.put("long", lon);
		}
		AsyncWeiboRunner.requestAsync(URL_UPLOAD_URL_TEXT, params, "POST", listener);
	}
}
