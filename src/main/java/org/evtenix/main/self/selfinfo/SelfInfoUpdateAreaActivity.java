/*
 * Provides a two-level region picker that returns the chosen province and city to the calling
 * activity through setResult. It first lists provinces from RegionProvider. The first tap refills
 * the same list with that province's cities and refreshes the view through a Handler, and the
 * second tap returns both names. Four named provinces finish right after the first tap with an
 * empty city. regionBeans is the very list the adapter holds, so it is always cleared and
 * refilled, never reassigned, and notifyDataSetChanged then shows the new rows.
 */
package org.evtenix.main.self.selfinfo;

import android.app.Activity;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;

public class SelfInfoUpdateAreaActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout titlebar;
	private TextView     back_btn;
	private TextView     addfriend;
	private TextView     title;
	
	private ListView area_list;
	
	/**
	 * These hold the province picked on the first tap and the city picked on the second, which
	 * backReturn reads.
	 */
	private RegionBean tempProvice,tempCity,tempDis;
	private List<RegionBean> regionBeans,provices,citys;
	
	private UpdateAreaAdapter adapter;
	
	private Context context;
	
	/**
	 * 0 means provinces are listed, and 1 means cities are listed. Once it reaches 2 the activity
	 * is finishing, and later taps do nothing.
	 */
	private int itemClick = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_area);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		
		loadView();
		getDate();
		setDate();
		listenerView();
	}
	
	private void loadView() {
		context = this;
		
		back_btn         = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend        = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title            = (TextView) titlebar.findViewById(R.id.title);
		title.setText("选择地区");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		
		regionBeans = new ArrayList<RegionBean>();
		provices    = new ArrayList<RegionBean>();
		citys       = new ArrayList<RegionBean>();
		area_list   = (ListView) findViewById(R.id.area_list);
	}

	private void getDate() {
		regionBeans.clear();
		// Provinces come from the local RegionProvider, and the list is cleared first so repeated
		// calls do not duplicate rows.
		regionBeans.addAll(RegionProvider.getInstance(context).getProvice());
		provices.addAll(regionBeans);
	}
	
	private void setDate() {
		// The adapter keeps this exact list reference, which is why the click handler edits it in
		// place.
		adapter = new UpdateAreaAdapter(context,regionBeans);  
		area_list.setAdapter(adapter);
	}
	
	/**
	 * 点击事件
	 */
	private void listenerView() {
		back_btn.setOnClickListener(this);
		area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if(itemClick == 0){
					itemClick++;
					// The tapped province must be read before regionBeans is cleared, because
					// position indexes the province rows still on screen.
					tempProvice = regionBeans.get(position);
					citys.clear();
					regionBeans.clear();
					citys.addAll(RegionProvider.getInstance(context).getCity(tempProvice.getRegion_id()));
					regionBeans.addAll(citys);
					
					String proviceString=tempProvice.getRegion_name();
					// These are Beijing, Tianjin, Shanghai and Chongqing. Picking one returns at
					// once with address set to its name and city set to "", skipping the city
					// level.
					if(proviceString != null && (proviceString.equals("北京市") || proviceString.equals("天津市")
							|| proviceString.equals("上海市") || proviceString.equals("重庆市"))){
						Intent returnIntent = new Intent();
						returnIntent.putExtra("address", tempProvice.getRegion_name());
						returnIntent.putExtra("city", "");
						returnIntent.putExtra("ismodify", true);
						setResult(RESULT_OK,returnIntent);
						finish();
					}else{
						// The refresh is posted rather than run inline, so it happens after this
						// click callback returns.
						mHandler.sendEmptyMessage(1);
					}
				}else if(itemClick == 1){
					itemClick++;
					// Because itemClick was 1, regionBeans now holds the cities, and position
					// indexes that city list.
					tempCity = regionBeans.get(position);
					backReturn();
				}
			}
		});
	}
	
	private final Handler mHandler = new CustomHandler(this);
	
	private static class CustomHandler extends Handler {
		private WeakReference<SelfInfoUpdateAreaActivity> mActivity;

		public CustomHandler(SelfInfoUpdateAreaActivity activity) {
			mActivity = new WeakReference<SelfInfoUpdateAreaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			adapter.notifyDataSetChanged();
			// Focusing from touch and selecting row 0 scrolls the refreshed city list back to its
			// top.
			area_list.requestFocusFromTouch();
			area_list.setSelection(0);
			break;
		}
	}
	
	/**
	 * The result sets address to the province name, city to the city name, and district to "" when
	 * tempDis is null. It also sets ismodify to true.
	 */
	private void backReturn() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("address", tempProvice.getRegion_name());
		returnIntent.putExtra("city", tempCity.getRegion_name());
		if(tempDis != null){
			returnIntent.putExtra("district", tempProvice.getRegion_name());
		}else{
			returnIntent.putExtra("district", "");
		}
		returnIntent.putExtra("ismodify", true);
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 内部类：ListView自定义Adapter
	 */
	private class UpdateAreaAdapter extends BaseAdapter {
		private Context context;
		private List<RegionBean> beans;
		private LayoutInflater inflater;

		public UpdateAreaAdapter(Context context,List<RegionBean> beans) {
			this.context  = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.beans    = beans;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows instead of throwing.
			return beans == null ? 0 : beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (converView == null) {
				// A new row is inflated only when none is offered for reuse, and the ViewHolder
				// tag saves repeating findViewById on recycled rows.
				converView = inflater.inflate(R.layout.main_tab_self_selfinfo_area_item, null);
				viewHolder = new ViewHolder();
				viewHolder.areatext = (TextView) converView.findViewById(R.id.area_text);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}	
			
			viewHolder.areatext.setText(beans.get(position).getRegion_name());
			
			return converView;
		}
		
		private class ViewHolder {
			// 地区名称
			TextView areatext;
		}
	}
	/**
	 * 移除Message
	 * 
	 * @param msg
	 */
	public void remove(Message msg) {
		// This removes every queued message with the same what, not only the one just handled.
		mHandler.removeMessages(msg.what);
	}
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// This clears any pending refresh, so a queued message never touches the views after the
    	// activity is destroyed.
    	mHandler.removeCallbacksAndMessages(null);
	}
}
