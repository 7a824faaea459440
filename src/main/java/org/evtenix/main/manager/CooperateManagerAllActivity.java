/*
 * Shows a menu with two entries that both open CooperateManagerForSelfActivity, while the back
 * button closes the screen. The other_to_me entry starts it with no extra, and the me_to_other
 * entry passes isSelf=false. The activity is its own click listener and dispatches on the clicked
 * view's id.
 */
package org.evtenix.main.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

public class CooperateManagerAllActivity extends YSBaseActivity implements View.OnClickListener{
	private TextView addfriend,back_btn,title;
	private LinearLayout other_to_me,me_to_other,titlebar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_cooperate_manager_all);
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		
		loadView();
		listenerView();
	}
	
	private void loadView(){
		other_to_me = (LinearLayout)findViewById(R.id.other_to_me);
		me_to_other = (LinearLayout)findViewById(R.id.me_to_other);
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("合作管理");
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	
	private void listenerView(){
		back_btn.setOnClickListener(this);
		other_to_me.setOnClickListener(this);
		me_to_other.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.other_to_me:
			this.startActivity(new Intent(CooperateManagerAllActivity.this,
					CooperateManagerForSelfActivity.class));
			break;
		case R.id.me_to_other:
			Intent intent = new Intent(CooperateManagerAllActivity.this,
					CooperateManagerForSelfActivity.class);
			// Only this path sets isSelf; the other entry leaves the extra absent.
			intent.putExtra("isSelf", false);
			this.startActivity(intent);
			break;
		case R.id.reg_back_btn:
			finish();
			break;
		}
	}
}
