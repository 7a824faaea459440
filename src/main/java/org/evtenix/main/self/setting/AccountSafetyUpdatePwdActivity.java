/*
 * Lets the signed-in user change their password in one of two modes: typing the current password,
 * which is checked against the locally stored login record, or, after tapping forget, confirming
 * an SMS code sent to a phone number. Clicks run on the UI thread, the server change runs on its
 * own worker thread, and the resend countdown runs on a Timer thread. Both report back only by
 * posting numbered messages to a weakly held handler, and handleMessage turns those numbers into
 * view changes. The status flag picks the mode, and onClick sets newPwd and bean before updatePwd
 * and the success case read them.
 */
package org.evtenix.main.self.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 账号安全=》修改密码
 * 
 * 
 */
public class AccountSafetyUpdatePwdActivity extends YSBaseActivity implements View.OnClickListener {

	/** 常量 **/
	private static int count = 120;// 倒记时个数，120s

	/** 控件 start **/
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;

	private EditText nowPwdEditText, newPwdEditText, confirmPwdEditText, checkcode_edit, phonenum_edit;
	private LinearLayout updateLayout1, phonetext_ll, check_ll, oldpass_ll;
	private TextView forget_oldpass_text;

	private Context context;
	private LoginBean bean;

	private Button checkcode_btn, change_paypass_btn;
	/**
	 * False means old-password mode. Tapping forget sets it to true and nothing in this class sets
	 * it back, so from then on every submit needs an SMS code.
	 */
	private boolean status = false;
	private Timer timer = null;
	/**
	 * Non-null while a countdown runs. startTimer returns early while it is set, and a task only
	 * decrements count while it is still the value of this field.
	 */
	private TimerTask task = null;
	/**
	 * While true, the countdown task keeps sleeping after each tick, which holds back its
	 * decrement until the flag turns false.
	 */
	private boolean isPause = false;
	/**
	 * Set on each submit and read later, both by the worker thread in updatePwd and by case 5,
	 * which writes it to the local login record.
	 */
	private String newPwd;

	/** 控件 end **/

	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_account_safety_pwd);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
	}

	private void init() {
		context = this;

		nowPwdEditText = (EditText) findViewById(R.id.now_pwd_text);
		newPwdEditText = (EditText) findViewById(R.id.new_pwd_text);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_new_pwd_text);
		updateLayout1 = (LinearLayout) findViewById(R.id.update_pwd_layout1);
		phonetext_ll = (LinearLayout) findViewById(R.id.phonetext_ll);
		check_ll = (LinearLayout) findViewById(R.id.check_ll);
		oldpass_ll = (LinearLayout) findViewById(R.id.oldpass_ll);

		// 找回旧密码
		forget_oldpass_text = (TextView) findViewById(R.id.forget_oldpass_text);
		forget_oldpass_text.setOnClickListener(this);
		checkcode_edit = (EditText) findViewById(R.id.checkcode_edit);
		phonenum_edit = (EditText) findViewById(R.id.edit_pho_number);

		checkcode_btn = (Button) findViewById(R.id.checkcode_btn);
		checkcode_btn.setOnClickListener(this);

		change_paypass_btn = (Button) findViewById(R.id.change_paypass_btn);
		change_paypass_btn.setOnClickListener(this);

		/**
		 * titlebar_layout控件加载
		 */
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("修改密码");
		addfriend.setText("保存");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);

		// Message 6 shows the old-password row and hides the phone and code rows. It goes through
		// the handler, so it runs after init has returned.
		mHandler.sendEmptyMessage(6);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 获取验证码
		case R.id.checkcode_btn:

			// 获取页面上的电话号码
			String phonenum = StrUtil.replaceBlank(phonenum_edit.getText().toString());

			if (StrUtil.isMobileNO(phonenum)) {

				AccountHelper helper = new AccountHelper(context);
				// 发送验证码
				helper.sendSMSVerifyCode(phonenum, mHandler);
				// The countdown starts as soon as the request is issued. A failure reply (-16)
				// stops it and restores the button.
				startTimer();

			} else {
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}

			break;

		// 忘记旧密码
		case R.id.forget_oldpass_text:
			// 忘记旧密码
			mHandler.sendEmptyMessage(7);

			status = true;
			break;
		// 确定--》修改密码
		case R.id.change_paypass_btn:
			// 获取用户信息
			bean = LoginRecordProvider.getInstance(this).getLoggingUser();
			String nowPwd = nowPwdEditText.getText().toString();
			newPwd = newPwdEditText.getText().toString();
			String confirmPwd = confirmPwdEditText.getText().toString();

			if (!status) {

				// Each field must contain something other than whitespace, but the comparisons
				// below use the untrimmed text, so surrounding spaces still count.
				if (nowPwd.trim().length() != 0 && newPwd.trim().length() != 0 && confirmPwd.trim().length() != 0) {
					// 如果当前密码与用户输入的密码内容是否一致
					if (nowPwd.equals(bean.getPassword())) {
						// 如果新密码与确认密码是否一致
						if (newPwd.equals(confirmPwd)) {
							// 修改密码
							updatePwd();
						} else {
							Toast.makeText(this, "确认密码与新密码不一致，请重新输入", Toast.LENGTH_LONG).show();
							confirmPwdEditText.setFocusableInTouchMode(true);
						}
					} else {
						Toast.makeText(this, "当前密码有误,请重新输入", Toast.LENGTH_LONG).show();
						nowPwdEditText.setFocusableInTouchMode(true);
					}
				} else {
					Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
				}

			} else {
				// 验证码
				String verifyCode = checkcode_edit.getText().toString();
				// In code mode only an empty code is rejected here. The helper reports the result
				// by message, and handleMessage treats 17 as accepted and -17 as wrong.
				if (verifyCode.length() != 0) {

					if (newPwd.trim().length() != 0 && confirmPwd.trim().length() != 0) {

						if (newPwd.equals(confirmPwd)) {
							AccountHelper helper = new AccountHelper(context);
							helper.isVerifyCode(verifyCode, mHandler);
						} else {
							Toast.makeText(this, "密码输入不一致，请重新输入", Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
				}

			}

			// The keyboard is hidden after every submit, whatever the outcome. peekDecorView
			// returns null if the window has no decor view yet.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;

		// 返回
		case R.id.reg_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Receives every message posted by the click logic, the worker thread, the countdown task and
	 * the verification helper. Negative codes report verification failures.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -17:// 验证码错误
			Toast.makeText(context, "验证码错误", Toast.LENGTH_LONG).show();
			break;

		case -16:// 验证码发送失败
			Toast.makeText(context, "验证码发送失败，手机号必须是注册号码", Toast.LENGTH_LONG).show();
			// 停止倒数
			stopTimer();
			// Drops a queued countdown tick so that a stale number is not drawn over the restored
			// label.
			mHandler.removeMessages(8);
			checkcode_btn.setClickable(true);
			checkcode_btn.setText("获取验证码");
			checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			break;

		case 1:// 提示进度框
			// Case 1 swaps the title bar for the progress layout while the server call runs; cases
			// 2, 3 and 4 swap them back.
			updateLayout1.setVisibility(View.VISIBLE);
			titlebar.setVisibility(View.GONE);
			break;
		case 2:// 修改密码失败
			updateLayout1.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			Toast.makeText(this, getString(com.yx.common.lib.R.string.login_activity_wrong), Toast.LENGTH_LONG).show();
			break;
		case 3:// 没改好密码
			updateLayout1.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			Toast.makeText(this, getString(com.yx.common.lib.R.string.login_activity_connect_fail), Toast.LENGTH_SHORT).show();
			break;

		case 4:// 密码为空
			updateLayout1.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			Toast.makeText(this, getString(com.yx.common.lib.R.string.login_activity_null), Toast.LENGTH_SHORT).show();
			break;
		case 5:// 修改密码成功
			// The local record is updated only after the server has accepted the change, so the
			// stored password matches the server's.
			LoginRecordProvider.getInstance(context).updatePasswordByName(bean.getUsername(), newPwd);
			new AlertDialog.Builder(context).setTitle("密码").setMessage("密码修改成功，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stops the services and closes the screen only after the user confirms, so
					// the user has to log in again with the new password.
					MainActivity.stopServer(context);// 停止服务
					finish();
				}
			}).show();

			break;
		// 初始化第一次显示
		case 6:
			phonetext_ll.setVisibility(View.GONE);
			check_ll.setVisibility(View.GONE);
			oldpass_ll.setVisibility(View.VISIBLE);
			break;
		// 忘记旧密码
		case 7:
			phonetext_ll.setVisibility(View.VISIBLE);
			check_ll.setVisibility(View.VISIBLE);
			oldpass_ll.setVisibility(View.GONE);
			break;

		// 倒计时刷新
		case 8:
			updateTextView();
			break;

		// 验证码通过，修改密码
		case 17:
			// The code was accepted, so this goes straight to the server change using the newPwd
			// captured at submit.
			updatePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 1、修改密码涉及到修改数据库和服务器 （1）服务器运行成功后修改数据库
	 */
	private void updatePwd() {

		// The connection is fetched on the UI thread, and the worker below connects it first if it
		// has dropped.
		final XMPPConnection connection = XmppConnectionManager.getConnection(context);

		// Modify the account information on the server
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);

				try {
					if (!connection.isConnected())
						connection.connect();
					connection.getAccountManager().changePassword(newPwd);
					// An available presence is sent only after the change succeeds. Any exception
					// in these steps skips it and message 5.
					connection.sendPacket(new Presence(Presence.Type.available));
					mHandler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof XMPPException) {
						XMPPException xe = (XMPPException) e;
						XMPPError error = xe.getXMPPError();

						// A missing XMPPError leaves the code at 0, which falls through to the
						// generic failure, message 3. Codes 401 and 403 both post message 2, which
						// shows a different toast.
						int errorCode = 0;
						if (error != null) {
							errorCode = error.getCode();
						}

						if (errorCode == 401) {
							mHandler.sendEmptyMessage(2);
						} else if (errorCode == 403) {
							mHandler.sendEmptyMessage(2);
						} else {
							mHandler.sendEmptyMessage(3);
						}

					} else {
						mHandler.sendEmptyMessage(3);
					}
				}
			}
		}).start();

	}

	/**
	 * 启动定时器
	 */
	private void startTimer() {
		// Only one countdown at a time: further taps while a task exists do nothing.
		if (task != null) {
			return;
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// The tick is posted before the decrement, so the button shows 120, then 119,
					// and so on. When a tick shows 0, updateTextView stops the timer.
					sendMessage(8);// 发消息给定时器
					do {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					} while (isPause);
					// Locks on the class, the same lock stopTimer uses. A cancelled task that
					// wakes late therefore finds task changed and does not decrement after count
					// has been reset.
					synchronized (AccountSafetyUpdatePwdActivity.class) {
						if (task == this) {
							count--;
						}
					}
				}
			};
		}

		if (timer != null && task != null) {
			// First tick after one second, then one per second.
			timer.schedule(task, 1000, 1000);// 1000ms执行一次
		}
	}

	/**
	 * 在button上更新界面
	 */
	private void updateTextView() {
		checkcode_btn.setText(String.valueOf(count));

		// Above zero the button is disabled and gray and shows the seconds left. At zero it
		// becomes clickable again and the countdown is torn down.
		if (count > 0) {
			checkcode_btn.setClickable(false);
			checkcode_btn.setText(count + "秒可重发");
			checkcode_btn.setBackgroundResource(R.color.gray3);

		} else {
			checkcode_btn.setClickable(true);
			checkcode_btn.setText("获取验证码");
			checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			stopTimer();
		}

	}

	/**
	 * 停止计时器
	 * 
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		synchronized (AccountSafetyUpdatePwdActivity.class) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			// Every stop resets count to 60, so each countdown after the first starts from 60
			// rather than from the initial 120.
			count = 60;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 *            传递的数据类型
	 */
	public void sendMessage(int what) {
		if (mHandler != null) {
			// Message.obtain takes a pooled message already aimed at mHandler, which lets the
			// timer thread post it safely.
			Message message = Message.obtain(mHandler, what);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 移除消息
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer and clears queued messages so that no tick or reply reaches the views
		// after destroy.
		stopTimer();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive. It
	 * forwards each message to the activity, then removes any other queued messages with the same
	 * what, so a burst of identical messages is handled once.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<AccountSafetyUpdatePwdActivity> mActivity;

		public CustomHandler(AccountSafetyUpdatePwdActivity activity) {

			mActivity = new WeakReference<AccountSafetyUpdatePwdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}

	}

}
