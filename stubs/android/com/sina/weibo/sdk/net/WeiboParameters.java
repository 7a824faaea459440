package com.sina.weibo.sdk.net;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.net.WeiboParameters: the named values of one Weibo open-API call.
 * The call is never sent here (AsyncWeiboRunner), so the values are not kept.
 */
public class WeiboParameters {

	public void put(String key, String value) {
	}
}
