/*
 * Shows all stored contacts grouped by first letter, with a side bar for jumping to a section, and
 * lets the user tick entries to return them to the caller. getData fills friendList through
 * setSorter and builds fList and cbList with one unticked entry per friend. setData removes
 * entries with repeated names, sorts them with LetterComparator and binds the adapter. Tapping a
 * row flips its state in cbList, adds the friend to or drops it from groupChatList, and updates
 * the count on the title-bar button. That button sets RESULT_OK on the launch intent, attaching
 * the chosen friends under "friends" once at least one is ticked.
 */
package org.evtenix.main.manager.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.adapter.GroupChatFriendListAdapter;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.LetterComparator;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.share.view.SideBar.OnTouchingLetterChangedListener;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;

/**
 * 已是好友列表
 * 
 */
public class CooperateStartFriendsListActivity extends Activity {

	private LinearLayout titlebar;
	private TextView back_btn,addfriend,dialog;
	private TextView title;
	private SideBar sideBar;
	private CheckBox choice_cb;
	private Context context;
	private FriendsProvider friendsProvider;
	private ArrayList<FriendBean> friendList;
	private GroupChatFriendListAdapter friendAdapter;
	private LinearLayout netremind_ll;
	private ListView contact_listView;
	private MainApplication application;
	private List<Map<String, String>> fList = new ArrayList<Map<String, String>>();
	private List<Map<String, Boolean>> cbList = new ArrayList<Map<String, Boolean>>();
	private List<FriendBean> groupChatList;
	/**
	 * Number of ticked entries; it sets the button label and decides whether the result carries
	 * the "friends" extra.
	 */
	private int count=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_manager_friend_list);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		init();
		loadView();
		getData();
		setData();
		
		listenerView();

	}

	private void init() {

		context = this;

		application = MainApplication.getInstance();
		application.setChatStatus(1);
		friendList = new ArrayList<FriendBean>();
		groupChatList = new ArrayList<FriendBean>();
		friendsProvider = FriendsProvider.getInstance(context);

	}

	private void loadView() {

		// 列表控件初始化
		contact_listView = (ListView) findViewById(R.id.contact_list_view);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);

		title.setText("合作联系人");
		// Left blank until the first tap on a row sets the count label.
		addfriend.setText("");

		//联系人列表字母索引控件初始化
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		back_btn.setVisibility(View.VISIBLE);
		

		// 网络提醒栏，点击打开无线设置
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Above API 10 this uses the public wireless settings action; older releases open
				// the settings app's WirelessSettings component directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
				} else {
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

		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; a result of -1 means no
				// entry in that section, so the list does not move.
				int position = friendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contact_listView.setSelection(position);
				}
			}
		});

		addfriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// With nothing ticked, the result is still RESULT_OK, but the launch intent goes
				// back without the "friends" extra.
				if(count>=1) {
					Bundle bu=new Bundle();
					// The cast relies on groupChatList being the ArrayList made in init.
					bu.putParcelableArrayList("friends",(ArrayList<? extends Parcelable>) groupChatList);
					intent.putExtras(bu);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getData() {

		try {

			// The provider's list is cast to ArrayList; any exception here or in the loop is
			// printed, leaving the lists as far as they were filled.
			setSorter((ArrayList<FriendBean>) friendsProvider
					.getContactListAll());

			// cbList gets one unticked entry per friend in friendList order; the click handler
			// reads it by list position.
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

	private void setData() {

		// Only lists with two or more entries can hold duplicates.
		if (friendList.size() > 1) {
			friendList = (ArrayList<FriendBean>) removeDuplicate(friendList);
		}
		// 根据a-z进行排序源数据
		Collections.sort(friendList, new LetterComparator());
		// The adapter receives the same two lists in its constructor and again through the
		// setters.
		friendAdapter = new GroupChatFriendListAdapter(context, friendList,cbList);
		friendAdapter.setList(friendList);
		friendAdapter.setcbList(cbList);
		contact_listView.setAdapter(friendAdapter);
	}

	/**
	 * Works in place and returns the same list, keeping the first entry for each friend name. j
	 * runs down from the end, so a removal does not shift entries still to be checked. Example:
	 * names [A, B, A, A] lose index 3, then index 2, and become [A, B].
	 */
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

		// friendList is rebuilt from the given list, so earlier contents are discarded.
		friendList.clear();
		for (int i = 0; i < list.size(); i++) {
			FriendBean userBean = list.get(i);
			// 汉字转换成拼音
			String selling = "";
			// An entry named exactly "u" is placed in the "@" section rather than being converted
			// to pinyin.
			if (userBean.getFriendname().equals("u")) {
				selling = "@";
			}
			else {
				// 获取用户显示名
				String friName = UserHelper.ShowFriendName(userBean);
				selling = CharacterParser.getInstance().getSelling(friName);
			}

			// The section key is the first character of the pinyin, upper-cased; an empty pinyin goes under "#".
			String sortString = selling.trim().isEmpty() ? "#" : selling.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// Example: a display name whose pinyin starts with "zhang" goes under "Z"; pinyin
				// starting with a digit, or no pinyin at all, goes under "#".
				userBean.setSortLetters(sortString.toUpperCase());
			} else if (sortString.matches("@")) {
				userBean.setSortLetters("@");
			} else {
				userBean.setSortLetters("#");
			}
			friendList.add(userBean);
		}
	}

	/**
	 * 列表项点击监听，切换选中状态
	 */

	private void listenerView() {
		contact_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				choice_cb = (CheckBox) view.findViewById(R.id.choice_cb);
				// position indexes both cbList and friendList, so each tap flips the stored state,
				// the visible checkbox and membership in groupChatList together.
				if(cbList.get(position).get("cb_status")) {
					choice_cb.setChecked(false);
					cbList.get(position).put("cb_status", false);
					groupChatList.remove(friendList.get(position));
					// The count is never lowered below zero.
					if(count>=1) {
						count=count-1;
					}
				} else {
					choice_cb.setChecked(true);
					cbList.get(position).put("cb_status", true);
					groupChatList.add(friendList.get(position));
					count=count+1;
				}
				// For example, after ticking two different rows the label reads "确定[2]".
				addfriend.setText("确定["+count+"]");
			}
		});

		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
