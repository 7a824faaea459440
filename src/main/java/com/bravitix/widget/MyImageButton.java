/*
 * Thin ImageButton subclass with no added behavior; both constructors only pass their arguments to
 * the matching ImageButton constructors.
 */
package com.bravitix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 自定义图片按钮，PressBotton 的基类。
 */
public class MyImageButton extends ImageButton {

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageButton(Context context) {
		super(context);
	}
}
