/*
 * Shows one file's details, downloads it on a background thread and records the finished download.
 * The file comes either from a chat message (when the "msg_down" extra is "true") or from a shared
 * DocumentBean extra. The worker thread streams bytes to savepath plus the file name and reports
 * progress through mHandler using message codes 0, 1 and 2. handleMessage runs on the main thread,
 * reads the shared fileSize and downLoadFileSize counters to update the UI, and on code 2 stores a
 * DocumentBean through DocumentProvider. Back navigation returns ChatActivity.DOWNLOADFILE_RESULT
 * only after a completed download.
 */
package org.evtenix.main.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.OpenfileUtils;

public class DownloadActivity extends YSBaseActivity {
	private LinearLayout download_cancel;
	private TextView addfriend;
	private Button btnOpenfile;
	private TextView file_name,file_size,download_file_path;
	private ProgressBar download_pg;
	private TextView back_btn;
	private ImageView hidden_btn,show_btn;
	private Button  download_btn;
	private LinearLayout  show_more,file_save_path_linear;
	private TextView title, already_down;
	private LinearLayout titlebar;
	/**
	 * Written by the download thread in down_file and read on the main thread in handleMessage;
	 * fileSize is the reported content length and downLoadFileSize the bytes written so far.
	 */
	private int fileSize,downLoadFileSize;
	private String isMsgDown;
	/**
	 * msgFileSize is the declared size string from the intent, shown as the final amount on
	 * completion instead of the counted bytes.
	 */
	private String savepath,msgFileSize;
	private DocumentBean detail_bean;
	private Thread downThread;
	/**
	 * Set only by the completion message (code 2); both back paths check it to decide whether to
	 * set the result.
	 */
	private boolean downsuccessful = false;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_download_item);
		init();
		loadView();
		setData();
		listenerView();
	}
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity weakly so queued download messages do not keep a finished activity
	 * reachable; once the activity is collected, messages are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<DownloadActivity> mActivity;

		public CustomHandler(DownloadActivity activity) {
			mActivity = new WeakReference<DownloadActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, removes every still-queued message with the same code, so a
				// backlog of per-chunk progress updates collapses into one UI refresh.
				mActivity.get().remove(msg);

			}
		}
	}

	private void init() {
		detail_bean = new DocumentBean();
		Intent intent = getIntent();
		isMsgDown = intent.getStringExtra("msg_down");
		file_name = (TextView) findViewById(R.id.file_name);
		file_size = (TextView) findViewById(R.id.file_size);
		//聊天消息下载
		if("true".equals(isMsgDown)){
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra("msg_bean");
			detail_bean.setCommendid(msgBean.getUserName()+"_"+msgBean.get_id());
			detail_bean.setFilepath(msgBean.getFilePath());
			detail_bean.setFilename(msgBean.getMsg());
			detail_bean.setFilesize(msgBean.getFilesize());
			file_name.setText(msgBean.getMsg());
			// Long.parseLong throws NumberFormatException if the size extra is not a plain number,
			// so a malformed extra stops onCreate.
			file_size.setText(FileUtils.convertFileSize(Long.parseLong(msgBean.getFilesize())));
			msgFileSize = msgBean.getFilesize();
		}else{
			//分享文件下载
			detail_bean = (DocumentBean) intent.getSerializableExtra("detail_bean");
			file_name.setText(detail_bean.getFilename());
			file_size.setText(FileUtils.convertFileSize(Long.parseLong(detail_bean.getFilesize())));
			msgFileSize = detail_bean.getFilesize();
		}
		context = this;
		savepath = FileUtils.getInstance(context).getfile_download_path(MainApplication.getUsername());
		// Creates a subfolder named by the current timestamp under savepath; mkdirs also creates
		// any missing parent folders.
		File file = new File(savepath+DateUtils.TimeStamp2String(System.currentTimeMillis())+File.separator);
		if (!file.exists()) {
			  file.mkdirs();
		}
	}

	private void loadView() {
		hidden_btn = (ImageView) findViewById(R.id.hidden_btn);
		show_btn = (ImageView) findViewById(R.id.show_btn);
		show_more = (LinearLayout) findViewById(R.id.show_more);
		already_down = (TextView) findViewById(R.id.already_down);
		download_btn = (Button) findViewById(R.id.download_btn);
		download_cancel = (LinearLayout) findViewById(R.id.download_cancel);
		download_pg = (ProgressBar) findViewById(R.id.download_pg);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		file_save_path_linear = (LinearLayout) findViewById(R.id.file_save_path_linear);
		download_file_path = (TextView) findViewById(R.id.download_file_path);
		btnOpenfile = (Button) findViewById(R.id.openfile_btn);
	}

	private void setData() {
		title.setText("下载文件");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		hidden_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show_more.setVisibility(View.GONE);
				hidden_btn.setVisibility(View.GONE);
				show_btn.setVisibility(View.VISIBLE);
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downsuccessful) {
					setResult(ChatActivity.DOWNLOADFILE_RESULT);
				}
				finish();
			}
		});
		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new thread; disabling the button keeps a second thread from
				// starting until cancel or a failure re-enables it.
				downThread = new Thread(new MyThread());
				downThread.start();
				download_btn.setEnabled(false);
			}
		});
		download_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download_btn.setEnabled(true);
				// 尚未开始下载时没有下载线程
				if (downThread != null) {
					// Only sets the interrupt flag; the copy loop in down_file checks it between
					// reads and returns false, so no completion message is sent.
					downThread.interrupt();
				}
			}
		});
		btnOpenfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the same path the download wrote to; any exception, such as a failure
					// to start the activity, is printed and ignored.
					startActivity(OpenfileUtils.openFile(savepath+detail_bean.getFilename()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class MyThread implements Runnable {
		public MyThread() {
		}

		@Override
		public void run() {
			try {
				String target = savepath + detail_bean.getFilename();
				// Rejects file names that resolve outside savepath, such as ones containing "..",
				// before any network request is made.
				if (!isInsideFolder(savepath, target)) {
					throw new IOException("invalid file name: " + detail_bean.getFilename());
				}
				down_file("http://files.example:8080"+detail_bean.getFilepath(), target);
			} catch (IOException e) {
				e.printStackTrace();
				// Runs on the main thread through the handler, since the failure is caught on the
				// worker thread and views must be changed on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						download_btn.setEnabled(true);
						Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	};

	/**
	 * Compares canonical paths, which resolve "..", "." and symbolic links. The separator added to
	 * the prefix stops a sibling such as /dl2/a from matching base /dl; the base folder itself
	 * also fails because it lacks the trailing separator.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/** 下载文件操作 */   
	public  boolean down_file(String url, String path) throws IOException {   
		URL myURL = new URL(url);   
		URLConnection conn = myURL.openConnection();   
		conn.connect();   
		InputStream is = conn.getInputStream();   
		FileOutputStream fos = null;
		try {
		// getContentLength returns -1 when the length is unknown or exceeds the int range, so such
		// responses are refused by the next check.
		fileSize = conn.getContentLength();   
		if (fileSize <= 0) throw new IOException("无法获知文件大小 ");   
		if (is == null) throw new RuntimeException("stream is null");   
		fos = new FileOutputStream(path);   
		byte buf[] = new byte[4096];   
		int numread;
		downLoadFileSize = 0;
		// Code 0 sets the progress maximum, 1 follows each 4096-byte-or-smaller chunk, and 2 is
		// sent only after the byte count matches the content length.
		sendMsg(0);
		while ((numread = is.read(buf)) != -1) { 
			if (Thread.currentThread().isInterrupted()) return false;
			fos.write(buf, 0, numread);   		
			downLoadFileSize += numread;	 
			sendMsg(1); 
		}
		// Example: a 10000-byte response that ends after 8192 bytes throws here, so the failure
		// toast shows and no record is stored.
		if (downLoadFileSize != fileSize) throw new IOException("下载不完整");
		sendMsg(2);
		} finally {
		// Both streams are closed whether the copy succeeds, is interrupted or throws; errors on
		// close are only logged so they do not replace the original exception.
		try {   
			if (is != null) is.close();   
			if (fos != null) fos.close();   
		} catch (Exception ex) {   
			Log.e("tag", "error: " + ex.getMessage(), ex);   
		}   
		}
		return true;   
	}
	/**发送消息*/
	private void sendMsg(int flag){
		mHandler.sendEmptyMessage(flag);		
	}
	public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 0:
				download_pg.setMax(fileSize);
				break;
			case 1:
				download_pg.setProgress(downLoadFileSize);
				already_down.setText(FileUtils.convertFileSize(downLoadFileSize));
				break;
			// Completion: stores a record whose file path is the save folder rather than the full
			// file path, with status "1" and the size taken from the content length, then switches
			// the screen to its finished state.
			case 2:
				downThread.interrupt();
				DocumentBean bean = new DocumentBean();
				bean.setCommendid(detail_bean.getCommendid());
				bean.setFilename(detail_bean.getFilename());
				bean.setFilesize(String.valueOf(fileSize));
				bean.setFilepath(savepath);
				bean.setStatus("1");
				bean.setType(detail_bean.getType());
				DocumentProvider.getInstance(context).insert(bean);
				downsuccessful = true;
				Toast.makeText(getApplicationContext(), "下载完成",Toast.LENGTH_LONG).show();
				download_btn.setText("下载完成");
				btnOpenfile.setVisibility(View.VISIBLE);
				already_down.setText(FileUtils.convertFileSize(Long.parseLong(msgFileSize)));
				file_save_path_linear.setVisibility(View.VISIBLE);
				download_file_path.setText(savepath + detail_bean.getFilename());
				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (downsuccessful) {
				setResult(ChatActivity.DOWNLOADFILE_RESULT);
			}
			finish();
		}
		// Falls through to the default handling after finish, so the back key still reaches the
		// base class.
		return super.onKeyDown(keyCode, event);
	}
	public void remove(Message msg){
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any progress messages still queued so none reach this activity's views after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
}
