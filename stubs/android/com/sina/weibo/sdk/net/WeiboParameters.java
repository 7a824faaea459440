package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.net.WeiboParameters: the named values of one Weibo open-API call.
 */
public class WeiboParameters {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}
}
