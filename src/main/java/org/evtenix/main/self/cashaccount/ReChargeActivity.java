/*
 * Takes a top-up amount for the logged-in user and, when one of the three payment rows is tapped,
 * checks the amount and hands it to PayService.pay along with that row's method key. onCreate
 * wires the title bar and the three rows to onClick. onClick maps each row id to a key and calls
 * recharge, which validates the amount and then acts on the boolean the payment call returns. True
 * shows a success toast and closes the screen; false keeps it open for another try.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.yx.common.lib.core.utils.KeyBoardUtils;

/**
 * 充值: 输入金额, 选择支付宝、银联或盛付通支付。
 * 支付要经过支付服务, 本工程不含它: 由替身 PayService(stubs/android)回答, 替身回答未支付, 余额不会增加。
 */
public class ReChargeActivity extends YSBaseActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private TextView tv_charge_id;// 充值账户
	private EditText iv_charge_edit_id;// 充值金额
	private TextView iv_charge_err_reminder;// 金额错误提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_recharge);
		context = this;
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("充值");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

		tv_charge_id = (TextView) findViewById(R.id.tv_charge_id);
		iv_charge_edit_id = (EditText) findViewById(R.id.iv_charge_edit_id);
		iv_charge_err_reminder = (TextView) findViewById(R.id.iv_charge_err_reminder);
		// The account label is the login name and is only displayed; it is not passed to the
		// payment call.
		tv_charge_id.setText(MainApplication.getUsername());
		iv_charge_err_reminder.setVisibility(View.GONE);

		back_btn.setOnClickListener(this);
		findViewById(R.id.alipay_layout).setOnClickListener(this);
		findViewById(R.id.unionpay_layout).setOnClickListener(this);
		findViewById(R.id.shengpay_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			KeyBoardUtils.hidden(this);
			finish();
			break;
		case R.id.alipay_layout:
			recharge("alipay");
			break;
		case R.id.unionpay_layout:
			recharge("unionpay");
			break;
		case R.id.shengpay_layout:
			recharge("shengpay");
			break;
		default:
			break;
		}
	}

	/** 金额为最多两位小数的正数, 如 "100"、"0.5" */
	private void recharge(String payway) {
		String amount = iv_charge_edit_id.getText().toString().trim();
		// The pattern allows an integer part of 0, or one to ten digits with no leading zero, plus
		// at most two decimals, so "01" and "1.234" fail. "0" and "0.00" pass the pattern but fail
		// the positive check. The || short-circuits, so parseDouble only runs on text that matched
		// and cannot throw here.
		if (!amount.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$") || Double.parseDouble(amount) <= 0) {
			iv_charge_err_reminder.setText("请输入正确的充值金额");
			iv_charge_err_reminder.setVisibility(View.VISIBLE);
			return;
		}
		// A stale error hint from an earlier bad entry is hidden before the payment attempt.
		iv_charge_err_reminder.setVisibility(View.GONE);
		KeyBoardUtils.hidden(this);
		if (PayService.pay(payway, amount)) {
			Toast.makeText(context, "充值成功", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(context, "支付未完成，余额未变", Toast.LENGTH_LONG).show();
		}
	}
}
