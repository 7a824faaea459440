/*
 * Push-to-talk button. A touch-down starts a MediaRecorder writing AMR-NB to savePath and opens a
 * non-cancelable dialog that timeRunnable updates every second. A release stops and releases the
 * recorder, then either reports the file or deletes it. recorder also serves as the "recording in
 * progress" flag: startRecording keeps it only when start succeeds, and finishRecording returns at
 * once when it is null. Durations come from SystemClock.uptimeMillis and reach the listener in
 * whole seconds.
 */
package org.evtenix.main.communication.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * 按住录音的按钮：按下开始录制amr到savePath，松开结束并回调文件路径和秒数，
 * 不足1秒或录音失败时删除文件，不回调
 */
public class RecordView extends Button {
	private static final int MIN_RECORD_TIME = 1000;	// 最短录音时间，毫秒
	private String savePath;
	private MediaRecorder recorder;
	private long startTime;
	private Dialog recordDialog;
	private TextView dialogText;
	private final Handler handler = new Handler();
	private OnFinishedRecordListener finishedListener;

	// 录音中每秒刷新提示框里的时长
	private final Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Integer division shows whole seconds, so 2500 ms shows 2. The runnable schedules
			// itself again every second until finishRecording removes it.
			dialogText.setText("正在录音 " + (SystemClock.uptimeMillis() - startTime) / 1000 + "\"\n松开手指 发送");
			handler.postDelayed(this, 1000);
		}
	};

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	public RecordView(Context context) {
		super(context);
		setText("按住 说话");
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText("按住 说话");
	}

	public void setSavePath(String path) {
		this.savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With no savePath nothing records, and the recorder check stops a second DOWN from
			// starting another recording.
			if (savePath != null && recorder == null) {
				startRecording();
			}
			break;
		case MotionEvent.ACTION_UP:
			finishRecording(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture stops the recording and deletes the file without telling the
			// listener.
			finishRecording(false);
			break;
		default:
			break;
		}
		// Returning true without calling super keeps the whole gesture here, so Button's own press
		// handling and click listeners never run.
		return true;
	}

	private void startRecording() {
		File file = new File(savePath);
		// Creates missing parent folders so the recorder can write the output file.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing and setting recorder to null makes later UP events do nothing and lets the
			// next touch-down try again.
			recorder.release();
			recorder = null;
			Toast.makeText(getContext(), "录音失败，请检查麦克风", Toast.LENGTH_SHORT).show();
			return;
		}
		startTime = SystemClock.uptimeMillis();
		setText("松开 结束");
		// The dialog and its TextView are created once and reused for later recordings.
		if (recordDialog == null) {
			recordDialog = new Dialog(getContext());
			dialogText = new TextView(getContext());
			int padding = (int) (24 * getResources().getDisplayMetrics().density);
			dialogText.setPadding(padding, padding, padding, padding);
			recordDialog.setContentView(dialogText);
			recordDialog.setCancelable(false);
		}
		// The first run happens right away, so the dialog opens showing 0 seconds.
		handler.post(timeRunnable);
		recordDialog.show();
	}

	/** 结束录音，send为true且时长够时回调 */
	private void finishRecording(boolean send) {
		if (recorder == null) {
			return;
		}
		handler.removeCallbacks(timeRunnable);
		recordDialog.dismiss();
		setText("按住 说话");
		// The duration is measured before stop, so the time stop takes is not counted.
		long duration = SystemClock.uptimeMillis() - startTime;
		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 没有录到数据时stop会抛异常
			stopped = false;
		}
		recorder.release();
		recorder = null;
		// A release at 800 ms is under the 1000 ms minimum: the file is deleted and the "too
		// short" toast shows. A cancel, or a stop that threw, deletes the file silently.
		if (!send || !stopped || duration < MIN_RECORD_TIME) {
			new File(savePath).delete();
			if (send && duration < MIN_RECORD_TIME) {
				Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (finishedListener != null) {
			// Whole seconds, rounded down: 3700 ms is reported as 3.
			finishedListener.onFinishedRecord(savePath, (int) (duration / 1000));
		}
	}
}
