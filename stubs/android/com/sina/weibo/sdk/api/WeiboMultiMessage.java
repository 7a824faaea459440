package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: a post with text and picture.
 */
public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
}
