/*
 * Shows the details of one consumption transaction. The summary bean comes from the launching
 * intent, and the full record is fetched over XMPP. getData sends an IQ GET keyed by the bean's
 * consumer id. The response callback parses the reply into businessDetailBean and posts message 1
 * (success) or 2 (failure) to mHandler. handleMessage then fills the views from both beans or
 * shows a toast. setData reads fields from bean and businessDetailBean, so it runs only after a
 * successful reply.
 */
package org.evtenix.main.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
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
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class BusinessDetailActivity extends YSBaseActivity {
	private LinearLayout titlebar;
	private TextView title, back_btn, addfriend;
	private Context context;

	private BusinessDetailBean bean;
	private TextView business_details_title, business_details_sum,
			business_details_username,business_details_sellername, business_details_time,
			business_details_payway, business_details_status,
			business_details_commedername, business_details_recommedername;
	private String userconsumeid;// 用户消费标识

	/**
	 * Created on the main thread during construction, so it is bound to the main looper and
	 * handleMessage runs there. It holds the activity only weakly.
	 */
	private final Handler mHandler = new CustomHandler(this);// 自定义消息通知

	private BusinessDetailBean businessDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_business_details);

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// init must run before getData because it sets userconsumeid. loadView must also come
		// first, so the views exist before any reply can reach setData.
		init();
		loadView();
		getData();
		listenerView();
	}

	private void init() {
		context = this;
		// If the extra is missing, bean stays null and userconsumeid stays null, so the request
		// carries a null id.
		bean = (BusinessDetailBean) getIntent().getSerializableExtra("bean");
		if(bean!=null)
		userconsumeid = bean.getConsumerid();
	}

	private void loadView() {
		business_details_title = (TextView) findViewById(R.id.business_details_title);
		business_details_sum = (TextView) findViewById(R.id.business_details_sum);
		business_details_username = (TextView) findViewById(R.id.business_details_username);
		business_details_sellername = (TextView) findViewById(R.id.business_details_sellername);
		business_details_time = (TextView) findViewById(R.id.business_details_time);
		business_details_payway = (TextView) findViewById(R.id.business_details_payway);
		business_details_status = (TextView) findViewById(R.id.business_details_status);
		business_details_commedername = (TextView) findViewById(R.id.business_details_commedername);
		business_details_recommedername = (TextView) findViewById(R.id.business_details_recommedername);
		
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		title.setText("交易详情");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		
		
	}

	private void setData() {

		business_details_title.setText(bean.getName());
		business_details_sum.setText(bean.getPayamount());
		
		String consumername = bean.getConsumername();
		// Masks the consumer name to at most two leading characters plus "***", e.g. "abcde" gives
		// "ab***" and "a" gives "a***". Math.min keeps subSequence in range for short names.
		String username =consumername.subSequence(0, Math.min(2, consumername.length()))+"***";
		business_details_username.setText(username);
		business_details_sellername.setText(MainApplication.getUsername());
		business_details_time.setText(DateUtils.TimeStamp2Date(businessDetailBean.getSettletime()));
		String str =businessDetailBean.getRecommendername();
		// Keeps at most three characters and appends "**", e.g. "abcd" gives "abc**".
		String recommendername = str.subSequence(0, Math.min(3, str.length()))+"**";
		business_details_commedername.setText(businessDetailBean.getCommendername());
		business_details_recommedername.setText(recommendername);
		
		// String.valueOf makes the comparison work whatever type getPayway returns. A value other
		// than 0, 1 or 2 leaves the layout's default text.
		if (String.valueOf(businessDetailBean.getPayway()).equals("0")) 
			business_details_payway.setText("文字码+非友说账户");
		else if (String.valueOf(businessDetailBean.getPayway()).equals("1")) 
			business_details_payway.setText("二维码+非友说账户");
		else if (String.valueOf(businessDetailBean.getPayway()).equals("2")) 
			business_details_payway.setText("其他第三方支付");
		
		// The status text is set only when the settle status is not "0". Otherwise the layout's
		// default text stays.
		if(!String.valueOf(businessDetailBean.getSettlestatus()).equals("0"))
			business_details_status.setText("未结算");
		
	}

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * userconsumeid
	 */
	private void getData() {

		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("action", "userconsume_detail");

		// The action attribute "userconsume_detail" names the request, and the reply is checked
		// against the same action in onResult.
		ReIQ reIQ = new ReIQ(attrs, "request", ReIQ.ReIQType.userconsume);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@"
				+ "chat.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itemattrs = new HashMap<String, Object>();
		itemattrs.put("userconsumeid", userconsumeid);
		// The consumer id travels as an attribute of a single item inside the IQ.
		ReItem item = new ReItem(itemattrs);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {

			@Override
			public void onResult(Map<String, Object> attrs,
					List<ReItem> items) {

				// The callback does not touch views itself; it only hands off to mHandler, so all
				// UI work happens on the main thread.
				if (StrUtil.onSuccess(attrs, "userconsume_detail")) {
					// The field is assigned before the message is posted, so setData sees the
					// parsed bean.
					businessDetailBean = ManagerHelper
							.getBusinessDetailBean(items,attrs);
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}

			}

		});

	}

	// 使用内部类的方式防止activity未释放,配合onDestroy()方法一起使用
	private static class CustomHandler extends Handler {

		private WeakReference<BusinessDetailActivity> mActivity;

		public CustomHandler(BusinessDetailActivity activity) {
			mActivity = new WeakReference<BusinessDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped silently.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, any other queued messages with the same code are removed, so
				// duplicate replies do not refill the views.
				mActivity.get().remove(msg);
			}
		};
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			setData();
			break;
		case 2:
			Toast.makeText(context, "获取数据失败，请重试!", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears all pending messages, so nothing is delivered to a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}

}
