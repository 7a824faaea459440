/*
 * Shows a dialog with a label and an indeterminate horizontal bar as soon as it is constructed;
 * touching outside does not close it. A Timer thread sends message 5 to the caller's handler every
 * 500 ms, and the handler's owner calls updateTextView to cycle the dots after the label. The
 * timer is cancelled whenever the dialog closes, and dissmissDialog cancels it as well.
 */
package org.evtenix.main.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 横条进度框：创建即显示，每0.5秒通过handler发what=5，调用者收到后调updateTextView刷新文字后的"···"
 */
public class ProgressHorBarView {
	private static final String DOTS = "···";
	private AlertDialog dialog;
	private TextView textView;
	private String text;
	private int dotCount = 0;
	private Timer timer;

	public ProgressHorBarView(final Handler handler, Activity activity, String text) {
		// 去掉文字末尾的"·"，由updateTextView逐个补上
		int end = text.length();
		// Trailing '·' characters are stripped, so "Loading··" is stored as "Loading" and the dots
		// come only from updateTextView.
		while (end > 0 && text.charAt(end - 1) == '·') {
			end--;
		}
		this.text = text.substring(0, end);

		// Converts 16 dp to pixels; at density 2 this is 32 px.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		textView = new TextView(activity);
		textView.setText(text);
		layout.addView(textView);
		ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog = new AlertDialog.Builder(activity).setView(layout).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Stops the timer whenever the dialog closes, including dismissals not made
				// through dissmissDialog.
				timer.cancel();
			}
		});
		// The first message arrives 500 ms after scheduling and then every 500 ms, on the timer's
		// own thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(5);
			}
		}, 500, 500);
		dialog.show();
	}

	/** 文字后的点数按0到3循环 */
	public void updateTextView() {
		// With the three-character DOTS the count cycles 1, 2, 3, 0, so the label shows one, two,
		// then three dots, then none.
		dotCount = (dotCount + 1) % (DOTS.length() + 1);
		textView.setText(text + DOTS.substring(0, dotCount));
	}

	public void dissmissDialog() {
		timer.cancel();
		// The isShowing guard keeps a second call from dismissing a dialog that is already closed.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
