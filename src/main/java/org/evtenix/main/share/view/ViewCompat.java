/*
 * Sets a view's background by calling setBackground on API 16 and later, and the deprecated
 * setBackgroundDrawable on older versions.
 */
package org.evtenix.main.share.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * 设置背景的兼容方法：API 16以下用setBackgroundDrawable
 */
public class ViewCompat {

	/**
	 * The annotation silences the deprecation warning for the older-version call.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
