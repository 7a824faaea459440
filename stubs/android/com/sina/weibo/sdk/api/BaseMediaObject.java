package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject: the common type of what a Weibo message carries.
 */
public abstract class BaseMediaObject {
}
