/*
 * Static guide screen whose only interaction is the back button in its title bar. onCreate
 * inflates the layout and finds titlebar, loadView sets a fixed title and hides the addfriend
 * button, and listenerView wires the back button to onClick, which finishes the activity.
 */
package org.evtenix.main.self.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

public class FeedbackBasicsActivity extends YSBaseActivity implements
		OnClickListener {
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_about_basics);

		// Must be set before loadView, which searches inside it for the back button and title.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}

	private void loadView() {
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		
		title.setText("商家宝典基础篇");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only reg_back_btn is handled; any other id is ignored.
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
