/*
 * Shows an about screen with the app version, web links and a logo that can turn into a download
 * QR code, and lets the user ask the server for a newer version. onCreate runs init, loadView,
 * listenerView and setDate in that order, because listeners and data need the views found first. A
 * version check is sent through UpdateVersionHelper with mHandler. The reply comes back through
 * CustomHandler into handleMessage, where code 2 may open the updateVersion dialog and start
 * UpdateService.
 */
package org.evtenix.main.self.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.UpdateVersionHelper;
import org.evtenix.main.service.UpdateService;
import org.evtenix.main.share.qrcode.coder.EncodingHandler;
import org.evtenix.main.start.RegisterAgreementActivity;
import org.evtenix.xmpp.XmppConnectionManager;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar;
	// 返回按钮
	private TextView back_btn;
	// 标题
	private TextView title;
	// 添加好友按钮
	private TextView addfriend;
	private TextView official_website, sevice_provision, our_weibo;
	private RelativeLayout introduce_function, feedback_help;
	/**
	 * Holds this activity, set in init; onClick, handleMessage and the update dialog use it for
	 * toasts, the connection lookup and the service intent.
	 */
	private Context context;
	private ImageView our_logo, qr_code_app_image;;
	private TextView version;
	private RelativeLayout version_update;
	private TextView tips_text;
	/**
	 * Badge that setDate shows when MainApplication.updateStatus is 1, a flag handleMessage sets
	 * once a reply reports an update.
	 */
	private ImageView new_vision_notice;


	/**
	 * Created with the default Handler constructor, so it binds to the looper of the thread
	 * building the activity and messages are handled on that thread.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Static nested class holding only a weak reference, so queued messages do not keep a finished
	 * activity from being collected; once the activity is gone, messages are dropped.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<AboutUsActivity> mActivity;

		public CustomHandler(AboutUsActivity activity) {
			mActivity = new WeakReference<AboutUsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, removes any still-queued messages with the same what code, so a
				// burst of duplicate replies is acted on once.
				mActivity.get().remove(msg);
			}
		}

	};

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_about);
		init();
		loadView();
		listenerView();
		setDate();
	}

	/**
	 * Must run before any click or reply, since context is used in onClick and handleMessage.
	 */
	private void init() {
		context = this;
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		official_website = (TextView) findViewById(R.id.official_website);
		sevice_provision = (TextView) findViewById(R.id.sevice_provision);
		our_weibo = (TextView) findViewById(R.id.our_weibo);
		introduce_function = (RelativeLayout) findViewById(R.id.introduce_function);
		feedback_help = (RelativeLayout) findViewById(R.id.feedback_help);
		our_logo = (ImageView) findViewById(R.id.our_logo);
		qr_code_app_image = (ImageView) findViewById(R.id.qr_code_app_image);
		tips_text = (TextView) findViewById(R.id.tips_text);
		// The back button and title are looked up inside titlebar, so titlebar has to be found
		// first.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("关于友说商家版");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		version = (TextView) findViewById(R.id.version);
		version_update = (RelativeLayout) findViewById(R.id.version_update);
		// version_update gets its listener here rather than in listenerView.
		version_update.setOnClickListener(this);
		new_vision_notice = (ImageView) findViewById(R.id.new_vision_notice);
		
	}

	private void setDate() {
		// updateStatus is a static on MainApplication shared across screens; 1 means an earlier
		// check already found an update.
		if (MainApplication.updateStatus==1) {
			new_vision_notice.setVisibility(View.VISIBLE);
		}
		// Reads versionName from the package manager; for example "1.0" displays as "V 1.0". If
		// the lookup fails, the text keeps its layout value.
		try {
			PackageInfo pi = this.getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("V " + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void listenerView() {
		official_website.setOnClickListener(this);
		sevice_provision.setOnClickListener(this);
		our_weibo.setOnClickListener(this);
		our_logo.setOnClickListener(this);
		qr_code_app_image.setOnClickListener(this);
		introduce_function.setOnClickListener(this);
		feedback_help.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.our_logo:
			generalQrCode();
			break;
		// Once generalQrCode has swapped the logo for the QR image, tapping the image also starts
		// a version check.
		case R.id.qr_code_app_image:
			// The check is sent only while the XMPP connection reports connected; otherwise the
			// tap does nothing and shows no message.
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				UpdateVersionHelper helper1 = new UpdateVersionHelper(context);
				helper1.sendCheckVersion(mHandler);
			}
			break;
		case R.id.version_update:
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				UpdateVersionHelper helper = new UpdateVersionHelper(context);
				helper.sendCheckVersion(mHandler);
			}
			break;
		case R.id.introduce_function:
			startActivity(new Intent(this, IntroduceFunActivity.class));
			break;
		case R.id.feedback_help:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.official_website:
			Uri uri = Uri.parse("http://www.vendor.example");
			Intent websiteIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(websiteIntent);
			break;
		case R.id.sevice_provision:
			startActivity(new Intent(this, RegisterAgreementActivity.class));
			break;
		case R.id.our_weibo:
			Uri weiboUri = Uri.parse("http://s.weibo.com/weibo/%25E5%258F%258B%25E8%25AF%25B4APP&Refer=index");
			Intent weiboIntent = new Intent(android.content.Intent.ACTION_VIEW, weiboUri);
			startActivity(weiboIntent);
			break;
		case R.id.reg_back_btn:
			finish();
		default:
			break;
		}
	}

	/**
	 * Reply codes: -2 means the check failed; 2 carries a Map whose "update" value "true" means a
	 * newer version exists. Any other code is ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -2:
			Toast.makeText(context, "检测版本失败", Toast.LENGTH_LONG).show();
			break;
		case 2: {
			Map<String, Object> map = (Map<String, Object>) msg.obj;

			String update = (String) map.get("update");
			// The literal comes first, so a missing "update" key counts as no update instead of
			// throwing.
			if ("true".equals(update)) {
				MainApplication.updateStatus = 1;
				updateVersion(map);
			} else {
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_LONG).show();
			}
		}
			break;

		default:
			break;
		}
	}

	public void updateVersion(Map<String, Object> map) {
		// Stores the download address on the MainApplication instance before the dialog opens.
		MainApplication.getInstance().setupdateUrl((String) map.get("downloadurl"));

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The update log uses '|' as a line separator; "Fix A|Fix B" displays as two lines.
		alert.setTitle("新版特性").setMessage(map.get("updatelog").toString().replace("|", "\n"))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The update button starts UpdateService with the app name from the common
						// library's resources as the "app_name" extra.
						Intent iservice = new Intent(context, UpdateService.class);
						iservice.putExtra("app_name", getResources().getString(com.yx.common.lib.R.string.app_name));
						startService(iservice);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.create().show();
	}

	private void generalQrCode() {
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		// QR size is 80% of the display width rounded down; a 1080-pixel-wide display gives 864.
		int qrCodeWidth = new Double(Math.floor(display.getWidth() * 0.8)).intValue();
		try {
			Bitmap bitmap = EncodingHandler.createQRCode("http://www.vendor.example/load/download.php?token=2", qrCodeWidth);
			qr_code_app_image.setImageBitmap(bitmap);
			our_logo.setVisibility(View.GONE);
			qr_code_app_image.setVisibility(View.VISIBLE);
			tips_text.setText("扫描或者点击上面二维码可直接下载");
		} catch (WriterException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every pending message and callback so none reaches handleMessage after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
}
