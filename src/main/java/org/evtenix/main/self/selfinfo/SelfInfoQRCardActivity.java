/*
 * Shows a QR card for a user whose name, account and avatar path arrive as Intent extras. The
 * account and the name are packed into a JSON string, appended to a URL, and drawn as a QR bitmap
 * sized to 80% of the screen width. The avatar downloads on a background thread, which posts the
 * saved image Uri to a Handler that decodes and shows it on the main thread. onCreate's order
 * matters: initView finds the views that getDate writes to, and getDate sets generalCode before
 * generalQrCode reads it.
 */
package org.evtenix.main.self.selfinfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.share.qrcode.coder.EncodingHandler;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ImageUtils;

public class SelfInfoQRCardActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout titlebar;
	private TextView     back_btn;
	private TextView     addfriend;
	private ImageView  collect_btn;
	private TextView     title;
	private Intent intent;
	
	private ImageView qrCardImageView;
	private TextView  usernameTextView;
	private ImageView iconImageView;
	
	/**
	 * getDate sets this before downIcon starts its thread, and the thread uses it as the folder
	 * the avatar is saved into.
	 */
	public String PICTURE_ROOT_PATH;
	
	private ContentResolver contentResolver;
	
	private String generalCode,icon,username,youxinaccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_qrcard);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		intent   = getIntent();
		initView();
		getDate();
		generalQrCode();
	}

	private void initView(){
		qrCardImageView  = (ImageView) findViewById(R.id.qr_code_card_image);
		usernameTextView = (TextView)findViewById(R.id.realName);
		usernameTextView.getPaint().setFakeBoldText(true);
		iconImageView    = (ImageView) findViewById(R.id.icon_imageView);
		
		back_btn         = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend        = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		collect_btn      = (ImageView) titlebar.findViewById(R.id.collect_btn);
		title            = (TextView) titlebar.findViewById(R.id.title);
		title.setText("我的二维码");
		collect_btn.setBackgroundResource(R.drawable.extension_qrcode_more);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		collect_btn.setVisibility(View.GONE);
		
		back_btn.setOnClickListener(this);
		
	}
	
	private void getDate() {
		// The label shows the "youxinaccount" extra, and the JSON stores it under "username". For
		// example, extras youxinaccount="A" and username="B" give
		// {"youxinaccount":"B","username":"A"}.
		this.username     = intent.getStringExtra("youxinaccount");
		this.usernameTextView.setText(username);
		this.youxinaccount    = intent.getStringExtra("username");
		this.icon = intent.getStringExtra("icon");
		// 当前程序存放图片根目录
    	PICTURE_ROOT_PATH = FileUtils.getInstance(this).getpicture_root_path(username);
    	contentResolver = getContentResolver();
    	
		JSONObject job = new JSONObject();
		// A JSONException is only logged, and generalCode is still built from whatever was put.
		try {
			job.put("youxinaccount", youxinaccount);
			job.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		generalCode = job.toString();
		downIcon(icon);
	}
	
	private void generalQrCode(){
		if (generalCode != null) {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// For a 1080-pixel-wide display, 1080 * 0.8 = 864.0 floors to 864, which is passed as
			// the QR size.
			int displayWidth = (int) Math.floor(display.getWidth() * 0.8);					
            Bitmap qrCodeBitmap;
			try {
				// The JSON text is appended as the k parameter of the URL encoded in the QR. Any
				// exception is only logged, which leaves the image view empty.
				qrCodeBitmap = EncodingHandler.createQRCode("http://www.qr-service.example/s/e.php?t=s&k="+generalCode, displayWidth);
				qrCardImageView.setImageBitmap(qrCodeBitmap);	
			} catch (WriterException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	@Override
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * The Handler is created while the activity is built on the main thread, so handleMessage runs
	 * there even when the download thread sends.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	/**
	 * Being static and holding the activity weakly, the handler's queued messages do not keep a
	 * closed activity alive. If the activity is gone, the message is dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<SelfInfoQRCardActivity> mActivity;

		public CustomHandler(SelfInfoQRCardActivity activity) {
			mActivity = new WeakReference<SelfInfoQRCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After a message is handled, any other queued messages with the same what are
				// discarded.
				mActivity.get().remove(msg);
			}
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 设置图片
			try {
				// The bitmap is decoded through the ContentResolver from the Uri the download
				// thread produced. If the file is missing or unreadable, this is logged and the
				// avatar stays unchanged.
				Bitmap bm = MediaStore.Images.Media.getBitmap(contentResolver,(Uri) msg.obj);
				if (bm != null) {
					iconImageView.setImageBitmap(bm);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * 在后台线程下载头像图片，完成后通知界面显示
	 * @param path
	 */
	private void downIcon(final String path) {
		// A null path, an empty path or the literal text "null" starts no download, so the default
		// avatar from the layout remains.
		if (path != null && !path.equals("null")	&& !path.equals("")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						File root = new File(PICTURE_ROOT_PATH);
						// The relative avatar path is appended to the server base, and the image
						// is fetched into the picture root folder.
						Uri uri = ImageUtils.getImageURI("http://chatservice.example:8080" + path,root);
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = uri;
						// 设置图片
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(r).start();
		}
	}
	
	/**
	 * 移除Message
	 * 
	 * @param msg
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A null token removes every pending callback and message, so no avatar update reaches a
    	// destroyed activity from the queue.
    	mHandler.removeCallbacksAndMessages(null);
	}
}
