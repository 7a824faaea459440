/*
 * Asks the user for a pay password, checks it with the server through AccountHelper, and hands the
 * hashed password back to the calling activity. onCreate fills the views from intent extras. When
 * the XMPP connection is up, it also asks whether a pay password exists, and a false answer sends
 * the user off to set one. The buy button hashes the input with MD5, shows a progress dialog and
 * requests verification, reconnecting on a worker thread first if needed. Replies arrive as
 * Message codes on mHandler, and handleMessage maps each code to a dialog, toast, returned result
 * or next screen.
 */
package org.evtenix.main.self.cashaccount;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.XMPPException;
import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.self.setting.AccountSafetyUpdatePayPwdActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.MD5AndKL;

/**
 * 输入支付密码确认购买
 * 
 */
@SuppressLint("ResourceAsColor")
public class GiftPayActivity extends YSBaseActivity implements
		android.view.View.OnClickListener {
	
	private Context context;
	private LinearLayout titlebar, netremind_ll;
	private TextView back_btn, addfriend, title;
	private ProgressDialog progressDialog;
	/**
	 * Keeps only a weak reference to this activity, so queued replies do not hold a finished
	 * screen in memory; every server reply for this screen is sent here.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * MD5 of the last submitted password, set before the request and read by the worker thread;
	 * empty when hashing threw.
	 */
	private String str = "";

	private TextView trade_desc_text;
	private EditText gift_buy_pay_pwd_text;
	private TextView error_msg;
	private Button to_buy_btn;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_gift_buy_pay);
		// loadView must run first, because getDate and the reply handling use the views and the
		// intent it assigns.
		loadView();
		getDate();
		getPayPwdStatus();
	}

	/**
	 * 加载控件
	 */
	private void loadView() {
		context = this;
		intent = getIntent();
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("等待确定");
		
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		addfriend.setVisibility(View.GONE);
		
		trade_desc_text = (TextView) findViewById(R.id.trade_desc_text);
		error_msg = (TextView) findViewById(R.id.error_msg);
		gift_buy_pay_pwd_text = (EditText) findViewById(R.id.gift_buy_pay_pwd_text);
		to_buy_btn = (Button)findViewById(R.id.to_buy_btn);
		to_buy_btn.setText(intent.getStringExtra("get_cash_btn"));
		to_buy_btn.setOnClickListener(this);
		
		netremind_ll = (LinearLayout)findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// API 11 and later open wireless settings through the public action; older
				// versions target the settings component directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// Checked on every resume, so the network reminder matches the connection when the user
		// comes back, for example from the wireless settings that netremind_ll opens.
		if (XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.GONE);
		}else{
			netremind_ll.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * 获取上一个activity传递过来的数据信息
	 */
	private void getDate(){
		trade_desc_text.setText(intent.getStringExtra("tradeDesc"));
		to_buy_btn.setText(intent.getStringExtra("get_cash_btn"));
	}
	
	@SuppressLint("ResourceAsColor")
	private void getPayPwdStatus(){
		// With no connection nothing is asked, so the unset-password dialog does not appear on
		// this visit.
		if (XmppConnectionManager.getConnection(context).isConnected()) {
			AccountHelper helper = new AccountHelper(context);
			helper.getUserPayPwd(mHandler);
		}
	}
	
	@SuppressLint("ShowToast")
	public void handleMessage(Message msg) {
		Intent intent;
		switch (msg.what) {
		
		// Code 100 opens the success screen and closes this one without setting a result.
		case 100:
			intent = new Intent(GiftPayActivity.this,GiftTransactionSuccess.class);
			startActivity(intent);
			finish();
			break;
		
		case 11:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Code 11 comes from the worker thread in onClick when connect() throws XMPPException.
			Toast.makeText(context, "连接服务器超时,请重试!", 30).show();
			break;
		case -21:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			error_msg.setText("支付密码错误");
			Toast.makeText(getApplicationContext(),"亲：支付密码不正确，请重新输入！", Toast.LENGTH_SHORT).show();
			break;
		case 15:
			// Reply to getUserPayPwd, where false means no pay password exists. The dialog then
			// leads to the set-password screen and closes this one; true changes nothing.
			Boolean status = (Boolean) msg.obj;
			if (!status) {
				new AlertDialog.Builder(context).setTitle("支付密码")
						.setMessage("支付密码未设置，请设置支付密码")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								startActivity(new Intent(context,
										AccountSafetyUpdatePayPwdActivity.class));
								finish();
							}
						}).show();
			}
			break;
		
		case 21://验证支付密码正确，返回支付密码
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Password verified: the field text is hashed again here rather than read from str,
			// and returned under paypwd with RESULT_OK. If hashing throws, an empty string is
			// returned instead.
			String pwd = gift_buy_pay_pwd_text.getEditableText().toString();
			Intent returnIntent = new Intent();
			try {
				returnIntent.putExtra("paypwd", MD5AndKL.MD5(pwd));
			} catch (Exception e1) {
				e1.printStackTrace();
				returnIntent.putExtra("paypwd", "");
			}
			returnIntent.putExtra("pay_success", "恭喜您购买成功");
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		case -100:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.to_buy_btn://验证支付密码
			String pwd = gift_buy_pay_pwd_text.getEditableText().toString();
			// Input of only whitespace counts as empty and stops before any dialog or request.
			if(pwd.trim().length()==0){
				Toast.makeText(getApplicationContext(),"亲：支付密码不能为空，请重新输入！", Toast.LENGTH_SHORT).show();
				return ;
			}
			final AccountHelper helper = new AccountHelper(context);
			try {
				str = MD5AndKL.MD5(pwd);
			} catch (Exception e1) {
				e1.printStackTrace();
				str = "";
			}
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			// Cancelable, so the user can dismiss the wait; dismissing does not stop the request.
			progressDialog.setCancelable(true);
			// When disconnected, connect() runs off the main thread. On success the check is sent
			// from that thread; on XMPPException code 11 reports the timeout through mHandler.
			if (!XmppConnectionManager.getConnection(context).isConnected()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							XmppConnectionManager.getConnection(context)
									.connect();
							helper.checkUserPayPwd(str, mHandler);
						} catch (XMPPException e) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							mHandler.sendEmptyMessage(11);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				helper.checkUserPayPwd(str, mHandler);
			}
			break;
		case R.id.reg_back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with no result set; returning false leaves the key event
		// unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}

	private static class CustomHandler extends Handler {
		private WeakReference<GiftPayActivity> mActivity;
		public CustomHandler(GiftPayActivity activity) {
			mActivity = new WeakReference<GiftPayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Forwards only while the activity is still reachable, then drops other queued
			// messages with the same code, so a repeated reply is handled once.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	
	public void remove(Message msg) {
		this.mHandler.removeMessages(msg.what);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every pending message and callback, so nothing queued runs after the screen is
		// destroyed.
		this.mHandler.removeCallbacksAndMessages(null);
	}
}
