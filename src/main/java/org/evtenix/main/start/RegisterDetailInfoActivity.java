/*
 * Collects optional profile details after an account is registered (nickname, real name, area and
 * an invite code) and then sends the user to LoginActivity with the new credentials. The draft is
 * written to shared preferences on pause and read back on resume, but only while canSaveStatus is
 * true; each way of leaving the screen clears that flag so nothing is stored. Saving with an
 * invite code sends a registing_verify IQ over XMPP, connecting on a worker thread first if
 * needed. The reply comes back through a weak-referenced Handler whose message codes drive the
 * toasts, the progress dialog and the hand-off.
 */
package org.evtenix.main.start;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateAreaActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressWarnings("unused")
public class RegisterDetailInfoActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code for the area picker, matched again in onActivityResult.
	 */
	private static final int UPDATE_AREA = 14;
	private static final String MTAG = "RegisterDetailInfoActivity";
	/**
	 * userName, password and phoneNum come from the intent extras "username", "password" and
	 * "phonenum", and are null if an extra is absent.
	 */
	private String userName = "";
	private String password = "";
	private String phoneNum = "";
	/**
	 * address, city and district change only when the area picker returns RESULT_OK; until then
	 * they stay empty.
	 */
	private String address = "";
	private String city = "";
	private String district="";
	private LinearLayout titlebar;
	private TextView back_btn, title, addfriend, areaText;
	private Button save_btn, skip_btn;
	private EditText realname_edit, nick_edit, invite_edit;
	private RelativeLayout area_rl;
	private Context context;
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Gates both saveStatus and restoreStatus: true keeps the draft across pause and resume, false
	 * lets the screen be left without writing it.
	 */
	private boolean canSaveStatus;

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity
	 * reachable. After dispatch it calls remove(msg), which drops any other pending messages with
	 * the same what code.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<RegisterDetailInfoActivity> mActivity;

		public CustomHandler(RegisterDetailInfoActivity activity) {
			mActivity = new WeakReference<RegisterDetailInfoActivity>(activity);
		}

		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	/**
	 * Built during activity construction on the main thread, so it binds to the main looper.
	 * sendEmptyMessage calls from the XMPP callback or the worker thread therefore run
	 * handleMessage on the UI thread.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_register_detailinfo_layout);
		LogUtils.i(MTAG, "----onCreate-----");
		// init must run before loadView and listenerView, and views must exist before onResume
		// calls restoreStatus.
		init();
		loadView();
		listenerView();	
	}

	private void init() {
		context = this;
		preferences = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		userName = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		phoneNum = getIntent().getStringExtra("phonenum");
		canSaveStatus = true;
		// A fresh start discards drafts left by earlier visits. restoreStatus only sees what this
		// instance saved.
		removeStatus();
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		skip_btn = (Button) findViewById(R.id.skip_btn);
		nick_edit = (EditText) findViewById(R.id.nick_edit);
		realname_edit = (EditText) findViewById(R.id.realname_edit);
		save_btn = (Button) findViewById(R.id.save_btn);
		area_rl = (RelativeLayout) findViewById(R.id.area_rl);
		areaText = (TextView) findViewById(R.id.area_text);
		invite_edit = (EditText) findViewById(R.id.invitecode_edit);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("详细资料");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		skip_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		area_rl.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip_btn:
			// Clears the flag and the stored draft before leaving, so the onPause that follows
			// writes nothing back.
			canSaveStatus = false;
			removeStatus();
			intentActivity();
			break;
		case R.id.save_btn:
			canSaveStatus = true;
			KeyBoardUtils.hidden(this);
			if (!NetWorkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, "网络未连接,请打开网络连接!", 30).show();
				return;
			}
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				// An empty invite code skips the server call, and message 3 goes straight to the
				// success toast and the hand-off.
				if (getInvitor().length() > 0) {
					String inviteCode = getInvitor();
					// An invite code is accepted if it starts with a digit, starts with a letter,
					// or is a mobile number by StrUtil's rules; only a mobile number is passed
					// through replaceBlank.
					if (!StrUtil.isNumStart(getInvitor())&&!StrUtil.isCharStart(getInvitor())&&!StrUtil.isMobileNO(inviteCode)) {
						Toast.makeText(context, "请输入正确的友说号！", Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (StrUtil.isMobileNO(getInvitor())) {
							inviteCode = StrUtil.replaceBlank(getInvitor());
						}
						// Type "3" marks an invite-code check; a reply of type "3" with result
						// "true" becomes message 3, any other result becomes message 5.
						this.checkRequestVerify("3", inviteCode, "");
						// Message 6 is queued to the main thread and shows the progress dialog
						// while the verification runs.
						mHandler.sendEmptyMessage(6);
						return;
					}
				} else {
					mHandler.sendEmptyMessage(3);
				}
			} else {
				Toast.makeText(context, "连接服务器失败，请重试!", 30).show();
			}
			break;
		case R.id.reg_back_btn:
			startActivity(new Intent(context, LoginActivity.class));
			// The flag is cleared before finish, so the onPause that follows stores no draft.
			canSaveStatus = false;
			finish();
			break;
		case R.id.area_rl:
			// Saving is off while the picker is open. onActivityResult turns it back on only for
			// RESULT_OK; on cancel it stays false, so the next onResume skips restoreStatus.
			canSaveStatus  =  false;
			Intent areaIntent = new Intent();
			areaIntent.setClass(this, SelfInfoUpdateAreaActivity.class);
			startActivityForResult(areaIntent, UPDATE_AREA);
			break;
		}
	}
	
	/**
	 * Trims, then removes every space; for example " 138 0013 8000 " becomes "13800138000".
	 */
	private String getInvitor(){
		return invite_edit.getText().toString().trim().replace(" ", "");
	}
	
	private String getNickName(){
		return nick_edit.getText().toString().trim().replace(" ", "");
	}
	
	private String getRealName(){
		return realname_edit.getText().toString().trim().replace(" ", "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i(MTAG, "----onResume-----");
		restoreStatus();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.i(MTAG, "----onPause-----");
		saveStatus();
	}
	
	/**
	 * Dismisses any progress dialog, passes register=1 with the credentials to LoginActivity, and
	 * finishes this screen.
	 */
	private void intentActivity() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		intent.putExtra("register", 1);
		intent.putExtra("username", userName);
		intent.putExtra("password", password);
		startActivity(intent);
		finish();
	}

	/**
	 * Only nickname, real name and area come from the form; the other fields get fixed defaults.
	 * phoneNum goes to phonenum if it is a mobile number or to email if it is an email address,
	 * and if it is neither, both stay unset. The draft is stored as JSON under "fromregister"
	 * along with "invitecode" and "isregister"=true, and commit writes it synchronously.
	 */
	private void saveStatus() {
		if (canSaveStatus) {
			UserInfoBean infoBean = new UserInfoBean();
			infoBean.setUid(0);
			infoBean.setIcon("");
			infoBean.setSex(2);
			infoBean.setDimensionFile("");
			infoBean.setUsername(userName);
			infoBean.setSocalshare("");
			infoBean.setUsertype(0);
			infoBean.setName(getNickName());
			infoBean.setRealname(getRealName());
			infoBean.setAddress(address);
			infoBean.setCity(city);
			infoBean.setDistrict(district);
			infoBean.setSignature("");
			infoBean.setIdcardnum("");
			infoBean.setFriendlycount("");
			infoBean.setUsercode("");
			if (StrUtil.isMobileNO(phoneNum)) {
				infoBean.setPhonenum(phoneNum);
				infoBean.setEmail("");
			}
			if (StrUtil.isEmail(phoneNum)) {
				infoBean.setPhonenum("");
				infoBean.setEmail(phoneNum);
			}
			String userInfoString = UserInfoBean.toJson(infoBean);
			editor.putString("fromregister", userInfoString);
			String invitorString = getInvitor();
			if (StrUtil.isMobileNO(invitorString)) {
				invitorString = StrUtil.replaceBlank(invitorString);
			}
			editor.putString("invitecode",invitorString);
			editor.putBoolean("isregister", true);
			editor.commit();
			LogUtils.i(MTAG, "将数据存放进去sharepreference");
		}
	}

	private void removeStatus() {
		editor.remove("fromregister");
		editor.remove("invitecode");
		editor.remove("isregister");
		editor.commit();
	}

	/**
	 * A missing key yields "", and when analyseMsgBody returns null no view is touched. The area
	 * label shows address followed by city, without district.
	 */
	private void restoreStatus() {
		if (canSaveStatus) {
			String registerString = preferences.getString("fromregister", "");
			UserInfoBean info = UserInfoBean.analyseMsgBody(registerString);
			if (info != null) {
				String inviteCode = preferences.getString("invitecode", "");				
				invite_edit.setText(inviteCode);
				nick_edit.setText(info.getName());
				realname_edit.setText(info.getRealname());
				areaText.setText(info.getAddress()+info.getCity());
			}
		}
	}
	
	/**
	 * Message codes: 1 is a timeout, 2 a failed save, 3 success and hand-off, 4 a failed connect,
	 * 5 an unknown inviter, and 6 shows the progress dialog.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "获取数据超时，请重试!", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "完善信息失败，请重试!", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(context, "完善成功!", Toast.LENGTH_SHORT).show();
			intentActivity();
			break;
		case 4:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "连接服务器失败,请重试!", 30).show();
			break;
		case 5:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "您所填写的推荐人不存在哦！", Toast.LENGTH_LONG).show();
			break;
		case 6:
			// Cancelable, so the back key can dismiss the dialog while a reply is pending.
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			progressDialog.setCancelable(true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns "address", "city" and "district" extras, and the draft is saved at
		// once with the new area.
		if(resultCode == RESULT_OK){ 
			switch (requestCode) {
				case UPDATE_AREA:
					canSaveStatus = true;
					address = data.getStringExtra("address");
					city = data.getStringExtra("city");
					district = data.getStringExtra("district");
					areaText.setText(address+city);
					saveStatus();
					break;
			}
		}
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private void requestVerify(String type,String inviteCode,String regUsername) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "registing_verify");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.ysreg);
		reIQ.setTo("chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("type", type);
		itMap.put("value", inviteCode);
		itMap.put("phonume", regUsername);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "registing_verify")) {
					if (items.size() > 0) {
						ReItem item = items.get(0);
						if ("3".equals(item.getMap().get("type"))) {
							if ("true".equals(item.getMap().get("result"))) {
								mHandler.sendEmptyMessage(3);
							} else {
								mHandler.sendEmptyMessage(5);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * connect runs on a new thread because Android does not allow network calls on the main
	 * thread. An XMPPException there becomes message 4.
	 */
	private void checkRequestVerify(final String type,final String inviteCode,final String regUsername) {
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络未连接，请链接后重试!", Toast.LENGTH_LONG).show();
			return;
		}
		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						XmppConnectionManager.getConnection(context)
								.connect();
						requestVerify(type,inviteCode,regUsername);
					} catch (XMPPException e) {
						mHandler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			requestVerify(type,inviteCode,regUsername);
		}
	}

	@SuppressWarnings("unused")
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back disables saving, so the pause that follows leaves no draft.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.canSaveStatus = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes all queued messages so none reach the activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

}
