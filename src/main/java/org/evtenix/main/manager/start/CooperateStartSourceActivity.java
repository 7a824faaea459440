/*
 * Menu screen with two entries that each open a list screen, plus a back button; the title bar's
 * right-hand button is hidden.
 */
package org.evtenix.main.manager.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 投放，合作资源管理界面
 */
public class CooperateStartSourceActivity extends YSBaseActivity implements View.OnClickListener{
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	
	private LinearLayout preferential_content_btn;
	private LinearLayout makings_manager_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_source_manager);
		// titlebar has to be set before loadView, which looks up the back, right-hand and title
		// views inside it.
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		loadView();
		listenerView();
		
	}
	private void loadView(){
		preferential_content_btn = (LinearLayout)findViewById(R.id.preferential_content_btn);
		makings_manager_btn = (LinearLayout)findViewById(R.id.makings_manager_btn);
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("素材管理");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	
	private void listenerView(){
		/*将三个按钮与跳转监听器相互绑定*/
		preferential_content_btn.setOnClickListener(this);
		makings_manager_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Picks the screen to open from the clicked view's id. The back case finishes the activity
		// and then falls through to the empty default.
		switch (v.getId()) {
		case R.id.preferential_content_btn:
			intent = new Intent(CooperateStartSourceActivity.this, CooperateStartPreferListActivity.class);
			startActivity(intent);
			break;
		case R.id.makings_manager_btn:
			intent = new Intent(CooperateStartSourceActivity.this, CooperateStartIntroduceListActivity.class);
			startActivity(intent);
			break;
		case R.id.reg_back_btn:
			finish();
		default:
			break;
		}
	}
}
