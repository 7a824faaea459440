/*
 * Shows and edits the user's own profile, exchanged with the server as XMPP requests. onCreate
 * builds the views and asks for the profile; the reply posts message 1 or 0 to mHandler, and
 * handleMessage stores the bean and paints it. Every edit changes the in-memory userInfoBean,
 * repaints, and then sends the whole bean back with saveUserInfo. A failed save (message 3)
 * reloads from the server, so the screen drops the change that was not saved. Edits are refused
 * until the first load has set userInfoBean.
 */
package org.evtenix.main.self.selfinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 个人信息: 从服务器读取自己的资料并显示; 昵称、真实姓名、性别、签名在本界面修改,
 * 手机号、地区由修改界面返回, 每次修改后用 userinfo_add 把整份资料存到服务器;
 * 邮箱由 SelfInfoUpdateEmailActivity 自己向服务器绑定, 这里只更新显示。
 */
public class SelfInfoActivity extends Activity implements View.OnClickListener {

	/** 子界面请求码 */
	private static final int UPDATE_EMAIL = 1;
	/**
	 * Request codes compared in onActivityResult to tell the phone and area results apart.
	 */
	private static final int UPDATE_PHONE = 2;
	private static final int UPDATE_AREA = 3;

	/**
	 * The index equals the sex value, 0 to 2; it is used both for display and for the choice
	 * dialog's checked item and picked position.
	 */
	private static final String[] SEX_TEXT = { "男", "女", "保密" };

	private Context context;
	private MainApplication application;

	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private ImageView head_image;
	private TextView youxinaccount_text;// 账号
	private TextView name_text;// 昵称
	private TextView realcname_text;// 真实姓名
	private TextView sex_text;
	private TextView idcardnumber_text;
	private TextView email_text;
	private TextView phone_text;
	private TextView area_text;
	private TextView personalsign_text;

	/** 服务器上的资料; 读取成功前为null, 这时不能修改 */
	private UserInfoBean userInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo);
		context = this;
		application = MainApplication.getInstance();
		loadView();
		getUserInfo();
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("个人信息");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);

		head_image = (ImageView) findViewById(R.id.head_image);
		youxinaccount_text = (TextView) findViewById(R.id.youxinaccount_text);
		name_text = (TextView) findViewById(R.id.name_text);
		realcname_text = (TextView) findViewById(R.id.realcname_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		idcardnumber_text = (TextView) findViewById(R.id.idcardnumber_text);
		email_text = (TextView) findViewById(R.id.email_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
		area_text = (TextView) findViewById(R.id.area_text);
		personalsign_text = (TextView) findViewById(R.id.personalsign_text);
		// The account label comes from the login name, not from the loaded profile, so it shows
		// before the server replies.
		youxinaccount_text.setText(MainApplication.getUsername());

		findViewById(R.id.name_rl).setOnClickListener(this);
		findViewById(R.id.realname_rl).setOnClickListener(this);
		findViewById(R.id.sex_rl).setOnClickListener(this);
		findViewById(R.id.qrcard_rl).setOnClickListener(this);
		findViewById(R.id.email_rl).setOnClickListener(this);
		findViewById(R.id.phone_rl).setOnClickListener(this);
		findViewById(R.id.area_rl).setOnClickListener(this);
		findViewById(R.id.personalsign_rl).setOnClickListener(this);
	}

	/** 读取自己的资料: 成功发1, 失败发0 */
	private void getUserInfo() {
		// The GET request carries only the user id. The reply is never applied to views here; it
		// is posted to mHandler so handleMessage does the view work.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				List<UserInfoBean> list = SelfHelper.getUserInfo(resultItems, resultMap);
				// Only the first parsed bean is used; an empty list, whatever the cause, is
				// treated as a failed load.
				if (list.size() != 0) {
					Message msg = mHandler.obtainMessage(1, list.get(0));
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/** 把整份资料存到服务器: 成功发2, 失败发3 */
	private void saveUserInfo() {
		// Every profile field is sent, not just the edited one, so the bean must hold the full
		// server copy before any save. typeid is sent as a string and invitecode is always empty.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "userinfo_add");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@platform.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("icon", userInfoBean.getIcon());
		itMap.put("sex", userInfoBean.getSexValue());
		itMap.put("dimensionFile", userInfoBean.getDimensionFile());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("socalshare", userInfoBean.getSocalshare());
		itMap.put("typeid", String.valueOf(userInfoBean.getUsertypeValue()));
		itMap.put("name", userInfoBean.getName());
		itMap.put("userid", application.getUserid());
		itMap.put("realname", userInfoBean.getRealname());
		itMap.put("address", userInfoBean.getAddress());
		itMap.put("city", userInfoBean.getCity());
		itMap.put("district", userInfoBean.getDistrict());
		itMap.put("signature", userInfoBean.getSignature());
		itMap.put("phonenum", userInfoBean.getPhonenum());
		itMap.put("invitecode", "");
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// StrUtil.onSuccess checks the reply for the userinfo_add action; true posts 2,
				// and anything else posts 3, which leads to a reload.
				mHandler.sendEmptyMessage(StrUtil.onSuccess(resultMap, "userinfo_add") ? 2 : 3);
			}
		});
	}

	private void showUserInfo() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_head_out)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// An empty icon path shows a built-in drawable. Otherwise the path is appended to the
		// image host, passed through changeToSamllPath and loaded, falling back to img_head_out if
		// loading fails.
		if (StrUtil.isEmpty(userInfoBean.getIcon())) {
			ImageLoader.getInstance().displayImage("drawable://2130837683", head_image, options);
		} else {
			ImageLoader.getInstance().displayImage(StrUtil.changeToSamllPath("http://chatservice.example:8080"
					+ userInfoBean.getIcon()), head_image, options);
		}
		name_text.setText(userInfoBean.getName());
		realcname_text.setText(userInfoBean.getRealname());
		// getSexValue must be 0, 1 or 2, because it indexes SEX_TEXT directly.
		sex_text.setText(SEX_TEXT[userInfoBean.getSexValue()]);
		idcardnumber_text.setText(userInfoBean.getIdcardnum());
		// An empty email shows a not-bound label instead of blank text.
		email_text.setText(StrUtil.isEmpty(userInfoBean.getEmail()) ? "未绑定" : userInfoBean.getEmail());
		phone_text.setText(userInfoBean.getPhonenum());
		// Province and city are shown, joined by a space, with doEmpty applied to each; district
		// is stored and saved but not shown.
		area_text.setText(StrUtil.doEmpty(userInfoBean.getAddress()) + " " + StrUtil.doEmpty(userInfoBean.getCity()));
		personalsign_text.setText(userInfoBean.getSignature());
	}

	/**
	 * 1 资料已读取, 0 读取失败, 2 保存成功, 3 保存失败(重新读取, 显示恢复为服务器上的资料)
	 */
	public void handleMessage(Message msg) {
		// Case 1 replaces the whole bean. It is also how case 3 undoes a failed edit:
		// getUserInfo's reply comes back as another case 1.
		switch (msg.what) {
		case 1:
			userInfoBean = (UserInfoBean) msg.obj;
			showUserInfo();
			break;
		case 0:
			Toast.makeText(context, "获取个人信息失败", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
			getUserInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reg_back_btn) {
			finish();
			return;
		}
		// Every branch below reads or writes userInfoBean, so all rows except back are blocked
		// until the first successful load.
		if (userInfoBean == null) {
			Toast.makeText(context, "个人信息尚未加载", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.name_rl:
			showEditDialog(v.getId(), "修改昵称", userInfoBean.getName());
			break;
		case R.id.realname_rl:
			showEditDialog(v.getId(), "修改真实姓名", userInfoBean.getRealname());
			break;
		case R.id.personalsign_rl:
			showEditDialog(v.getId(), "修改个性签名", userInfoBean.getSignature());
			break;
		case R.id.sex_rl:
			showSexDialog();
			break;
		case R.id.qrcard_rl:
			// 二维码名片界面把 youxinaccount 读作 username(二维码中的用户名), 把 username 读作 youxinaccount
			Intent qrIntent = new Intent(context, SelfInfoQRCardActivity.class);
			qrIntent.putExtra("youxinaccount", MainApplication.getUsername());
			qrIntent.putExtra("username", userInfoBean.getName());
			qrIntent.putExtra("icon", userInfoBean.getIcon());
			startActivity(qrIntent);
			break;
		case R.id.email_rl:
			Intent emailIntent = new Intent(context, SelfInfoUpdateEmailActivity.class);
			emailIntent.putExtra("email", userInfoBean.getEmail());
			// The email screen saves its own change to the server; only the returned value is
			// applied here.
			startActivityForResult(emailIntent, UPDATE_EMAIL);
			break;
		case R.id.phone_rl:
			Intent phoneIntent = new Intent(context, SelfInfoUpdatePhoneNumberActivity.class);
			phoneIntent.putExtra("phoneNumber", userInfoBean.getPhonenum());
			startActivityForResult(phoneIntent, UPDATE_PHONE);
			break;
		case R.id.area_rl:
			// The area screen is opened without the current value; its result carries address,
			// city and district.
			startActivityForResult(new Intent(context, SelfInfoUpdateAreaActivity.class), UPDATE_AREA);
			break;
		default:
			break;
		}
	}

	/** 修改一项文字资料; 内容有变化才保存 */
	private void showEditDialog(final int id, String dialogTitle, String value) {
		// One shared dialog layout is used for all three text fields; it is prefilled with the
		// current value.
		View view = getLayoutInflater().inflate(R.layout.main_tab_self_selfinfo_update, null);
		final EditText editText = (EditText) view.findViewById(R.id.formlogin_userid);
		editText.setText(value);
		new AlertDialog.Builder(context).setTitle(dialogTitle).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = editText.getText().toString().trim();
						// The row id decides which field is compared and set, and any id other
						// than name or real name falls through to the signature. Text is trimmed
						// before comparing, so adding only spaces counts as no change and nothing
						// is saved.
						if (id == R.id.name_rl) {
							if (text.equals(userInfoBean.getName())) {
								return;
							}
							userInfoBean.setName(text);
						} else if (id == R.id.realname_rl) {
							if (text.equals(userInfoBean.getRealname())) {
								return;
							}
							userInfoBean.setRealname(text);
						} else {
							if (text.equals(userInfoBean.getSignature())) {
								return;
							}
							userInfoBean.setSignature(text);
						}
						// Repainting before the save shows the new value at once; if the save
						// fails, message 3 replaces it with the server copy.
						showUserInfo();
						saveUserInfo();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void showSexDialog() {
		new AlertDialog.Builder(context).setTitle("修改性别")
				.setSingleChoiceItems(SEX_TEXT, userInfoBean.getSexValue(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which != userInfoBean.getSexValue()) {
							userInfoBean.setSex(which);
							showUserInfo();
							saveUserInfo();
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen, or one returning no data, leaves the profile as it is.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// 邮箱界面总是返回当前邮箱(绑定或解绑都已由它存到服务器), 其它界面有修改时 ismodify 为true
		if (requestCode == UPDATE_EMAIL) {
			userInfoBean.setEmail(data.getStringExtra("email"));
			showUserInfo();
			return;
		}
		if (!data.getBooleanExtra("ismodify", false)) {
			return;
		}
		switch (requestCode) {
		case UPDATE_PHONE:
			// The phone comes back under "phoneNo" but is sent out as "phoneNumber"; these keys
			// must match the child screen.
			userInfoBean.setPhonenum(data.getStringExtra("phoneNo"));
			showUserInfo();
			saveUserInfo();
			break;
		case UPDATE_AREA:
			userInfoBean.setAddress(data.getStringExtra("address"));
			userInfoBean.setCity(data.getStringExtra("city"));
			userInfoBean.setDistrict(data.getStringExtra("district"));
			showUserInfo();
			saveUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages run there. It holds
	 * only a weak reference, so queued server replies do not keep a finished activity alive.
	 */
	private final Handler mHandler = new CustomHandler(this);

	private static class CustomHandler extends Handler {
		private WeakReference<SelfInfoActivity> mActivity;

		public CustomHandler(SelfInfoActivity activity) {
			mActivity = new WeakReference<SelfInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes messages still queued, so replies that arrived but were not yet handled never
		// reach a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
	}
}
