/*
 * Detail screen for a pending contact, passed as a serialized NewFreindBean under "bean". It shows
 * the stored name, request text and avatar at once, then asks the server over XMPP for the
 * person's sex, region and signature. The reply is stored in userInfoBean and passed to the UI as
 * message 1 through CustomHandler, which holds the activity weakly and is cleared in onDestroy.
 * Confirm sends a subscription with the request text after network, self and existing-friend
 * checks, and sets the record to status 1. Refuse sends unsubscribe and sets status 4.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 新的联系人详情: 显示对方资料和请求内容, 可以添加对方(对方已请求加我时即为接受), 或拒绝对方的请求。
 * 状态: 0 可添加, 1 等待对方验证, 3 对方请求加我, 4 已拒绝。
 */
public class NewContactActivity extends YSBaseActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private ImageView friend_icon;
	private TextView friend_username;
	private ImageView friend_sex;
	private TextView friend_district;
	private TextView friend_sign;
	private TextView desc_text;// 请求内容
	private Button comfirm;// 添加/接受
	private Button refuse;// 拒绝

	private NewFreindBean bean;
	private UserInfoBean userInfoBean;

	/**
	 * Created as a field while the activity is built, so its messages are handled on the main
	 * thread.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_newcontact);
		context = this;
		// Every later method reads bean without a null check, so the starting intent must include
		// it.
		bean = (NewFreindBean) getIntent().getSerializableExtra("bean");
		// Views are found before setData fills them. getUserInfo runs last and finishes later,
		// when its reply arrives.
		loadView();
		setData();
		getUserInfo();
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("详细资料");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

		friend_icon = (ImageView) findViewById(R.id.friend_icon);
		friend_username = (TextView) findViewById(R.id.friend_username);
		friend_sex = (ImageView) findViewById(R.id.friend_sex);
		friend_district = (TextView) findViewById(R.id.friend_district);
		friend_sign = (TextView) findViewById(R.id.friend_sign);
		desc_text = (TextView) findViewById(R.id.desc_text);
		comfirm = (Button) findViewById(R.id.comfirm);
		refuse = (Button) findViewById(R.id.refuse);

		back_btn.setOnClickListener(this);
		comfirm.setOnClickListener(this);
		refuse.setOnClickListener(this);
	}

	private void setData() {
		// The real name is shown if present; otherwise the account name.
		friend_username.setText(StrUtil.isEmpty(bean.getRealname()) ? bean.getFriendname() : bean.getRealname());
		// 请求内容只显示 "@_@" 之前的部分
		String description = bean.getDescription();
		// "hi@_@x" shows "hi" and text without the marker shows in full. "@_@x" shows an empty
		// string, because split's first element is "".
		desc_text.setText(StrUtil.isEmpty(description) ? "" : description.split("@_@")[0]);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_head_out)
				.cacheInMemory(true).cacheOnDisk(true).build();
		if (StrUtil.isEmpty(bean.getFriendicon())) {
			ImageLoader.getInstance().displayImage("drawable://2130837683", friend_icon, options);
		} else {
			ImageLoader.getInstance().displayImage(StrUtil.changeToSamllPath("http://img-server.example:8080"
					+ bean.getFriendicon()), friend_icon, options);
		}
		// A missing status counts as 0. Refuse shows only for 3; status 1 disables confirm with
		// "等待验证"; 3 shows "接受"; 0, 4 and any other value show "添加".
		int status = bean.getStatus() == null ? 0 : bean.getStatus();
		refuse.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
		if (status == 1) {
			comfirm.setText("等待验证");
			comfirm.setEnabled(false);
		} else {
			comfirm.setText(status == 3 ? "接受" : "添加");
		}
	}

	/** 取对方的资料(性别、地区、签名) */
	private void getUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		// Builds an account IQ GET with action get_userinfo and one item holding the friend's id
		// as a string.
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@msghub.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", String.valueOf(bean.getFriendid()));
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				List<UserInfoBean> beans = SelfHelper.getUserInfo(resultItems, resultMap);
				// With an empty result the detail fields keep their layout defaults; only the
				// first bean is used.
				if (beans.size() != 0) {
					userInfoBean = beans.get(0);
					// userInfoBean is set before the message is sent, so handleMessage always
					// finds it filled.
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Called through CustomHandler on the main thread; only message 1 is handled.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (userInfoBean.getSex() == UserInfoBean.Sex.MAN) {
				friend_sex.setImageResource(R.drawable.male);
			} else if (userInfoBean.getSex() == UserInfoBean.Sex.WOMEN) {
				friend_sex.setImageResource(R.drawable.female);
			} else {
				friend_sex.setImageBitmap(null);
			}
			// The district shows the address with the city after it, and "未填写" when there is no
			// address.
			friend_district.setText(StrUtil.isEmpty(userInfoBean.getAddress()) ? "未填写"
					: userInfoBean.getAddress() + StrUtil.doEmpty(userInfoBean.getCity()));
			friend_sign.setText(StrUtil.isEmpty(userInfoBean.getSignature()) ? "未填写" : userInfoBean.getSignature());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.comfirm:
			addFriendDialog();
			break;
		case R.id.refuse:
			refuseRequest();
			break;
		default:
			break;
		}
	}

	/** 填写验证信息后向对方发送添加请求, 状态改为1(等待验证) */
	private void addFriendDialog() {
		// The name is compared ignoring case, both with the user's own username and with every
		// stored friend.
		final String name = bean.getFriendname();
		CustomDialogFactory.createAddFriend(this).show("", name, new CustomDialog.listener3() {
			@Override
			public void confirm(View view, String requestText) {
				KeyBoardUtils.hidden(NewContactActivity.this);
				// Needs both a network connection and an authenticated XMPP connection; otherwise
				// only a toast shows and the dialog's input is dropped.
				if (!NetWorkUtils.isNetworkAvailable(context)
						|| !XmppConnectionManager.getConnection(context).isAuthenticated()) {
					Toast.makeText(context, "网络链接失败！", Toast.LENGTH_LONG).show();
					return;
				}
				if (name.equalsIgnoreCase(MainApplication.getUsername())) {
					Toast.makeText(context, "自己不能添加自己哦！", Toast.LENGTH_LONG).show();
					return;
				}
				List<FriendBean> contactList = FriendsProvider.getInstance(context).getContactListAll();
				if (contactList != null) {
					for (FriendBean friend : contactList) {
						if (name.equalsIgnoreCase(friend.getFriendname())) {
							Toast.makeText(context, StrUtil.isNumStart(name) ? "你们已经建立合作联系啦！"
									: "你们已经是朋友啦，不需再添加！", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				try {
					// The JID is the account name plus the connection's service name.
					String jid = name + "@" + XmppConnectionManager.getConnection(context).getServiceName();
					Roster roster = XmppConnectionManager.getConnection(context).getRoster();
					// A roster entry is created first; then a subscribe presence carries the
					// request text as the "requesttext" property.
					roster.createEntry(jid, "", null);
					Presence subscription = new Presence(Presence.Type.subscribe);
					// String.valueOf turns a null request text into the string "null".
					subscription.setProperty("requesttext", String.valueOf(requestText));
					subscription.setTo(jid);
					XmppConnectionManager.getConnection(context).sendPacket(subscription);
					// Local records change only after the packet is sent. The phone-contact status
					// is set to 3 only when the bean has a phone number. An exception anywhere in
					// this block shows the failure toast and keeps the screen open.
					NewFriendsProvider.getInstance(context).updateStatusByFriendid(bean.getFriendid(), 1);
					if (bean.getPhonenum() != null) {
						ContactProvider.getInstance(context).updateRelateStatusByPhone(bean.getPhonenum(), 3);
					}
					Toast.makeText(context, "已发送添加请求，请等待对方验证", Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "发送添加请求失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void cancel(View view, String requestText) {
			}
		});
	}

	/** 拒绝对方的请求, 状态改为4(已拒绝) */
	private void refuseRequest() {
		if (!NetWorkUtils.isNetworkAvailable(context)
				|| !XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
			return;
		}
		// The unsubscribe is sent before the local update. A database failure is only logged, and
		// the screen closes either way.
		XmppConnectionManager.getInstance().sendPrecese(bean.getFriendname(), Presence.Type.unsubscribe);
		try {
			NewFriendsProvider.getInstance(context).updateStatusByFriendid(bean.getFriendid(), 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	private static class CustomHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages are still queued.
		 */
		private WeakReference<NewContactActivity> mActivity;

		public CustomHandler(NewContactActivity activity) {
			mActivity = new WeakReference<NewContactActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any messages still queued, so they are not delivered to the destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
	}
}
