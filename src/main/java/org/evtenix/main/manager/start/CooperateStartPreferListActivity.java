/*
 * Lists the locally stored prefer records and lets the user add, edit, delete or pick one to
 * return to the caller. onCreate asks PreferServerDao for the server list; the dao is given
 * mHandler, and message 7 carries a bean list that handleMessage upserts into PreferProvider by
 * server id before getData reloads the screen from the provider. onResume also reloads from the
 * provider, so the list reflects whatever the store holds each time the activity comes forward.
 * Deletes go through a confirm dialog: records whose server id is null or "0" are removed locally
 * via message 6, others are handed to the dao.
 */
package org.evtenix.main.manager.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.start.serverdao.PreferServerDao;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.utils.ToastUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 优惠信息列表
 * 
 * @ClassName: CooperateStartPreferListActivity
 */
public class CooperateStartPreferListActivity extends YSBaseActivity{
	
	private Context context;
	private List<PreferBean> list;
	private LinearLayout titlebar;
	private TextView start_cooperate_back,prefer_add,title;
	private LinearLayout no_message_ll;
	private TextView no_message_show;
	private ListView prefer_list;
	private PreferAdapter adapter;
	private PreferServerDao dao;
	/**
	 * Holds the activity only through a weak reference; dao replies and local delete requests
	 * reach handleMessage through it.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_preferential_list);
		
		init();
		loadView();
		listenerView();
		// The server sync runs once per creation, while onResume shows the provider's current
		// contents until the reply arrives.
		getDataFromServer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the provider every time the activity returns to the foreground, which picks
		// up records saved in CooperateStartPreferActivity.
		getData();
	}
	
	/**
	 * getDataFromServer:从服务器获取初始化数据
	 */
	private void getDataFromServer(){
		dao.getList();
	}
	
	
	public void init(){
		context = this;
		list = new ArrayList<PreferBean>();
		// The dao needs context and mHandler, so init must run before getDataFromServer.
		dao = new PreferServerDao(context, mHandler);
		
	}
	
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		start_cooperate_back = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		prefer_add = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		prefer_list = (ListView) findViewById(R.id.prefer_list);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		
		title.setText("优惠信息列表");
		prefer_add.setText("添加");
		start_cooperate_back.setVisibility(View.VISIBLE);
		prefer_add.setVisibility(View.VISIBLE);
		prefer_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	private void getData(){
		List<PreferBean> tmp = PreferProvider.getInstance(context).getAllList();
		// On a null or empty result only the empty notice is made visible; list and the adapter
		// are left as they were.
		if(tmp==null || tmp.isEmpty()){
			no_message_ll.setVisibility(View.VISIBLE);
			no_message_show.setText("不好意思，还没有查到您的优惠信息!");
		}else{
			list.clear();
			// list now points at the provider's list and the new adapter holds the same object, so
			// removals through list in message 6 are seen by the adapter.
			list = tmp;
			adapter = new PreferAdapter(list, context);
			prefer_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			no_message_ll.setVisibility(View.GONE);
		}
	}
	
	private void listenerView() {
		start_cooperate_back.setOnClickListener(new View.OnClickListener() {//返回
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		prefer_add.setOnClickListener(new View.OnClickListener() {//查看添加和编辑页面
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, CooperateStartPreferActivity.class);
						startActivity(intent);
					}
				});
	}
	
	private void edit(int position) {
		Intent intent = new Intent();
		intent.setClass(context,CooperateStartPreferActivity.class);
		intent.putExtra("bean", list.get(position));
		startActivity(intent);
	}
	
	/**
	 * Only records that already carry a server id can be picked. The chosen bean goes back to the
	 * caller under "prefer" with RESULT_OK.
	 */
	private void select(int position){
		if(StrUtil.isEmpty(list.get(position).getServerid())){
			ToastUtils.showLong(context, "请先编辑保存此优惠信息，并保存到服务器!");
		}else{
			// Reuses the launching intent, so its original extras travel back together with
			// "prefer".
			Intent intent = getIntent();
			intent.putExtra("prefer", list.get(position));
			setResult(RESULT_OK, intent);
			finish();
		}
	}


	/**
	 * Builds one row per bean with a title and modify, delete and select icons; it keeps the list
	 * passed in, not a copy.
	 */
	private class PreferAdapter extends BaseAdapter {
		private Context context; // 运行上下文
		private List<PreferBean> beans; // 优惠信息集合
		private LayoutInflater inflater;

		public PreferAdapter(List<PreferBean> list, Context context) {
			this.beans = list; // 获得实体类集合
			this.context = context; // 獲得上下文
		}

		@Override
		public int getCount() {
			return beans.size(); // 返回实体类集合的个数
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused through the tagged holder; listeners are
			// reattached on every bind so they capture the current position.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.main_tab_manager_preferential_content_item, null);
				holder.content_title = (TextView) convertView.findViewById(R.id.content_title);
				holder.modify = (ImageView) convertView.findViewById(R.id.modify);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Beans with an empty server id get a prefix marking them as not yet saved.
			if(StrUtil.isEmpty(beans.get(position).getServerid())){
				holder.content_title.setText("[请保存]"+StrUtil.dealXmlString(beans.get(position).getPrefertitle()));
			}else{
				holder.content_title.setText(StrUtil.dealXmlString(beans.get(position).getPrefertitle()));
			}
			holder.content_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			
			holder.select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			
			holder.modify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edit(position);
				}
			});
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(position);
				}
				private void delete(final int position){
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					final PreferBean bean = beans.get(position);
					final AlertDialog dialog = builder.create();
					// show() comes before setContentView on the window so the custom confirm
					// layout replaces the dialog's default content.
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.main_tab_confirm_dialog);
					Button confirm_yes = (Button) window.findViewById(R.id.confirm_yes);
					Button confirm_no = (Button) window.findViewById(R.id.confirm_no);
					confirm_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Message 6 carries the local id in obj and the row position in arg1,
							// so handleMessage can delete the record and drop the row; otherwise
							// the dao gets the bean and the same position.
							if(bean.getServerid()==null || bean.getServerid().equals("0")){
								// 未保存到服务器，只删除本地记录
								Message msg = mHandler.obtainMessage();
								msg.what = 6;
								msg.obj = bean.getId();
								msg.arg1 = position;
								mHandler.sendMessage(msg);
							}else{
								if(dao!=null){
									dao.updateStatus(bean,position);
								}
							}
						}
					});
					confirm_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			
			return convertView;
		}
	}
	
	private class ViewHolder {
		private TextView content_title;
		private ImageView modify, delete, select;
	}
	
	/**
	 * Dispatches handler codes: 2 and 3 show a failure toast, 6 deletes a local record, 7 merges a
	 * server list; other codes are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2://操作失败
			case 3:
				Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
				break;
			case 6://删除本地优惠信息
				try {
					// If the provider delete throws, the break inside catch skips removing the
					// row, so list stays in step with the store.
					PreferProvider.getInstance(context).deleteByKey((Long) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
					break;
				}
				Toast.makeText(context, "删除优惠信息成功!", Toast.LENGTH_LONG).show();
				// arg1 is the position captured when the dialog was built; deleting the row at
				// position 2 removes list index 2 and the adapter, sharing that list, redraws.
				list.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			case 7://服务器返回的列表同步到本地
				@SuppressWarnings("unchecked")
				List<PreferBean> tmp = (List<PreferBean>) msg.obj;
				// Each server bean is matched by server id: known ones are updated, new ones
				// inserted, so repeated syncs do not add duplicates; local rows absent from the
				// server list are not touched.
				for(int i=0;i<tmp.size();i++){
					if(PreferProvider.getInstance(context).isExistsServerid(tmp.get(i).getServerid())){
						PreferProvider.getInstance(context).updateByServerid(tmp.get(i));
					}else{
						PreferProvider.getInstance(context).insert(tmp.get(i));
					}
				}
				getData();
				break;
		}
	}

	/**
	 * Called after each handled message to drop any still-queued messages with the same what code.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages so none are delivered after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private static class CustomHandler extends Handler {
		private WeakReference<CooperateStartPreferListActivity> mActivity;

		public CustomHandler(CooperateStartPreferListActivity activity) {
			mActivity = new WeakReference<CooperateStartPreferListActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is looked up on each message; once it has been collected, messages are
			// dropped.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
