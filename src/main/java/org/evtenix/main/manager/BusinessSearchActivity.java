/*
 * Lets a seller search their transactions. A spinner of cooperation items, a start date and an end
 * date feed an XMPP userconsume_list query, and the results fill a list whose rows open a detail
 * screen. Spinner items are first read from the local CooperateItemProvider store, then replaced
 * by a cooperation_list reply from the server, which is also written back to the store. Both reply
 * callbacks only post Messages, and CustomHandler passes them to handleMessage, where each reply
 * updates the lists and views. The two date buttons share one date listener, steered by the isEnd
 * flag.
 */
package org.evtenix.main.manager;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.bean.BusinessDetailBean;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.CooperateItemBean;
import org.evtenix.main.sql.dao.core.CooperateItemProvider;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class BusinessSearchActivity extends YSBaseActivity {
	private TextView query_business_back;
	private Button query_business_search_stime, query_business_search_etime,
			query_business_search_confirm;
	private TextView addfriend_btn;
	private Spinner query_business_search_item;
	private ListView query_business_search_list;

	private LinearLayout titlebar;
	private TextView title, no_result_show;
	private LinearLayout query_no_result_ll, netremind_ll;
	private ProgressBar query_business_progress;

	/**
	 * Backing list for the result ListView. Each adapter is built over this same instance, so it
	 * is cleared and refilled in place rather than replaced.
	 */
	private List<BusinessDetailBean> cooperateHistoryBeans;
	private ArrayAdapter<String> cooperAdapter;
	private CooperateHistoryAdapter adapter;
	private CooperateItemProvider cooperateItemProvider;
	
	private Context context;
	/**
	 * Query window. init sets it to the last 30 days, and the date listener writes the year, month
	 * and day fields directly.
	 */
	private Time sTime, eTime;
	/**
	 * Tells the shared date listener which time the open dialog edits: true means eTime, false
	 * means sTime.
	 */
	private boolean isEnd;
	/**
	 * Selected spinner index into list. -1 means no selection was recorded, and getData then sends
	 * empty cooperid and preferid.
	 */
	private int position = -1;
	
	/**
	 * Cooperation items behind the spinner, in the same order as its labels, so a spinner position
	 * indexes straight into this list.
	 */
	private List<CooperateItemBean> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_query_business);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		// init must run before loadView, which reads sTime and eTime to label the date buttons.
		// requestData fills the spinner from the local store before getCooperateList asks the
		// server for a newer list.
		init();
		loadView();
		requestData();
		getCooperateList();
		listenerView();
	}

	private void init() {
		context = this;
		cooperateHistoryBeans = new ArrayList<BusinessDetailBean>();
		sTime = new Time();
		eTime = new Time();
		long et = System.currentTimeMillis();
		// 30 days in milliseconds: 3600 * 24 * 30 = 2,592,000, and times 1000L that gives
		// 2,592,000,000. The L makes the last multiply long, since in int the product would pass
		// Integer.MAX_VALUE (2,147,483,647) and wrap.
		long st = et - 3600 * 24 * 30 * 1000L;
		sTime.set(st);
		eTime.set(et);
		isEnd = true;
		adapter = new CooperateHistoryAdapter(context, cooperateHistoryBeans);
		cooperateItemProvider = CooperateItemProvider.getInstance(context);
		list = new ArrayList<CooperateItemBean>();
	}

	private void loadView() {
		query_business_search_list = (ListView) findViewById(R.id.query_business_search_list);
		addfriend_btn = (TextView) findViewById(R.id.addfriend_btn);
		query_no_result_ll = (LinearLayout) findViewById(R.id.query_no_result_ll);
		no_result_show = (TextView) findViewById(R.id.no_result_show);
		query_business_back = (TextView) titlebar
				.findViewById(R.id.reg_back_btn);
		query_business_search_item = (Spinner) findViewById(R.id.query_business_search_item);
		query_business_search_stime = (Button) findViewById(R.id.query_business_search_stime);
		query_business_search_etime = (Button) findViewById(R.id.query_business_search_etime);
		query_business_search_confirm = (Button) findViewById(R.id.query_business_search_confirm);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		query_business_progress = (ProgressBar) titlebar
				.findViewById(R.id.progress_bar);

		// 设置默认开始时间和结束时间
		StrUtil.updateDateDisplay(query_business_search_stime, sTime.year,
				sTime.month, sTime.monthDay);
		StrUtil.updateDateDisplay(query_business_search_etime, eTime.year,
				eTime.month, eTime.monthDay);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("交易查询");
		addfriend_btn.setVisibility(View.GONE);
		query_business_back.setVisibility(View.VISIBLE);
	}

	private void requestData() {
		query_no_result_ll.setVisibility(View.VISIBLE);
		no_result_show.setText("不好意思，还没有查到你的交易信息哦");
		// The progress bar shown here is hidden by handleMessage when a reply message arrives.
		query_business_progress.setVisibility(View.VISIBLE);
		try {
			// A failure reading the store is only logged and leaves list empty, so the spinner has
			// no items and confirm refuses to search.
			list.addAll(cooperateItemProvider.getAll());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setSpinnerData();
	}
	
	/**
	 * Rebuilds the spinner from list each time, labelling items with getPrefertitle. It runs after
	 * the local load and again after the server reply.
	 */
	private void setSpinnerData(){
		String[] item = new String[list.size()];
		for(int i=0;i<list.size();i++){
			item[i] = list.get(i).getPrefertitle();
		}
		cooperAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, item);
        cooperAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        query_business_search_item.setAdapter(cooperAdapter);    
        query_business_search_item.setOnItemSelectedListener(new SpinnerSelectedListener());    
	}
	
	//Spinner选项被选事件处理类
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Only records the index; nothing is fetched until confirm is pressed.
			BusinessSearchActivity.this.position=position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}  
    }
	
	/**
	 * Asks the server for this seller's cooperation items. With no connection it shows the network
	 * bar and a toast and sends nothing. Otherwise the reply is converted by ManagerHelper and
	 * posted as SendMsg_CooperateList.
	 */
	private void getCooperateList(){
		MainApplication application = MainApplication.getInstance();

		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.VISIBLE);
			Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
		} else {
			netremind_ll.setVisibility(View.GONE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "cooperation_list");
			ReIQ requestIQ = new ReIQ(map, "request",
					ReIQ.ReIQType.cooperation);
			requestIQ.setTo("server@chat.example");
			requestIQ.setFrom(MainApplication.getUsername() + "@"
					+ "chat.example");
			requestIQ.setType(IQ.Type.GET);

			Map<String, Object> item_m = new HashMap<String, Object>();
			item_m.put("sellerid", application.getUserid());
			ReItem ritem = new ReItem(item_m);
			requestIQ.addItem(ritem);
			// The callback only builds a Message and leaves all UI work to mHandler.
			XmppConnectionManager.getInstance().doSend(requestIQ,
					new onPacketListener(requestIQ) {

						@Override
						public void onResult(Map<String, Object> riq,
								List<ReItem> resultItems) {
							// A reply that StrUtil.onSuccess rejects is reported as a timeout
							// message.
							if (!StrUtil.onSuccess(riq,
									"cooperation_list")) {
								mHandler.sendEmptyMessage(SendMsg_error_timeOut);
								return;
							}
							Message message = mHandler.obtainMessage();
							message.what = SendMsg_CooperateList;
							message.obj = ManagerHelper
									.getCooperateManagerList(resultItems, riq);
							mHandler.sendMessage(message);
						}
					});
		}
	}

	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// 判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					// Older systems get an explicit component for the settings app's wireless
					// screen, opened with a VIEW action.
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});

		query_business_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		query_business_search_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no cooperation items there is nothing to pick, so the search is refused.
				if (list.size()<=0){
					Toast.makeText(BusinessSearchActivity.this.context, "数据为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				query_business_progress.setVisibility(View.VISIBLE);
				getData();
			}
		});

		query_business_search_stime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must be set before the dialog opens, because mDateSetListener2 reads it when a
				// date is chosen.
				isEnd = false;
				new DatePickerDialog(context, mDateSetListener2, sTime.year,
						sTime.month, sTime.monthDay).show();
			}
		});

		query_business_search_etime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEnd = true;
				new DatePickerDialog(context, mDateSetListener2, eTime.year,
						eTime.month, eTime.monthDay).show();
			}
		});

		query_business_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int nposition, long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, BusinessDetailActivity.class);
				// The click index maps straight into cooperateHistoryBeans, since the adapter
				// renders that list in order.
				intent.putExtra("bean", (Serializable)cooperateHistoryBeans.get(nposition));
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends the transaction query for the chosen item and date range. A success reply is posted as
	 * SendMsg_CooperateHistory and a rejected one as SendMsg_error_timeOut.
	 */
	private void getData() {
		MainApplication application = MainApplication.getInstance();

		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.VISIBLE);
			Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
		} else {
			netremind_ll.setVisibility(View.GONE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "userconsume_list");
			ReIQ requestIQ = new ReIQ(map, "request",
					ReIQ.ReIQType.userconsume);
			requestIQ.setTo("server@chat.example");
			requestIQ.setFrom(MainApplication.getUsername() + "@"
					+ "chat.example");
			requestIQ.setType(IQ.Type.GET);

			Map<String, Object> item_m = new HashMap<String, Object>();
			item_m.put("sellerid", application.getUserid());
			// With no selection the ids are sent empty; otherwise they come from the spinner item
			// at that index.
			if (position == -1) {
				item_m.put("cooperid", "");
				item_m.put("preferid", "");
			} else {
				item_m.put("cooperid",
						list.get(position).getCooperid());
				item_m.put("preferid",
						list.get(position).getPreferid());
			}
			// Dates are sent as epoch milliseconds. toMillis(true) ignores the isDst field when
			// converting.
			item_m.put("starttime", sTime.toMillis(true));
			item_m.put("endtime", eTime.toMillis(true));
			
			ReItem ritem = new ReItem(item_m);
			requestIQ.addItem(ritem);
			XmppConnectionManager.getInstance().doSend(requestIQ,
					new onPacketListener(requestIQ) {

						@Override
						public void onResult(Map<String, Object> riq,
								List<ReItem> resultItems) {
							if (!StrUtil.onSuccess(riq,
									"userconsume_list")) {
								mHandler.sendEmptyMessage(SendMsg_error_timeOut);
								return;
							}

							List<BusinessDetailBean> list = ManagerHelper
									.getCooperateHistoryList(resultItems, riq);
							Message msg = mHandler.obtainMessage();
							msg.obj = list;
							msg.what = SendMsg_CooperateHistory;
							mHandler.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * Renders each BusinessDetailBean as a row with a masked buyer name, an item name and the paid
	 * amount, reusing row views through ViewHolder tags.
	 */
	private class CooperateHistoryAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<BusinessDetailBean> beans;

		public CooperateHistoryAdapter(Context c, List<BusinessDetailBean> b) {
			this.context = c;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.beans = b;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
			return beans == null ? 0 : beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(
						R.layout.main_tab_manager_query_business_item, null);
				viewHolder = new ViewHolder();
				viewHolder.query_business_username = (TextView) view
						.findViewById(R.id.query_business_uname);
				viewHolder.query_business_title = (TextView) view
						.findViewById(R.id.query_business_title);
				viewHolder.query_business_price = (TextView) view
						.findViewById(R.id.query_business_price);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// 只显示名字的前两个字符，其余用***代替
			String consumername = beans.get(position).getConsumername();
			// Keeps at most two characters and then adds ***, so "Alice" becomes "Al***" and "A"
			// becomes "A***". Math.min keeps subSequence in range for short names.
			String name = (String) consumername.subSequence(0, Math.min(2, consumername.length()));	
			viewHolder.query_business_username
					.setText(new StringBuilder(name).append("***").toString());
			// A literal "null" string in the name is shown as a blank title.
			if (!(beans.get(position).getName().equals("null")))
					viewHolder.query_business_title.setText(beans.get(position)
					.getName());
			else
					viewHolder.query_business_title.setText("");
			viewHolder.query_business_price.setText(beans.get(position)
					.getPayamount());
			return view;
		}

		private class ViewHolder {
			private TextView query_business_username;
			private TextView query_business_title;
			private TextView query_business_price;
		}

	}

	/**
	 * One listener serves both date buttons. The picked date is stored even when the range is
	 * inverted: then only the edited button is redrawn in red and a toast is shown. A valid range
	 * redraws both buttons in the normal colour, which clears an earlier red mark.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (isEnd) {
				eTime.year = year;
				eTime.month = monthOfYear;
				eTime.monthDay = dayOfMonth;
				if (eTime.after(sTime)) {
					StrUtil.updateDateDisplay(query_business_search_stime,
							sTime.year, sTime.month, sTime.monthDay);
					StrUtil.updateDateDisplay(query_business_search_etime,
							eTime.year, eTime.month, eTime.monthDay);
				} else {
					StrUtil.updateDateDisplay(query_business_search_etime,
							eTime.year, eTime.month, eTime.monthDay, Color.RED);
					Toast.makeText(context, "结束时间大于开始时间", Toast.LENGTH_LONG).show();
				}
			} else {
				sTime.year = year;
				sTime.month = monthOfYear;
				sTime.monthDay = dayOfMonth;
				if (sTime.before(eTime)) {
					StrUtil.updateDateDisplay(query_business_search_stime,
							sTime.year, sTime.month, sTime.monthDay);
					StrUtil.updateDateDisplay(query_business_search_etime,
							eTime.year, eTime.month, eTime.monthDay);
				} else {
					StrUtil.updateDateDisplay(query_business_search_stime,
							sTime.year, sTime.month, sTime.monthDay, Color.RED);
					Toast.makeText(context, "开始时间大于结束时间", Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * Message codes shared by the packet callbacks and handleMessage.
	 */
	private static final int SendMsg_CooperateHistory = 1;
	private static final int SendMsg_CooperateList = 3;
	private static final int SendMsg_error_timeOut = 4;

	/**
	 * Built during activity creation, so posted replies are handled on the looper of the thread
	 * that created the activity.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		query_business_progress.setVisibility(View.GONE);
		switch (msg.what) {
		case SendMsg_CooperateHistory:
			List<BusinessDetailBean> tmpBusiness = (List<BusinessDetailBean>) msg.obj;
			if (tmpBusiness != null && !tmpBusiness.isEmpty()) {

				if (cooperateHistoryBeans.size() != 0) {
					cooperateHistoryBeans.clear();
				}
				cooperateHistoryBeans.addAll(tmpBusiness);
				// A non-empty result replaces the old rows and sets a fresh adapter over the same
				// list.
				adapter = new CooperateHistoryAdapter(context,
						cooperateHistoryBeans);
				query_business_search_list.setAdapter(adapter);
			}else{
				// An empty or null result clears the old rows so an earlier search does not stay
				// on screen.
				cooperateHistoryBeans.clear();
				adapter.notifyDataSetChanged();
				ToastUtils.showShort(context, "未查询到相关交易记录");
			}
			break;
		case SendMsg_error_timeOut:
			Toast.makeText(context, "网络连接超时!", Toast.LENGTH_LONG).show();
			break;

		case SendMsg_CooperateList:
			List<CooperateBean> beans = (List<CooperateBean>)msg.obj;
			// The server reply replaces both the in-memory list and the local store. A failed
			// deleteAll is only logged, and the inserts still run.
			list.clear();
			try {
				cooperateItemProvider.deleteAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			for(int i=0;i<beans.size();i++){
				CooperateItemBean bean = new CooperateItemBean();
				bean.setCooperid(beans.get(i).getCooperid());
				bean.setCommenderid(beans.get(i).getCommenderid());
				bean.setCommendername(beans.get(i).getCommendername());
				bean.setPreferid(beans.get(i).getPreferid());
				bean.setPrefertitle(beans.get(i).getTitle());
				list.add(bean);
				cooperateItemProvider.insert(bean);
			}
			
			setSpinnerData();
			break;

		}
	}

	/**
	 * After one message is handled, any other queued messages with the same code are dropped.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive. Messages that arrive
	 * after it is collected are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<BusinessSearchActivity> mActivity;

		public CustomHandler(BusinessSearchActivity activity) {
			mActivity = new WeakReference<BusinessSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued replies so none reach a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
