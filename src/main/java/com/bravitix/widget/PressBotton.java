/*
 * Adds no behavior to MyImageButton; both constructors only pass their arguments upward.
 */
package com.bravitix.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PressBotton extends MyImageButton{
	
	

	public PressBotton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PressBotton(Context context) {
		super(context);
	}

	
	
}
