/*
 * Shows the user's recent conversations from the local CommunicationProvider store, sorted by last
 * update, and opens a chat on tap or offers deletion on long press. onCreate builds the adapter
 * over chatList, registers a broadcast receiver and wires the views; onResume refreshes the
 * connection indicators and reloads the list. Each listed broadcast except b_netremind_action
 * reloads the list, and b_accept_action first inserts a conversation row. Each non-empty reload
 * and each opened chat broadcasts whether unread messages remain. The back key sends the user to
 * the home screen instead of finishing.
 */
package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.adapter.ChatLastAdapter;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;

public class CommunicationActivity extends YSBaseActivity {
	private Context context;
	private ChatLastAdapter lastAdapter;
	private ListView chatListView;
	/**
	 * Shared with the adapter from init(): getLastChatInfoFromSqlite clears and refills this same
	 * instance, and the click handlers index into it by list position, so it must keep the order
	 * shown on screen.
	 */
	private List<CommunicationBean> chatList;
	// 数据为空时的界面控件初始化
	private RelativeLayout nomsg_ll;
	private LinearLayout netremind_ll;
	// 最上面的title
	private LinearLayout titlebar;
	private TextView back_btn;
	private ProgressBar progress_bar;
	private TextView addfriend_btn;
	private TextView title;
	private String friendName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication);
		init();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver();
		loadView();
		setData();
		listenerView();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		this.context = this;
		this.chatList = new ArrayList<CommunicationBean>();
		this.lastAdapter = new ChatLastAdapter(this, chatList);

	}
	
	/**
	 * 广播:〈b_Communication_Action, b_notify_action, b_notify_action_33512,
	 * b_GroupInvite_Action, b_CooperDetailCheck_Action, b_accept_action,
	 * b_netremind_action, b_agree_action 〉
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("b_Communication_Action");
		filter.addAction("b_notify_action");
		filter.addAction("b_notify_action_33512");
		filter.addAction("b_GroupInvite_Action");
		filter.addAction("b_CooperDetailCheck_Action");
		filter.addAction("b_accept_action");
		filter.addAction("b_netremind_action");
		filter.addAction("b_agree_action");
		registerReceiver(myBroadCastReceiver, filter);
	}
	
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// An accepted invitation creates a placeholder conversation with the inviting user;
			// this action is also listed below, so the new row appears at once through the reload.
			if (action.equals("b_accept_action")) {
				String fromname = intent.getStringExtra("fromname");
				// fromname接受了我的邀请
				CommunicationBean commuBean = new CommunicationBean();
				commuBean.setType("0");
				commuBean.setTopic("2");
				commuBean.setUid("");
				commuBean.setUsername(MainApplication.getUsername());
				commuBean.setFriendname(fromname);
				commuBean.setLastmessage("用户已同意邀请！");
				commuBean.setCreatetime(DateUtils.getDate());
				commuBean.setUpdatetime(DateUtils.getDate());
				commuBean.setStatus("0");
				commuBean.setRemark("");
				commuBean.setMaxicode("");
				commuBean.setNewmsgcount(0);
				commuBean.setNewmucname("");
				CommunicationProvider.getInstance(context)
						.insert(commuBean);
			}
			// b_netremind_action is registered but matches none of these branches, so it triggers
			// no reload here.
			if (action.equals("b_Communication_Action")
					|| action.equals("b_notify_action")
					|| action.equals("b_GroupInvite_Action")
					|| action.equals("b_CooperDetailCheck_Action")
					|| action.equals("b_notify_action_33512")
					|| "b_agree_action".equals(action)
					|| action.equals("b_accept_action")) {
				getLastChatInfoFromSqlite();
			}
		}
	};
	
	/**
	 * 加载控件
	 */
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		progress_bar = (ProgressBar) titlebar
				.findViewById(R.id.progress_bar);
		addfriend_btn = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		nomsg_ll = (RelativeLayout) findViewById(R.id.nomsg_ll);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		chatListView = (ListView) findViewById(R.id.chat_list);
	}

	/**
	 * 初始化控件默认内容
	 */
	private void setData() {
		title.setText("交流");
		addfriend_btn.setVisibility(View.GONE);
		back_btn.setVisibility(View.GONE);
	}

	/**
	 * 设置监听器
	 */
	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The unread count is reset after ChatActivity starts, and the "new message" flag
				// is then re-sent so listeners of b_newmsgnotify_action see the cleared count.
				friendName = chatList.get(position).getFriendname();
				Intent intent = new Intent();
				intent.setClass(CommunicationActivity.this, ChatActivity.class);
				intent.putExtra("friendname", friendName);
				startActivity(intent);
				CommunicationProvider.getInstance(context)
						.updateNewsCountToZero(MainApplication.getUsername(),
								friendName);
				sendNewMsgNotify();
			}

		});
		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final CommunicationBean chat = chatList.get(position);
				// The contact lookup only changes the name in the dialog text: the raw friend name
				// if no contact matches, otherwise the name from UserHelper.ShowFriendName. Both
				// confirm actions do the same work.
				FriendBean friend = FriendsProvider.getInstance(context).getContactByName(chatList.get(position).getFriendname());
				if (friend == null) {
					CustomDialogFactory.create(CommunicationActivity.this)
							.showYes("删除与【"+chatList.get(position).getFriendname()+"】的会话？",
									new CustomDialog.listener() {
										@Override
										public void confirm(View view) {
											// Deletes the row by id, zeroes its unread count and
											// reloads; the reload re-sends the new-message flag
											// only if conversations remain.
											CommunicationProvider.getInstance(
													context).delete(
													chat
															.getId());
											CommunicationProvider.getInstance(
													context)
													.updateNewsCountToZero(
															MainApplication
																	.getUsername(),
															chat
																	.getFriendname());
											getLastChatInfoFromSqlite();
										}
									});
				}else{
					CustomDialogFactory.create(CommunicationActivity.this)
					.showYes("删除与【"+ UserHelper.ShowFriendName(friend)+"】的会话？",
							new CustomDialog.listener() {
								@Override
								public void confirm(View view) {
									CommunicationProvider.getInstance(
											context).delete(
											chat
													.getId());
									CommunicationProvider.getInstance(
											context)
											.updateNewsCountToZero(
													MainApplication
															.getUsername(),
													chat
															.getFriendname());
									getLastChatInfoFromSqlite();
								}
							});
				}
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * 发送是否有新消息广播
	 */
	private void sendNewMsgNotify() {
		// queryNewMsgCount yields a boolean, sent as the "newmsgnotify" extra meaning whether any
		// unread messages remain.
		boolean hasNewMsg = CommunicationProvider.getInstance(context)
				.queryNewMsgCount();
		Intent intent = new Intent();
		intent.setAction("b_newmsgnotify_action");
		intent.putExtra("newmsgnotify", hasNewMsg);
		sendBroadcast(intent);
	}

	/**
	 * 判断是否处理链接状态 1:正常 2.无网络或链接不上 3.处在连接状态
	 */
	@Override
	protected void dealNetMind(Intent intent) {
		// Three states: authenticated XMPP hides both indicators; network up but not authenticated
		// shows the spinner; no network shows the reminder bar, whose click opens network
		// settings. The intent argument is not read, so onResume passes null.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
			progress_bar.setVisibility(View.GONE);
		} else {
			if (NetWorkUtils.isNetworkAvailable(context)) {
				progress_bar.setVisibility(View.VISIBLE);
				netremind_ll.setVisibility(View.GONE);
			} else {
				netremind_ll.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 查询CommunicationBean表
	 */
	@SuppressLint("SimpleDateFormat")
	private void getLastChatInfoFromSqlite() {
		// sqlite 取出最后消息
		List<CommunicationBean> list = CommunicationProvider
				.getInstance(context).getChatListAll();
		// On a null or empty result chatList and the adapter keep their old contents; only the
		// empty-state view is shown, and no new-message broadcast is sent.
		if (list != null && !list.isEmpty()) {
			chatList.clear();
			chatList.addAll(list);
			nomsg_ll.setVisibility(View.GONE);
			chatListView.setVisibility(View.VISIBLE);
			Collections.sort(chatList, new Comparator<CommunicationBean>() {

				// The date text is reformatted through DateUtils and parsed with this pattern;
				// text that does not fit throws ParseException, which is swallowed so that row's
				// date is null.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd  HH:mm:ss");

				@SuppressLint("SimpleDateFormat")
				private Date getDay(CommunicationBean commu) {
					Date date = null;
					if (commu != null && commu.getUpdatetime() != null) {
						try {
							date = sdf.parse(DateUtils.getDate(commu.getUpdatetime()));
						} catch (ParseException ex) {
						}
					}
					return date;
				}

				@Override
				public int compare(CommunicationBean object1,
						CommunicationBean object2) {
					Date date1 = getDay(object1);
					Date date2 = getDay(object2);
					// Rows without a date sort first; the rest go newest first because date2 is
					// compared to date1. Example: updates at 10:00 and 12:00 give compare(10:00,
					// 12:00) = 12:00.compareTo(10:00) > 0, so the 12:00 row is placed before the
					// 10:00 row.
					if (date1 == null && date2 == null) {
						return 0;
					}
					if (date1 == null)
						return -1;
					if (date2 == null)
						return 1;
					return date2.compareTo(date1);
				}
			});
			// The adapter is re-attached on every non-empty reload, so the list view redraws from
			// the freshly sorted chatList.
			lastAdapter.setList(chatList);
			chatListView.setAdapter(lastAdapter);
			// Sent on every non-empty reload, including reloads caused by incoming broadcasts.
			sendNewMsgNotify();
		} else {
			nomsg_ll.setVisibility(View.VISIBLE);
			chatListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		dealNetMind(null);
		getLastChatInfoFromSqlite();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 表示按返回键,时的操作
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(myBroadCastReceiver);
	}
}
