/*
 * Settings menu: each row opens its own settings screen, and the title-bar back button closes this
 * one. The exit row asks for confirmation before calling MainActivity.stopServer and finishing. A
 * new-version badge is shown or hidden from the shared MainApplication.updateStatus each time the
 * screen resumes, so a change made elsewhere shows on return.
 */
package org.evtenix.main.self.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;

/**
 * 设置
 */
public class SettingActivity extends YSBaseActivity implements
		View.OnClickListener {

	private RelativeLayout remind_message_rl, privacy_rl, common_rl,
			account_safety_rl, about_ll,safety_exit_rl;

	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private ImageView new_vision_notice;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		listenerView();
	}
	
	private void init(){
		context = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setDate();
	}

	private void setDate() {
		// Only the value 1 shows the badge; any other value hides it.
		if (MainApplication.updateStatus == 1) {
			new_vision_notice.setVisibility(View.VISIBLE);
		} else {
			new_vision_notice.setVisibility(View.GONE);
		}
	}

	// 实例控件
	private void loadView() {
		remind_message_rl = (RelativeLayout) findViewById(R.id.remind_message_rl);
		privacy_rl = (RelativeLayout) findViewById(R.id.privacy_rl);
		common_rl = (RelativeLayout) findViewById(R.id.common_rl);
		account_safety_rl = (RelativeLayout) findViewById(R.id.account_safety_rl);
		about_ll = (RelativeLayout) findViewById(R.id.about_ll);
		safety_exit_rl = (RelativeLayout) findViewById(R.id.safety_exit_rl);
		new_vision_notice = (ImageView) findViewById(R.id.new_vision_notice);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		// Unlike the other title-bar views, this one is looked up in the whole layout and not in
		// titlebar.
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("设置");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	// 为控件设置事件监听器
	private void listenerView() {
		remind_message_rl.setOnClickListener(this);
		privacy_rl.setOnClickListener(this);
		common_rl.setOnClickListener(this);
		account_safety_rl.setOnClickListener(this);
		about_ll.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		safety_exit_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// intent stays null in the exit and back cases, which start no screen.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.remind_message_rl: // 消息提醒
			intent = new Intent(this, MessageRemindActivity.class);
			startActivity(intent);
			break;
		case R.id.privacy_rl: // 隐私和安全
			intent = new Intent(this, PrivacyActivity.class);
			startActivity(intent);
			break;
		case R.id.common_rl: // 通用设置
			intent = new Intent(this, CommonActivity.class);
			startActivity(intent);
			break;
		case R.id.account_safety_rl: // 账号安全
			intent = new Intent(this, AccountSafetyActivity.class);
			startActivity(intent);
			break;
		case R.id.about_ll: // 关于我们
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		
		case R.id.safety_exit_rl:  //安全退出
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog  dialog = builder.create();
            // show() comes before setContentView because the dialog builds its default content
            // when shown. Replacing the window's content afterwards puts the custom exit layout in
            // its place.
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.main_exit_dialog);
        	Button exitBtn0 = (Button)window.findViewById(R.id.exitBtn0);
        	Button exitBtn1 = (Button)window.findViewById(R.id.exitBtn1);
        	// Confirming dismisses the dialog first, then calls MainActivity.stopServer with this
        	// screen's context and closes the screen.
        	exitBtn0.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dialog.dismiss();
        			MainActivity.stopServer(context);
        			finish();
        		}
        	});
        	// Cancelling only dismisses the dialog and leaves the screen open.
        	exitBtn1.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dialog.dismiss();
        		}
        	});
			break;
		case R.id.reg_back_btn: // 返回上一级
			finish();
			break;
		}
	}
}
