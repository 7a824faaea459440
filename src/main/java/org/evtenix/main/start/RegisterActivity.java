/*
 * Runs a registration form that takes a phone number or email, a user number and a password,
 * checks each one locally, then asks the XMPP server in two steps whether the account and then the
 * user number are still free. The register click validates the input, shows a progress dialog and
 * makes sure the shared connection is open, connecting on a worker thread if needed, before
 * requestVerify sends a query. Each server answer becomes a numeric message on mHandler.
 * handleMessage then reports a conflict, starts the second check, or opens VerifyActivity with all
 * three values. Field contents persist across pause and resume through SharedPreferences.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class RegisterActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout titlebar;
	private EditText phonenum_edit;
	private EditText username_edit;
	private EditText password_edit;
	private TextView agreement; // 使用协议
	private Button register_btn;// 注册按钮
	private CheckBox agree_cb;// 同意校验

	/**
	 * Filled by getEditTextValue on each register click and by restoreStatus. Validation, the
	 * server queries and the VerifyActivity extras all use these cleaned values, not the raw field
	 * text.
	 */
	private String userName = "";
	private String phoneNum = "";
	private String password = "";
	
	/**
	 * Created on each register click and dismissed by whichever result or failure path ends the
	 * attempt. It is null until the first click, hence the null checks before dismiss.
	 */
	private ProgressDialog progressDialog;

	private TextView back_btn;
	private LinearLayout phone_ll;
	private TextView title;
	private TextView addfriend;

	private ImageView phone_correct_image;
	private ImageView password_correct_image;
	private ImageView username_correct_image;
	private LinearLayout password_ll;
	private LinearLayout username_ll;

	private Context context;
	/**
	 * Replies from the network callback and from worker threads come back through this handler, so
	 * toasts, dialogs and activity launches run on the main thread where it was created.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_register_layout);

		init();
		loadView();
		listenerView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		restoreStatus();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		saveStatus();
	}
	
	private void init() {
		context = this;
	}
	
	private void loadView() {

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		phonenum_edit = (EditText) findViewById(R.id.phone_edit);
		username_edit = (EditText) findViewById(R.id.username_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		agreement = (TextView) findViewById(R.id.agreement);
		username_correct_image = (ImageView) findViewById(R.id.username_correct_image);
		phone_correct_image = (ImageView) findViewById(R.id.phone_correct_image);
		password_correct_image = (ImageView) findViewById(R.id.password_correct_image);
		agree_cb = (CheckBox) findViewById(R.id.agree_cb);
		register_btn = (Button) findViewById(R.id.register_btn);
		phone_ll = (LinearLayout) findViewById(R.id.phone_ll);
		username_ll = (LinearLayout) findViewById(R.id.username_ll);
		password_ll = (LinearLayout) findViewById(R.id.password_ll);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		title.setText("注册友说商家版");

		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

	}
	

	/**
	 * Runs on every resume, so the fields are refilled from the saved values even when returning
	 * from the agreement screen. Setting the text fires the text watchers, which show the clear
	 * icon for any non-empty saved text.
	 */
	private void restoreStatus() {
		SharedPreferences preferences = getSharedPreferences(
				"evtenix_sp", Activity.MODE_PRIVATE);
		phoneNum = preferences.getString("phonenum_register", "");
		userName = preferences.getString("username_register", "");
		password = preferences.getString("password_register", "");
		
		phonenum_edit.setText(phoneNum);
		username_edit.setText(userName);
		password_edit.setText(password);
	}

	/**
	 * commit writes synchronously before onPause returns, so the next restoreStatus sees the
	 * latest field contents.
	 */
	private void saveStatus() {

		SharedPreferences preferences = getSharedPreferences(
				"evtenix_sp", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phonenum_register", phonenum_edit.getText().toString());
		editor.putString("username_register", username_edit.getText().toString());
		editor.putString("password_register", password_edit.getText().toString());
		editor.commit();
	}

	/**
	 * All three fields get the same pair of listeners. A text watcher shows the field's clear icon
	 * while it is non-empty, and a focus listener highlights the row and hides the icon when focus
	 * leaves.
	 */
	private void listenerView() {

		phone_correct_image.setOnClickListener(this);
		username_correct_image.setOnClickListener(this);
		password_correct_image.setOnClickListener(this);

		agreement.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		phonenum_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Untrimmed length is used here, so a field holding only spaces shows the icon
				// while typing. The focus handler below trims the text and would hide it.
				if (s.length() > 0) {
					phone_correct_image.setVisibility(View.VISIBLE);
				} else {
					phone_correct_image.setVisibility(View.GONE);
				}

			}

		});

		phonenum_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus gain the icon follows the trimmed text, so "  " gives length 0 and the
				// icon stays hidden. On focus loss the icon is always hidden, so only the focused
				// row offers clearing.
				if (hasFocus) {
					if (phonenum_edit.getText().toString().trim().length() > 0) {
						phone_correct_image.setVisibility(View.VISIBLE);
					} else {
						phone_correct_image.setVisibility(View.GONE);
					}

					phone_ll.setBackgroundResource(R.drawable.input_bar_bgpress);

				} else {
					phone_correct_image.setVisibility(View.GONE);
					phone_ll.setBackgroundResource(R.drawable.input_bar_bg_nomal);
				}
			}
		});

		username_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					username_correct_image.setVisibility(View.VISIBLE);
				} else {
					username_correct_image.setVisibility(View.GONE);
				}
			}

		});

		username_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (username_edit.getText().toString().trim().length() > 0) {
						username_correct_image.setVisibility(View.VISIBLE);
					} else {
						username_correct_image.setVisibility(View.GONE);
					}

					username_ll.setBackgroundResource(R.drawable.input_bar_bgpress);

				} else {
					username_correct_image.setVisibility(View.GONE);
					username_ll.setBackgroundResource(R.drawable.input_bar_bg_nomal);
				}
			}
		});

		password_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					password_correct_image.setVisibility(View.VISIBLE);
				} else {
					password_correct_image.setVisibility(View.GONE);
				}
			}

		});

		password_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (password_edit.getText().toString().trim().length() > 0) {
						password_correct_image.setVisibility(View.VISIBLE);
					} else {
						password_correct_image.setVisibility(View.GONE);
					}

					password_ll.setBackgroundResource(R.drawable.input_bar_bgpress);

				} else {
					password_correct_image.setVisibility(View.GONE);
					password_ll.setBackgroundResource(R.drawable.input_bar_bg_nomal);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.username_correct_image:
			// Clearing the text also triggers this field's text watcher, which hides the icon
			// again because the length drops to zero.
			username_edit.setText("");
			break;
		case R.id.phone_correct_image:
			phonenum_edit.setText("");
			break;
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.register_btn:// 注册

			KeyBoardUtils.hidden(this);
			// Refreshes userName, phoneNum and password from the fields before any check, so
			// validation sees the current input.
			getEditTextValue();

			// Checks run in a fixed order and stop at the first failure with a toast: account
			// format, user number format, password length, agreement box, then network. Nothing is
			// sent and no progress dialog appears until all of them pass.
			if (!StrUtil.isMobileNO(phoneNum) && !StrUtil.isEmail(phoneNum)) {
				Toast.makeText(RegisterActivity.this, "手机号码或者邮箱不正确，请重新输入！",Toast.LENGTH_SHORT).show();
				return;
			}

			// Only a value accepted as a mobile number goes through replaceBlank. An email stays
			// as getEditTextValue cleaned it.
			if (StrUtil.isMobileNO(phoneNum)) {
				phoneNum = StrUtil.replaceBlank(phoneNum);
			}

			if (!StrUtil.isNumStart(userName)) {
				Toast.makeText(RegisterActivity.this, "友说号以数字或者#开头,5~12位长度!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!StrUtil.isPasswordLimit(password)) {
				Toast.makeText(context, "密码长度为6~20位!",Toast.LENGTH_LONG).show();
				return;
			}

			
			if (!agree_cb.isChecked()) {
				Toast.makeText(RegisterActivity.this, "您需要阅读和同意友说使用协议才能注册!",Toast.LENGTH_SHORT).show();
				return;
			}

			if (!NetWorkUtils.isNetworkAvailable(context)) {
				Toast.makeText(RegisterActivity.this, "网络未连接,请打开网络连接!",Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The dialog is cancelable. A reply that posts no message leaves it showing until the
			// user cancels it.
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			progressDialog.setCancelable(true);
			
			// connect blocks, so when the connection is down it runs on a new thread, which then
			// sends the account query itself. A connect failure dismisses the dialog and posts
			// message 13.
			if (!XmppConnectionManager.getConnection(context).isConnected()) {
				new Thread(new Runnable() {
					public void run() {
						try {
							XmppConnectionManager.getConnection(context).connect();
							requestVerify("12", phoneNum, "");
						} catch (XMPPException e) {
							if (progressDialog != null) progressDialog.dismiss();
							mHandler.sendEmptyMessage(13);
							e.printStackTrace();
						}
					}
				}).start();
				return;
			} else {
				// Step one of two: type 12 asks whether the phone number or email is free, and the
				// answer arrives as message 3 or 4.
				requestVerify("12", phoneNum, "");
			}
			break;
		case R.id.password_correct_image:
			password_edit.setText("");
			break;
		case R.id.agreement:
			startActivity(new Intent(RegisterActivity.this,
					RegisterAgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * trim removes leading and trailing whitespace, and replace then drops every inner space. For
	 * example, " 138 0013 8000 " becomes "13800138000", while other whitespace characters inside
	 * the text are kept.
	 */
	private void getEditTextValue() {
		// 屏蔽掉空格
		userName = username_edit.getText().toString().trim().replace(" ", "");
		phoneNum = phonenum_edit.getText().toString().trim().replace(" ", "");
		password = password_edit.getText().toString().trim().replace(" ", "");
	}
	

	/**
	 * Called on the main thread by CustomHandler with codes posted by requestVerify and the
	 * connection paths. Code 3 starts the user number check and 1 moves on to verification. Codes
	 * 2 and 4 report a taken value, and 0, 12 and 13 report connection problems.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 连接服务器超时
			if (progressDialog != null) progressDialog.dismiss();
			Toast.makeText(context, getString(R.string.register_activity_connect_timeout), Toast.LENGTH_SHORT).show();
			break;
		case 13:// 连接服务器失败
			Toast.makeText(context, "连接服务器失败，请重试!", 30).show();
			break;
		case 2:
			if (progressDialog != null) progressDialog.dismiss();
			showToast("该友说号已被注册啦！");
			break;
		// The account is free, so the second query (type 1) checks the user number, connecting on
		// a worker thread first when needed, as the register click does.
		case 3:// 手机号校验通过后再校验友说号
			if (!NetWorkUtils.isNetworkAvailable(context)) {
				if (progressDialog != null) progressDialog.dismiss();
				Toast.makeText(context, "网络未连接,请打开网络连接!", 30).show();
				return;
			}
			
			if (!XmppConnectionManager.getConnection(context).isConnected()) {
				new Thread(new Runnable() {
					public void run() {
						try {
							XmppConnectionManager.getConnection(context).connect();
							requestVerify("1", userName, "");
						} catch (XMPPException e) {
							if (progressDialog != null) progressDialog.dismiss();
							mHandler.sendEmptyMessage(13);
							e.printStackTrace();
						}
					}
				}).start();
				return;
			} else {
				requestVerify("1", userName, "");
			}
			break;
		case 4:
			if (progressDialog != null) progressDialog.dismiss();
			
			// The same format tests used by the click handler pick the wording. A value matching
			// neither gets no dialog, though the progress dialog is still dismissed.
			if (StrUtil.isMobileNO(phoneNum)) {
				showToast("该手机号已被注册啦！");
			} else if (StrUtil.isEmail(phoneNum)) {
				showToast("该邮箱号已被注册啦！");
			}
			
			break;
		// Both checks passed. The cleaned account, user number and password go to VerifyActivity,
		// and this screen finishes so back navigation skips it.
		case 1:// 校验通过，进入验证页面
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, VerifyActivity.class);
			intent.putExtra("phonenum", phoneNum);
			intent.putExtra("username", userName);
			intent.putExtra("password", password);
			startActivity(intent);
			
			if (progressDialog != null) progressDialog.dismiss();
			
			finish();
			break;
		case 12:// 网络未连接
			Toast.makeText(context, "网络未连接，请打开网络连接!", 500).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the text in a modal AlertDialog with no title, passing null text and listeners for
	 * both buttons.
	 */
	private void showToast(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(null);
		builder.setMessage(info);
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
		builder.create().show();
	}

	/**
	 * 检测网络和连接后执行验证
	 * @param type 校验类型
	 * @param str  用户名/手机号
	 */
	@SuppressLint("HandlerLeak")
	private void requestVerifyCheck(final String type, final String str, final String phonlicen) {
		// Uses the same connect-then-send pattern as the register click, but reports through codes
		// 12 (no network) and 0 (connect failure) instead of a toast and code 13.
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			mHandler.sendEmptyMessage(12);
			return;
		}
		
		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			new Thread(new Runnable() {
				public void run() {
					try {
						XmppConnectionManager.getConnection(context).connect();
						requestVerify(type, str, phonlicen);
					} catch (XMPPException e) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						mHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			}).start();
			return;
		} else {
			requestVerify(type, str, phonlicen);
		}
	}
	

	/**
	 * 执行验证
	 * @param type 校验类型，如 1 用户名，12 手机号
	 * @param str
	 * @param phonlicen
	 */
	private void requestVerify(String type, String str, String phonlicen) {
		
		// Builds a GET request whose top-level map carries the action "registing_verify" and a
		// single item holding the check type, the value and the phonlicen argument under
		// "phonume".
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("action", "registing_verify");
		ReIQ iq = new ReIQ(param, "request", ReIQ.ReIQType.ysreg);
		iq.setTo("service.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itemParam = new HashMap<String, Object>();
		itemParam.put("type", type);
		itemParam.put("value", str);
		itemParam.put("phonume", phonlicen);
		iq.addItem(new ReItem(itemParam));

		// The listener runs when the reply arrives and touches no views; it only posts message
		// codes to mHandler.
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> param, List<ReItem> itemList) {
				// Only the first item is read, and nothing is posted when the action did not
				// succeed or the list is empty. A "true" result means the value is available: type
				// 12 with "true" posts 3 and starts the user number check, while any other result
				// posts 4.
				if (StrUtil.onSuccess(param, "registing_verify") && itemList.size() > 0) {
					ReItem it = itemList.get(0);
					// The item's own type decides which pair of codes is posted. This screen sends
					// type 12 for the account and type 1 for the user number.
					if ("1".equals(it.getMap().get("type"))) {// 注册的用户名
						if ("true".equals(it.getMap().get("result"))) {
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else if ("12".equals(it.getMap().get("type"))) {// 注册的手机号码

						if ("true".equals(it.getMap().get("result"))) {
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(4);
						}
					} else if ("6".equals(it.getMap().get("type"))) {// 验证码
						if ("true".equals(it.getMap().get("result"))) {
							mHandler.sendEmptyMessage(5);
						} else {
							mHandler.sendEmptyMessage(6);
						}
					} else if ("5".equals(it.getMap().get("type"))) {// 手机号认证
						if ("true".equals(it.getMap().get("result"))) {
							mHandler.sendEmptyMessage(7);
						} else {
							mHandler.sendEmptyMessage(8);
						}
					} else if ("4".equals(it.getMap().get("type"))) { // 效验常规密码

						if (!"true".equals(it.getMap().get("result"))) {// 密码错误
							mHandler.sendEmptyMessage(10);
						}

					} else if ("7".equals(it.getMap().get("type"))) { // 效验高级口令密码
						if (!"true".equals(it.getMap().get("result"))) {// 密码错误
							mHandler.sendEmptyMessage(10);
						}

					} else if ("8".equals(it.getMap().get("type"))) {
						if ("true".equals(it.getMap().get("result"))) {
							mHandler.sendEmptyMessage(7);
						} else {
							mHandler.sendEmptyMessage(8);
						}

					}
				}
			}
		});

	}

	/**
	 * Called by CustomHandler after each dispatch to drop any still-queued messages with the same
	 * code, so a burst of duplicates is handled once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears all queued messages so that none is dispatched to an activity that has already
		// been destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity only through a WeakReference, so a pending message does not keep a
	 * finished activity alive. A message that arrives after the activity has been collected is
	 * ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<RegisterActivity> mActivity;

		public CustomHandler(RegisterActivity activity) {
			this.mActivity = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) return;
			mActivity.get().handleMessage(msg);
			mActivity.get().remove(msg);
		}
	}
}
