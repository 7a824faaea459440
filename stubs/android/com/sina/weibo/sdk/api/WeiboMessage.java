package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMessage: a post with one text or picture.
 */
public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
