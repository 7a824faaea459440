package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseRequest: a request to the Weibo app.
 */
public abstract class BaseRequest {

	public String transaction;
}
