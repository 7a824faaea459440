/*
 * Lists the user's bank cards and returns the tapped one to the caller as cardmaster and cardno
 * extras. onCreate builds the adapter over detailList before requesting cards, so the reply in
 * handleMessage refills the same list the adapter reads and only needs notifyDataSetChanged. The
 * Add button opens AddCardActivity for a result, and the card it returns is appended to the list
 * without a new fetch. The title comes from the my_card extra.
 */
package org.evtenix.main.self.cashaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 银行卡列表，选中后返回持卡人和卡号
 */
public class BankCardListActivity extends YSBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Created on the main thread with the activity, so replies may update the list and views
	 * directly.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private static class CustomHandler extends Handler {

		/**
		 * Held weakly so a pending reply does not keep a closed list screen reachable.
		 */
		private WeakReference<BankCardListActivity> mActivity;

		public CustomHandler(BankCardListActivity activity) {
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

	private LinearLayout				titlebar;
	private ProgressDialog				progressDialog;
	private LinearLayout				no_list_ll;
	private TextView 				 	list_null_message;
	private ListView		 			card_list;
	private TextView				 	back_btn;								//返回按钮
	private TextView				 	addfriend;								//添加按钮
	private TextView				 	title;									//标题
	/**
	 * setData replaces this list, and the adapter, handleMessage and onItemClick all use that
	 * replacement, so it must not be reassigned after setData.
	 */
	private List<Map<String, Object>> 	detailList =new ArrayList<Map<String, Object>>();			//数据容器
	private SimpleAdapter 				adapter;									//适配器对象

	private Context 					context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_bankcard_list);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);	
		loadView();
		listenerView();
		// setData must run before getData so the adapter exists when the reply arrives.
		setData();
		getData();
	}

	private void loadView() {
		context = this;
		no_list_ll = (LinearLayout) findViewById(R.id.no_list_ll);
		list_null_message = (TextView) findViewById(R.id.list_null_message);
		card_list = (ListView) findViewById(R.id.card_list);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		addfriend.setText("添加");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		// getExtras is read without a check, so the starting intent needs extras; my_card supplies
		// the title.
		String keystring = intent.getExtras().getString("my_card");
		title.setText(keystring);
	}
	
    private void getData() {
    	AccountHelper helper = new AccountHelper(this);
    	progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
		// No cancel listener is set, so a reply that arrives after the user dismisses the dialog
		// still fills the list.
		progressDialog.setCancelable(true);
		helper.getBankCard(mHandler);
	}

	private void setData() {
		detailList = new ArrayList<Map<String, Object>>();
		adapter = new SimpleAdapter(
				context,
				detailList,
				R.layout.main_tab_self_cashaccount_bankcard_list_item,
				new String[] { "cardmaster", "cardno" }, 
				new int[] { R.id.card_username,	R.id.card_number });
		card_list.setAdapter(adapter);	
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
		card_list.setOnItemClickListener(this);
	}

	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Only code 18 is handled; any other reply leaves the dialog open until the user cancels
		// it.
		case 18:  //读取银行卡返回成功
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Cleared first so a repeated reply replaces the entries rather than duplicating them.
			detailList.clear();
			List<ReItem> items = (List<ReItem>) msg.obj;
			// An empty result shows the prompt and the loop adds nothing.
			if (items.size() == 0) {
				no_list_ll.setVisibility(View.VISIBLE);
				list_null_message.setText("你还没有银行卡记录，点击“添加”一条银行卡记录");
			} 
			for (ReItem reItem : items) {
				Map<String, Object> reMap = reItem.getMap();
				Map<String, Object> temp = new HashMap<String, Object>();
				// The server's username is stored under cardmaster, matching the adapter's
				// from-keys and the extras AddCardActivity returns.
				temp.put("cardmaster", reMap.get("username"));
				temp.put("cardno", reMap.get("cardno"));
				detailList.add(temp);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			this.finish();
			break;
		case R.id.addfriend_btn:
			Intent intent = new Intent();
			intent.setClass(this, AddCardActivity.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, such as pressing back on the add screen, are ignored.
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:  //添加银行卡返回
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("cardmaster", data.getStringExtra("cardmaster"));
				temp.put("cardno", data.getStringExtra("cardno"));
				// Appended locally instead of re-fetched; hiding no_list_ll covers the case where
				// the list was empty before.
				detailList.add(temp);
				no_list_ll.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}


	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		// Position i indexes detailList directly, which works because the adapter reads this same
		// list and no header views are added.
		Map<String, Object> map = detailList.get(i);
		String cardusername = map.get("cardmaster").toString();
		String cardno = map.get("cardno").toString();
		backResult(cardusername, cardno);
	}
	
	/**
	 * 选中后，返回银行卡信息
	 */
	private void backResult(String cardusername, String cardno) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("cardmaster",cardusername);
		returnIntent.putExtra("cardno",cardno);
		// Finishing right after setResult delivers the chosen card to the caller at once.
		setResult(RESULT_OK, returnIntent);
		this.finish();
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
		// Cleared after super so no queued reply is delivered after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
}
