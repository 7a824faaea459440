/*
 * Static safety notice page. It sets the title text and shows the back button, whose click
 * finishes the activity; no other view gets a listener.
 */
package org.evtenix.main.self.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

public class AccountSafetyNoticeActivity extends YSBaseActivity implements View.OnClickListener{
	private LinearLayout titlebar;
	private TextView title;
	private TextView back_btn;
	private TextView addfriend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_account_safety_notice);
		
		// Found before loadView, which searches inside it for the title bar views; init then
		// depends on the back_btn set there.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		init();
	}
	private void loadView() {
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("安全须知");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void init() {
		back_btn.setOnClickListener(this);
	}

	/**
	 * Only the back button is registered, so any other id falls to default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
		
	}
}
