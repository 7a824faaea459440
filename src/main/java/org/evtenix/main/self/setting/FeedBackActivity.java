/*
 * Help-and-feedback menu screen that opens one of four other screens when a row is tapped.
 * onCreate inflates the layout, then loadView finds the views and sets up the title bar, and
 * listenerView registers this activity as the click listener on the back button and the four rows.
 * onClick routes each tap by view id.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

public class FeedBackActivity extends YSBaseActivity implements OnClickListener {

	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private TextView feedback_basics_txt, feedback_senior_txt,
			feedback_practice_txt, feedback_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_about_feedback);
		// loadView must run before listenerView, since the listeners are attached to fields it
		// fills.
		loadView();
		listenerView();
	}

	/**
	 * The back button and title are looked up inside titlebar, while addfriend is found in the
	 * whole layout; it is hidden so only the back button appears on the right-hand side.
	 */
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		feedback_basics_txt = (TextView) findViewById(R.id.feedback_basics_txt);
		feedback_senior_txt = (TextView) findViewById(R.id.feedback_senior_txt);
		feedback_practice_txt = (TextView) findViewById(R.id.feedback_practice_txt);
		feedback_txt = (TextView) findViewById(R.id.feedback_txt);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		
		title.setText("帮助与反馈");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		feedback_basics_txt.setOnClickListener(this);
		feedback_senior_txt.setOnClickListener(this);
		feedback_practice_txt.setOnClickListener(this);
		feedback_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row starts its screen without finishing this one, so leaving that screen comes back
		// here; only the back button closes this menu.
		switch (v.getId()) {
		case R.id.feedback_basics_txt:
			startActivity(new Intent(FeedBackActivity.this,
					FeedbackBasicsActivity.class));
			break;
		case R.id.feedback_senior_txt:
			startActivity(new Intent(FeedBackActivity.this,
					FeedbackSeniorActivity.class));
			break;
		case R.id.feedback_practice_txt:
			startActivity(new Intent(FeedBackActivity.this,
					FeedbackPracticeActivity.class));
			break;
		case R.id.feedback_txt:
			startActivity(new Intent(FeedBackActivity.this, OpinionFeedbackActivity.class));
			break;
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
