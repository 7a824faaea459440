/*
 * Shows the user's introduction materials and lets them pick, edit, add or delete one when
 * starting a cooperation. Rows come first from the local store through IntroduceProvider, and then
 * from the server through IntroduceServerDao. The dao reports back by sending messages to a weakly
 * held Handler, which routes them to handleMessage. Server results are merged into the local
 * store, and the list is then rebuilt from that store. Picking an entry returns it to the caller
 * as the activity result, but only if the entry already has a server id.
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
import android.view.View.OnClickListener;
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
import org.evtenix.main.manager.PreferDetailIntroduceActivity;
import org.evtenix.main.manager.start.serverdao.IntroduceServerDao;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.main.sql.dao.core.IntroduceProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.utils.ToastUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 类名称：CooperateStartIntroduceListActivity 类描述：发起合作的时候需要的介绍材料列表
 * 
 * 可以选择、编辑、删除介绍材料（包括本地的以及服务器上的数据）
 */
public class CooperateStartIntroduceListActivity extends YSBaseActivity implements OnClickListener {
	private ListView manager_introduce_list;
	private List<IntroduceBean> list;
	private IntroduceAdapter adapter;
	private Context context;
	private TextView title, addfriend, back_btn;
	private LinearLayout titlebar, no_message_ll;
	private TextView no_message_show;
	private IntroduceServerDao dao;
	/**
	 * Created with the activity and passed to the dao in init, so dao results and local delete
	 * requests all arrive here on the main thread.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * once the activity is collected, incoming messages are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<CooperateStartIntroduceListActivity> mActivity;

		public CustomHandler(CooperateStartIntroduceListActivity activity) {
			mActivity = new WeakReference<CooperateStartIntroduceListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After each message is handled, any pending messages with the same what code are
				// removed, so a burst of identical results is processed once.
				mActivity.get().remove(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs first because it builds the dao, and the dao needs mHandler and the list.
		// loadView must come before setData and getData, which write into its views. The server
		// request is asynchronous and only fills the list later, through message 7.
		init();
		setContentView(R.layout.main_tab_manager_cooperate_marks_manager);
		// 加载元素控件
		loadView();
		setData();
		getData();
		getDataFromServer();
		listenerView();
	}

	private void init() {
		context = this;
		list = new ArrayList<IntroduceBean>();
		adapter = new IntroduceAdapter(list, context);
		dao = new IntroduceServerDao(context, mHandler);
	}

	private void getDataFromServer() {
		dao.getList();
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		manager_introduce_list = (ListView) findViewById(R.id.manager_introduce_list);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
	}

	private void setData() {
		title.setText("介绍材料列表");
		addfriend.setText("添加");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
	}

	private void getData() {
		// Replaces the list and adapter as a whole with the stored rows. If the store is empty,
		// the old list stays and only the empty-state hint is shown.
		List<IntroduceBean> tmp = IntroduceProvider.getInsatance(context).getAllList();
		if (tmp != null && !tmp.isEmpty()) {
			list.clear();
			list = tmp;
			adapter = new IntroduceAdapter(list, context);
			manager_introduce_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			no_message_ll.setVisibility(View.GONE);
		} else {
			no_message_ll.setVisibility(View.VISIBLE);
			no_message_show.setText("没有发现你的介绍材料哦，赶紧添加一条吧！");
		}
	}

	/**
	 * Message codes used here: 7 carries a list of beans from the server, 2 and 3 show a failure
	 * toast, and 6 deletes a local row. For code 6, obj is the local id as a Long and arg1 is the
	 * row's position in list.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7:
			no_message_ll.setVisibility(View.GONE);
			List<IntroduceBean> tmp = (List<IntroduceBean>) msg.obj;
			// Merges by server id: a bean whose server id is already stored updates that row, and
			// any other bean is inserted. For example, if 3 beans arrive and one is already
			// stored, that gives 1 update and 2 inserts.
			for (int i = 0; i < tmp.size(); i++) {
				if (IntroduceProvider.getInsatance(context).isExistById(tmp.get(i).getServerid())) {
					IntroduceProvider.getInsatance(context).updateByServerid(tmp.get(i));
				} else {
					IntroduceProvider.getInsatance(context).insert(tmp.get(i));
				}

			}
			// Reloads from the local store, so the screen shows local-only entries together with
			// the merged server ones.
			getData();
			break;
		case 2:
			Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
			break;
		case 6:
			try {
				long id = (Long) msg.obj;
				LogUtils.d("count_前", IntroduceProvider.getInsatance(context).getAllList().size() + "");
				IntroduceProvider.getInsatance(context).delete(id);
				LogUtils.d("count_后", IntroduceProvider.getInsatance(context).getAllList().size() + "");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
				// On failure the break skips the success toast and the list removal, so the row
				// stays on screen.
				break;
			}
			Toast.makeText(context, "删除介绍材料成功!", Toast.LENGTH_LONG).show();
			// Removes by index, which relies on arg1 still matching the row's position when the
			// message is handled.
			list.remove(msg.arg1);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the front, so entries added or edited in
		// CooperateStartIntroduceActivity appear without a server round trip.
		getData();
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
	}

	/**
	 * Only the sample entry is recognised by substrings of its fixed title and content. It opens
	 * the detail page with zeroed ids plus its content and file data, and every other entry opens
	 * the editor with the bean.
	 */
	private void edit(int position) {

		// 示范案例的介绍材料跳转到介绍详情页面，并带上该材料的默认内容
		if (list.get(position).getTitle().contains("通用介绍（示范案例，长按可删除）")
				&& list.get(position).getContent().contains("延续粤之王一贯的奢华风格，百盛店在空间上更具气势")) {
			Intent intent = new Intent();
			intent.putExtra("bean", list.get(position));
			PreferBean bean=new PreferBean();
			CooperateBean cobean=new CooperateBean();
			bean.setCid(0);
			cobean.setCommenderid(0);
			cobean.setMemo(list.get(position).getContent());
			cobean.setContactfile(list.get(position).getFiledata());
			intent.putExtra("preferBean", bean);
			intent.putExtra("cooperateListBean", cobean);
			intent.setClass(context, PreferDetailIntroduceActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("bean", list.get(position));
			intent.setClass(context, CooperateStartIntroduceActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * An entry with an empty server id cannot be chosen; the user is asked to save it to the
	 * server first.
	 */
	private void select(int position) {
		// 如果材料还没有保存至服务器，需要先保存一次，服务器端存储成功后之后才可以进行选择
		if (StrUtil.isEmpty(list.get(position).getServerid())) {
			ToastUtils.showLong(context, "请先编辑保存此介绍材料，并保存到服务器!");
		} else {
			// Reuses the launching intent, adds the chosen bean as "introduce", and finishes with
			// RESULT_OK.
			Intent intent = getIntent();
			intent.putExtra("introduce", list.get(position));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Deletion is confirmed through a dialog with a custom layout. Its content view is set after
	 * show(), once the dialog has a window.
	 */
	private void delete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final IntroduceBean bean = list.get(position);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.main_tab_confirm_dialog);
		Button confirm_yes = (Button) window.findViewById(R.id.confirm_yes);
		Button confirm_no = (Button) window.findViewById(R.id.confirm_no);
		confirm_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 判断该介绍材料是否保存至服务器
				if (bean.getServerid() == null || bean.getServerid().equals("0")) {
					Message msg = mHandler.obtainMessage();
					msg.what = 6;
					msg.obj = bean.getId();
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				} else {
					// 删除操作
					if (dao != null) {
						// For saved entries the dao gets the bean and its position; this path
						// touches neither the local row nor the list.
						dao.updateStatus(bean, position);
					}
				}

			}
		});
		confirm_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.addfriend_btn:
			// Starts the editor with no bean, meaning a new entry; onResume then reloads the list.
			startActivity(new Intent(this, CooperateStartIntroduceActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Reads from the list it was built with, which is why getData creates a new adapter after
	 * swapping in a new list.
	 */
	private class IntroduceAdapter extends BaseAdapter {
		private List<IntroduceBean> beans;
		private LayoutInflater inflater;
		private Context context;

		public IntroduceAdapter(List<IntroduceBean> list, Context context) {
			beans = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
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

			// Entries without a server id are prefixed with a "save first" marker, matching the
			// check in select.
			if (StrUtil.isEmpty(beans.get(position).getServerid())) {
				holder.content_title.setText("[请保存]" + StrUtil.dealXmlString(beans.get(position).getTitle()));
			} else {
				holder.content_title.setText(StrUtil.dealXmlString(beans.get(position).getTitle()));
			}

			// Listeners are rebound on every call because recycled rows must point at their
			// current position, not the one they were first built for.
			holder.content_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			holder.select.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			holder.modify.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					edit(position);
				}
			});
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delete(position);
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView content_title;
		private ImageView modify;
		private ImageView select;
		private ImageView delete;
	}

	/**
	 * Called by CustomHandler after each message is handled.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and callback so nothing is delivered after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

}
