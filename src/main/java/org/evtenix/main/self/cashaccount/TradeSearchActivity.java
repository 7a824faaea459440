/*
 * Screen that lets the user choose a date range for a transaction search and returns it to the
 * calling activity. On creation, init seeds a 30-day range ending now, loadView binds the views
 * and shows that range, and getAccounttype asks AccountHelper for account types when the XMPP
 * connection is up. Replies come back through CustomHandler and fill accountTypeList. Both date
 * fields open a DatePickerDialog that shares one listener, and isEnd tells it which end to change.
 * The preset buttons reset the range to 30 or 90 days, and the search button puts the start and
 * end millis into the result intent and finishes.
 */
package org.evtenix.main.self.cashaccount;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 交易查询界面
 *
 */

public class TradeSearchActivity extends YSBaseActivity implements OnClickListener {
	private Button trade_search_button;		//交易搜索按钮

	private Button search_onemonth_button;  	//最近一个月
	
	private Button search_threemonths_button;  	//最近三个月

	private EditText search_begin_date_text;	//开始日期输入框
	
	private EditText search_end_date_text;		//结束日期输入框

	private Time sTime;	//开始日期

	private Time eTime;	//结束日期

	/**
	 * True while the open picker edits the end date and false for the start date; onClick sets it
	 * before showing the dialog, mDateSetListener2 reads it, and init starts it as true.
	 */
	private boolean isEnd;
	private LinearLayout netremind_ll;
	private TextView account_name_text;		//用户名显示
	private Context context;
	private List<Accounttype> accountTypeList;//用户帐户类型列表
	/**
	 * Builds a temporary Time from the picked day and accepts it only if it keeps the range
	 * ordered: an end must be after sTime and a start must be before eTime, otherwise the pick is
	 * silently dropped. Example: with a range of 1–31 March, picking 5 April as the start fails
	 * before(eTime), so nothing changes. Only the year, month and day are written, so sTime and
	 * eTime keep the time of day they got from set(). That time then shows up in toMillis.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if(isEnd) {
				Time temp = new Time();
				temp.year = year;
				temp.month = monthOfYear;
				temp.monthDay = dayOfMonth;
				if(temp.after(sTime)) {
					eTime.year = year;
					eTime.month = monthOfYear;
					eTime.monthDay = dayOfMonth;
					DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,sTime.month,sTime.monthDay);
					DateUtils.updateDateDisplay(search_end_date_text, eTime.year,eTime.month,eTime.monthDay);
				}
			}else {
				Time temp = new Time();
				temp.year = year;
				temp.month = monthOfYear;
				temp.monthDay = dayOfMonth;
				if(temp.before(eTime)) {
					sTime.year = year;
					sTime.month = monthOfYear;
					sTime.monthDay = dayOfMonth;
					DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,sTime.month,sTime.monthDay);
					DateUtils.updateDateDisplay(search_end_date_text, eTime.year,eTime.month,eTime.monthDay);
				}
			}
		}
	};
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	/**
	 * Receives the account-type replies; CustomHandler holds this activity only weakly.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_transaction_search);
		// init must run first because loadView reads titlebar, sTime and eTime. getAccounttype
		// runs last so that accountTypeList already exists when replies arrive.
		this.init();
		this.loadView();
		this.getAccounttype();
	}

	/**
	 * 界面加载
	 */
	private void loadView() {
		account_name_text = (TextView) findViewById(R.id.account_name_text);
		account_name_text.setText(MainApplication.getUsername());

		trade_search_button = (Button) findViewById(R.id.trade_search_button);
		trade_search_button.setOnClickListener(this);

		search_onemonth_button = (Button) findViewById(R.id.search_onemonth_button);
		search_onemonth_button.setOnClickListener(this);

		 
		search_threemonths_button = (Button) findViewById(R.id.search_threemonths_button);
		search_threemonths_button.setOnClickListener(this);
		
		search_begin_date_text = (EditText) findViewById(R.id.search_begin_date_text);
		search_begin_date_text.setOnClickListener(this);

		search_end_date_text = (EditText) findViewById(R.id.search_end_date_text);
		search_end_date_text.setOnClickListener(this);
		
		netremind_ll = (LinearLayout)findViewById(R.id.netremind_ll);
		// titlebar was looked up in init, which runs before this method.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("交易查询");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);
		accountTypeList = new ArrayList<Accounttype>();
		DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,sTime.month,sTime.monthDay);
		DateUtils.updateDateDisplay(search_end_date_text, eTime.year,eTime.month,eTime.monthDay);
		// Tapping the network reminder strip opens the system wireless settings.
		netremind_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				//判断手机系统的版本  即API大于10 就是3.0或以上版本  
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
				    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}else {
				    intent = new Intent();
				    ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
				    intent.setComponent(component);
				    intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);

			}
		});
	}
	 
	private void init() {
		//这里是一个月时间
		sTime = new Time();
		eTime = new Time();
		long et = System.currentTimeMillis();
		// One day is 86,400,000 ms, and multiplying by 30L makes the product a long:
		// 2,592,000,000, which is above the int maximum of 2,147,483,647.
		long st = et -(1000*60*60*24)*30L;
		sTime.set(st);
		eTime.set(et);
		isEnd = true;
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
	}

	//获取帐户类型
	private void getAccounttype() {
		// The request is sent only while connected; otherwise accountTypeList stays empty.
		if (XmppConnectionManager.getConnection(context).isConnected()) {
			AccountHelper helper = new AccountHelper(this);
			helper.getAccountType(mHandler);
		}

	}
	
    /**
     * Called from CustomHandler. A message with what 1 carries a ReIQ whose items each map id,
     * typename, typevalue and currency to strings. id and typevalue go through Integer.parseInt,
     * which throws on non-numeric text. An empty item list adds nothing, and every reply appends,
     * so repeated replies add duplicates.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ReIQ iq = (ReIQ) msg.obj;
                List<ReItem> items = iq.getItems();
                if (items.size() != 0) {
                    for (ReItem item : items) {
                        Accounttype accounttype = new Accounttype();
                        accounttype.setId(Integer
                                .parseInt((String) item.getMap().get("id")));
                        accounttype.setTypename((String) item.getMap().get("typename"));
                        accounttype
                                .setTypevalue(Integer.parseInt((String) item.getMap()
                                        .get("typevalue")));
                        accounttype.setCurrency((String) item.getMap().get("currency"));
                        accountTypeList.add(accounttype);
                    }
                }
                break;
        }

    }


	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.search_onemonth_button:
			long et2 = System.currentTimeMillis();
			long st2 = et2 -(1000*60*60*24)*30L;
			sTime.set(st2);
			eTime.set(et2);
			DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,sTime.month,sTime.monthDay);
			DateUtils.updateDateDisplay(search_end_date_text, eTime.year,eTime.month,eTime.monthDay);
			break;
		
		case R.id.search_threemonths_button:
			long et3 = System.currentTimeMillis();
			// 86,400,000 × 90 = 7,776,000,000 ms, computed as a long because of 90L.
			long st3 = et3 -(1000*60*60*24)*90L;
			sTime.set(st3);
			eTime.set(et3);
			DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,sTime.month,sTime.monthDay);
			DateUtils.updateDateDisplay(search_end_date_text, eTime.year,eTime.month,eTime.monthDay);
			break;

		case R.id.search_begin_date_text:
			// Must be set before the dialog opens so the shared listener edits the start date.
			isEnd = false;
			new DatePickerDialog(this, mDateSetListener2, sTime.year, sTime.month, sTime.monthDay).show();
			break;
		case R.id.search_end_date_text:
			// Marks the end date as the one being edited.
			isEnd = true;
			new DatePickerDialog(this, mDateSetListener2, eTime.year, eTime.month, eTime.monthDay).show();
			break;
		case R.id.trade_search_button:
			// When the connection is down this click does nothing and the screen stays open.
			if (XmppConnectionManager.getConnection(context).isConnected()) {
			//创建intent
			Intent returnIntent = new Intent();
			String starttime = search_begin_date_text.getText().toString();
			String endtime = search_end_date_text.getText().toString();
			// 判断非空
			if (starttime.length() != 0 && endtime.length() != 0) {
				try {
					returnIntent.putExtra("starttime", sTime.toMillis(true));
					returnIntent.putExtra("endtime", eTime.toMillis(true));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入开始时间和结束时间",
						Toast.LENGTH_LONG).show();
			}
			//设置返回码和返回值
			setResult(RESULT_OK, returnIntent);
			//结束当前的activtiy的执行，返回到来的activtiy中
			finish();
			}
			break;
		case R.id.reg_back_btn:
			 
			finish();

			break;

		}
		
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a destroyed
	 * activity alive. Messages that arrive after it is collected are ignored.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<TradeSearchActivity> mActivity;

		public CustomHandler(TradeSearchActivity activity) {

			mActivity = new WeakReference<>(activity);

		}

		@Override

		public void handleMessage(Message msg) {

			if (mActivity.get() == null) {

				return;

			}

			mActivity.get().handleMessage(msg);

			// Drops any still-queued messages with the same what, so only the first one queued is
			// handled.
			mActivity.get().remove(msg);

		}

	}



	public void remove(Message msg) {

		mHandler.removeMessages(msg.what);

	}



	@Override

	protected void onDestroy() {

		super.onDestroy();

		// A null token removes every pending callback and message, so nothing reaches
		// handleMessage after destruction.
		mHandler.removeCallbacksAndMessages(null);

	}
}
