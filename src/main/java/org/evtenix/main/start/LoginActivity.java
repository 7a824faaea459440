/*
 * Runs the login screen. It validates the typed or registration-supplied account, records it
 * locally, then connects and authenticates over XMPP on a background thread. A second long-lived
 * thread acts as a timeout watchdog of roughly fifteen seconds. Both threads report back only by
 * posting numbered messages to mHandler, whose codes switch between the progress and form layouts,
 * show errors, or advance the flow. A successful login posts 8, which asks the server for the user
 * id; the reply posts 9, which stores the session, opens MainActivity and closes this screen.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.evtenix.xmpp.XmppFriendTask;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint({"HandlerLeak","ShowToast","DefaultLocale"})
public class LoginActivity extends Activity implements View.OnClickListener {

	// layout1 is shown while a login attempt is in progress (message 1); layout2 is restored on
	// every failure, empty input or timeout.
	private LinearLayout layout1, layout2; // 登录的操作界面
	private ClearEditText useridText, pwdText; // 登录的输入框
	private Button btsave, btregister; // 登录的保存按钮

	// Hold the last submitted credentials with spaces removed; the login thread and the message
	// handler read them after the click or intent that set them.
	private String username = "", passwrod = ""; // 登录Id和密码
	private SharedPreferences preferences; // shareprefenence热备份文件
	private Context context; // 上下文对象
	// Timeout watchdog started once in init and reused for every attempt; its flags are written
	// from the UI thread and the login thread.
	private MyThread myThread; // 线程对象
	// Replaced on each attempt; the timeout handler interrupts it and sets it to null.
	private MyLoginThread myLoginThread;

	private TextView findPass;

	private SmackAndroid smackAndroid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_login_layout);
		// init must run before judgeLogin, because loginMethod uses the context and myThread that
		// init sets.
		init();
		loadView();
		judgeLogin();
		listenerView();
	}

	/**
	 * 判断是否本地注册登录
	 */
	private void judgeLogin() {
		Intent intent = getIntent();
		int type = intent.getIntExtra("register", 0);
		// An extra register equal to 1 logs the supplied account in straight away, without a
		// click.
		if (type == 1) {
			username = intent.getStringExtra("username").replace(" ", "");
			passwrod = intent.getStringExtra("password").replace(" ", "");
			loginMethod();
		}
	}

	/**
	 * 初始化 启动线程
	 */
	private void init() {
		context = getBaseContext();
		smackAndroid = SmackAndroid.init(context);
		preferences = getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		// Started here rather than per login; it idles while iswait is true until loginMethod
		// clears it.
		myThread = new MyThread();
		myThread.start();
	}

	/**
	 * 导入控件
	 */
	private void loadView() {

		useridText = (ClearEditText) findViewById(R.id.formlogin_userid);
		pwdText = (ClearEditText) findViewById(R.id.formlogin_pwd);
		layout1 = (LinearLayout) findViewById(R.id.formlogin_layout1);
		layout2 = (LinearLayout) findViewById(R.id.formlogin_layout2);
		btregister = (Button) findViewById(R.id.register_btn);
		btsave = (Button) findViewById(R.id.formlogin_btsubmit);
		findPass = (TextView) findViewById(R.id.findPass);

		// 填充当前用户
		try {
			// Prefills both fields from the most recently recorded login; any failure in the
			// provider leaves them empty instead of aborting onCreate.
			LoginBean loginBean = LoginRecordProvider.getInstance(context)
					.getLastLogin();
			if (loginBean != null) {
				useridText.setText(loginBean.getUsername());
				pwdText.setText(loginBean.getPassword());
			}
		} catch (Exception e) {
			useridText.setText("");
			pwdText.setText("");
			e.printStackTrace();
		}
	}

	/**
	 * 按钮监听
	 */
	private void listenerView() {
		btsave.setOnClickListener(this);
		btregister.setOnClickListener(this);
		findPass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		KeyBoardUtils.hidden(LoginActivity.this);
		switch (v.getId()) {
		case R.id.formlogin_btsubmit:

			// replaceAll removes every space anywhere in the input, not just at the ends, so "12
			// 345" becomes "12345".
			username = useridText.getText().toString().replaceAll(" ", "");
			passwrod = pwdText.getText().toString().replaceAll(" ", "");

			if (username.length() == 0 || passwrod.length() == 0) {
				// 密码或账号为空
				mHandler.sendEmptyMessage(4);
			} else {
				// The literal name "u" skips the format check; any other name must match it.
				if (!username.equals("u")) {
					// One leading digit or '#' followed by 4 to 11 letters or digits, so 5 to 12
					// characters in total: "#ab12" passes, "ab123" fails because it starts with a
					// letter, "1234" fails as too short.
					Pattern pattern = Pattern
							.compile("^[0-9#]{1}[A-Za-z0-9]{4,11}$");
					Matcher matcher = pattern.matcher(username);
					if (!matcher.matches()) {
						Toast.makeText(context, "用户名必须以数字或者\"#\"开头,5~12位长度", 1000)
								.show();
						// This break leaves the switch, so loginMethod is not called.
						break;
					}
				}
				loginMethod();
			}
			break;
		case R.id.register_btn:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			// Request code 2014 is matched in onActivityResult.
			startActivityForResult(intent, 2014);
			break;
		case R.id.findPass:
			Intent findPass = new Intent(LoginActivity.this,
					RegisterFindPassActivity.class);
			startActivity(findPass);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK reply to request 2014 closes this screen instead of leaving it on the back
		// stack.
		if (resultCode == RESULT_OK && requestCode == 2014) {
			finish();
		}
	}

	/**
	 * 登录操作
	 */
	private void loginMethod() {
		// The account is recorded locally before the network check, so it is saved even when
		// offline; the name is stored lowercased and the login flag starts at 0.
		LoginBean bean = new LoginBean();
		bean.setUsername(username.toLowerCase());
		bean.setPassword(passwrod);
		bean.setIslogin(0);
		bean.setUsertype(1);
		bean.setNum(0);
		bean.setLastlogintime(System.currentTimeMillis());
		bean.setModifytime(System.currentTimeMillis());
		LoginRecordProvider.getInstance(context).insert(bean);

		if (!NetWorkUtils.isNetworkAvailable(this)) {
			NetWorkUtils.showSetNetworkUI(this);
		} else {
			// Clearing iswait opens the watchdog's timing window before the login thread starts;
			// message 1 swaps to the progress layout.
			myThread.iswait = false;
			mHandler.sendEmptyMessage(1);
			myLoginThread = new MyLoginThread();
			myLoginThread.start();
		}
	}

	/**
	 * 向服务器请求当前用户的userid
	 */
	public void requestUserid() {
		// Builds an IQ GET carrying action get_userid and the username as a single item; when the
		// reply reports success for that action, the first item's userid is posted to the main
		// thread as message 9.
		Map<String, Object> packetType = new HashMap<String, Object>();
		packetType.put("action", "get_userid");
		ReIQ reIQ = new ReIQ(packetType, "request",
				ReIQ.ReIQType.request);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(username + "@" + "chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		reIQ.addItem(new ReItem(map));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {

			@Override
			public void onResult(Map<String, Object> packetType,
					List<ReItem> items) {
				if (StrUtil.onSuccess(packetType, "get_userid")) {
					Message message = mHandler.obtainMessage();
					message.what = 9;
					message.obj = items.get(0).getMap().get("userid");
					mHandler.sendMessage(message);
				}
			}
		});
	}

	/** 定义handle 用來更新 */
	public void handleMessage(Message msg) {
		// Runs on the main thread through CustomHandler; codes 2, 3, 4 and 14 all return to the
		// form layout.
		switch (msg.what) {
		case 1:
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			break;
		case 2:
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			Toast.makeText(this,
					getString(com.yx.common.lib.R.string.login_activity_wrong), 1000).show();
			// Rejected credentials clear the saved password for this name so it is not prefilled
			// next time.
			LoginRecordProvider.getInstance(context).clearPassword(username);
			pwdText.setText("");
			break;
		case 3:
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			Toast.makeText(this,
					getString(com.yx.common.lib.R.string.login_activity_connect_fail),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			Toast.makeText(this,
					getString(com.yx.common.lib.R.string.login_activity_null),
					Toast.LENGTH_SHORT).show();
			break;
		case 8:
			// Posted by the login thread after authentication, or when connecting throws
			// IllegalStateException.
			requestUserid();
			break;
		case 9:
			String userId = (String) msg.obj;
			// Session identity is stored both in the application object and in shared preferences,
			// the name lowercased in each.
			MainApplication.getInstance().setUserid(userId);
			MainApplication.getInstance().setUsername(
					username.toLowerCase());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("username", username.toLowerCase());
			editor.putString("userid", userId);
			editor.commit();
			LoginBean bean = new LoginBean();
			bean.setUsername(username);
			bean.setPassword(passwrod);
			LoginRecordProvider.getInstance(context).updateLoginStatusAndPassword(bean);

			// Ends the watchdog loop for good, since this screen is about to finish.
			myThread.isRun = false;
			XmppFriendTask.getInstance(context).requestFriendsInfo(userId,
					username.toLowerCase());
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("needlogin", false);
			intent.putExtra("USERID", username);
			// NEW_TASK is added because the start goes through the base context, not this
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			MainActivity.startServer(context);
			// Host resolution is network I/O, so it runs off the main thread; on failure the
			// stored address is left as it was.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String ip = NetWorkUtils
								.getIpAddress("chat.example");
						MainApplication.getInstance().setIPAdress(ip);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			}).start();
			finish();
			break;
		case 14:
			// 登录超时后输出
			XmppConnectionManager.getInstance().reset(context);
			Toast.makeText(context, "连接超时！", 1000).show();
			if (myLoginThread != null) {
				/* 告知线程，不能再继续下去 */
				myLoginThread.interrupt();
				myLoginThread = null;
			}
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void remove(Message msg) {
		// Called after each handled message so that queued duplicates with the same code, such as
		// a second 3, are discarded.
		mHandler.removeMessages(msg.what);
	}

	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so none reaches handleMessage after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (myThread != null) {
			// 结束超时监听线程
			myThread.isRun = false;
			myThread.iswait = false;
		}
		if (smackAndroid != null) {
			smackAndroid.onDestroy();
		}
	}

	// Holds the activity weakly so queued messages do not keep it alive; a message arriving after
	// it is collected is ignored.
	private static class CustomHandler extends Handler {
		private WeakReference<LoginActivity> mActivity;

		public CustomHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	private class MyLoginThread extends Thread {
		@Override
		public void run() {
			doConnect();
		}

		private void doConnect() {
			// Resets the connection before every attempt, then tries connect up to twice,
			// resetting in between.
			XmppConnectionManager.getInstance().reset(context);
			try {
				if (!XmppConnectionManager.getConnection(context)
						.isConnected()) {
					XmppConnectionManager.getConnection(context).connect();
				}
				if (!XmppConnectionManager.getConnection(context)
						.isConnected()) {
					XmppConnectionManager.getInstance().reset(context);
					XmppConnectionManager.getConnection(context).connect();
				}
				if (!XmppConnectionManager.getConnection(context)
						.isConnected()) {
					// Only the first reporter after a window opens posts a failure: setting iswait
					// both suppresses later duplicates and ends the watchdog's timing window.
					if (!myThread.iswait) {
						myThread.iswait = true;
						mHandler.sendEmptyMessage(3);
					}
				} else {
					XmppConnectionManager.getConnection(context).login(username,
							passwrod);
					// Login succeeded; message 8 moves on to the user id request.
					mHandler.sendEmptyMessage(8);
				}

			} catch (Exception e) {
				e.printStackTrace();
				XmppConnectionManager.getInstance().reset(context);
				if (e instanceof XMPPException) {
					XMPPException xe = (XMPPException) e;
					XMPPError error = xe.getXMPPError();
					// Stays 0 when the exception carries no XMPPError, which leads to the
					// connection-failure branch.
					int errorCode = 0;
					if (error != null)
						errorCode = error.getCode();

					// 401 and 403 both lead to message 2, the wrong-credentials path.
					if (errorCode == 401) {
						// wrong of account
						if (!myThread.iswait) {
							myThread.iswait = true;
							mHandler.sendEmptyMessage(2);
						}
					} else {
						if (errorCode == 403) {
							if (!myThread.iswait) {
								myThread.iswait = true;
								mHandler.sendEmptyMessage(2);
							}
						} else {
							XmppConnectionManager.getInstance().reset(context);
							// Codes above 500 run the whole connect again by recursion; after that
							// call returns, message 3 is still posted if iswait is false.
							if (errorCode > 500) {
								doConnect();
							}

							if (!myThread.iswait) {
								myThread.iswait = true;
								mHandler.sendEmptyMessage(3);
							}
						}
					}
				} else if (e instanceof IllegalStateException) {
					// client already connected
					mHandler.sendEmptyMessage(8);
				} else {
					if (e instanceof UnknownHostException) {
						XmppConnectionManager.getInstance().reset(context);
						// A name-resolution failure stores the host name itself as the server
						// address.
						MainApplication.getInstance().setIPAdress("chat.example");
					} else {
						XmppConnectionManager.getInstance().reset(context);
					}
					if (!myThread.iswait) {
						myThread.iswait = true;
						mHandler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

	/** 用来监听超时的线程 */
	private class MyThread extends Thread {

		/**
		 * isRun ends the thread; iswait true parks it polling every 100 ms, and false opens a
		 * timing window.
		 */
		public volatile boolean isRun = true; // 是否加载
		public volatile boolean iswait = true; // 是否执行

		@Override
		public void run() {
			super.run();
			while (isRun) {
				while (iswait) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Checks about once a second; the first check past 15000 ms, e.g. at 15004 ms,
				// posts timeout message 14. If a sleep overshoots straight past 16000 ms the
				// window closes without posting.
				long start = System.currentTimeMillis();
				while ((isRun) && (!iswait)) {
					// 整个过程不超过16秒
					if (System.currentTimeMillis() - start < 16000L) {
						// 当程序运行超时15秒的时候,跳出登录下动画
						if (System.currentTimeMillis() - start > 15000L) {
							MainApplication.getInstance().setIPAdress("chat.example");
							// 运行超时
							mHandler.sendEmptyMessage(14);
							break;
						} else {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					} else {
						break;
					}
				}
				// Re-arms the idle wait whether the window ended by timeout, by another thread
				// setting iswait, or by isRun clearing.
				iswait = true;
			}
		}
	}

}
