/*
 * Shows a caller-supplied GridView in a full-width dialog pinned to the bottom of the screen.
 * Tapping outside cancels it, and tapping an item dismisses the dialog and then forwards the click
 * to the given listener. The constructor only builds the dialog, so nothing appears until show is
 * called.
 */
package org.evtenix.main.share.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 底部弹出的表情选择框：显示传入的GridView，点击一项后关闭并回调
 */
public class CustomDialogGridView {

	private AlertDialog dialog;

	public CustomDialogGridView(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
	}

	public void show(GridView gridView, final CustomDialog.listenerList l) {
		// The dialog is shown before its window is adjusted and its content replaced, so the grid
		// takes over the window after the alert's own layout is in place.
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;
		window.setAttributes(p);
		window.setContentView(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed first, so the listener always runs with it already
				// closed.
				dialog.dismiss();
				l.onItemClick(parent, view, position, id);
			}
		});
	}
}
