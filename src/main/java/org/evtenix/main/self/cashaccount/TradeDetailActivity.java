/*
 * Lists the user's account transactions fetched from the server and lets the user filter them into
 * all, income and spending. tempList keeps every row from the latest reply, while detailList,
 * bound to the SimpleAdapter, holds the rows being shown. onCreate sends the default query, and
 * reply code 12 on mHandler turns each ReItem into a row map. The tab handlers in onClick then
 * rebuild detailList from tempList. The range-search screen returns an account type and a time
 * window, which clears both lists and sends a new query.
 */
package org.evtenix.main.self.cashaccount;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 个人交易明细界面
 *
 */
public class TradeDetailActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar, no_message_ll, netremind_ll;
	private TextView back_btn, addfriend, title, no_message_show;
	/**
	 * Rows shown on screen. The adapter keeps a reference to this list, so after setData it must
	 * only be cleared and refilled, never reassigned.
	 */
	private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
	/**
	 * Every row from the latest reply; each tab filters from this list.
	 */
	private List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private ListView billListView;

	private TextView transaction_details_all, transaction_details_income,
			transaction_details_spending;
	private MainApplication application;

	/**
	 * Request code for the range-search screen, checked again in onActivityResult.
	 */
	private final static int RESULT_CODE_TARNSACTION_SEARCH = 122;
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_transaction_details);
		init();
		loadView();
		// getData sends its query before setData runs, and setData then replaces detailList with
		// the list the adapter binds to.
		getData();
		setData();
		buttonListener();
	}

	/**
	 * 初始化一些参数
	 */

	private void init() {
		application = MainApplication.getInstance();

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
	}

	/**
	 * 加载界面
	 */
	private void loadView() {
		billListView = (ListView) findViewById(R.id.accountdetails_list);// 交易明细的listView
		billListView.setClickable(true);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);// 没有记录的
		no_message_show = (TextView) findViewById(R.id.no_message_show);// 没有记录文字
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);// 网络没连接上
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);// 左侧按钮
		title = (TextView) titlebar.findViewById(R.id.title);// 标题
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);// 右侧按钮
		title.setText("交易明细");
		addfriend.setText("区间查询");
		no_message_show.setText("不好意思，还没有查到你的交易信息哦");

		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);

		back_btn.setOnClickListener(this);

		netremind_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
	}

	private void setData() {
		// A new list replaces the field, so rows added to the previous detailList instance are not
		// shown.
		detailList = new ArrayList<Map<String, Object>>();
		// Each row map's addititional, time and tradecount values fill the name, time and amount
		// views of one list item.
		adapter = new SimpleAdapter(
				TradeDetailActivity.this,
				detailList,
				R.layout.main_tab_self_giftaccount_transaction_item,
				new String[] { "addititional", "time", "tradecount" },
				new int[] { R.id.tradename, R.id.tradetime, R.id.trademoney });
		billListView.setAdapter(adapter);
	}

	private void buttonListener() {
		transaction_details_all = (TextView) findViewById(R.id.transaction_details_all);
		transaction_details_income = (TextView) findViewById(R.id.transaction_details_income);
		transaction_details_spending = (TextView) findViewById(R.id.transaction_details_spending);
		transaction_details_all.setOnClickListener(this);
		transaction_details_income.setOnClickListener(this);
		transaction_details_spending.setOnClickListener(this);
		addfriend.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.transaction_details_all:// 记录全部
			transaction_details_all
					.setBackgroundResource(R.drawable.online_file_recv);
			transaction_details_income.setBackgroundResource(R.drawable.tab_two_bg);
			transaction_details_spending.setBackgroundResource(R.drawable.tab_three_bg);
			// The all tab shows every stored row; the tab backgrounds mark which tab is selected.
			detailList.clear();
			detailList.addAll(tempList);
			break;
		case R.id.transaction_details_income:// 收入
			transaction_details_all.setBackgroundResource(R.drawable.tab_one_bg);
			transaction_details_income
					.setBackgroundResource(R.drawable.online_file_recv);
			transaction_details_spending.setBackgroundResource(R.drawable.tab_three_bg);
			detailList.clear();
			for (int i = 0; i < tempList.size(); i++) {
				// Income keeps rows whose toid equals the current user id. A row from A to B
				// appears under income only for user B, and a row where the user is on neither
				// side appears only under all.
				if (application.getUserid().equals(tempList.get(i).get("toid"))) {
					detailList.add(tempList.get(i));
				}
			}
			break;
		case R.id.transaction_details_spending:// 支出
			transaction_details_all.setBackgroundResource(R.drawable.tab_one_bg);
			transaction_details_income.setBackgroundResource(R.drawable.tab_two_bg);
			transaction_details_spending
					.setBackgroundResource(R.drawable.online_file_recv);
			detailList.clear();
			for (int i = 0; i < tempList.size(); i++) {
				// Spending keeps rows whose fromid equals the current user id.
				if (application.getUserid().equals(tempList.get(i).get("fromid"))) {
					detailList.add(tempList.get(i));
				}

			}
			break;
		case R.id.reg_back_btn:// 返回
			finish();
			break;
		case R.id.addfriend_btn:// 区间查询
			Intent jumpIntent = new Intent();
			jumpIntent.setClass(TradeDetailActivity.this,
					TradeSearchActivity.class);
			startActivityForResult(jumpIntent, RESULT_CODE_TARNSACTION_SEARCH);
			break;
		default:
			break;
		}
		// Runs for every branch, including back and search, so each click refreshes the list.
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("SimpleDateFormat")
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 12:// 交易明细handler
			// Only detailList is cleared here; tempList is emptied in onActivityResult before a
			// range query is sent.
			detailList.clear();
			List<ReItem> list = (List<ReItem>) msg.obj;
			// An empty reply shows the no-record panel and leaves the list empty.
			if (list.size() == 0) {
				no_message_ll.setVisibility(View.VISIBLE);
			} else {
				no_message_ll.setVisibility(View.GONE);
				Map<String, Object> temp;
				for (ReItem reItem : list) {
					temp = new HashMap<String, Object>();
					String _time = (String) reItem.getMap().get("time");
					// Records without a time are skipped entirely. The time is in epoch
					// milliseconds, so 60000 formats as one minute past the epoch in the device's
					// default time zone. A non-numeric value makes parseLong throw
					// NumberFormatException.
					if (_time != null) {
						long time = Long.parseLong(_time);
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date dt = new Date();
						dt.setTime(time);
						temp.put("id", reItem.getMap().get("id"));
						temp.put("fromid", reItem.getMap().get("fromid"));
						temp.put("fromname", reItem.getMap().get("fromname"));
						temp.put("toid", reItem.getMap().get("toid"));
						temp.put("toname", reItem.getMap().get("toname"));
						temp.put("accounttype", reItem.getMap().get("accounttype"));
						temp.put("accountname", reItem.getMap().get("accountname"));// 余额账户
						temp.put("tradename", reItem.getMap().get("tradename"));// 交易类型
						temp.put("status", reItem.getMap().get("status"));// 交易状态
						temp.put("time", dateFormat.format(dt));// 交易时间
						temp.put("addititional", reItem.getMap().get("addititional"));// 交易描述
						temp.put("tradecount", reItem.getMap().get("tradecount"));// 交易金额
						temp.put("tradetype", reItem.getMap().get("tradetype"));
						detailList.add(temp);
						tempList.add(temp);
					}
				}
				// Resets the tabs to all and copies tempList into detailList, replacing the rows
				// added above; onClick also notifies the adapter.
				onClick(transaction_details_all);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 个人账户交易明细查询
	 */
	private void getData() {
		// Without a connection only the reminder and a toast appear and no query is sent; this
		// screen checks the reminder only here.
		if (!XmppConnectionManager.getConnection(getApplicationContext())
				.isConnected()) {
			netremind_ll.setVisibility(View.VISIBLE);
			Toast.makeText(this, "网络连接失败!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			netremind_ll.setVisibility(View.GONE);
			AccountHelper helper = new AccountHelper(this);
			// Default query: account type 1 with no time bounds.
			helper.getTradeDetail("1", null, null, mHandler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CODE_TARNSACTION_SEARCH:
			// data is null when the search screen finishes without a result, and the current list
			// is then kept; resultCode is not checked.
			if (data != null) {
				detailList.clear();
				tempList.clear();
				adapter.notifyDataSetChanged();
				// Missing extras fall back to account type 1 and the current time for both bounds,
				// so a result with no endtime gives a window ending now. All three values go to
				// the server as decimal strings.
				int id = data.getIntExtra("accounttype", 1);
				long starttime = data.getLongExtra("starttime", new Date()
						.getTime());
				long endtime = data.getLongExtra("endtime", new Date()
						.getTime());
				AccountHelper helper = new AccountHelper(this);
				helper.getTradeDetail(id + "", starttime + "", endtime + "",
						mHandler);
			}
			break;
		}
	}

	private static class CustomHandler extends Handler {
		private WeakReference<TradeDetailActivity> mActivity;

		public CustomHandler(TradeDetailActivity activity) {
			mActivity = new WeakReference<TradeDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Forwards only while the activity is still reachable, then drops other queued
			// messages with the same code, so a repeated reply is handled once.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	public void remove(Message msg) {
		this.mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every pending message and callback, so no reply is handled after the screen is
		// destroyed.
		this.mHandler.removeCallbacksAndMessages(null);
	}
}
