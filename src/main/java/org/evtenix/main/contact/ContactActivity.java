/*
 * Contact tab page that routes taps to the new-friend, special-contact, business-list and add menu
 * screens. Red dots for new friend requests and special-contact requests are recomputed from
 * MainItemProvider on every resume. A receiver registered in onCreate and unregistered in
 * onDestroy also lights the new-friend dot live when "b_AddFriend_Action" arrives. The back key
 * sends the user to the home screen instead of finishing this page.
 */
package org.evtenix.main.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.sql.dao.core.MainItemProvider;

/**
 * 通讯录页
 */
public class ContactActivity extends YSBaseActivity implements View.OnClickListener {
	public static final String CHECK = null;
	private LinearLayout titlebar;
	private RelativeLayout new_contact,special_contact;
	private LinearLayout re_public,re_Cooperate,re_nobusiness;
	private TextView addFriend_btn;
	private TextView title;
	private TextView reg_back_btn;
	
	//小红点图标
	private ImageView nfnotify_image;
	private ImageView specialnotify_image;
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact);
		
		// init runs first so context is set before any handler uses it.
		init();
		registerReceiver();
		loadView();
		listenerView();
	}
	private void init(){
		context = this;
	}
	/**
	 * 绑定控件
	 */
	private void loadView(){
		this.titlebar = (LinearLayout)this.findViewById(R.id.titlebar);
		this.new_contact = (RelativeLayout)this.findViewById(R.id.new_contact);
		this.re_public = (LinearLayout)this.findViewById(R.id.re_public);
		this.re_Cooperate  = (LinearLayout)this.findViewById(R.id.re_Cooperate);
		this.special_contact = (RelativeLayout)this.findViewById(R.id.special_contact);
		this.re_nobusiness = (LinearLayout)this.findViewById(R.id.re_nobusiness);
		this.addFriend_btn = (TextView)this.titlebar.findViewById(R.id.addfriend_btn);
		this.nfnotify_image = (ImageView)this.findViewById(R.id.nfnotify_image);
		this.specialnotify_image = (ImageView)this.findViewById(R.id.specialnotify_image);
		this.title = (TextView)this.titlebar.findViewById(R.id.title);
		this.reg_back_btn = (TextView)this.titlebar.findViewById(R.id.reg_back_btn);
		
		this.title.setText("通讯录");
		this.reg_back_btn.setVisibility(View.GONE);
	}
	/**
	 * 监听各种点击事件
	 */
	private void listenerView(){
		this.new_contact.setOnClickListener(this);
		this.re_public.setOnClickListener(this);
		this.re_Cooperate.setOnClickListener(this);
		this.special_contact.setOnClickListener(this);
		this.addFriend_btn.setOnClickListener(this);
		this.re_nobusiness.setOnClickListener(this);
	}
	protected void onResume() {
		super.onResume();
		sendNewRequest();
	}
	/**
	 * 检查是否有新好友请求或特别关注请求
	 * 
	 * 有则显示对应的小红点；
	 * 
	 * 如果有新好友请求或特别关注请求，更新未读消息数目。
	 */
	private void sendNewRequest() {
		// Table ids 301 and 302 are queried separately, so each dot reflects only its own entry.
		boolean newfriend_notify = MainItemProvider.getInstance(context).isExistsByTableId(301);
		boolean special_notify = MainItemProvider.getInstance(context).isExistsByTableId(302);
		if (newfriend_notify) {// 有新的好友请求
			nfnotify_image.setVisibility(View.VISIBLE);
		}else {
			nfnotify_image.setVisibility(View.INVISIBLE);
		}
		if (special_notify) {
			specialnotify_image.setVisibility(View.VISIBLE);
		}else {
			specialnotify_image.setVisibility(View.INVISIBLE);
		}
		// The unread-count broadcast is sent only when at least one entry exists. With both
		// cleared, nothing is sent.
		if (newfriend_notify||special_notify) {
			// 更新消息记录数目
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("b_checkUnReadMsg_Action");
			this.sendBroadcast(checkUnReadIntent);
		}
	}
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		//注册broadcast类型
		IntentFilter filter_add = new IntentFilter();
		filter_add.addAction("b_AddFriend_Action");
		// myBroadCastReceiver is created when the field is initialised, so it is non-null here.
		// onDestroy must unregister this same instance.
		this.registerReceiver(myBroadCastReceiver, filter_add);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_contact://新朋友
			// The dot is hidden at once on tap. On return, onResume re-reads entry 301 and shows
			// it again if the entry still exists.
			nfnotify_image.setVisibility(View.INVISIBLE);
			Intent requestIntent = new Intent();
			requestIntent.setClass(context, RequestActivity.class);
			startActivity(requestIntent);
			break;
		case R.id.special_contact://特别关注
			startActivity(new Intent(context, SpecialContactActivity.class));
			break;
		case R.id.re_nobusiness://非合作商家
			// LoadFriendActivity receives "type" 3 here and 1 for cooperating businesses. This
			// page is finished, so returning from the list does not come back to it.
			Intent re_nobusinessIntent = new Intent(context, LoadFriendActivity.class);
			re_nobusinessIntent.putExtra("type", 3);
			startActivity(re_nobusinessIntent);
			finish();
			break;
		case R.id.re_Cooperate://合作商家
			Intent re_CooperateIntent = new Intent(context, LoadFriendActivity.class);
			re_CooperateIntent.putExtra("type", 1);
			startActivity(re_CooperateIntent);
			finish();
			break;
		case R.id.addfriend_btn://添加好友
			// A new helper and a new popup are built on every tap, with the add button as the
			// anchor.
			new AddPopuWindowActivity(context).SelectAddPopupWindow(addFriend_btn);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if (KeyEvent.KEYCODE_BACK==keyCode) {
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			
			isHandle = true;
		}
		return isHandle;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadCastReceiver);
	}
	
	/**
	 * Only "b_AddFriend_Action" changes anything. It only shows the new-friend dot, and hiding it
	 * is left to taps and onResume.
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("b_AddFriend_Action".equals(action)) {
				nfnotify_image.setVisibility(View.VISIBLE);
			}
		}
	};
}
