/*
 * Shows the usage-help screen, whose title bar offers only a back button that closes the activity.
 */
package org.evtenix.main.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;

public class SelfHelpActivity extends Activity implements View.OnClickListener{
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private LinearLayout titlebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_about_feedback);
		
		loadView();
		listenerView();
	}
	private void loadView() {
		// The title bar is found first because the back button, add-friend button and title are
		// all looked up inside it.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		
		title.setText("使用帮助");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	private void listenerView() {
		back_btn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is registered with this listener, so this is the one case handled.
		case R.id.reg_back_btn:
			finish();
			break;
		}
	}

}
