/*
 * Shows the cash account menu, whose four entries (balance, transaction details, recharge and
 * withdrawal) each open their own screen, plus a back button in the title bar. onCreate sets the
 * layout and fetches the title bar first. loadView then looks up the views, and listenerView
 * registers this activity as their click listener, so the lookups must come before the listeners.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

public class CashAccountActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar;

	private TextView back_btn, addfriend, title;

	private LinearLayout balanceBtn, tradelistBtn, rechargeBtn, getcashBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount);
		titlebar = (LinearLayout)findViewById(R.id.titlebar);

		init();
		loadView();
		loadGridView();
		listenerView();

	}

	/**
	 * 初始化参数
	 */
	private void init() {
	}

	/**
	 * 加载页面
	 */
	private void loadView() {
		balanceBtn = (LinearLayout) findViewById(R.id.balance_btn);
		tradelistBtn = (LinearLayout) findViewById(R.id.tradelist_btn);
		rechargeBtn = (LinearLayout) findViewById(R.id.recharge_btn);
		getcashBtn = (LinearLayout) findViewById(R.id.getcash_btn);

		// The back, extra and title views are searched only inside the title bar, so titlebar must
		// already be set in onCreate before this runs.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("现金账户");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void loadGridView() {
	}

	/**
	 * 监听页面事件
	 */
	private void listenerView() {
		balanceBtn.setOnClickListener(this);
		getcashBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		tradelistBtn.setOnClickListener(this);
		back_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each menu entry starts a new activity and leaves this one on the back stack, while the
		// back button finishes this screen.
		switch (v.getId()) {
		case R.id.balance_btn:
			//余额
			startActivity(new Intent(this, BalanceActivity.class));
			break;
		case R.id.tradelist_btn:
			//交易明细
			startActivity(new Intent(this, TradeDetailActivity.class));
			break;
		case R.id.recharge_btn:
			//充值
			startActivity(new Intent(this, ReChargeActivity.class));
			break;
		case R.id.getcash_btn:
			//提现
			startActivity(new Intent(this, GetCashActivity.class));
			break;
		case R.id.reg_back_btn:
			//返回
			this.finish();
			break;
		default:
			break;
		}
	}


}
