/*
 * Account safety menu screen. Each row opens its own activity: password change, pay password
 * change, email binding, safety notice and safety center. The back button closes the screen.
 * onCreate finds titlebar, then loadView fills the title bar, then init wires the rows. The order
 * matters because loadView searches inside titlebar, and init sets a listener on back_btn, which
 * loadView assigns.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateEmailActivity;

public class AccountSafetyActivity extends YSBaseActivity implements View.OnClickListener {
	private LinearLayout titlebar;
	private TextView title;
	private TextView back_btn;
	private TextView addfriend;
	private RelativeLayout account_update_pwd;
	private RelativeLayout account_update_paypwd;
	private RelativeLayout account_binding;
	private RelativeLayout safety_notice_layout;
	private RelativeLayout safety_center_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_account_safety);

		// Must precede loadView, which looks up the back button, add-friend button and title
		// inside this bar.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		init();
	}

	private void loadView() {
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("账户安全");
		back_btn.setVisibility(View.VISIBLE);
		// Shows back and hides add-friend on this screen's title bar.
		addfriend.setVisibility(View.GONE);
	}

	private void init() {
		account_update_pwd = (RelativeLayout) findViewById(R.id.account_update_pwd);
		account_update_pwd.setOnClickListener(this);
		account_update_paypwd = (RelativeLayout) findViewById(R.id.account_update_paypwd);
		account_update_paypwd.setOnClickListener(this);
		account_binding = (RelativeLayout) findViewById(R.id.account_binding);
		account_binding.setOnClickListener(this);
		safety_notice_layout = (RelativeLayout) findViewById(R.id.safety_notice_layout);
		safety_notice_layout.setOnClickListener(this);
		safety_center_layout = (RelativeLayout) findViewById(R.id.safety_center_layout);
		safety_center_layout.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	/**
	 * Each row opens its screen with an explicit Intent and leaves this one on the back stack;
	 * only the back button finishes it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_update_pwd:
			Intent intent = new Intent();
			intent.setClass(this, AccountSafetyUpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.account_update_paypwd:
			Intent intent2 = new Intent();
			intent2.setClass(this, AccountSafetyUpdatePayPwdActivity.class);
			startActivity(intent2);
			break;
		// The binding row opens the email update screen from the selfinfo package.
		case R.id.account_binding:
			Intent intent3 = new Intent();
			intent3.setClass(this, SelfInfoUpdateEmailActivity.class);
			startActivity(intent3);
			break;
		case R.id.safety_notice_layout:
			Intent intent4 = new Intent();
			intent4.setClass(this, AccountSafetyNoticeActivity.class);
			startActivity(intent4);
			break;
		case R.id.safety_center_layout:
			Intent intent5 = new Intent();
			intent5.setClass(this, AccountSafetyCenterActivity.class);
			startActivity(intent5);
			break;
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
