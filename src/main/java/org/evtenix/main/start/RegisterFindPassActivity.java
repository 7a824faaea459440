/*
 * Runs a password-reset screen where the user enters a phone number or email, confirms it against
 * an XMPP registration service, requests and checks a verification code, then submits a new
 * password Base64-encoded. Each server call runs on its own background thread through
 * requestVerify or findPasswordRequest. Replies come back as numbered messages to a
 * weak-referenced Handler, whose handleMessage updates the views and the shared flags isPhoneNum
 * and isCheckCode. The next button submits only once both flags are true and the two passwords
 * match. A TimerTask drives the resend countdown through message 5, and a ContentObserver on the
 * SMS store fills the code field from a recent text.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.Base64;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 找回密码
 */
@SuppressLint("ResourceAsColor")
public class RegisterFindPassActivity extends Activity implements View.OnClickListener {
	private EditText phonenum_edit, username_edit, checkcode_edit, password_edit, password_edit1;
	private TextView addfriend;
	private Button checkcode_btn, reg_next;
	private TextView back_btn, title;
	private TextView phone_error_text, verify_error_text, username_error_text;
	private ImageView phone_correct_image, verify_correct_image, username_correct_image;
	private ProgressDialog progressDialog;
	/**
	 * Written both by UI listeners and by worker threads, which may replace it with
	 * StrUtil.replaceBlank output before sending a request.
	 */
	private String phoneNum = "";
	// 验证码是否正确
	private boolean isCheckCode = false;
	// 手机号码是否有效
	private boolean isPhoneNum = false;
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Static, so it is shared by every instance of this screen; it starts at 60, drops by one per
	 * timer tick and is reset to 60 by stopTimer.
	 */
	private static int count = 60;
	/**
	 * While true, the running timer task keeps sleeping in one-second steps instead of counting
	 * down.
	 */
	private boolean isPause = false;
	private String password = "", password2 = "";
	private Context context;
	private LinearLayout titlebar;
	private SmsObserver smsObserver;
	/**
	 * Used both as the URI the observer watches and as the table getSmsFromPhone queries.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		// Must be found before loadView, which looks up the back button and title inside this bar.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		listenerView();
	}

	/**
	 * Registers with notifyForDescendants true, so a change under any SMS sub-URI triggers
	 * onChange; onDestroy unregisters it.
	 */
	private void init() {
		context = this;

		// mHandler is an instance field initialised before onCreate runs, so it is non-null here;
		// passing it makes onChange run on the main looper, letting getSmsFromPhone set text
		// directly.
		smsObserver = new SmsObserver(this, mHandler);
		this.getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
	}

	/**
	 * 获取控件
	 */
	private void loadView() {
		phonenum_edit = (EditText) findViewById(R.id.edit_pho_number);
		username_edit = (EditText) findViewById(R.id.username_edit);
		checkcode_edit = (EditText) findViewById(R.id.checkcode_edit);
		phone_error_text = (TextView) findViewById(R.id.phone_error_text);
		verify_error_text = (TextView) findViewById(R.id.verify_error_text);
		phone_correct_image = (ImageView) findViewById(R.id.phone_correct_image);
		verify_correct_image = (ImageView) findViewById(R.id.verify_correct_image);
		username_correct_image = (ImageView) findViewById(R.id.username_correct_image);
		username_error_text = (TextView) findViewById(R.id.username_error_text);
		password_edit = (EditText) findViewById(R.id.password_edit);
		password_edit1 = (EditText) findViewById(R.id.password_edit1);
		checkcode_btn = (Button) findViewById(R.id.checkcode_btn);
		reg_next = (Button) findViewById(R.id.reg_next);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		title.setText("重置密码");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	/**
	 * 加事件
	 */
	private void listenerView() {
		checkcode_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		reg_next.setOnClickListener(this);
		// Each keystroke that leaves a valid phone or email starts a new thread with a type "12"
		// lookup, whose reply becomes message 3 or 4. Text that is neither only hides the
		// indicators; the error is shown on focus loss instead.
		phonenum_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Strips every space, so "138 0013 8000" becomes "13800138000" before validation.
				phoneNum = phonenum_edit.getText().toString().trim().replace(" ", "");
				if (phoneNum.length() > 0) {
					if (StrUtil.isMobileNO(phoneNum) || StrUtil.isEmail(phoneNum)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// 判断当前网络
								if (checkIsConnected()) {
									if (StrUtil.isMobileNO(phoneNum)) {
										phoneNum = StrUtil.replaceBlank(phoneNum);
									}
									requestVerify("12", phoneNum, "");
								}
							}
						}).start();
					} else {
						phone_correct_image.setVisibility(View.GONE);
						phone_error_text.setVisibility(View.GONE);
					}
				} else {
					phone_correct_image.setVisibility(View.GONE);
					phone_error_text.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/** 手机号失去焦点验证是否被注册 */
		phonenum_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					phoneNum = phonenum_edit.getText().toString().trim().replace(" ", "");
					if (phoneNum.length() > 0) {
						if (StrUtil.isMobileNO(phoneNum) || StrUtil.isEmail(phoneNum)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 判断当前网络
									if (checkIsConnected()) {
										if (StrUtil.isMobileNO(phoneNum)) {
											phoneNum = StrUtil.replaceBlank(phoneNum);
										}
										requestVerify("12", phoneNum, "");
									}
								}
							}).start();
						} else {
							Toast.makeText(context, " 亲，请输入正确的手机号码或邮箱！", Toast.LENGTH_SHORT).show();
							phone_correct_image.setBackgroundResource(R.drawable.error);
							phone_correct_image.setVisibility(View.VISIBLE);
							phone_error_text.setText("号码或者邮箱不正确哦");
							phone_error_text.setVisibility(View.VISIBLE);
						}
					}
				} else {
					phone_correct_image.setVisibility(View.GONE);
					phone_error_text.setVisibility(View.GONE);
				}
			}
		});

		/** 验证码失去焦点验证是否优说发出的 */
		checkcode_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					final String checkCode = checkcode_edit.getText().toString().trim().replace(" ", "");
					phoneNum = phonenum_edit.getText().toString().trim().replace(" ", "");
					if (checkCode.length() > 0 && phoneNum.length() > 0) {
						if (StrUtil.isMobileNO(phoneNum)) {
							phoneNum = StrUtil.replaceBlank(phoneNum);
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (checkIsConnected()) {
										requestVerify("5", checkCode, phoneNum);
									}
								}
							}).start();
						} else if (StrUtil.isEmail(phoneNum)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (checkIsConnected()) {
										requestVerify("8", checkCode, phoneNum);
									}
								}
							}).start();
						}
					}
				} else {
					verify_correct_image.setVisibility(View.GONE);
					verify_error_text.setVisibility(View.GONE);
				}
			}
		});
		/** 密码失去焦点 已填写时长度须为6-20位 */
		password_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					password = password_edit.getText().toString();
					password = password.trim().replace(" ", "");
					if (password.length() > 0 && (password.length() < 6 || password.length() > 20)) {
						Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		/** 重复密码失去焦点 已填写时长度须为6-20位 */
		password_edit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					password2 = password_edit1.getText().toString();
					password2 = password2.trim().replace(" ", "");
					if (password2.length() > 0 && (password2.length() < 6 || password2.length() > 20)) {
						Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		/** 清除输入框用户名 */
		username_correct_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				username_edit.setText("");
				username_correct_image.setVisibility(View.GONE);
				username_error_text.setVisibility(View.GONE);
			}
		});

		/*** 清除输入框手机号码 */
		phone_correct_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phonenum_edit.setText("");
				phone_correct_image.setVisibility(View.GONE);
				phone_error_text.setVisibility(View.GONE);
			}
		});

		/*** 清除输入框验证码 */
		verify_correct_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkcode_edit.setText("");
				verify_correct_image.setVisibility(View.GONE);
				verify_error_text.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Read before the switch so the worker threads below capture one final copy of the code.
		final String checkCode = checkcode_edit.getText().toString();
		switch (v.getId()) {
		case R.id.checkcode_btn:
			if (phonenum_edit.getText().toString().trim().length() == 0) {
				Toast.makeText(context, "手机号码/邮箱不能为空哦！", Toast.LENGTH_LONG).show();
				break;
			}
			// A code can be requested only after the server has confirmed the account with message
			// 3.
			if (isPhoneNum) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (checkIsConnected()) {
							// The toast and countdown start on the UI thread before the request
							// goes out; a failed type "4" reply posts message 10, which restores
							// the button and stops the timer.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "验证码已经发送", Toast.LENGTH_LONG).show();
									// 开始计时
									startTimer();
								}
							});
							// Phone accounts request the code with type "4", email accounts with
							// type "7".
							if (StrUtil.isMobileNO(phoneNum)) {
								phoneNum = StrUtil.replaceBlank(phoneNum);
								requestVerify("4", phoneNum, "");
							}
							if (StrUtil.isEmail(phoneNum)) {
								requestVerify("7", phoneNum, "");
							}
						}
					}
				}).start();
			} else {
				if (!StrUtil.isMobileNO(phoneNum) && !StrUtil.isEmail(phoneNum)) {
					Toast.makeText(context, "手机号码或者邮箱有误！", Toast.LENGTH_LONG).show();
				} else if (!StrUtil.isMobileNO(phoneNum) && !StrUtil.isEmail(phoneNum)) {
					Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "请验证手机号码或者邮箱！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.reg_back_btn:
			this.finish();
			break;
		case R.id.reg_next:
			/** 下一步：找回密码请求 */
			password = password_edit.getText().toString().trim().replace(" ", "");
			password2 = password_edit1.getText().toString().trim().replace(" ", "");
			phoneNum = phonenum_edit.getText().toString().trim().replace(" ", "");
			if (phoneNum.equals("")) {// 号码为空
				Toast.makeText(this, getString(R.string.register_activity_phone_null), Toast.LENGTH_SHORT).show();
			} else {
				if (StrUtil.isMobileNO(phoneNum) || StrUtil.isEmail(phoneNum)) {
					if (isPhoneNum) {
						if (checkCode.equals("")) {// 验证码
							Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							if (isCheckCode) {
								if (password.equals("") || password2.equals("")) { // 判断密码
									Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
								} else {
									if (password.length() < 6 || password2.length() < 6 || password.length() > 20
											|| password2.length() > 20) {
										Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_LONG).show();
									} else {
										if (password.equals(password2)) {
											/** 密码修改情求 */
											progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
											new Thread(new Runnable() {
												@Override
												public void run() {
													if (checkIsConnected()) {
														// The new password is sent Base64-encoded as
														// securityCode with type "1" and an empty username.
														findPasswordRequest(phoneNum, "", checkCode,
																Base64.encode(password.getBytes()), "1");
													}
												}
											}).start();
										} else {
											Toast.makeText(this, getString(R.string.register_activity_different),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							} else {
								// When the code is not yet confirmed, the click re-runs the code
								// check instead of submitting; the user must click again after
								// message 7 arrives.
								if (StrUtil.isMobileNO(phoneNum)) {
									phoneNum = StrUtil.replaceBlank(phoneNum);
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (checkIsConnected()) {
												requestVerify("5", checkCode, phoneNum);
											}
										}
									}).start();
								} else if (StrUtil.isEmail(phoneNum)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (checkIsConnected()) {
												requestVerify("8", checkCode, phoneNum);
											}
										}
									}).start();
								}
							}
						}
					} else {
						// When the account is not yet confirmed, the click re-runs the type "12"
						// lookup and submits nothing.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (checkIsConnected()) {
									if (StrUtil.isMobileNO(phoneNum)) {
										phoneNum = StrUtil.replaceBlank(phoneNum);
									}
									requestVerify("12", phoneNum, "");
								}
							}
						}).start();
					}
				} else {
					Toast.makeText(this, "号码或者邮箱有误！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	/** 是否链接 */
	private boolean checkIsConnected() {
		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			try {
				XmppConnectionManager.getConnection(context).connect();
			} catch (XMPPException e) {

				if (progressDialog != null)
					progressDialog.dismiss();
				mHandler.sendEmptyMessage(13);

				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private final Handler mHandler = new CustomHandler(this); // 解决内存泄露问题

	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive. After
	 * forwarding a message it removes every queued message with the same code, so for example a
	 * burst of message 3 replies from fast typing is handled once.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<RegisterFindPassActivity> mActivity;

		public CustomHandler(RegisterFindPassActivity activity) {
			mActivity = new WeakReference<RegisterFindPassActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	/**
	 * Runs on the main thread. Codes: 0 timeout, 1 and 2 username state, 3 and 4 account lookup, 5
	 * countdown tick, 7 and 8 code check, 10 code send failure, 11 and 12 reset result, 13
	 * connection lost, 14 connected, 15 server message.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Toast.makeText(context, getString(R.string.register_activity_connect_timeout), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			username_correct_image.setBackgroundResource(R.drawable.register_correct);
			username_correct_image.setVisibility(View.VISIBLE);
			username_error_text.setVisibility(View.GONE);
			break;
		case 2:
			username_correct_image.setBackgroundResource(R.drawable.error);
			username_correct_image.setVisibility(View.VISIBLE);
			username_error_text.setText("该用户未被注册");
			username_error_text.setVisibility(View.VISIBLE);
			break;
		case 3:
			phone_correct_image.setBackgroundResource(R.drawable.register_correct);
			phone_correct_image.setVisibility(View.VISIBLE);
			phone_error_text.setVisibility(View.GONE);
			// Unlocks code requests and submission in onClick.
			isPhoneNum = true;
			break;
		case 4:
			phone_correct_image.setBackgroundResource(R.drawable.error);
			phone_correct_image.setVisibility(View.VISIBLE);
			phone_error_text.setText("该手机号或邮箱未有注册");
			phone_error_text.setVisibility(View.VISIBLE);
			isPhoneNum = false;
			break;
		case 5:
			updateTextView();
			break;
		case 7:
			verify_correct_image.setBackgroundResource(R.drawable.register_correct);
			verify_correct_image.setVisibility(View.VISIBLE);
			verify_error_text.setVisibility(View.GONE);
			isCheckCode = true;
			break;
		case 8:
			verify_correct_image.setBackgroundResource(R.drawable.error);
			verify_correct_image.setVisibility(View.VISIBLE);
			verify_error_text.setText("验证码错误");
			verify_error_text.setVisibility(View.VISIBLE);
			isCheckCode = false;
			break;
		case 10:
			Toast.makeText(context, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
			/** 获取验证码失败，回复原来状态 */
			checkcode_btn.setClickable(true);
			checkcode_btn.setText("获取验证码");
			checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			/** 结束计时器 */
			stopTimer();
			break;
		case 11:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "修改成功！", Toast.LENGTH_LONG).show();
			// Closes the screen once the reset succeeds.
			this.finish();
			break;
		case 12:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "修改失败！", Toast.LENGTH_LONG).show();
			break;
		case 13:
			Toast.makeText(context, "网络连接已断开！", 100).show();
			break;
		case 14:
			Toast.makeText(context, "连接成功！", 500).show();
			break;
		case 15: {
			if (progressDialog != null)
				progressDialog.dismiss();
			// Carries the server's message text, put there by findPasswordRequest.
			String message = (String) msg.obj;
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			break;
		}
	}

	/** 验证请求 */
	private void requestVerify(String type, String value, String phone) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "registing_verify");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.ysreg);
		reIQ.setTo("service.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("type", type);// 类型
		itMap.put("value", value);// 手机号/邮箱或验证码
		itMap.put("phonume", phone);

		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> attr, List<ReItem> items) {

				// Replies are ignored unless StrUtil.onSuccess accepts the attributes and at least
				// one item is present.
				if (StrUtil.onSuccess(attr, "registing_verify") && items.size() > 0) {
					ReItem item = items.get(0);
					if ("1".equals(item.getMap().get("type"))) {
						if ("true".equals(item.getMap().get("result"))) {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(2);
						} else {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(1);
						}
					}
					if ("12".equals(item.getMap().get("type"))) {
						if ("true".equals(item.getMap().get("result"))) {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(4);
						} else {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(3);
						}
					}
					if ("3".equals(item.getMap().get("type"))) {
						if ("true".equals(item.getMap().get("result"))) {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(5);
						} else {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(6);
						}
					}

					if ("5".equals(item.getMap().get("type")) || "8".equals(item.getMap().get("type"))) {
						if ("true".equals(item.getMap().get("result"))) {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(7);
						} else {
							RegisterFindPassActivity.this.mHandler.sendEmptyMessage(8);
						}
					}
					if ("4".equals(item.getMap().get("type")) && !"true".equals(item.getMap().get("result"))) {
						RegisterFindPassActivity.this.mHandler.sendEmptyMessage(10);
					}
				}
			}
		});
	}

	/**
	 * 找回密码请求
	 * 
	 * @param phonum
	 *            手机号码
	 * @param username
	 *            用户名
	 * @param verificationCode
	 *            验证码
	 * @param securityCode
	 *            密码加密
	 * @param type
	 *            类型
	 */
	private void findPasswordRequest(String phonum, String username, String verificationCode, String securityCode, String type) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "retrieve_password");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.ysreg);
		reIQ.setTo("service.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("phonum", phonum);// 电话
		itMap.put("username", username);// 用户名
		itMap.put("verificationCode", verificationCode);// 验证码
		itMap.put("securityCode", securityCode);// 密码
		itMap.put("securityCode", securityCode);// 密码加密
		itMap.put("type", type);// 类型

		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> attr, List<ReItem> items) {
				if (StrUtil.onSuccess(attr, "retrieve_password") && items.size() > 0) {
					if ("true".equals(items.get(0).getMap().get("result"))) {
						RegisterFindPassActivity.this.mHandler.sendEmptyMessage(11);
					} else {
						RegisterFindPassActivity.this.mHandler.sendEmptyMessage(12);
					}
				}
				/** 提示msg */
				if (StrUtil.onSuccess(attr, "retrieve_password", "-1") && items.size() > 0) {
					ReItem item = items.get(0);
					if ("false".equals(item.getMap().get("result"))) {
						Message message = new Message();
						message.what = 15;
						message.obj = (String) item.getMap().get("message");
						RegisterFindPassActivity.this.mHandler.sendMessage(message);
					}
				}
			}
		});
	}

	/**
	 * 开始计时
	 */
	private void startTimer() {
		if (task != null) {
			return;
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				// Each tick posts message 5 and then sleeps about one second before decrementing,
				// so the handler usually shows the value before the decrement. After about sixty
				// ticks count reaches 0, and the next message 5 makes updateTextView restore the
				// button and stop the timer.
				public void run() {
					sendMessage(5);
					while (true) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						if (isPause) {
						} else {
							break;
						}
					}
					count--;
				}
			};
		}

		if (timer != null && task != null) {
			// First tick after one second, then every second; the Timer runs ticks one after
			// another on its own thread.
			timer.schedule(task, 1000, 1000);
		}
	}

	/**
	 * Runs on the main thread through message 5. The button text set first is replaced in both
	 * branches.
	 */
	private void updateTextView() {
		checkcode_btn.setText(String.valueOf(count));
		if (count > 0) {
			checkcode_btn.setClickable(false);
			checkcode_btn.setText(count + "秒可重发");
			checkcode_btn.setBackgroundColor(getResources().getColor(R.color.gray4));
		} else {
			checkcode_btn.setClickable(true);
			checkcode_btn.setText("获取验证码");
			checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			/** 结束计时器 */
			stopTimer();
		}
	}

	/**
	 * Both are cancelled and nulled because a cancelled Timer cannot schedule again; startTimer
	 * then builds fresh ones.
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
		/** 恢复初始值 */
		count = 60;
	}

	/**
	 * Message.obtain takes a message from the shared pool instead of allocating one.
	 */
	public void sendMessage(final int id) {
		if (mHandler != null) {
			Message message = Message.obtain(mHandler, id);
			mHandler.sendMessage(message);
		}
	}

	/***
	 * 读取短信并填出到验证码
	 * */
	public void getSmsFromPhone() throws Exception {
		ContentResolver cr = this.getContentResolver();

		String[] projection = new String[] { "body", "address", "person" };

		// 最近10分钟内的短信
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);

		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur)
			return;
		try {
			if (cur.moveToNext()) {

				String body = cur.getString(cur.getColumnIndex("body"));
				if (null != body && body.contains("友说") && body.contains("验证码")) {
					checkcode_edit.setText(StrUtil.isMobileVerify(body));
				}
			}
		} finally {
			cur.close();
		}
	}

	/**
	 * onChange runs on mHandler's looper; any exception from reading SMS is printed and dropped.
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

	/**
	 * Called by CustomHandler after each message to drop queued duplicates with the same code.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its task no longer posts to this screen, then clears queued
		// messages and unregisters the SMS observer.
		stopTimer();
		mHandler.removeCallbacksAndMessages(null);
		if (null != smsObserver) {
			this.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}
}
