/*
 * Shows the cooperation agreements kept in the local AgreementProvider and keeps them in step with
 * the server. onCreate asks AgreementServerDao for the server list. The reply comes back through
 * the weak-reference handler as message 7; each agreement is then inserted or updated locally by
 * server id, and the list is reloaded. onResume also reloads from the local store, so edits made
 * on the editor screen appear on return. Each row can be selected, which returns the agreement as
 * the activity result only if it has a server id of at least 1. A row can also be edited, or
 * deleted after a confirm dialog: by the dao when it has a server id, or locally through message 6
 * when it does not.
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
import org.evtenix.main.manager.start.serverdao.AgreementServerDao;
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.main.sql.dao.core.AgreementProvider;
import org.evtenix.main.utils.ToastUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 合作资料新建列表
 * 
 */
public class CooperateStartAgreenmentListActivity extends YSBaseActivity {
	private Context context;
	private PrivisonAdapter adapter; // 列表适配器
	private List<AgreementBean> list; // 列表数据
	private AgreementServerDao dao;
	
	private LinearLayout titlebar;

	private ListView provision_list; // 合作资料列表
	private LinearLayout no_message_ll; // 没有合作资料时
	private TextView no_message_show;

	private TextView start_cooperate_back; // 返回
	private TextView provision_add; // 添加
	private TextView title; // 标题

	/**
	 * Created during field initialisation, so it already exists when init hands it to the dao,
	 * through which replies reach handleMessage.
	 */
	private final Handler mHandler = new CustomHandler(this);
	// 自定义Handler，防止内存溢出
	private static class CustomHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued; once it
		 * is gone, those messages are dropped.
		 */
		private WeakReference<CooperateStartAgreenmentListActivity> mActivity;
		public CustomHandler(CooperateStartAgreenmentListActivity activity) {
			mActivity = new WeakReference<CooperateStartAgreenmentListActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, every other queued message with the same what code is removed,
				// so repeated replies of one kind are handled once.
				mActivity.get().remove(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_provision_list);
		init();
		loadView();
		// This must follow init, which creates the dao. The local list appears first in onResume,
		// and the server reply later triggers a reload through message 7.
		getDataFromServer();
		listenerView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();// 获取数据
	}

	/** 从服务器获取列表数据 */
	private void getDataFromServer() {
		//从服务端获取合作协议列表
		dao.getList();
	}

	/** 初始化 */
	public void init() {
		context = this;
		list = new ArrayList<AgreementBean>();
		dao = new AgreementServerDao(context, mHandler);
	}

	/** 装载控件 */
	private void loadView() {
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		
		start_cooperate_back = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		provision_add = (TextView)titlebar.findViewById(R.id.addfriend_btn);

		provision_list = (ListView)findViewById(R.id.provision_list);
		no_message_ll = (LinearLayout)findViewById(R.id.no_message_ll);
		no_message_show = (TextView)findViewById(R.id.no_message_show);

		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("合作协议列表");// 标题
		provision_add.setText("添加");
		start_cooperate_back.setVisibility(View.VISIBLE);
		provision_add.setVisibility(View.VISIBLE);
	}

	/** 获取协议列表 */
	private void getData() {
		// Clearing first also empties the current adapter's list, because the last adapter was
		// built on this same list object.
		list.clear();
		try {
			List<AgreementBean> tmpList = AgreementProvider.getInstance(context).getAllList();
			if (tmpList != null && !tmpList.isEmpty()) {
				// The field now refers to the provider's list, which the new adapter shares, so
				// the list.remove in case 6 also updates what the adapter shows.
				list = tmpList;
				no_message_ll.setVisibility(View.GONE);
			} else {
				no_message_ll.setVisibility(View.VISIBLE);
				no_message_show.setText("没有查到你的合作协议哦！");
			}
			adapter = new PrivisonAdapter(list, context);
			provision_list.setAdapter(adapter);
		} catch (Exception e) {
			// When loading fails, list has already been cleared, and the old adapter shares that
			// list, so notifying it shows an empty list under the message.
			e.printStackTrace();
			no_message_ll.setVisibility(View.VISIBLE);
			no_message_show.setText("没有查到你的合作协议哦！");
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Local delete. msg.obj must be the Long row id and arg1 the row position. The toast and
		// row removal run only when the local delete succeeds.
		case 6:
			try {
				// 从本地删除
				AgreementProvider.getInstance(context).delete((Long)msg.obj);
				Toast.makeText(context, "删除合作协议成功!", Toast.LENGTH_LONG ).show();
				// arg1 must still be a valid index into list; a row removed here shifts every
				// later row down by one.
				list.remove(msg.arg1);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG ).show();
			}
			break;
		case 2:// 修改失败
			Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG ).show();
			break;
		case 3:// 删除失败
			Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG ).show();
			break;
		case 7:// 获取服务端合作协议列表
			no_message_ll.setVisibility(View.GONE);
			// msg.obj must be a List of AgreementBean. Each bean needs a non-null server id,
			// because intValue() is called on it.
			List<AgreementBean> tmpList = (List<AgreementBean>)msg.obj;
			for (int i = 0; i < tmpList.size(); i++) {
				// Upsert by server id: a server id already stored locally updates that row, and
				// any other is inserted. Running the same reply twice therefore updates rows
				// rather than inserting them again.
				if(AgreementProvider.getInstance(context).isExistById(tmpList.get(i).getServerid().intValue())){
					AgreementProvider.getInstance(context).updateByServerid(tmpList.get(i));
				}else{
					AgreementProvider.getInstance(context).insert(tmpList.get(i));
				}
			}
			// This reloads from the local store, so the screen shows the merged result; getData
			// shows the empty message again if nothing is stored.
			getData();
			break;
		default:
			break;
		}
	}

	/**
	 * 监听事件
	 */
	private void listenerView() {
		start_cooperate_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(CooperateStartAgreenmentListActivity.this);
				CooperateStartAgreenmentListActivity.this.finish();
			}
		});
		provision_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CooperateStartAgreenmentActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 编辑合作协议
	 */
	private void edit(int position) {
		Intent intent = new Intent();
		intent.setClass(context, CooperateStartAgreenmentActivity.class);
		intent.putExtra("bean", list.get(position));
		startActivity(intent);
	}

	/**
	 * 选择合作协议
	 */
	private void select(int position) {
		// Only agreements with a server id of 1 or more can be chosen. With a server id of null or
		// 0, the user gets a toast and the screen stays open. Otherwise the agreement is put on
		// the launching intent and returned with RESULT_OK.
		if(list.get(position).getServerid() != null && list.get(position).getServerid().intValue() >= 1){
			Intent intent = getIntent();
			intent.putExtra("agreement", list.get(position));
			setResult(RESULT_OK, intent);
			finish();
		}else{
			ToastUtils.showLong(context, "请先编辑保存此协议，并保存到服务器!");
		}
	}

	/**
	 * 页面消息栈
	 * 
	 * @param msg
	 */
	public void remove(Message msg) {
		// Removes all pending messages with this what code, not only the one passed in.
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and callback, so no server reply is handled after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 合作协议列表适配器
	 * 
	 */
	private class PrivisonAdapter extends BaseAdapter {
		/** 数据列表 */
		private List<AgreementBean> beans;
		/** 布局加载器 */
		private LayoutInflater inflater;

		/** 内容适配器 */
		public PrivisonAdapter(List<AgreementBean> list, Context context) {
			// The adapter keeps the caller's list rather than a copy, so later changes to that
			// list show after notifyDataSetChanged.
			this.beans = list;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.beans.size();
		}

		@Override
		public Object getItem(int position) {
			return this.beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the row position; it is not the agreement's id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A row view is inflated only when there is none to reuse; its ViewHolder is kept in
			// the view's tag so the child views are found just once.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater)CooperateStartAgreenmentListActivity.this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.main_tab_manager_preferential_content_item, null);

				holder.content_title = (TextView)convertView.findViewById(R.id.content_title);
				holder.modify = (ImageView)convertView.findViewById(R.id.modify);
				holder.delete = (ImageView)convertView.findViewById(R.id.delete);
				holder.select = (ImageView)convertView.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Agreements without a server id of at least 1 get the "[请保存]" prefix, the same rule
			// select applies.
			if(beans.get(position).getServerid() != null && beans.get(position).getServerid().intValue() >= 1){
				holder.content_title.setText(StrUtil.dealXmlString(beans.get(position).getTitle()));// 标题
			}else{
				holder.content_title.setText("[请保存]" + StrUtil.dealXmlString(beans.get(position).getTitle()));// 标题
			}
			// Listeners are set again on every bind, so a reused row always acts on its current
			// position.
			holder.content_title.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			holder.select.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			holder.modify.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					edit(position);// 跳转到编辑界面
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(position);
				}

				private void delete(final int position) {// 删除合作协议
					// 弹出对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// The bean is read when the dialog opens, and the confirm handler uses that
					// same bean.
					final AgreementBean bean = beans.get(position);
					final AlertDialog dialog = builder.create();
					dialog.show();
					Window windows = dialog.getWindow();
					windows.setContentView(R.layout.main_tab_confirm_dialog);
					Button confirm_yes = (Button)windows.findViewById(R.id.confirm_yes);
					Button confirm_no = (Button)windows.findViewById(R.id.confirm_no);
					// 继续
					confirm_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// This test uses != 0, while select uses >= 1. A server id of -1 goes
							// to dao.updateStatus, and null or 0 takes the local delete through
							// message 6.
							if(bean.getServerid() != null && bean.getServerid().intValue() != 0 ){
								//服务端更新状态
								if(dao != null) dao.updateStatus(bean, position);
							}else{
								Message msg = mHandler.obtainMessage();
								msg.what = 6;
								// Case 6 casts obj to Long, so the id placed here must arrive as a
								// Long.
								msg.obj = bean.getId();
								msg.arg1 = position;
								mHandler.sendMessage(msg);
							}
						}
					});
					// 返回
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

	/**
	 * Caches one row's child views, so getView does not look them up on every bind.
	 */
	private class ViewHolder {
		private TextView content_title;// 标题
		private ImageView modify; // 修改
		private ImageView delete; // 删除
		private ImageView select;//选择
	}
}
