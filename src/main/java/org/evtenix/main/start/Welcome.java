/*
 * Shows a welcome layout, waits one second on a worker thread, then opens the login screen or the
 * main screen. On first launch, when the stored "first_time" value is absent or "false", it writes
 * the flag and goes to login. Later launches ask LoginRecordProvider whether a login exists. The
 * worker sends a message code to a main-thread Handler, which forwards it only while the activity
 * is alive.
 */
package org.evtenix.main.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;

public class Welcome extends Activity {
	private Context context;
	private SharedPreferences preferences;
	private boolean checkStarted;
	private boolean destroyed;

	/**
	 * Holds the activity weakly so a queued message cannot keep a closed activity in memory; the
	 * destroyed check drops messages that arrive after onDestroy.
	 */
	private static class CustomHandler extends Handler{

		private WeakReference<Welcome> mActivity;

		public CustomHandler(Welcome activity) {
			mActivity = new WeakReference<Welcome>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mActivity.get()!=null && !mActivity.get().destroyed) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	/**
	 * Created in a field initializer on the main thread, so its messages run on the main looper,
	 * where starting activities is allowed.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_welcome_layout);
		this.preferences = getSharedPreferences("evtenix_sp", MODE_PRIVATE);
		context = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only on the first resume, so a single one-second timer thread is started.
		if (!checkStarted) {
			checkStarted = true;
			checkData();
		}
	}

	/**
	 * 判断当前是否是首次启动该app，
	 * 
	 * 若是：则跳转到登录页面
	 * 
	 * 若不是：已登录则进入主页面，否则跳转到登录页面
	 */
	private void checkData() {
		if (this.preferences.getString("first_time", "false").equals("false")) {
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putString("first_time", "true");
			editor.putString("first_request_friendinfo", "false");
			editor.commit();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// Sent from finally so the login screen still opens if the sleep is
						// interrupted.
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// 获取能否跳转到下一流程标志

						if (LoginRecordProvider.getInstance(context).hasLogin()) {
							mHandler.sendEmptyMessage(2);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				Intent loginIntent = new Intent();
				loginIntent.setClass(context, LoginActivity.class);
				startActivity(loginIntent);
				// finish removes the welcome screen, so pressing back does not return to it.
				finish();
				break;
		// 直接登录
			case 2:
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				intent.putExtra("needlogin", false);
				startActivity(intent);
				finish();
				break;

		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Passing null clears every pending message and callback, so a timer that ends after close
		// does nothing.
		mHandler.removeCallbacksAndMessages(null);
	}
}
