/*
 * Lets the user set message reminder options: receiving new messages, sound, vibration, the
 * notification tone and trade mail alerts. On creation the boxes are filled from locally stored
 * rows under the code "messageRemind_setting". A get_userinfo request then fetches the email and
 * the server's notify flags, which come back through CustomHandler to handleMessage on the main
 * thread. Every box change or tone pick rewrites all five local rows through setDate and sets
 * isChange to "1". Leaving by the back button or back key sends a notify_setting request only if
 * isChange is "1", and the known email decides whether the trade mail box may stay ticked.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateEmailActivity;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 
 * 功能：消息提醒设置
 * 
 */
public class MessageRemindActivity extends YSBaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private Context context;
	private MainApplication application;
	private CheckBox receive_newmessage_cb, voice_cb, shake_cb,
			setting_remind_message_trade_cb;
	private RelativeLayout newmessage_voice_layout;
	private TextView back_btn, addfriend, title;
	private LinearLayout titlebar;
	private static final int NEWMSGRETURN = 1;
	/**
	 * 震动
	 */
	private Vibrator vibrator;
	private SettingProvider settingProvider;
	/**
	 * Chosen notification tone; null means none, and it is stored as the text "null".
	 */
	private Uri msgVoiceUri ;
	private List<SettingBean> listSettingBeans;
	/**
	 * Set to "1" once any box changes after the listeners are attached; it gates the
	 * notify_setting upload on exit.
	 */
	private String isChange = "0";
	/**
	 * Server flag with inverted sense: "0" means new messages are received (box ticked), "1" means
	 * they are not.
	 */
	private String notifymsg = "0";
	/**
	 * This and notifyMailedinfo are passed unchanged to saveNewRemindToServer as notifyInfo and
	 * NofityMailedInfo; nothing in this class assigns them.
	 */
	private String notifyinfo = "0";
	private String notifyMailedinfo = "0";
	/**
	 * Created during construction on the main thread, so messages posted from the network callback
	 * are handled on that thread.
	 */
	private final Handler mHandler = new CustomHandler(this);
	// 用户邮箱，为空表示未设置过邮箱
	private volatile String email;
	// 仅刷新邮箱时不覆盖勾选状态
	private volatile boolean refreshEmailOnly;

	/**
	 * Holds the activity weakly, so a queued reply cannot keep a closed activity alive. After
	 * handling a message it drops further queued messages with the same what, so a repeated reply
	 * is applied once.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<MessageRemindActivity> mActivity;

		public CustomHandler(MessageRemindActivity activity) {
			mActivity = new WeakReference<MessageRemindActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_message_remind);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// init must run before getData, which uses settingProvider and listSettingBeans.
		init();
		loadView();
		// getData runs before listenerView, so its setChecked calls do not reach onCheckedChanged
		// and do not set isChange.
		getData();
		// The reply is handled later on the main thread, after the listeners are attached. Any box
		// state it changes therefore does go through onCheckedChanged; handleMessage then restores
		// isChange.
		getUserinfo();
		listenerView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 返回本页时重新获取邮箱，邮箱可能已在设置页面填写
		if (StrUtil.isEmpty(email)) {
			refreshEmailOnly = true;
			getUserinfo();
		}
	}

	/**
	 * 功能：初始化数据
	 */
	private void init() {
		context = this;
		application = MainApplication.getInstance();
		settingProvider = SettingProvider.getInstance(context);
		listSettingBeans = new ArrayList<SettingBean>();
	}

	/**
	 * 功能：加载视图
	 */
	private void loadView() {
		receive_newmessage_cb = (CheckBox) findViewById(R.id.receive_newmessage_cb);
		voice_cb = (CheckBox) findViewById(R.id.voice_cb);
		shake_cb = (CheckBox) findViewById(R.id.shake_cb);
		newmessage_voice_layout = (RelativeLayout) findViewById(R.id.newmessage_voice_layout);
		setting_remind_message_trade_cb = (CheckBox)findViewById(R.id.setting_remind_message_trade_cb);
		// 自制titlebar
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("消息提醒");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 功能：加载数据
	 */
	private void getData() {
		try {
			List<SettingBean> temp = settingProvider
					.getSettingByCodeBeanAll("messageRemind_setting");			
			// With no stored rows, the boxes keep their layout defaults and notifymsg stays "0".
			if(null==temp||temp.isEmpty()){
				return ;
			}else{
				// The list is cleared before each load, so a later call walks only the stored rows.
				// For each name, the last row read wins.
				listSettingBeans.clear();
				listSettingBeans.addAll(temp);
			}
			for (int i = 0; i < listSettingBeans.size(); i++) {
				String name = listSettingBeans.get(i).getName();
				String data = listSettingBeans.get(i).getData();
				if (name.equals("receive_newmessage")) {
					// Any value other than "true" unticks the box; for example "false" gives
					// notifymsg "1".
					if (data.equals("true")) {
						receive_newmessage_cb.setChecked(true);
						notifymsg = "0";
					} else {
						receive_newmessage_cb.setChecked(false);
						notifymsg = "1";
					}
				} else if (name.equals("voice")) {
					voice_cb.setChecked(Boolean.parseBoolean(data));
				} else if (name.equals("shake")) {
					shake_cb.setChecked(Boolean.parseBoolean(data));
				} else if (name.equals("newmessage_voice")) {
					// The text "null" means no tone was picked.
					msgVoiceUri = "null".equals(data) ? null : Uri.parse(data);
				} else if (name.equals("trade_email")) {
					setting_remind_message_trade_cb.setChecked(Boolean.parseBoolean(data));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：监听
	 */
	private void listenerView() {
		receive_newmessage_cb.setOnCheckedChangeListener(this);
		voice_cb.setOnCheckedChangeListener(this);
		shake_cb.setOnCheckedChangeListener(this);
		setting_remind_message_trade_cb.setOnCheckedChangeListener(this);
		
		newmessage_voice_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setNewMsgVoice();
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload is skipped when nothing changed; finish runs either way.
				if (isChange.equals("1")) {
					saveNewRemindToServer(application.getUserid(),
							notifymsg, notifyinfo, notifyMailedinfo);
				}
				finish();
			}
		});

	}

	/**
	 * Any box change, including programmatic ones from handleMessage and from the trade-box reset,
	 * sets isChange and rewrites all local rows, not just the changed one.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.receive_newmessage_cb:// 接收消息
			if (isChecked) {
				notifymsg = "0";
			} else {
				notifymsg = "1";
			}
			break;
		case R.id.shake_cb:// 震动提醒
			if (isChecked) {
				// Vibrates for 500 ms as a preview, and only when the box becomes ticked.
				vibrator.vibrate(500);
			}
			break;
		case R.id.setting_remind_message_trade_cb:
			// 未设置邮箱时，跳转到邮箱设置页面
			if(isChecked && StrUtil.isEmpty(email)){
				// Unticking here re-enters onCheckedChanged with isChecked false before the email
				// page opens. Both passes write the rows, so the stored trade value ends as
				// "false".
				setting_remind_message_trade_cb.setChecked(false);
				Intent i = new Intent();
				i.setClass(context, SelfInfoUpdateEmailActivity.class);
				i.putExtra("email", "");
				startActivity(i);
			}
			break;
		default:
			break;
		}
		isChange = "1";
		setDate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, the same conditional upload as the back button runs before finish, and
		// the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 对返回键进行拦截，改变默认响应
			if (isChange.equals("1")) {
				saveNewRemindToServer(application.getUserid(),
						notifymsg, notifyinfo, notifyMailedinfo);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能：设置本地数据
	 */
	private void setDate() {
		// Writes one SettingBean per option, each with the current box state or tone and the
		// current date, through settingProvider.insert. The names used match those getData reads
		// back.
		setRecevieMsg();
		setVoice();
		setShake();
		setMSgVoice();
		setTrade();
	}

	/**
	 * 功能：添加接收新消息
	 */
	private void setRecevieMsg() {
		SettingBean receive_newmessage = new SettingBean();
		receive_newmessage.setName("receive_newmessage");
		receive_newmessage.setCode("messageRemind_setting");
		receive_newmessage.setData(String.valueOf(receive_newmessage_cb
				.isChecked()));
		receive_newmessage.setUptime(DateUtils.getDate());
		settingProvider.insert(receive_newmessage);
	}

	/**
	 * 功能：添加声音提醒
	 */
	private void setVoice() {
		SettingBean voicre = new SettingBean();
		voicre.setName("voice");
		voicre.setCode("messageRemind_setting");
		voicre.setData(String.valueOf(voice_cb.isChecked()));
		voicre.setUptime(DateUtils.getDate());
		settingProvider.insert(voicre);
	}

	/**
	 * 功能：添加震动提醒
	 */
	private void setShake() {
		SettingBean shake = new SettingBean();
		shake.setName("shake");
		shake.setCode("messageRemind_setting");
		shake.setData(String.valueOf(shake_cb.isChecked()));
		shake.setUptime(DateUtils.getDate());
		settingProvider.insert(shake);
	}
	
	/**
	 * 功能：添加消息提示声
	 */
	private void setMSgVoice() {
		SettingBean msgVoice = new SettingBean();
		msgVoice.setName("newmessage_voice");
		msgVoice.setCode("messageRemind_setting");
		// String.valueOf turns a null tone into "null", which getData maps back to null.
		msgVoice.setData(String.valueOf(msgVoiceUri));
		msgVoice.setUptime(DateUtils.getDate());
		settingProvider.insert(msgVoice);
	}
	
	/**
	 * 功能：添加交易邮件提醒
	 */
	private void setTrade() {
		SettingBean msgVoice = new SettingBean();
		msgVoice.setName("trade_email");
		msgVoice.setCode("messageRemind_setting");
		msgVoice.setData(String.valueOf(setting_remind_message_trade_cb.isChecked()));
		msgVoice.setUptime(DateUtils.getDate());
		settingProvider.insert(msgVoice);
	}

	/**
	 * 功能：设置消息提示音
	 */
	private void setNewMsgVoice() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置提醒铃声");
		if (msgVoiceUri != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					msgVoiceUri);
		} else {
			// With no tone set, the default notification URI is put into msgVoiceUri before the
			// picker opens. It stays in memory even if the pick is cancelled, but it is stored
			// only on the next setDate.
			msgVoiceUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					msgVoiceUri);
		}
		startActivityForResult(intent, NEWMSGRETURN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result updates the tone. The picked URI can be null, for instance when
		// silence is chosen, and is then stored as "null".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NEWMSGRETURN:
				try {
					Uri uri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					msgVoiceUri = uri;
					setDate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserinfo() {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("action", "get_userinfo");
		ReIQ iq = new ReIQ(queryMap, "request", ReIQ.ReIQType.account);
		iq.setTo("server@im.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itemMap);
		iq.addItem(item);
		// The flag is copied at send time, so the reply follows the mode in force when the request
		// went out, even if the field changes before the answer arrives.
		final boolean emailOnly = refreshEmailOnly;
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				// On success, email is taken from the first user entry in both modes.
				if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
					List<UserInfoBean> list = SelfHelper.getUserInfo(resultItems,resultMap);
					if (list.size() != 0) {
						email = list.get(0).getEmail();
					}
					if (emailOnly) {
						return;
					}
					// In full mode the first result item's map goes to the main thread as message
					// 1 for handleMessage.
					Map<String, Object> itemMap = resultItems.get(0).getMap();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = itemMap;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 功能：提交信息到服务器端
	 */
	private void saveNewRemindToServer(String userid, String notifyMSG,
			String notifyInfo, String notifyMailedInfo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "notify_setting");
		ReIQ iq = new ReIQ(map, "request", ReIQ.ReIQType.account);
		iq.setTo("server@im.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);
		itMap.put("notifyMSG", notifyMSG);
		itMap.put("notifyInfo", notifyInfo);
		itMap.put("NofityMailedInfo", notifyMailedInfo);
		// notify_custom and notify_feedback are always sent as "1". notify_trade uses the same
		// inverted sense as notifyMSG: a ticked box gives "0".
		itMap.put("notify_custom", "1");
		itMap.put("notify_feedback", "1");
		itMap.put("notify_trade", setting_remind_message_trade_cb.isChecked()?"0":"1");
		ReItem item = new ReItem(itMap);
		iq.addItem(item);
		// No listener is given, so the reply is not examined.
		XmppConnectionManager.getInstance().doSend(iq, null);
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// isChange is saved here and restored at the end, because the setChecked calls below
			// go through onCheckedChanged. Otherwise a server value of "1" for shouldNotifyMessage
			// would mark isChange "1" and trigger an upload on exit.
			String changed = isChange;
			String notify_trade = null;
			Map<String, Object> itemMap = (Map<String, Object>) msg.obj;
			// The reply is expected to carry shouldNotifyMessage and notify_trade as strings; "0"
			// ticks the matching box and any other value unticks it.
			notifymsg = (String) itemMap.get("shouldNotifyMessage");
			notify_trade = (String) itemMap.get("notify_trade");
			if (notifymsg.equals("0")) {
				receive_newmessage_cb.setChecked(true);
			} else {
				receive_newmessage_cb.setChecked(false);
			}
			if(notify_trade.equals("0")){
				setting_remind_message_trade_cb.setChecked(true);
			}else{
				setting_remind_message_trade_cb.setChecked(false);
			}
			setDate();
			// getData then re-reads the stored rows and applies them to the boxes and notifymsg
			// again, after setDate has written the server-based state.
			getData();
			isChange = changed;
			break;

		default:
			break;
		}
	}

	/**
	 * Called by CustomHandler after each dispatch; removes queued messages with the same what from
	 * mHandler.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Dropping all pending messages keeps a late server reply from touching the views of a
	 * destroyed page.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// handler的消息清空
		mHandler.removeCallbacksAndMessages(null);
	}

}
