/*
 * Shows the result of a withdrawal request: the card description and amount passed by
 * GetCashActivity as the "carddesc" and "cash" extras. Both the back button and the relabelled
 * close button lead to the cash account screen.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

public class GetCashSuccessActivity extends YSBaseActivity implements
		View.OnClickListener {

	private LinearLayout titlebar;

	private TextView back_btn, addfriend, title;

	private Intent intent;

	private TextView bank_card_number, get_cash_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_get_cash_success);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		loadView();
		listenerView();
		// Runs last because it reads the intent and the two text views that loadView stores.
		setDate();
	}

	/**
	 * 加载View
	 */
	private void loadView() {
		intent = this.getIntent();
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("提现申请结果");
		addfriend.setText("关闭");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		bank_card_number = (TextView) findViewById(R.id.bank_card_number);
		get_cash_money = (TextView) findViewById(R.id.get_cash_money);
	}

	/**
	 * 监听事件
	 */
	private void listenerView() {
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
	}

	private void setDate() {
		bank_card_number.setText(intent.getStringExtra("carddesc"));
		get_cash_money.setText(intent.getStringExtra("cash"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
		// Both buttons open a new CashAccountActivity instance and then close this screen.
		case R.id.addfriend_btn:
			startActivity(new Intent(this, CashAccountActivity.class));
			this.finish();
			break;

		default:
			break;
		}
	}

}
