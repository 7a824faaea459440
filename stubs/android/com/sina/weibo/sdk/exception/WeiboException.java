package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.exception.WeiboException: a failed Weibo log-in or call.
 */
public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
