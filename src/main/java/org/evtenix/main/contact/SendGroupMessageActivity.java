/*
 * Lets the user pick several contacts from a letter-indexed list and send one text to each of them
 * over XMPP. onCreate runs init, loadView, getData, setData and listenerView in that order. The
 * chat manager and providers must exist before contacts load, and the list and adapter must exist
 * before the listeners use them. Contacts get a section letter, are deduplicated by name and
 * sorted, while cbList keeps a checked flag per list position and groupChatList and count track
 * the chosen friends. Sending writes a conversation row and a history row for each recipient
 * before trying the network, and sets that history row's status to "0" when the send fails.
 */
package org.evtenix.main.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.adapter.GroupChatFriendListAdapter;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.LetterComparator;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;

public class SendGroupMessageActivity extends Activity {
	private Context context;
	private MainApplication application;
	private ChatManager chatManager;
	/**
	 * fList and cbList are filled side by side in getData, one map per friend, keyed "fl_name" and
	 * "cb_status"; list positions index cbList directly.
	 */
	private List<Map<String, String>> fList = new ArrayList<Map<String, String>>();
	private List<Map<String, Boolean>> cbList = new ArrayList<Map<String, Boolean>>();
	private CheckBox choice_cb;
	private LinearLayout titlebar;
	private ListView contact_listView;
	private EditText content_edit;
	private TextView back_btn, title, addfriend, dialog;
	private Button send_btn;
	private LinearLayout netremind_ll;
	private String groupChatFriendName;
	private String content;
	private Chat newChat;
	private SideBar sideBar;
	private ArrayList<FriendBean> friendList;// 可加群的好友列表
	/**
	 * Friends currently checked, in the order they were clicked; the send loop walks this list.
	 */
	private List<FriendBean> groupChatList;
	private GroupChatFriendListAdapter friendAdapter;
	private FriendsProvider friendsProvider;
	
	/**
	 * Number of checked rows, shown in the confirm label and tested before sending; the click
	 * handler keeps it from going below zero.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_add_sendgroupmessage);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}

	/**
	 * 初始化
	 */
	private void init() {
		context = this;
		application = MainApplication.getInstance();
		application.setChatStatus(1);
		// Every chat created at send time comes from this manager, so all of them use the
		// connection fetched here.
		chatManager = XmppConnectionManager.getConnection(context).getChatManager();
		friendList = new ArrayList<FriendBean>();
		groupChatList = new ArrayList<FriendBean>();
		friendsProvider = FriendsProvider.getInstance(context);
	}

	/**
	 * 加载视图
	 */
	private void loadView() {
		content_edit = (EditText) findViewById(R.id.content_edit);
		contact_listView = (ListView) findViewById(R.id.contact_list_view);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		send_btn = (Button) findViewById(R.id.send_btn);

		title.setText("群发消息");
		addfriend.setText("确定（0）");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);

		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// On API levels above 10 the public wireless settings action is used; older
				// devices get an explicit component for the settings app's wireless screen with a
				// VIEW action.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});

		// ===========点击右侧字母索引============
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = friendAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no friend has that letter, so the list
				// only scrolls for letters that exist.
				if (position != -1) {
					contact_listView.setSelection(position);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// The banner is refreshed each time the activity comes back to the foreground, so a
		// connection lost while away shows it.
		if (XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * 用户数据
	 */
	private void getData() {
		// The sorting runs inside this try, so a failure there leaves the
		// lists with whatever was added before it.
		try {
			setSorter(friendsProvider.getContactListAll());

			// Each friend gets a name map and an unchecked flag at the same index; since every
			// flag starts false, the later dedup and sort in setData leave each row with a false
			// flag.
			for (int i = 0; i < friendList.size(); i++) {
				Map<String, String> flMap = new HashMap<String, String>();
				Map<String, Boolean> cbMap = new HashMap<String, Boolean>();
				flMap.put("fl_name", friendList.get(i).getFriendname());
				cbMap.put("cb_status", false);
				fList.add(flMap);
				cbList.add(cbMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据展示
	 */
	private void setData() {
		// 好友去重
		if (friendList.size() > 1) {
			// The cast holds because removeDuplicate edits and returns the same ArrayList it was
			// given.
			friendList = (ArrayList<FriendBean>) removeDuplicate(friendList);
		}
		// LetterComparator groups rows by the sort letters set in setSorter, which the side bar's
		// position lookup depends on.
		Collections.sort(friendList, new LetterComparator());
		friendAdapter = new GroupChatFriendListAdapter(context,friendList,cbList);
		friendAdapter.setList(friendList);
		friendAdapter.setcbList(cbList);
		contact_listView.setAdapter(friendAdapter);
	}

	// 用于去除重复的数据
	public List<FriendBean> removeDuplicate(List<FriendBean> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getFriendname().equals(list.get(i).getFriendname())) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	@SuppressLint("DefaultLocale")
	private void setSorter(List<FriendBean> list) {
		friendList.clear();
		for (int i = 0; i < list.size(); i++) {
			FriendBean bean = list.get(i);
			String pinyin = null;
			// The pinyin "@" set here survives the trim and first-letter step below and lands in
			// the "@" branch, giving this friend its own section.
			if (bean.getFriendname().equals("u")) {
				pinyin = "@";
			} else {
				pinyin = CharacterParser.getInstance().getSelling(UserHelper.ShowFriendName(bean));
			}

			// An empty pinyin goes into the "#" section.
			// Otherwise "zhang" gives "Z", and "3x" gives "#".
			String sortString = pinyin.trim().length() > 0 ? pinyin.trim().substring(0, 1).toUpperCase() : "#";
			if (sortString.matches("[A-Z]")) {
				bean.setSortLetters(sortString.toUpperCase());
			} else if (sortString.matches("@")) {
				bean.setSortLetters("@");
			} else {
				bean.setSortLetters("#");
			}
			friendList.add(bean);
		}
	}

	private void listenerView() {
		contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The check box is found in the clicked row and toggled directly, so the change
				// shows without refreshing the adapter; cbList keeps the state by position.
				choice_cb = (CheckBox) view.findViewById(R.id.choice_cb);
				//判断checkbox是否选中
				if(cbList.get(position).get("cb_status")){
					choice_cb.setChecked(false);
	                  cbList.get(position).put("cb_status", false);
	                  // The bean removed is the one at this position in friendList, the same list
	                  // the bean was added from when the row was checked.
	                  groupChatList.remove(friendList.get(position));
	                  if(count >= 1){                  
	                  count--;
	                  }
				} else {
					choice_cb.setChecked(true);
					cbList.get(position).put("cb_status", true);
					groupChatList.add(friendList.get(position));
					count++;
				}
				addfriend.setText("确定（" + count + "）");
			}
		});

		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				content = content_edit.getText().toString();
				// Empty text is refused before the selection is checked, so with neither only the
				// first toast shows; text of only spaces passes, since nothing trims it.
				if (content.length()==0) {
					Toast.makeText(context, "亲。。说点话吧！", Toast.LENGTH_SHORT).show();
				} else if(count < 1) {
					Toast.makeText(context, "您还没有选择好友哦！", Toast.LENGTH_SHORT).show();
				} else {
					// One chat, one conversation row and one history row are created per chosen
					// friend, in click order.
					for(int i=0; i<groupChatList.size(); i++){
						groupChatFriendName = groupChatList.get(i).getFriendname();
						// 创建会话
						newChat = chatManager.createChat(groupChatFriendName+"@"+"chatserver.example", null);
						// This copy, saved to history, uses FROM_TYPE[1]; the copy actually sent
						// is built the same way but with FROM_TYPE[0].
						MsgBean mySendMsgBean = new MsgBean("0",MainApplication.getUsername(), content, DateUtils.getDate(), MsgBean.FROM_TYPE[1], MsgBean.TYPE[3], groupChatFriendName, "time", "filepath", "_", "1", "_", "filesize", "true");
						
					// 通讯录插入投递
					CommunicationBean communicationBean = new CommunicationBean();
					communicationBean.setType("0");//自建会话
					communicationBean.setTopic("8");// 群发消息
					communicationBean.setUid("");//发信者uid
					communicationBean.setUsername(MainApplication.getUsername());
					communicationBean.setFriendname(groupChatFriendName);//对方闪铺号
					communicationBean.setLastmessage(mySendMsgBean.getMsg());
					communicationBean.setCreatetime(DateUtils.getDate());
					communicationBean.setUpdatetime(DateUtils.getDate());
					communicationBean.setStatus("0");//表示未阅读
					communicationBean.setRemark("");//备注
					communicationBean.setMaxicode("sendgroup");
					communicationBean.setNewmsgcount(0);// 等于0
					communicationBean.setNewmucname("");// 不传
					CommunicationProvider communicationProvider = CommunicationProvider.getInstance(context);
					// The conversation row is inserted before any send attempt, so it exists even
					// when sending fails.
					communicationProvider.insert(communicationBean);
					
					// 聊天插入投递
					long _id = ChatHistoryProvider.getInstance(context).insert(mySendMsgBean);
					MsgBean  sendMsgBean=new MsgBean("0",MainApplication.getUsername(), content, DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[3], groupChatFriendName, "time", "filepath", "_", "1", "_", "filesize", "true");
					try {
						// 检查是否可以发送消息
						if (NetWorkUtils.isNetworkAvailable(context)
							&& XmppConnectionManager.getConnection(context).isConnected()) {
								
								newChat.sendMessage(MsgBean.toJson(sendMsgBean));
								Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
								KeyBoardUtils.hidden(SendGroupMessageActivity.this);
								// finish() does not return from the handler, so the loop goes on
								// with the remaining friends and shows a toast for each.
								SendGroupMessageActivity.this.finish();
							} else {
								throw new IllegalStateException("网络异常,消息发不出去!");
							}
						} catch (XMPPException e) {
							Toast.makeText(context, "发送消息失败！", Toast.LENGTH_SHORT).show();
							// Only this recipient's history row gets status "0"; other recipients
							// keep their own outcome.
							ChatHistoryProvider.getInstance(context).updateMsgStatusById(String.valueOf(_id), "0");
							e.printStackTrace();
						} catch (IllegalStateException e) {
							Toast.makeText(context, "发送消息失败！", Toast.LENGTH_SHORT).show();
							ChatHistoryProvider.getInstance(context).updateMsgStatusById(String.valueOf(_id), "0");
							e.printStackTrace();
						}
					}
					
				}
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen without sending, and the checked selection is not kept.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
