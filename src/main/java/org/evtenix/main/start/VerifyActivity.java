/*
 * Runs the sign-up verification-code step. On creation it reads the phone number or email,
 * username and password from the launching intent, watches the SMS provider so that a fresh code
 * can be filled in automatically, starts a 90-second resend countdown and asks the XMPP server to
 * send a code. When the user submits the code, the server's answer decides whether AsyncRegister
 * sends an XMPP Registration, while timeOutThread watches the shared register_result field and
 * reports a timeout. Background threads and the packet listener mostly report back by posting
 * numbered messages to mHandler, which forwards them to handleMessage on the main thread.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.galvomex.business.R;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class VerifyActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout titlebar;
	private TextView title;
	private TextView back_btn;
	private TextView phone_text;
	private ClearEditText verify_edit;
	private TextView verify_time_text;
	private TextView verify_fail_text;
	private TextView addfriend;

	private Button verify_btn;

	private ProgressDialog progressDialog;
	private AsyncRegister asyncTask;
	/**
	 * Holds -1 while a registration is pending and the 0–3 code from register once onPostExecute
	 * runs; volatile because timeOutThread polls it from another thread.
	 */
	private volatile int register_result;

	private String phoneNum;
	private String userName;
	private String password;
	private String checkCode;

	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Seconds left before a resend is offered; the timer thread decrements it and stopTimer puts
	 * it back to 90.
	 */
	private int count = 90;

	private SmsObserver smsObserver;
	/**
	 * Used both as the observed URI and as the query target in getSmsFromPhone;
	 * notifyForDescendants is true when it is registered, so changes under this root also trigger
	 * the observer.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	/**
	 * Created as a field initializer, so it is bound to the main thread's looper; it holds the
	 * activity only weakly.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_register_verify_layout);
		// init must run before loadView, which copies phoneNum into phone_text, and loadView must
		// run before listenerView and before the first timer tick reaches updateTextView.
		init();
		loadView();
		startTimer();
		checkPhoneNumber();
		listenerView();
	}

	/**
	 * A mobile number has its blanks stripped and is sent as request type "4", and an email as
	 * type "7"; anything else, such as an empty phoneNum, sends no request.
	 */
	private void checkPhoneNumber() {
		if (StrUtil.isMobileNO(phoneNum)) {
			phoneNum = StrUtil.replaceBlank(phoneNum);
			autoConnectVerify("4", phoneNum, "");
		} else if (StrUtil.isEmail(phoneNum)) {
			autoConnectVerify("7", phoneNum, "");
		}
	}

	private void init() {
		context = this;
		Intent intent = getIntent();
		// A missing or empty extra becomes "", so later string checks and request maps never
		// receive null.
		if (StrUtil.isEmpty(intent.getStringExtra("phonenum"))) {
			phoneNum = "";
		} else {
			phoneNum = intent.getStringExtra("phonenum");
		}
		if (StrUtil.isEmpty(intent.getStringExtra("username"))) {
			userName = "";
		} else {
			userName = intent.getStringExtra("username");
		}
		if (StrUtil.isEmpty(intent.getStringExtra("password"))) {
			password = "";
		} else {
			password = intent.getStringExtra("password");
		}
		try {
			// If registering the observer throws, the screen still works; only the automatic code
			// fill is lost.
			smsObserver = new SmsObserver(this, mHandler);
			getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
		} catch (Exception e) {

		}
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		phone_text = (TextView) findViewById(R.id.phone_text);
		verify_edit = (ClearEditText) findViewById(R.id.verify_edit);
		verify_time_text = (TextView) findViewById(R.id.verify_time_text);
		verify_fail_text = (TextView) findViewById(R.id.verify_fail_text);
		verify_btn = (Button) findViewById(R.id.verify_btn);

		// The back button and title are looked up inside the title bar view rather than the whole
		// layout.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("填写验证码");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

		phone_text.setText(phoneNum);
	}

	private void listenerView() {
		verify_fail_text.setOnClickListener(this);
		verify_btn.setOnClickListener(this);

		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View keyCode) {
		switch (keyCode.getId()) {
		case R.id.phone_correct_image:
			verify_edit.setText("");
			break;

		// Returns to RegisterActivity and finishes this screen, the same as the hardware back key
		// in onKeyDown.
		case R.id.reg_back_btn:
			Intent intent = new Intent();
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.verify_fail_text:
			// Builds the resend prompt from the add-friend dialog layout by hiding every section
			// except the message row.
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.my_dialog_addfriend_layout);

			ImageView dialog_title_image = (ImageView) dialog.findViewById(R.id.dialog_title_image);
			EditText dialog_edit = (EditText) dialog.findViewById(R.id.dialog_edit);
			TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
			TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
			LinearLayout message_ll = (LinearLayout) dialog.findViewById(R.id.message_ll);
			LinearLayout choose_ll = (LinearLayout) dialog.findViewById(R.id.choose_ll);
			LinearLayout add_ll = (LinearLayout) dialog.findViewById(R.id.add_ll);

			add_ll.setVisibility(View.GONE);
			dialog_title_image.setVisibility(View.GONE);
			dialog_title.setVisibility(View.GONE);
			dialog_edit.setVisibility(View.GONE);

			dialog_text.setText("重新发送");
			dialog_text.setGravity(Gravity.CENTER);
			choose_ll.setVisibility(View.GONE);
			message_ll.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					KeyBoardUtils.hidden(context, arg0);
					// Resending restarts the countdown and repeats the type "4" or "7" code
					// request before the dialog closes.
					if (NetWorkUtils.isNetworkAvailable(context)) {
						startTimer();
						checkPhoneNumber();
						Toast.makeText(context, "验证码已发送！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "网络未连接,请打开网络连接!", 30).show();
					}
					dialog.cancel();
				}
			});

			dialog.show();
			break;
		case R.id.verify_btn:
			KeyBoardUtils.hidden(this);
			// Trims the input and removes inner spaces, so " 12 34 " becomes "1234", which is then
			// sent as a type "5" check together with phoneNum.
			checkCode = verify_edit.getText().toString().trim().replace(" ", "");
			if (StrUtil.isEmpty(checkCode)) {
				Toast.makeText(context, "请先输入验证码!", Toast.LENGTH_LONG).show();
			} else {
				progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
				progressDialog.setCancelable(true);
				autoConnectVerify("5", checkCode, phoneNum);
			}
			break;
		}
	}

	/**
	 * Message codes: 0 registration timeout, 7 code accepted, 8 code rejected, 10 code could not
	 * be sent, 11 connect failure, 12 connected, 13 show progress, 15 countdown tick. Codes 1–6,
	 * which requestVerify can post, have no case here and are ignored.
	 */
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			// 注册超时
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, getString(R.string.register_activity_connect_timeout), Toast.LENGTH_SHORT).show();
			break;
		case 7:
			// asycTask注册
			register_result = -1;
			asyncTask = new AsyncRegister();
			asyncTask.execute(0);
			timeOutThread();
			break;
		case 8:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "验证码错误", Toast.LENGTH_LONG).show();
			break;
		case 10:
			stopTimer();
			Toast.makeText(context, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
			verify_time_text.setVisibility(View.GONE);
			verify_fail_text.setVisibility(View.VISIBLE);
			break;
		case 11:
			Toast.makeText(context, "连接服务器超时,请重试!", 30).show();
			break;
		case 12:
			Toast.makeText(context, "连接成功！", 500).show();
			break;
		case 13:
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			progressDialog.setCancelable(true);
			break;
		case 15:
			updateTextView();
			break;
		}
	}

	/**
	 * Polls register_result every 1.5 s. It exits as soon as a result arrives. If the value is
	 * still -1 once at least 15 s have passed, it cancels the task and posts message 0; for
	 * example, the tenth check, at about 15 s, is the first that can fire.
	 */
	private void timeOutThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				while (true) {
					if (register_result != -1) {
						break;
					} else {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (register_result == -1 && (System.currentTimeMillis() - startTime) >= 15000) {
							if (asyncTask != null && !asyncTask.isCancelled()) {
								asyncTask.cancel(true);
							}
							mHandler.sendEmptyMessage(0);
							break;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 注册
	 */
	@SuppressLint("HandlerLeak")
	public int register(String userName, String userPassword, String identity, String phoneNum) {
		// Builds an IQ SET Registration carrying the credentials and profile attributes. It blocks
		// until a reply arrives, so it is called only from doInBackground. It returns 0 when no
		// reply comes within Smack's reply timeout, 1 on RESULT, 2 when the error text equals
		// "conflict(409)", and 3 for any other error.
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo("chat-service.example");
		reg.setUsername(userName);
		reg.setPassword(userPassword);
		reg.addAttribute("name", userName);
		reg.addAttribute("idcardno", identity);
		reg.addAttribute("typeid", "1");
		// A mobile number is sent as "phonenum" after its blanks are removed, and an email as
		// "email"; a value that is neither adds no contact attribute.
		if (StrUtil.isMobileNO(phoneNum)) {
			phoneNum = StrUtil.replaceBlank(phoneNum);
			reg.addAttribute("phonenum", phoneNum);
		}
		if (StrUtil.isEmail(phoneNum)) {
			reg.addAttribute("email", phoneNum);
		}
		reg.addAttribute("android", "createUser_android");
		// The collector matches the reply by packet ID and IQ type, and is created before sending
		// so a fast reply cannot be missed.
		PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = XmppConnectionManager.getConnection(context).createPacketCollector(filter);
		XmppConnectionManager.getConnection(context).sendPacket(reg);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();// 停止请求results（是否成功的结果）
		if (result == null) {
			Log.e("RegistActivity", "No response from server.");
			return 0;
		} else if (result.getType() == IQ.Type.RESULT) {
			Log.e("register", "REGISTER SUCCESS");
			return 1;
		} else {
			if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
				Log.e("RegistActivity", "IQ.Type.ERROR: " + result.getError().toString());
				return 2;
			} else {
				Log.e("RegistActivity", "IQ.Type.ERROR: " + result.getError().toString());
				return 3;
			}
		}
	}

	// 检查连接，并做相应操作
	private void autoConnectVerify(final String type,final  String value,final  String phone) {
		// With a network but no live connection, connecting and sending happen on a new thread,
		// and a failed connect posts 11. With a live connection the request goes out on the
		// caller's thread. Without a network it shows a toast and dismisses any progress dialog.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			if (!XmppConnectionManager.getConnection(context).isConnected()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							XmppConnectionManager.getConnection(context).connect();
							requestVerify(type, value, phone);
						} catch (Exception e) {
							e.printStackTrace();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							mHandler.sendEmptyMessage(11);
						}
					}
				}).start();
			} else {
				requestVerify(type, value, phone);
			}
		} else {
			Toast.makeText(context, "网络未连接,请打开网络连接!", 30).show();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 验证请求
	 */
	private void requestVerify(String type, String value, String phone) {
		// Sends a custom GET IQ with action "registing_verify" and one item holding type, value
		// and phone; the phone key is spelled "phonume" as it stands.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("action", "registing_verify");

		ReIQ reIQ = new ReIQ(param, "request", ReIQ.ReIQType.ysreg);
		reIQ.setTo("chat-service.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("value", value);
		map.put("phonume", phone);
		ReItem item = new ReItem(map);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> back, List<ReItem> items) {
				if (StrUtil.onSuccess(back, "registing_verify")) {
					// Only the first returned item is read, and an empty list posts nothing. Its
					// type selects the message: type "5" gives 7 or 8, and a failed type "4" gives
					// 10. A successful type "4" posts nothing.
					if (items.size() > 0) {
						ReItem item = items.get(0);
						if ("1".equals(item.getMap().get("type"))) {
							if ("true".equals(item.getMap().get("result"))) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}
						if ("2".equals(item.getMap().get("type"))) {
							if ("true".equals(item.getMap().get("result"))) {
								mHandler.sendEmptyMessage(3);
							} else {
								mHandler.sendEmptyMessage(4);
							}
						}
						if ("3".equals(item.getMap().get("type"))) {
							if ("true".equals(item.getMap().get("result"))) {
								mHandler.sendEmptyMessage(5);
							} else {
								mHandler.sendEmptyMessage(6);
							}
						}
						if ("5".equals(item.getMap().get("type"))) {
							if ("true".equals(item.getMap().get("result"))) {
								mHandler.sendEmptyMessage(7); // 验证码正确
							} else {
								mHandler.sendEmptyMessage(8); // 验证码错误
							}
						}
						if ("4".equals(item.getMap().get("type"))) {
							if (!"true".equals(item.getMap().get("result"))) {
								mHandler.sendEmptyMessage(10); // 获取验证码失败
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Timer and task are created only when missing. The first tick comes after 1 s and then every
	 * second, and each tick posts message 15 before decrementing count. Starting from 90, about 90
	 * ticks pass before updateTextView sees a count of 0 or less.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(15);
					count -= 1;
				}
			};
		}
		if (timer != null && task != null) {
			timer.schedule(task, 1000, 1000);
		}
	}

	/**
	 * While count is positive the remaining seconds are shown and the resend link is hidden; at 0
	 * or below the link is shown and the countdown is stopped.
	 */
	private void updateTextView() {
		if (count > 0) {
			verify_fail_text.setVisibility(View.GONE);
			verify_time_text.setVisibility(View.VISIBLE);
			verify_time_text.setText("验证码5分钟内有效，" + count + "秒后可重发");
		} else {
			verify_time_text.setVisibility(View.GONE);
			verify_fail_text.setVisibility(View.VISIBLE);
			stopTimer();
		}
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled here and the
	 * next startTimer builds fresh ones.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		count = 90;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens RegisterActivity before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键回注册页面
			Intent intent = new Intent();
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 从最近十分钟的短信中读取验证码
	 * 
	 * @throws Exception
	 */
	public void getSmsFromPhone() throws Exception {
		// Looks at messages from the last 10 minutes (now minus 600000 ms), newest first, and
		// examines only that newest row. If its body contains both required phrases, the code
		// extracted by StrUtil.isMobileVerify is placed in the input field.
		ContentResolver cr = getContentResolver();
		// 短信内容、短信号码、联系人
		String[] projection = new String[] { "body", "address", "person" };
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		// 按时间倒序取最新一条
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");

		if (null == cur)
			return;
		try {
			if (cur.moveToNext()) {
				String body = cur.getString(cur.getColumnIndex("body"));
				if (body != null && body.contains("友说")) {
					if (body.contains("验证码")) {
						verify_edit.setText(StrUtil.isMobileVerify(body));
					}
				}
			}
		} finally {
			cur.close();
		}
	}

	/**
	 * The weak reference lets a finished activity be collected even while messages are still
	 * queued. Messages that arrive after that are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<VerifyActivity> mActivity;

		public CustomHandler(VerifyActivity activity) {
			mActivity = new WeakReference<VerifyActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After each message is handled, other queued messages with the same code are
				// removed, so a burst of identical messages is handled once.
				mActivity.get().remove(msg);
			}
		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		// Clears queued messages and unregisters the observer, so later SMS changes and late
		// replies do not call into a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	/**
	 * onChange is delivered through mHandler, so it runs on the main thread and can safely set the
	 * input field's text.
	 */
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				getSmsFromPhone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AsyncRegister extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// Connects first if needed; a connect XMPPException maps to 0, the same code as "no
			// response from server".
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				return register(userName, password, "", phoneNum);
			} else {
				try {
					XmppConnectionManager.getConnection(context).connect();
					return register(userName, password, "", phoneNum);
				} catch (XMPPException e) {
					e.printStackTrace();
					return 0;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Storing the result stops timeOutThread. On success (1) it opens the detail-info
			// screen with the credentials, removes the saved sign-up preference keys and finishes
			// this screen.
			register_result = result;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (result) {
			case 0:
				Toast.makeText(context, getString(R.string.register_activity_connect_fail), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, getString(R.string.register_activity_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(context, RegisterDetailInfoActivity.class);
				intent.putExtra("username", userName);
				intent.putExtra("password", password);
				intent.putExtra("phonenum", phoneNum);
				startActivity(intent);
				SharedPreferences preferences = getSharedPreferences("evtenix_sp",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("invitation_register");
				editor.remove("phonenum_register");
				editor.remove("username_register");
				editor.remove("password_register");
				editor.commit();
				finish();
				break;
			case 2:
				Toast.makeText(context, getString(R.string.register_activity_isexist), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, getString(R.string.register_activity_fail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
