/*
 * Shows the current user's cooperation records as a list and opens a QR code screen for a tapped
 * record. getData sends an XMPP request carrying the user id; the reply is parsed in the packet
 * listener and posted to mHandler as message 1. handleMessage then replaces cooperateListBeans and
 * attaches a new adapter, so the list has no rows until a successful reply arrives. CustomHandler
 * reaches the activity only through a weak reference, and onDestroy clears whatever is still
 * queued.
 */
package org.evtenix.main.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class PartTimeJobActivity extends YSBaseActivity{
	
	private Context context;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * queued messages are handled there rather than on the thread that delivers the network reply.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private LinearLayout titlebar;
	private TextView back_btn,addfriend,title;
    private ListView manager_part_time_list;
    private PartTimeJobAdapter adapter;
    /**
     * Starts empty and is replaced as a whole, never appended to, when a reply is handled.
     */
    private List<CooperateBean> cooperateListBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_part_time_job);
		// init must run first because later steps use context and the list; loadView must run
		// before setData, which writes to the title views. getData only sends the request, and its
		// result arrives later through mHandler.
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}
	
	private void init(){
		context = this;
		cooperateListBeans = new ArrayList<CooperateBean>();
	}
	
	private void loadView() {
		titlebar      = (LinearLayout) findViewById(R.id.titlebar);
		back_btn      = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend     = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title         = (TextView) titlebar.findViewById(R.id.title);
		manager_part_time_list = (ListView) findViewById(R.id.manager_part_time_list);
	}
    
	private void listenerView() {
		manager_part_time_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				MainApplication instence = MainApplication.getInstance();
				Intent qrdcodeIntent = new Intent();
				qrdcodeIntent.setClass(context,GeneralQRCodeActivity.class);
				qrdcodeIntent.putExtra("uid",instence.getUserid());
				// position indexes the same list that the current adapter was given, so the tapped
				// row and the bean match; the bean must be Serializable at runtime or the cast
				// throws.
				qrdcodeIntent.putExtra("bean",(Serializable)cooperateListBeans.get(position));
				startActivity(qrdcodeIntent);
			}
		});
	}
	
	private void getData() {
		MainApplication application = MainApplication.getInstance();
		Map<String,Object> attribute = new HashMap<String,Object>();
		// This action name is also the one the reply is checked against in onResult.
		attribute.put("action", "cooperation_records");
		ReIQ reqIQ = new ReIQ(attribute, "request",ReIQ.ReIQType.cooperation);
		reqIQ.setTo("server@chat-host.example");
		reqIQ.setFrom(MainApplication.getUsername() + "@" + "chat-host.example");
		reqIQ.setType(IQ.Type.GET);
		Map<String,Object> attribute2 = new HashMap<String,Object>();
		// The single item carries the current user's id as commenderid.
		attribute2.put("commenderid", application.getUserid());
		ReItem item = new ReItem(attribute2);
		reqIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reqIQ,new onPacketListener(reqIQ) {
			public void onResult(Map<String, Object> attrs,List<ReItem> items) {
				// If the reply is not a success for this action, nothing is posted and the list
				// keeps whatever adapter it had, possibly none.
				if (StrUtil.onSuccess(attrs, "cooperation_records")) {
					Message message = mHandler.obtainMessage();
					// Code 1 is the only case handleMessage acts on.
					message.what = 1;
					message.obj = ManagerHelper.getCooperatePartTimeJobList(items,attrs);
					mHandler.sendMessage(message);
				}
			}
		});
	}
	
	private void setData(){
		title.setText("合作推广管理");
		back_btn.setVisibility(View.GONE);
		addfriend.setVisibility(View.GONE);
	}
	
	
	/**
	 * Reached through CustomHandler; each reply builds a new adapter over the new list instead of
	 * updating the old one.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			cooperateListBeans = (List<CooperateBean>) msg.obj;
			adapter = new PartTimeJobAdapter(context, cooperateListBeans);
			manager_part_time_list.setAdapter(adapter);
			break;
		}
	}

	/**
	 * Drops any other still-queued messages with the same code once one has been handled.
	 */
	public void remove(Message message) {
		mHandler.removeMessages(message.what);
	}
	
	// 静态Handler内部类，其持有对外部类对象的弱引用
	private static class CustomHandler extends Handler {
		private WeakReference<PartTimeJobActivity> mActivity;

		public CustomHandler(PartTimeJobActivity activity) {
			mActivity = new WeakReference<PartTimeJobActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (!(mActivity.get() == null)) { // 弱引用是否已经被回收
				mActivity.get().handleMessage(msg); // 调用所在Activity对象的handleMessage方法
				mActivity.get().remove(msg);
			}
		}
	}
	
	private class PartTimeJobAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		private List<CooperateBean> beans ;
		
		public PartTimeJobAdapter(Context context,List<CooperateBean> beans){
			super();
			this.context = context;
			this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.beans = beans;
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return (this.beans ==null? 0:this.beans.size());
		}

		@Override
		public Object getItem(int position) {
			return this.beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder viewHolder = null;
			if(converView == null){
				converView = inflater.inflate(R.layout.main_tab_manager_cooperative_control_item,null);
				viewHolder = new ViewHolder();
				viewHolder.cooperate_title = (TextView) converView.findViewById(R.id.cooperate_title);
				viewHolder.cooperate_name = (TextView) converView.findViewById(R.id.cooperate_name);
				viewHolder.cooperate_date = (TextView) converView.findViewById(R.id.cooperate_date);
				viewHolder.cooperate_status = (TextView) converView.findViewById(R.id.cooperate_status);
				converView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) converView.getTag();
			}
			viewHolder.cooperate_title.setText("项目：" + beans.get(position).getTitle());
			viewHolder.cooperate_name.setText(beans.get(position).getCommendername());
			// Both timestamps go through DateUtils and are joined by " 至 ", giving "start 至 end".
			viewHolder.cooperate_date.setText(DateUtils.TimeStamp2Date(beans.get(position).getStarttime()) + " 至 " + DateUtils.TimeStamp2Date(beans.get(position).getEndtime()));
			// The status is compared as text against seven codes from -4 to 2; any other value
			// sets no text, leaving the view's current text unchanged.
			if(String.valueOf(beans.get(position).getStatus()).equals("-4")){
				viewHolder.cooperate_status.setText("已结束");
			}else if(String.valueOf(beans.get(position).getStatus()).equals("-3")){
				viewHolder.cooperate_status.setText("已关闭");
			}else if(String.valueOf(beans.get(position).getStatus()).equals("-2")){
				viewHolder.cooperate_status.setText("冻结中");
			}else if(String.valueOf(beans.get(position).getStatus()).equals("-1")){
				viewHolder.cooperate_status.setText("待邀请");
			}else if(String.valueOf(beans.get(position).getStatus()).equals("1")){
				viewHolder.cooperate_status.setText("已确认");
			}else if(String.valueOf(beans.get(position).getStatus()).equals("2")){
				viewHolder.cooperate_status.setText("合作中");
			}else if(String.valueOf(beans.get(position).getStatus()).equals("0")){
				viewHolder.cooperate_status.setText("待确认");
			}
			return converView;
		}
		
		private class ViewHolder{
			TextView cooperate_date;
			TextView cooperate_name;
			TextView cooperate_status;
			TextView cooperate_title;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every callback and message queued at this point.
		mHandler.removeCallbacksAndMessages(null);
	}
}
