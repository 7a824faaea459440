/*
 * Hides the soft keyboard through InputMethodManager, which needs a window token: from the focused
 * view, from a given view, or from an activity's decor view after a dialog has closed.
 */
package org.yx.common.lib.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @Description:隐藏软键盘
 */
public class KeyBoardUtils {

	/**
	 * 按当前获得焦点的控件隐藏软键盘
	 */
	public static void hidden(Activity activity) {
		// With nothing focused there is no token to hide against, so the call does nothing.
		View view = activity.getCurrentFocus();
		if (view != null) {
			hidden(activity, view);
		}
	}

	/**
	 * 按指定控件所在窗口隐藏软键盘
	 */
	public static void hidden(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 对话框关闭后隐藏软键盘（此时已无输入控件）
	 */
	public static void hidden_other(Context context) {
		if (context instanceof Activity) {
			hidden(context, ((Activity) context).getWindow().getDecorView());
			return;
		}
		// Without an activity there is no window token, so the keyboard is toggled instead, and
		// only while the input method reports itself active.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
