package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.ImageObject: the picture of a Weibo post.
 * The post is never sent here (IWeiboShareAPI.sendRequest), so the picture is not kept.
 */
public class ImageObject extends BaseMediaObject {

	public void setImageObject(Bitmap bitmap) {
	}
}
