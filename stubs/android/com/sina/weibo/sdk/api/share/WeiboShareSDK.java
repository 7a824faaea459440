package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. The Weibo app is not installed here, so the
 * API it gives answers as then: not installed, no supported API level, nothing sent.
 */
public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				return isWeiboAppInstalled();
			}
		};
	}
}
