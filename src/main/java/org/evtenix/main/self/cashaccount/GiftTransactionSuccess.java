/*
 * Shows a finished-transaction notice whose texts come from the tradeDesc and success_msg extras
 * of the starting intent. Both the title-bar back button and the back_ll area simply close the
 * screen.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 交易成功提醒页面
 * 
 */
public class GiftTransactionSuccess extends YSBaseActivity implements
		android.view.View.OnClickListener {
	
	private LinearLayout titlebar, back_ll;
	private TextView back_btn, addfriend, title;
	
	private TextView transaction_desc,transaction_type;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_gift_transaction_success);
		init();
		// Runs after init, because it reads the intent and the two text views that init assigns.
		getIntentDate();
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		intent = getIntent();
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("交易成功");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);
		
		back_ll = (LinearLayout)findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		transaction_desc = (TextView)findViewById(R.id.transaction_desc);
		transaction_type = (TextView)findViewById(R.id.transaction_type);
	}
	
	private void getIntentDate() {
		// A missing extra leaves the view with no text.
		transaction_desc.setText(intent.getStringExtra("tradeDesc"));
		transaction_type.setText(intent.getStringExtra("success_msg"));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping back_ll or the back button has the same effect: finish the screen.
		case R.id.back_ll:
			finish();
			break;
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
