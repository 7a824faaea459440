/*
 * Lists the cooperation records in which the current user is the commender, and lets the user open
 * a record's detail screen or delete a record after confirming a long press. Requests go out as
 * ReIQ packets over the XMPP connection. Their callbacks post to a Handler, which hands what codes
 * 1 (list loaded), 2 (deleted, obj is the cooperid) and 3 (delete failed) back to handleMessage on
 * the main thread. The list field, the adapter and the remembered row position are shared state:
 * the list is replaced on load and edited in place on delete or when the detail screen returns a
 * bean.
 */
package org.evtenix.main.manager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ.Type;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 协同管理 卖家管理
 */
public class CooperateManagerForSellerActivity extends YSBaseActivity
		implements OnClickListener {

	/**
	 * Request code for the detail screen; onActivityResult only applies results that carry this
	 * code.
	 */
	private static int REQUESTCODE = 112;

	/**
	 * Rows backing the ListView; message 1 replaces this reference, and the adapter built right
	 * after it wraps the same object, so later in-place edits show after notifyDataSetChanged.
	 */
	private List<CooperateBean> cooperateListBeans;

	// position of the last selected list item
	private int position;

	private Context context;
	private TextView no_message_show;
	private TextView addfriend;
	private TextView title;
	private TextView back_btn;
	private LinearLayout netremind_ll;
	private LinearLayout titlebar;
	private ListView manager_cooperate_list;
	private LinearLayout no_message_ll;

	private CooperateListAdapter adapter;
	/**
	 * Created on the activity's main thread, so messages posted from network callbacks are handled
	 * there and may touch views.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * if the activity has been collected, the message is dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<CooperateManagerForSellerActivity> mActivity;

		public CustomHandler(CooperateManagerForSellerActivity activity) {
			mActivity = new WeakReference<CooperateManagerForSellerActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, any other queued messages with the same what code and object
				// are cleared, so a burst of identical results is acted on once.
				mActivity.get().remove(msg);
			}
		}
	}

	/**
	 * Order matters: titlebar must be found before loadView looks up its children, and loadView
	 * must run before getData, because getData toggles netremind_ll.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_cooperative_control);

		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		init();
		loadView();
		getData();
		setData();
		listenerView();
	}

	/**
	 * Starts with an empty list so the list is non-null before the first load reply arrives.
	 */
	private void init() {
		context = this;
		cooperateListBeans = new ArrayList<CooperateBean>();
		position = 0;
	}

	private void loadView() {
		manager_cooperate_list = (ListView) findViewById(R.id.manager_cooperate_list);

		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);

		title.setText("我帮别人推广");

		// The back button reaches onClick below; the add button is hidden on this screen.
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		addfriend.setVisibility(View.GONE);
	}

	/**
	 * listener 监听
	 */

	private void listenerView() {

		// Tapping the no-network bar opens the system wireless settings: on API levels above 10
		// through the public settings action, and on older ones by addressing the settings
		// component directly.
		netremind_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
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

		manager_cooperate_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers the tapped row so onActivityResult writes the returned bean back to
				// the same index.
				CooperateManagerForSellerActivity.this.position = position;
				Intent intent = new Intent();
				intent.setClass(context, CooperateManagerDetailActivity.class);
				// Extras tell the detail screen which record to show: query mode, topic "2", not
				// self, the cooperid and preferid as strings, and the raw status.
				intent.putExtra("isQuery", true);
				intent.putExtra("topic", "2");
				intent.putExtra("isSelf", false);
				intent.putExtra("cooperid",
						String.valueOf(cooperateListBeans.get(CooperateManagerForSellerActivity.this.position)
								.getCooperid()));
				intent.putExtra("preferid",
						String.valueOf(cooperateListBeans.get(CooperateManagerForSellerActivity.this.position)
								.getPreferid()));
				intent.putExtra("status", cooperateListBeans.get(CooperateManagerForSellerActivity.this.position).getStatus());
				startActivityForResult(intent, REQUESTCODE);
			}
		});

		manager_cooperate_list
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Remembers the long-pressed row position.
						CooperateManagerForSellerActivity.this.position = position;
						// The dialog is shown before its window content is swapped for the custom
						// confirm layout, so the dialog's own setup does not overwrite that
						// layout.
						AlertDialog.Builder build = new AlertDialog.Builder(
								context);
						// The bean is captured now, so a confirm deletes this row even if the
						// position field changes while the dialog is open.
						final CooperateBean bean = cooperateListBeans
								.get(position);
						final AlertDialog dialog = build.create();
						dialog.show();
						Window window = dialog.getWindow();
						window.setContentView(R.layout.main_tab_confirm_dialog);
						Button confirm_yes = (Button) window
								.findViewById(R.id.confirm_yes);
						Button confirm_no = (Button) window
								.findViewById(R.id.confirm_no);
						confirm_yes.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								deleteData(bean.getCooperid());
							}
						});
						confirm_no.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// Returning true consumes the long press, so the item-click handler does
						// not also open the detail screen.
						return true;
					}
				});
	}

	/**
	 * Sends a cooperation_delete request for one cooperid only while XMPP is connected; otherwise
	 * it shows the network bar and a toast and sends nothing. The reply posts message 2 carrying
	 * the id on success and message 3 otherwise.
	 */
	private void deleteData(int cooperid) {
		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.VISIBLE);
			Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
		} else {
			netremind_ll.setVisibility(View.GONE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "cooperation_delete");
			ReIQ reIQ = new ReIQ(map, "request", ReIQType.cooperation);
			reIQ.setTo("server" + "@" + "chat.example");
			reIQ.setFrom(MainApplication.getUsername() + "@"
					+ "chat.example");
			reIQ.setType(Type.GET);
			// item
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("cooperid", cooperid);
			// The boxed id is captured for the callback, so the handler removes the row by id
			// rather than by position, which may have changed before the reply arrives.
			final Integer deletedId = Integer.valueOf(cooperid);
			ReItem item = new ReItem(itemMap);
			reIQ.addItem(item);
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {

						@Override
						public void onResult(Map<String, Object> map,
								List<ReItem> items) {
							if (StrUtil.onSuccess(map, "cooperation_delete")) {
								mHandler.sendMessage(mHandler.obtainMessage(2, deletedId));
							} else {
								mHandler.sendEmptyMessage(3);
							}
						}
					});
		}
	}

	/**
	 * Asks for cooperation_records filtered by commenderid, the current user's id, when connected.
	 * Only a successful reply posts message 1; a failed reply posts nothing, so the screen keeps
	 * its current state.
	 */
	private void getData() {
		MainApplication application = MainApplication.getInstance();
		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.VISIBLE);
			Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
		} else {
			netremind_ll.setVisibility(View.GONE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "cooperation_records");
			ReIQ reIQ = new ReIQ(map, "request", ReIQType.cooperation);
			reIQ.setTo("server" + "@" + "chat.example");
			reIQ.setFrom(MainApplication.getUsername() + "@"
					+ "chat.example");
			reIQ.setType(Type.GET);
			// item
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("commenderid", application.getUserid());
			ReItem item = new ReItem(itemMap);
			reIQ.addItem(item);
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {

						@Override
						public void onResult(Map<String, Object> map,
								List<ReItem> items) {
							if (StrUtil.onSuccess(map, "cooperation_records")) {
								Message message = mHandler.obtainMessage();
								message.what = 1;
								// The parsed record list becomes the payload of message 1.
								message.obj = ManagerHelper
										.getCooperatePartTimeJobList(items, map);
								mHandler.sendMessage(message);
							}
						}
					});
		}
	}

	private void setData() {

	}

	/**
	 * mhandler
	 * 
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		// Runs on the main thread, called through CustomHandler, and dispatches on the what codes
		// set by the two network callbacks.
		switch (msg.what) {
		case 1:
			cooperateListBeans = (List<CooperateBean>) msg.obj;
			// An empty result reveals the no-data panel with its message, and an empty adapter is
			// still attached below.
			if (cooperateListBeans.size() == 0) {
				no_message_ll.setVisibility(View.VISIBLE);
				no_message_show.setText("无数据!");
			}
			adapter = new CooperateListAdapter(context, cooperateListBeans);
			manager_cooperate_list.setAdapter(adapter);
			break;
		case 2:
			Toast.makeText(context, "删除成功!", Toast.LENGTH_LONG).show();
			// Removes the entry whose cooperid is carried in the message.
			for (int i = 0; i < cooperateListBeans.size(); i++) {
				// Compares unboxed ints, so the match is by value, and the loop stops at the first
				// hit; for example, obj 42 against ids [7, 42, 42] removes index 1 only.
				if (((Integer) msg.obj).intValue() == cooperateListBeans.get(i).getCooperid()) {
					cooperateListBeans.remove(i);
					break;
				}
			}
			// The adapter wraps the same list object, so the removal is already in its data and
			// only a redraw is needed.
			adapter.notifyDataSetChanged();
			break;
		case 3:
			Toast.makeText(context, "删除失败!", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code or without data are ignored; a non-null bean under
		// "cooperateListBean" replaces the row at the remembered position.
		if (requestCode == REQUESTCODE && data != null) {
			CooperateBean cooperateListBean = (CooperateBean) data
					.getSerializableExtra("cooperateListBean");
			if (cooperateListBean != null) {
				cooperateListBeans.set(position, cooperateListBean);
				adapter.notifyDataSetChanged();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this activity as its click listener, and it closes the
		// screen.
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义adapter
	 * 
	 */
	private class CooperateListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<CooperateBean> beans;

		/**
		 * Keeps the given list by reference rather than copying it, which is why edits the
		 * activity makes to its list reach this adapter.
		 */
		public CooperateListAdapter(Context context, List<CooperateBean> beans) {
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.beans = beans;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return beans == null ? 0 : beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids shift after a removal.
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (converView == null) {
				converView = inflater.inflate(
						R.layout.main_tab_manager_cooperative_control_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.cooperate_title = (TextView) converView
						.findViewById(R.id.cooperate_title);
				viewHolder.cooperate_name = (TextView) converView
						.findViewById(R.id.cooperate_name);
				viewHolder.cooperate_date = (TextView) converView
						.findViewById(R.id.cooperate_date);
				viewHolder.cooperate_status = (TextView) converView
						.findViewById(R.id.cooperate_status);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			viewHolder.cooperate_title.setText(beans.get(position).getTitle());
			viewHolder.cooperate_name.setText(beans.get(position)
					.getCommendername());
			// The date column joins the start and end timestamps, each formatted by
			// DateUtils.TimeStamp2Date, with a separator between them.
			viewHolder.cooperate_date.setText(DateUtils
					.TimeStamp2Date(beans.get(position).getStarttime())
					+ " 至 "
					+ DateUtils.TimeStamp2Date(beans.get(position)
							.getEndtime()));

			// The status is compared as the string of its value, and the seven codes from -4 to 2
			// each map to a fixed label; for example, status 2 becomes "2" and matches the sixth
			// branch. Any other value sets no text on this row.
			if (String.valueOf(beans.get(position).getStatus()).equals("-4")) {
				viewHolder.cooperate_status.setText("已结束");
			} else if (String.valueOf(beans.get(position).getStatus()).equals(
					"-3")) {
				viewHolder.cooperate_status.setText("已关闭");
			} else if (String.valueOf(beans.get(position).getStatus()).equals(
					"-2")) {
				viewHolder.cooperate_status.setText("冻结中");
			} else if (String.valueOf(beans.get(position).getStatus()).equals(
					"-1")) {
				viewHolder.cooperate_status.setText("待邀请");
			} else if (String.valueOf(beans.get(position).getStatus()).equals(
					"1")) {
				viewHolder.cooperate_status.setText("已确认");
			} else if (String.valueOf(beans.get(position).getStatus()).equals(
					"2")) {
				viewHolder.cooperate_status.setText("合作中");
			} else if (String.valueOf(beans.get(position).getStatus()).equals(
					"0")) {
				viewHolder.cooperate_status.setText("待确认");
			}

			return converView;
		}

		/**
		 * Caches the four text views of one row layout.
		 */
		private class ViewHolder {
			private TextView cooperate_title;
			private TextView cooperate_name;
			private TextView cooperate_date;
			private TextView cooperate_status;
		}
	}

	/**
	 * Clears queued messages that have the same what code and the same obj reference as the one
	 * just handled; messages with another payload object stay queued.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what, msg.obj);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and callback, so no late network result reaches this
		// activity's views after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
