/*
 * Shows the general chat settings: font size, chat file folder, clearing all chat history, and
 * whether others may add the user directly. Stored values are SettingBean rows fetched from
 * SettingProvider by code, and getData turns them into the font label and the checkbox state.
 * onCreate must run init before getData, because init creates the provider and finds the font
 * label view. The font size is chosen on a child screen and saved when it returns OK. The checkbox
 * is sent to the server when the user leaves by the title back button or the back key, and is
 * written locally only after a successful reply, through handler message 1.
 */
package org.evtenix.main.self.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 通用
 * 
 * 
 */
public class CommonActivity extends YSBaseActivity implements View.OnClickListener {

	/** Intent请求码 **/
	private static final int TAKE_PICTURE = 1234;// 拍照获取图片
	private static final int CHOOSE_PICTURE = 4321;// 从相册中获取图片（扩展，未用）

	private static final int FONT_SIZE = 2001;
	private static final int FORM_FILE = 2002;

	/**
	 * Stored values of the font setting. Index 1 has no branch of its own in getData and shows as
	 * 中 through the fallback.
	 */
	private static final String[] FONT_SIZE_TYPE = { "small", "middle", "big", "superbig" };

	private Context context;
	public String PICTURE_ROOT_PATH;

	private LinearLayout titlebar;// title
	private TextView back_btn, addfriend, title;// 标题

	private RelativeLayout chatFontSizeComp;// 字体大小
	private TextView textSizeView;// 字体大小显示
	/**
	 * Raw stored value handed to the font screen; an empty string when no font row exists.
	 */
	private String fontSizeType;// 字体大小

	/** 聊天文件路径设置码 **/

	private RelativeLayout chatDataSavePathComp;

	/** 清空聊天记录 */
	private RelativeLayout chatDataClearComp;

	/** 设置Bean **/
	private SettingProvider settingProvider;
	private List<SettingBean> listSettingBeans;
	private List<SettingBean> listAllAddBeans;
	private CheckBox allow_cb;

	/** 聊天历史SQLite **/
	private ChatHistoryProvider helper;

	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_common);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		getData();
		loadListener();
	}

	private void init() {
		context = this;
		// Picture root folder for the current username, resolved once when the screen starts.
		PICTURE_ROOT_PATH = FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername());
		settingProvider = SettingProvider.getInstance(context);
		textSizeView = (TextView) findViewById(R.id.text_size);
		listSettingBeans = new ArrayList<SettingBean>();
		helper = ChatHistoryProvider.getInstance(context);
	}

	private void loadView() {
		chatFontSizeComp = (RelativeLayout) findViewById(R.id.setting_font_size);
		chatDataSavePathComp = (RelativeLayout) findViewById(R.id.setting_chat_site);
		chatDataClearComp = (RelativeLayout) findViewById(R.id.setting_clear_char_data);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		allow_cb = (CheckBox) findViewById(R.id.allow_cb);

		title.setText("通用");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void getData() {
		try {
			// If several rows are named fontSize, the loop leaves both the label and fontSizeType
			// at the last one.
			listSettingBeans = settingProvider.getSettingByCodeBeanAll("fontSize_setting");
			if (listSettingBeans.size() != 0) {
				for (int i = 0; i < listSettingBeans.size(); i++) {
					String name = listSettingBeans.get(i).getName();
					String data = listSettingBeans.get(i).getData();

					if (name.equals("fontSize")) {
						if (data.equals(FONT_SIZE_TYPE[0])) {
							textSizeView.setText("小");
						} else if (data.equals(FONT_SIZE_TYPE[2])) {
							textSizeView.setText("大");
						} else if (data.equals(FONT_SIZE_TYPE[3])) {
							textSizeView.setText("超大");
						} else {
							// Any other value, including middle or an unknown one, shows as 中.
							textSizeView.setText("中");
						}
						fontSizeType = data;
					}

				}
			} else {
				textSizeView.setText("中");
				fontSizeType = "";
			}

			listAllAddBeans = settingProvider.getSettingByCodeBeanAll("allowadd_setting");
			if (listAllAddBeans != null && !listAllAddBeans.isEmpty()) {
				for (int i = 0; i < listAllAddBeans.size(); i++) {
					String name = listAllAddBeans.get(i).getName();
					String data = listAllAddBeans.get(i).getData();

					if (name.equals("allow_add")) {
						// parseBoolean returns true only for true in any letter case; anything
						// else, null included, leaves the box unchecked.
						allow_cb.setChecked(Boolean.parseBoolean(data));
					}

				}
			}

		} catch (Exception e) {
			// Any exception, such as a null name, stops loading at that point and leaves the
			// remaining views as they were.
			e.printStackTrace();
		}

	}

	private void loadListener() {
		chatFontSizeComp.setOnClickListener(this);
		chatDataSavePathComp.setOnClickListener(this);
		chatDataClearComp.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	/**
	 * 清空聊天记录
	 */
	protected void clearRecord() {
	}

	private void setAllowAdd() {
		SettingBean temp = new SettingBean();
		temp.setName("allow_add");
		temp.setCode("allowadd_setting");
		// Stored as true or false text under the same name and code that getData reads back.
		temp.setData(String.valueOf(allow_cb.isChecked()));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 字体大小设置
		case R.id.setting_font_size:
			Intent intent = new Intent();
			// Sends the current stored value along, and the choice comes back in onActivityResult
			// under FONT_SIZE.
			intent.putExtra("fontSize", fontSizeType);
			intent.setClass(context, CommonFontSizeActivity.class);
			startActivityForResult(intent, FONT_SIZE);
			break;
		// 聊天文件存放路径设置
		case R.id.setting_chat_site:
			Intent fileIntent = new Intent(context, org.evtenix.main.self.setting.CommonSelectFolderActivity.class);
			// onActivityResult has no case for FORM_FILE, so this class saves nothing from the
			// folder screen.
			startActivityForResult(fileIntent, FORM_FILE);
			break;
		// 清空聊天记录
		case R.id.setting_clear_char_data:// 清空聊天记录并提示
			new AlertDialog.Builder(this).setMessage("将清空所有个人和群的聊天记录").setPositiveButton("清空", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 清空聊天室聊天记录
					helper.deleteAll();
					// A confirmed clear empties both the chat history store and the communication
					// store; cancel does nothing.
					CommunicationProvider.getInstance(context).deleteAll();
				}

			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			break;
		// 返回按钮
		case R.id.reg_back_btn:
			// The server is told before the screen finishes. The local row is written only later,
			// by message 1, and only if the reply succeeds.
			saveAllowAddToServer(((MainApplication) getApplication()).getUserid());
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 保存是否允许直接添加好友
	 * 
	 * @param uid
	 *            用户id
	 */
	private void saveAllowAddToServer(String uid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "directaddenable_setting");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		// Checked sends 0 and unchecked sends 1, the reverse of the true or false text kept
		// locally.
		itMap.put("directAddEnable", allow_cb.isChecked() ? "0" : "1");
		ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// Only a reply that StrUtil.onSuccess accepts for this action posts message 1.
				// Otherwise nothing is stored locally and no message is shown.
				if (StrUtil.onSuccess(resultMap, "directaddenable_setting")) {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {

		// 服务器保存成功后本地保存
		case 1:
			setAllowAdd();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, and only for FONT_SIZE. The chosen value arrives in the
		// fontSize extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FONT_SIZE:
				SettingBean temp = new SettingBean();
				temp.setName("fontSize");
				temp.setCode("fontSize_setting");
				temp.setData(data.getStringExtra("fontSize").toString());
				temp.setUptime(DateUtils.getDate());
				settingProvider.insert(temp);
				// Reloads so that the label and fontSizeType reflect the value just inserted.
				getData();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key does the same as the title back button: it sends the checkbox to the
			// server and then finishes.
			saveAllowAddToServer(((MainApplication) getApplication()).getUserid());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages still queued at destroy time, including a pending case 1 save.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive. It
	 * forwards each message, then removes other queued messages with the same what, so repeated
	 * identical messages are handled once.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<CommonActivity> mActivity;

		public CustomHandler(CommonActivity activity) {

			mActivity = new WeakReference<CommonActivity>(activity);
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
