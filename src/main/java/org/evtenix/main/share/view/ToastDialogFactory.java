/*
 * Shows a one-button dialog through CustomDialogFactory, with text loaded from a string resource
 * id. Its confirm callback adds no action of its own.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.view.View;

/**
 * 提示框：显示字符串资源的内容，"我知道了"关闭
 */
public class ToastDialogFactory {

	public static void showToastDialog(Context context, int resId) {
		CustomDialogFactory.create(context).showOneKnown(context.getString(resId),
				new CustomDialog.listener() {
					@Override
					public void confirm(View view) {
						// 只需关闭，CustomDialog已处理
					}
				});
	}
}
