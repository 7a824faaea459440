/*
 * Uploads the local files named in the start intent, one asynchronous POST per path, and announces
 * the batch result with a single b_upload_action broadcast. onStartCommand resets the shared
 * counters and fires the requests. Every reply or local failure becomes a Handler message whose
 * what is the file's index on success or -1 on failure. handleMessage counts these in cont and,
 * once the count equals the number of paths, broadcasts and deletes the local files.
 */
package org.evtenix.main.manager.file;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.yx.common.lib.core.utils.HttpUtil;

public class FileUploadService extends Service {
	private String[] filepaths;
	/**
	 * Parallel to filepaths: position[i] is sent as the index parameter of file i, so it must be
	 * at least as long as filepaths.
	 */
	private String[] position;
	int cont=0;
	/**
	 * Set only by a failure and cleared only at the next start, so one failed file makes the whole
	 * batch report failure.
	 */
	boolean failed=false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}



	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		String userid = intent.getExtras().getString("userid");
		String commedid = intent.getExtras().getString("commendid");
		filepaths = intent.getStringArrayExtra("filepaths");
		cont = 0;
		failed = false;
		position = intent.getStringArrayExtra("position");
		// The array only fixes the loop length. With no paths no message is ever sent, so no
		// broadcast follows.
		FileList fileList[]  = new FileList[filepaths.length];
		for(int i = 0;i<fileList.length; i++){
			final int index = i;
			try {
				RequestParams params = new RequestParams();
				params.put("uid", userid);
				params.put("commendid", commedid);
				String picLastName = null;
				// A path such as file:/sdcard/a.jpg loses its first five characters, giving
				// /sdcard/a.jpg, and is sent as an image. Other paths are used as they are and
				// sent as a file.
				if(filepaths[index].startsWith("file:/")){
					picLastName = filepaths[index].substring(5,filepaths[index].length());
					params.put("filetype", "image");
				}else{
					picLastName = filepaths[index];
					params.put("filetype", "file");
					
				}
				params.put("index", position[index]);
			    File fPic = new File(picLastName); 
			    /** 有文件才上传 **/
			    if(fPic.exists() && fPic.length()>0){
					params.put("profile_picture", fPic);
					HttpUtil.post("http://upload.example:8080/fileUploadDown/androidupload", params, new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// Success needs status 200 and a body containing true. The message
							// then carries the file's index instead of -1.
							if(statusCode==200){
								String result = new String(responseBody);
								if(result.contains("true")){
									mHandler.sendEmptyMessage(index);
								}else{
									mHandler.sendEmptyMessage(-1);
								}
							}else{
								mHandler.sendEmptyMessage(-1);
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							mHandler.sendEmptyMessage(-1);
						}
					});
			    }else{
			    	// A missing or empty file still posts -1, so that cont can reach the total.
			    	mHandler.sendEmptyMessage(-1);
			    }
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}
		return START_NOT_STICKY;
	}

	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the service only through a weak reference; once the service is collected, messages are
	 * dropped.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<FileUploadService> mActivity;

		public CustomHandler(FileUploadService activity) {
			this.mActivity = new WeakReference<FileUploadService>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// Clears queued messages that repeat a success index. -1 is left alone because
				// many failures share it.
				if (msg.what != -1) {
					removeMessages(msg.what);
				}
			}

		}
	}

	
	/**
	 * 处理上传结果消息
	 * */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			failed = true;
			cont++;
			// cont counts replies that have been handled. The broadcast fires only on the reply
			// that brings cont up to the number of paths, and reports a failure if any reply
			// failed.
			if(filepaths.length==cont){
				Intent commuIntent = new Intent();
				commuIntent.setAction("b_upload_action");
				commuIntent.putExtra("upload_msg", "上传失败");
				sendBroadcast(commuIntent);
			}
			break;
		default:
			cont++;
			if(filepaths.length==cont){
				Intent intent = new Intent();
				intent.setAction("b_upload_action");
				// For example, with three paths where one fails, cont runs 1, 2, 3. The third
				// reply sends the failure text, whichever branch handles it.
				intent.putExtra("upload_msg", failed ? "上传失败" : "上传成功");
				sendBroadcast(intent);
			}
			break;
		}
		// Deletion runs after the last reply whether the batch succeeded or not, with the same
		// file:/ stripping as the upload.
		if(filepaths.length==cont){
			for(int i = 0;i<filepaths.length; i++){
				File file = new File(filepaths[i].startsWith("file:/") ? filepaths[i].substring(5) : filepaths[i]);
				if(file.exists()){
					file.delete();
				}
			}
		}
	}

	public void remove(Message m) {
		mHandler.removeMessages(m.what);
	}



}
