/*
 * Shows the account balance and the username, and links to trade-detail, recharge, add-card and
 * withdrawal screens. onCreate requests the balance at once: when the XMPP connection is up it
 * shows a progress dialog and calls AccountHelper.getBalance; otherwise it shows the netremind_ll
 * banner and a toast. The reply reaches handleMessage through the weakly held CustomHandler, and
 * code 10 writes the first item's amount into cash_balance.
 */
package org.evtenix.main.self.cashaccount;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 有数金库余额界面
 */
public class BalanceActivity extends YSBaseActivity implements View.OnClickListener {

	/**
	 * Created with the activity on the main thread, so replies are handled there and may update
	 * views.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private static class CustomHandler extends Handler {

		/**
		 * Held weakly so a queued reply does not keep a finished activity reachable.
		 */
		private WeakReference<BalanceActivity> mActivity;

		public CustomHandler(BalanceActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// Drops other queued messages with the same what code once one has been handled.
				mActivity.get().remove(msg);
			}
		}
	}

	private LinearLayout						titlebar;
	//交易明细、充值、银行卡、提现
	private RelativeLayout						giftaccountbalance_rl, rechargeable_rl,mycard_rl,withdraw_rl; 

	private ProgressDialog						progressDialog;
	

	private TextView				 			back_btn;											//返回按钮
	private TextView				 			addfriend;											//刷新按钮
	private TextView				 			title;												//标题
	private LinearLayout			 			netremind_ll;										//网络不给力
	private TextView				 			cash_balance;                                        //有数金额
	private TextView				 			cashaccount_person;                                    //有数金库用户名
	
	private Context						 		context; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_balance);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// Set before init and getBalance, because getBalance passes it to the connection lookup,
		// the dialog and the helper.
		context = this;
		init();
		listenerView();
		getBalance();
	}

	private void init() {
		giftaccountbalance_rl = (RelativeLayout) findViewById(R.id.cashaccountbalance_rl);
		rechargeable_rl = (RelativeLayout) findViewById(R.id.rechargeable_rl);
		mycard_rl = (RelativeLayout) findViewById(R.id.mycard_rl);
		withdraw_rl = (RelativeLayout) findViewById(R.id.withdraw_rl);

		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		title.setText("账户余额");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

		// Only the back button is wired here; the four rows and the banner are wired in
		// listenerView.
		back_btn.setOnClickListener(this);
		
		cash_balance = (TextView) findViewById(R.id.cash_balance);
		cashaccount_person = (TextView) findViewById(R.id.cashaccount_person);
		cashaccount_person.setText(MainApplication.getUsername());
	}

	private void listenerView() {
		giftaccountbalance_rl.setOnClickListener(this);
		rechargeable_rl.setOnClickListener(this);
		mycard_rl.setOnClickListener(this);
		withdraw_rl.setOnClickListener(this);
		netremind_ll.setOnClickListener(this);
	}

	
    /**
	 * 提交服务器读取账户余额
	 */
	private void getBalance() {
		MainApplication.getInstance();
		// The connection is checked on each call. When disconnected, no request is sent and no
		// dialog is shown, so there is nothing left to dismiss.
		if(XmppConnectionManager.getConnection(context).isConnected()){
			netremind_ll.setVisibility(View.GONE);
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			progressDialog.setCancelable(true);
			AccountHelper detailHelp = new AccountHelper(context);
			// The reply arrives in handleMessage through mHandler.
			detailHelp.getBalance("1",mHandler);
		}else{
			netremind_ll.setVisibility(View.VISIBLE);
			Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
		}
	}


	public void handleMessage(Message msg) {
		switch (msg.what) {

		// msg.obj is a list of ReItem. The first item's map must contain "amount", which is shown
		// through toString as it is, e.g. a Double 12.5 shows "12.5".
		case 10:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			List<ReItem> balanceItems = (List<ReItem>) msg.obj;
			ReItem item = balanceItems.get(0);
			cash_balance.setText(item.getMap().get("amount").toString());
			break;
			
		// Failure only closes the dialog; cash_balance keeps whatever it showed before.
		case -10:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			break;
		case 1:
			ReIQ reIQ = (ReIQ) msg.obj;
			List<ReItem> items = reIQ.getItems();
			if (items.size() != 0) {
				ReItem iqItem = items.get(0);
				String.valueOf(iqItem.getMap().get("amount"));
			}
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.netremind_ll:
			Intent intent;
			// Above API level 10 the public wireless-settings action is used; older releases open
			// the settings component explicitly.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			break;
		case R.id.cashaccountbalance_rl:
			Intent intent1 = new Intent(this,TradeDetailActivity.class);
			startActivity(intent1);
			break;
		case R.id.rechargeable_rl:
			Intent intent2 = new Intent(this,ReChargeActivity.class);
			startActivity(intent2);
			break;
		// The card row opens the add-card form directly and asks for no result, so the card it
		// adds is not shown here.
		case R.id.mycard_rl:
			Intent intent3 = new Intent(this,AddCardActivity.class);
			startActivity(intent3);
			break;
		case R.id.withdraw_rl:
			Intent intent4 = new Intent(this,GetCashActivity.class);
			startActivity(intent4);
			break;
		case R.id.reg_back_btn:
			this.finish();
			break;
			
		case R.id.addfriend_btn:
			getBalance();
			break;
		default:
			break;
		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		// Cleared after super so a late reply is not delivered to a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
