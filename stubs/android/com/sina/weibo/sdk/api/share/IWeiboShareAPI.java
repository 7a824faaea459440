package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI: the link to the Weibo app.
 */
public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean registerApp();

	boolean checkEnvironment(boolean showDownloadDialog);

	boolean sendRequest(BaseRequest request);
}
