/*
 * Loads the four privacy switches from local "privacy_setting" rows, then asks the server for the
 * user's settings and applies the reply through a weakly referenced handler. Toggling a switch
 * updates its drawable and its 0/1 flag, writes a row, and marks the screen changed. Leaving by
 * the back key or the title-bar button sends the flags only if something changed. getData is the
 * one place that turns stored rows into switch states and flags, and it runs again after the
 * server reply has been written back as rows.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Screen for four privacy switches. Each toggle is saved at once as a local "privacy_setting" row
 * with data "true"/"false", and sent to the server on going back as "0"/"1" flags. There, 0
 * means the switch is on.
 */
public class PrivacyActivity extends YSBaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	private LinearLayout titlebar;
	private CheckBox recommend_friend_cb;  //推荐手机联系人
	private CheckBox search_from_contact_cb;	//允许从电话本找到我
	private CheckBox allow_otherfriend_chat_cb;	//间接朋友聊天
	private CheckBox allow_otherfriend_add_cb;	//间接朋友加载好友
	private TextView back_btn,addfriend,title;
	private SettingProvider settingProvider;
	private List<SettingBean> listSettingBeans;
	private MainApplication application;
	private Context context;
	/**
	 * Scratch value shared by all four cases of onCheckedChanged. It only carries the new state
	 * into the row write as "true" or "false" and is read nowhere else.
	 */
	private boolean isClick = false;	//用来判断是否改变状态
	/**
	 * Becomes "1" after any toggle. Only then does going back send the flags to the server.
	 */
	private String isChange = "0";	//用来判断有无改变状态
	/**
	 * Server flags kept as strings. These defaults hold until getData finds rows, and only
	 * recommending contacts starts as "1" (off). onCheckedChanged and getData rewrite all four;
	 * handleMessage rewrites the first three.
	 */
	private String commendContacts="1";  //是否允许推荐手机联系人 0是，1否
	private String findMyPhonenum="0";   //是否允许从电话本找到我 0是，1否
	private String indirectTalk="0";   //是否允许间接好友聊天 0允许，1不允许
	private String indirectAdd="0";   //是否允许间接好友加为好友 0允许，1不允许
	
	/**
	 * Created while the activity is constructed, so it delivers on that thread's looper. Replies
	 * from getUserinfo reach the views only through it.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_privacy);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		getData();
		// The reply is applied later through mHandler. By then the listeners are attached, so any
		// switch whose state changes fires onCheckedChanged; handleMessage then restores isChange.
		getUserinfo();
		// Attached last, so the setChecked calls in the first getData neither count as toggles nor
		// write rows.
		listenerView();
	}
	private void init(){
		context = this;
		settingProvider = SettingProvider.getInstance(context);
		listSettingBeans = new ArrayList<SettingBean>();
		application = MainApplication.getInstance();
	}
	//实例控件
	private void loadView(){
		recommend_friend_cb = (CheckBox) findViewById(R.id.recommend_friend_cb);
		search_from_contact_cb = (CheckBox) findViewById(R.id.search_from_contact_cb);
		allow_otherfriend_chat_cb = (CheckBox) findViewById(R.id.allow_otherfriend_chat_cb);
		allow_otherfriend_add_cb = (CheckBox) findViewById(R.id.allow_otherfriend_add_cb);
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("隐私");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	
	private void getData(){
		try {
			// listSettingBeans is cleared before each load, so a later call walks only the new rows.
			List<SettingBean> tmp = settingProvider.getSettingByCodeBeanAll("privacy_setting");
			// A null or empty result returns early and leaves the switches and flags as they are,
			// including values just set from a server reply.
			if(tmp != null && !tmp.isEmpty()){
				listSettingBeans.clear();
				listSettingBeans.addAll(tmp);
			}
			else{
				return;
			}
			// Rows are applied in list order, so a name that appears more than once ends up with
			// its last row. A "true" row means checked with flag "0"; any other data means
			// unchecked with "1".
			for(int i = 0;i < listSettingBeans.size(); i++){
				String name = listSettingBeans.get(i).getName();
				String data = listSettingBeans.get(i).getData();
				if(name.equals("recommend_friend")){
					if(data.equals("true")){
						recommend_friend_cb.setBackgroundResource(R.drawable.switch_on); 
						recommend_friend_cb.setChecked(true);
						commendContacts="0";
					}else{
						recommend_friend_cb.setBackgroundResource(R.drawable.switch_off); 
						recommend_friend_cb.setChecked(false);
						commendContacts="1";
					}
				}else if(name.equals("search_from_contact")){
					if(data.equals("true")){
						search_from_contact_cb.setBackgroundResource(R.drawable.switch_on);
						search_from_contact_cb.setChecked(true);
						findMyPhonenum="0";
					}else{
						search_from_contact_cb.setBackgroundResource(R.drawable.switch_off);
						search_from_contact_cb.setChecked(false);
						findMyPhonenum="1";
					}
				}else if(name.equals("allow_otherfriend_chat")){
					if(data.equals("true")){
						allow_otherfriend_chat_cb.setBackgroundResource(R.drawable.switch_on); 
						allow_otherfriend_chat_cb.setChecked(true);
						indirectTalk="0";
					}else{
						allow_otherfriend_chat_cb.setBackgroundResource(R.drawable.switch_off); 
						allow_otherfriend_chat_cb.setChecked(false);
						indirectTalk="1";
					}
				}else{
					if(data.equals("true")){
						allow_otherfriend_add_cb.setBackgroundResource(R.drawable.switch_on);
						allow_otherfriend_add_cb.setChecked(true);
						indirectAdd="0";
					}else{
						allow_otherfriend_add_cb.setBackgroundResource(R.drawable.switch_off);
						allow_otherfriend_add_cb.setChecked(false);
						indirectAdd="1";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void listenerView(){
		recommend_friend_cb.setOnCheckedChangeListener(this);
		search_from_contact_cb.setOnCheckedChangeListener(this);
		allow_otherfriend_chat_cb.setOnCheckedChangeListener(this);
		allow_otherfriend_add_cb.setOnCheckedChangeListener(this);
		back_btn.setOnClickListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case takes the same steps: swap the drawable, set the flag ("0" when checked), mark
		// isChange, then write a row with the checked state. For example, turning recommend on
		// gives commendContacts "0" and a row recommend_friend = "true".
		switch (buttonView.getId()) {
		
		case R.id.recommend_friend_cb:	//推荐手机联系人
			if (isChecked) {
				recommend_friend_cb.setBackgroundResource(R.drawable.switch_on); 
				isClick = true;
				commendContacts="0";
			} else {
				recommend_friend_cb.setBackgroundResource(R.drawable.switch_off);
				isClick = false;
				commendContacts="1";
			}
			isChange="1";
			setRecommend(isClick + "");
			break;
		case R.id.search_from_contact_cb:	//允许从电话本找到我
			if(isChecked){
				search_from_contact_cb.setBackgroundResource(R.drawable.switch_on); 
				isClick = true;
				findMyPhonenum="0";
			}else{
				search_from_contact_cb.setBackgroundResource(R.drawable.switch_off);
				isClick = false;
				findMyPhonenum="1";
			}
			isChange="1";
			setContact(isClick+"");
			break;
		case R.id.allow_otherfriend_chat_cb:	//允许跟我聊天
			if(isChecked){
				allow_otherfriend_chat_cb.setBackgroundResource(R.drawable.switch_on);
				isClick = true;
				indirectTalk="0";
			}else{
				allow_otherfriend_chat_cb.setBackgroundResource(R.drawable.switch_off);
				isClick = false;
				indirectTalk="1";
			}
			isChange="1";
			setAllowedOther(isClick+"");
			break;
		case R.id.allow_otherfriend_add_cb:	//允许加为好友
			if(isChecked){
				allow_otherfriend_add_cb.setBackgroundResource(R.drawable.switch_on); 
				isClick = true;
				indirectAdd="0";
			}else{
				allow_otherfriend_add_cb.setBackgroundResource(R.drawable.switch_off); 
				isClick = false;
				indirectAdd="1";
			}
			isChange="1";
			setAllowedOtherAdd(isClick+"");
			break;
		
		default:
			break;
		}
	}
	/**
	 * 是否推荐手机联系人
	 * @param data 是否
	 */
	private void setRecommend(String data) {
		// Builds a new row stamped with the current date and passes it to the provider. The four
		// setters differ only in the row name, which must match a name getData checks for.
		SettingBean temp = new SettingBean();
		temp.setName("recommend_friend");
		temp.setCode("privacy_setting");
		temp.setData(data);
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
		
	}
	private void setContact(String data) {
		SettingBean temp = new SettingBean();
		temp.setName("search_from_contact");
		temp.setCode("privacy_setting");
		temp.setData(data);
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
		
	}
	
	/**
	 * 是否允许非好友 聊天
	 * @param data 是否
	 */
	private void setAllowedOther(String data) {
		SettingBean temp = new SettingBean();
		temp.setName("allow_otherfriend_chat");
		temp.setCode("privacy_setting");
		temp.setData(data);
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
		
	}
	
	/**
	 * 是否允许非好友添加好友
	 * @param data 是否
	 */
	private void setAllowedOtherAdd(String data) {
		SettingBean temp = new SettingBean();
		temp.setName("allow_otherfriend_add");
		temp.setCode("privacy_setting");
		temp.setData(data);
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 保存隐私和安全设置，向服务器发出
	 */
	private void savePrivacySettingToServer(){
		MainApplication application = MainApplication.getInstance();
		// Puts the uid and the four current flags into one request item. No listener is passed, so
		// any reply is not read here.
		Map<String, Object> map = new HashMap<>();
	    map.put("action", "privacy_setting");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@chat-service.example");
		Map<String, Object> itMap = new HashMap<>();
		itMap.put("uid",application.getUserid());
		itMap.put("commendContacts", commendContacts);
		itMap.put("findMyPhonenum", findMyPhonenum);
		itMap.put("indirectTalk", indirectTalk);
		itMap.put("indirectAdd", indirectAdd);
		ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);
		//发出给服务器
		XmppConnectionManager.getInstance().doSend(reIQ, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the title-bar button: send only when isChange is
		// "1", then finish. The event still goes on to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isChange.equals("1")){
				savePrivacySettingToServer();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:  //返回上一级
			if(isChange.equals("1")){
				savePrivacySettingToServer();
			}
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 服务器端读取用户配置好的隐私选项
	 */
	@SuppressWarnings("unchecked")
	private void getUserinfo(){
		Map<String, Object> map = new HashMap<>();
		map.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@chat-service.example");
		// A GET request whose item carries only the uid. The reply is handled in onResult below.
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<>();
		itMap.put("uid", application.getUserid());
		ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				//处理结果
				if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
					// Only the first result item is used. It goes to mHandler as message 1 instead
					// of being applied here, so the switches are changed in handleMessage.
					Map<String, Object> item = resultItems.get(0).getMap();
					Message message = new Message();
					message.what = 1;
					message.obj = item;
					mHandler.sendMessage(message);
				}	
			}
		});
	}
	/**
	 * Holds the activity weakly, so a queued message does not keep a closed screen alive; a
	 * message that arrives after the activity is gone is dropped. After handling a message, it
	 * removes queued messages with the same what, so replies waiting at once collapse to one.
	 */
	private static class CustomHandler extends Handler {
        private WeakReference<PrivacyActivity> mActivity;

        public CustomHandler(PrivacyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null){
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
                
            }
        }
    }
	
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The reply supplies three of the four flags; indirectAdd keeps its current value. Each
		// flag is written back as a row ("0" becomes "true"), and getData then redraws the
		// switches from those rows. For example, shouldCommendContacts "1" stores recommend_friend
		// = "false" and unchecks that switch.
		case 1:
			Map<String, Object> item = (Map<String, Object>) msg.obj;
			commendContacts=item.get("shouldCommendContacts").toString();  //是否允许推荐手机联系人 0是，1否
			findMyPhonenum=item.get("shouldFindMyPhonenum").toString();   //是否允许从电话本找到我 0是，1否
			indirectTalk=item.get("indirectTalkEnable").toString();   //是否允许间接好友聊天 0允许，1不允许
			setRecommend(commendContacts.equals("0")+"");
			setContact(findMyPhonenum.equals("0")+"");
			setAllowedOther(indirectTalk.equals("0")+"");
			// Switches whose state changes in getData fire onCheckedChanged, which sets isChange
			// to "1". Restoring the saved value keeps a server load from counting as a user
			// change.
			String changed = isChange;
			getData();
			isChange = changed;
		break;
		}
	}

	public void remove(Message msg) {
		// Clears every queued message with this what from mHandler.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Drops any queued reply so none is handled once the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
	}
	
}
