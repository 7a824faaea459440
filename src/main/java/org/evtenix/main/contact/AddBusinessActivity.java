/*
 * Runs a screen for finding a cooperating business, either by typed name or by scanned QR code,
 * over an XMPP connection, and then opens that business's profile page. Each search runs on a
 * background thread that makes sure the connection is up and sends a friend_search IQ. The reply
 * is passed to the main thread through CustomHandler, whose message codes drive handleMessage: 1
 * means no match, 2 means results are ready, 3 means a failure and 6 means a scanned username was
 * resolved to an id. searchFriendList holds the results and is shared by the search click, the
 * posted result runnable, the list click and handleMessage. addFriendDialog asks the user to
 * confirm and then sends a roster entry and a subscribe presence.
 */
package org.evtenix.main.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.contact.adapter.SearchFriendListAdapter;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.qrcode.coder.CaptureActivity;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 添加合作商家
 * 
 */
public class AddBusinessActivity extends Activity {
	/**
	 * Request code passed to CaptureActivity. onActivityResult acts only when this code comes back
	 * together with QRCODE_RESULT.
	 */
	public static final int QRCODE_REQUEST = 1234;
	public static final int QRCODE_RESULT = 4321;
	
	/**
	 * Created when the activity is built on the main thread, so the handler is bound to the main
	 * looper. Every message and posted runnable therefore runs where views may be touched.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private Context context;

	private ListView searchFriendListView;

	/**
	 * Because this field outlives a single dialog, addFriendDialog sets it back to true each time.
	 * The OK click clears it when the chosen name is already in the local contact list.
	 */
	private boolean isAdd = true;
	/**
	 * Both values are read from shared preferences and are null if never stored. userName is the
	 * receiver of equalsIgnoreCase, so it must be set before any result is clicked or handled.
	 */
	private String userId;
	private String userName;
	
	private TextView back_btn;
	private Button search_btn;
	private Button searchContact_btn;
	private EditText search_text;

	private TextView addfriend;
	private ProgressBar progressBar;
	private TextView title;
	private LinearLayout titlebar;
	private SearchFriendListAdapter searchFriendAdapter;
	private FriendsProvider friendsProvider;
	private LinearLayout cooperate_linear;
	private LinearLayout addfirend_linear;
	private EditText cooperate_search;
	/**
	 * Comes from the intent extra "iscooperater" and defaults to false. When it is false, getData
	 * shows the cooperate search panel in place of the add-friend panel.
	 */
	private boolean iscooperater;
	private Button cooperate_search_button;
	/**
	 * Results of the latest search. It is cleared on every search click and filled only inside a
	 * runnable posted to mHandler.
	 */
	private ArrayList<FriendBean> searchFriendList;
	private Button search_qrcode;
	private ImageView clear_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_add_addfriend);
		// The title bar must be found first, because loadView looks up the back button and the
		// title inside it.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		// Must follow init and loadView, since it reads iscooperater and toggles views found
		// there.
		getData();
		listenerView();
		setData();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		context = this;

		// Missing keys give null for both the user id and the user name.
		SharedPreferences userNameSp = getSharedPreferences(
				"evtenix_sp", Context.MODE_PRIVATE);
		userId = userNameSp.getString("userid", null);
		userName = userNameSp.getString("username", null);

		searchFriendList = new ArrayList<FriendBean>();
		// The adapter starts empty. It is attached to the list view only in handleMessage case 2.
		searchFriendAdapter = new SearchFriendListAdapter(context);
		friendsProvider = FriendsProvider.getInstance(context);
		iscooperater=getIntent().getBooleanExtra("iscooperater", false);
	}

	/**
	 * 初始化界面
	 */
	private void loadView() {
		searchFriendListView = (ListView) findViewById(R.id.testlistshow);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		search_btn = (Button) findViewById(R.id.search_cancel_button);
		search_text = (EditText) findViewById(R.id.search_text);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);// 标题
		cooperate_linear=(LinearLayout) findViewById(R.id.cooperate_linear);
		addfirend_linear = (LinearLayout) findViewById(R.id.addfirend_linear);
		cooperate_search = (EditText) findViewById(R.id.cooperate_search);
		search_qrcode = (Button) findViewById(R.id.search_qrcode);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_search);
		cooperate_search_button = (Button) findViewById(R.id.cooperate_search_button);
		searchContact_btn = (Button) findViewById(R.id.searchContact_tbn);
		clear_image=(ImageView) findViewById(R.id.clear_image);

		// The contact-search and add-friend controls are hidden, so this screen only offers the
		// business search, the QR scan and back.
		searchContact_btn.setVisibility(View.GONE);
		title.setText("添加合作商家");

		back_btn.setVisibility(View.VISIBLE);

		addfriend.setVisibility(View.GONE);

	}

	/**
	 * 接收数据
	 */
	private void getData() {
		
			// When iscooperater is true, the layout's default visibility is left unchanged.
			if (this.iscooperater!=true) {
				cooperate_linear.setVisibility(View.VISIBLE);
				addfirend_linear.setVisibility(View.GONE);
		}
		

	}

	/**
	 * 设置数据
	 */
	private void setData() {
	}

	/**
	 * 配置控件实现功能
	 */
	private void listenerView() {

		search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The search button is shown only while the field holds at least one character.
				if (search_text.getText().toString().length() > 0) {
					search_btn.setVisibility(View.VISIBLE);
				} else {
					search_btn.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		cooperate_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A new clear listener is set on every change while the field is non-empty.
				// Clearing the text fires this watcher again, and the else branch then hides both
				// the clear icon and the search button.
				if (cooperate_search.getText().toString().length() > 0) {
					cooperate_search_button.setVisibility(View.VISIBLE);
					clear_image.setVisibility(View.VISIBLE);
					clear_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cooperate_search.setText("");
							
						}
					});
				} else {
					cooperate_search_button.setVisibility(View.GONE);
					clear_image.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, CaptureActivity.class);
				// The scan result comes back through onActivityResult.
				startActivityForResult(intent, QRCODE_REQUEST);
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		cooperate_search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(AddBusinessActivity.this);
				// Earlier results are cleared before the input is checked, so even a rejected
				// search empties the list.
				searchFriendList.clear();
				searchFriendAdapter.notifyDataSetChanged();

				final String friendname = cooperate_search.getText()
						.toString();

				if (friendname.equals("")) {
					Toast.makeText(context,
							context.getString(R.string.contact_addfriend_input_null),
							Toast.LENGTH_SHORT).show();
				} else {
					// 最好是两个汉字或者英文数字至少4位以上！
					if (friendname.getBytes().length < 4) {
						// Reached when the input is shorter than 4 bytes in the platform default
						// charset. For example, "abc" is 3 bytes and ends here, while two Chinese
						// characters are 6 bytes in UTF-8 and pass.
						Toast.makeText(context, "请输入两个汉字或者英文数字至少4位以上！",
								Toast.LENGTH_SHORT).show();
					} else {

						// The connect and send calls go to the network, which Android does not
						// allow on the main thread, so they run on a new thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 判断连接状态
								XMPPConnection connection = XmppConnectionManager
										.getConnection(context);
								// The search type is passed as the string "2". If the link is
								// down, one reconnect is tried; an XMPPException then posts code
								// 3, which hides the progress bar and shows a network toast.
								if (connection.isConnected()) {
									// 如果 保持连接、则直接发送
									requestSearchFriendInfo(userId,
											String.valueOf(2), friendname);
								} else {
									try {
										// 重新请求连接服务器
										connection.connect();
										requestSearchFriendInfo(userId,
												String.valueOf(2), friendname);
									} catch (XMPPException e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(3);
									}
								}
							}
						}).start();
						KeyBoardUtils.hidden(AddBusinessActivity.this);
					}
				}
			}
		});

		searchFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The name match ignores case. Clicking your own entry opens the self info page, a
				// saved friend opens FriendInfoActivity, and anyone else opens
				// SearchFriendInfoActivity. The two friend pages take different extra keys and id
				// types, and these must match what each page reads.
				if (userName
						.equalsIgnoreCase(searchFriendList.get(position)
								.getFriendname())) {
					// 如果点击的是自己，还是跳到关于我界面去喽
					Intent intent = new Intent();
					intent.setClass(context, SelfInfoActivity.class);
					startActivity(intent);
				} else {

					if (FriendsProvider.getInstance(context).isFriendExists(
							searchFriendList.get(position).getFriendname())) {
						// 已是好友，直接进入好友信息页
						Intent intent = new Intent();
						intent.setClass(context, FriendInfoActivity.class);
						intent.putExtra(
								"friendid",
								searchFriendList.get(position).getFriendid());
						intent.putExtra(
								"friendname",
								searchFriendList.get(position).getFriendname());
						startActivity(intent);
					} else {
						// 好友搜索页面
						Intent intent = new Intent();
						intent.setClass(context,
								SearchFriendInfoActivity.class);
						intent.putExtra("friendid", String
								.valueOf(searchFriendList.get(position)
										.getFriendid()));
						intent.putExtra("friend_name",
								searchFriendList.get(position).getFriendname());
						intent.putExtra("searchFriend", true);// 判断是否为点击进入的好友信息界面
						startActivity(intent);
					}

				}
			}
		});
	}

	/**
	 * Shows a confirm dialog for the result at position. On OK it needs both a network and a live
	 * connection, refuses the user's own name, and looks through all local contacts. Only when
	 * none match does it create a roster entry, send a subscribe presence carrying the dialog's
	 * text, and close this screen.
	 */
	private void addFriendDialog(int position) {
		isAdd = true;

		final String name = searchFriendList.get(position).getFriendname();
		// 设置弹出的添加 dialog 基本信息
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.my_dialog_addfriend_layout);

		// 自定义控件
		ImageView dialogImage = (ImageView) dialog
				.findViewById(R.id.dialog_title_image);
		final EditText dialog_edit = (EditText) dialog
				.findViewById(R.id.dialog_edit);
		TextView dialog_title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);

		Button dialog_button_ok = (Button) dialog
				.findViewById(R.id.dialog_button_ok);
		Button dialog_button_cancel = (Button) dialog
				.findViewById(R.id.dialog_button_cancel);

		// 设置控件 功能及显示内容

		dialog_title.setText("添加合作商家");
		dialog_text.setText("您确定添加【" + name + "】为合作商家吗？");

		dialog_button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(context, arg0);

				if (NetWorkUtils.isNetworkAvailable(context)
						&& XmppConnectionManager.getConnection(context)
								.isConnected()) {
						// This check is case-sensitive. The list click, by contrast, compares
						// names ignoring case.
						if (name.equals(userName)) {
							dialog.cancel();
							Toast.makeText(context,
									"自己不能添加自己为合作商家哦！", Toast.LENGTH_LONG)
									.show();
						} else {
								Roster roster = XmppConnectionManager.getConnection(context)
										.getRoster();
								// 不是自己、则发送添加好友请求

								// 修正 服务器名称
								String username = name
										+ "@"
										+ XmppConnectionManager.getConnection(
												context).getServiceName();
								List<FriendBean> listResult = new ArrayList<FriendBean>();

								listResult = friendsProvider.getContactListAll();
								// The loop has no break, so every contact whose name matches
								// clears isAdd and cancels the dialog.
								for (FriendBean friendBean : listResult) {
									if (name.equals(friendBean.getFriendname())) {
										isAdd = false;
										dialog.cancel();
										Toast.makeText(context,
												"你们已经是合作商家啦，不需再添加！",Toast.LENGTH_LONG)
												.show();
									}
								}
								if (isAdd) {
									try {
										String requestText = dialog_edit.getText()
												.toString();
										// The roster entry is created before the presence is sent.
										// If either call throws, a toast is shown and the activity
										// stays open.
										roster.createEntry(username, "", null);
										// 发送添加好友请求
										Presence subscription = new Presence(
												Presence.Type.subscribe);
										subscription.setProperty("requesttext",
												"" + requestText);
										subscription.setTo(username);
										XmppConnectionManager.getConnection(
												context).sendPacket(subscription);
										dialog.cancel();
										Toast.makeText(context,
												"已发送添加请求，请等待对方验证",
												Toast.LENGTH_LONG).show();
										// Closes the search screen once the request has been sent.
										finish();
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(context, "网络异常或者服务断开连接！", Toast.LENGTH_LONG).show();
									}
								}
						}

				} else {
					// 无网络或未连接服务器时、直接toast
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(context, arg0);

				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * 搜索好友信息
	 */
	public void requestSearchFriendInfo(String userId, String searchtype,
			String searchcontent) {

		// Builds a GET IQ with action friend_search and one item holding uid, searchtype and
		// searchcontent. doSend hands the reply to onResult, which reports back only through
		// mHandler.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "friend_search");

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@im-host.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userId);
		itMap.put("searchtype", searchtype);
		itMap.put("searchcontent", searchcontent);

		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {

						// Only successful "friend_search" replies change the list, on the main
						// thread. Other replies post code 3.
						if (StrUtil.onSuccess(resultMap, "friend_search")) {
							XmppConnectionManager.getInstance();
							final List<FriendBean> list = ContactHelper
									.getSearchFreindsInfoList(
											resultItems, resultMap);
							// An empty result posts code 1, which hides the progress bar and
							// toasts that the business does not exist.
							if (list.size() == 0) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// A code 2 is sent for each item added. For example, with
										// 3 results, all 3 are added before any message is
										// handled. The first code 2 then sees size 3, and
										// CustomHandler's call to remove drops the other two.
										for (int i = 0; i < list.size(); i++) {
											searchFriendList.add(list.get(i));
											mHandler.sendEmptyMessage(2);
										}
									}
								});

							}
						} else {
							mHandler.sendEmptyMessage(3);
						}
					}
				});
	}

	/**
	 * UI操作
	 * 
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		// Codes 1 and 3 hide the progress bar and toast. Code 5 shows it and hides the keyboard.
		// Code 6 opens the profile for a scanned user. In case 2, an empty list does nothing.
		switch (msg.what) {
		case 3:
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "网络异常或者服务断开连接！", Toast.LENGTH_LONG).show();
			break;
		case 2:
			progressBar.setVisibility(View.GONE);
			if (searchFriendList.size() == 0) {

			} else {
				// A single result skips the list and opens a profile page straight away, unless it
				// is the user's own entry. Two or more results are always listed.
				if (searchFriendList.size() == 1) {

					if (userName
							.equalsIgnoreCase(searchFriendList.get(0)
									.getFriendname())) {
						// 搜索结果是自己，直接显示列表

						searchFriendAdapter.setList(searchFriendList);
						searchFriendListView.setAdapter(searchFriendAdapter);
						searchFriendAdapter.notifyDataSetChanged();
					} else {

						if (FriendsProvider.getInstance(context)
								.isFriendExists(
										searchFriendList.get(0).getFriendname())) {
							// 已是好友，直接进入好友信息页
							Intent intent = new Intent();
							intent.setClass(context, FriendInfoActivity.class);
							intent.putExtra("friendid",
									searchFriendList.get(0).getFriendid());
							intent.putExtra("friendname",
									searchFriendList.get(0).getFriendname());
							startActivity(intent);
						} else {
							// 好友搜索页面
							Intent intent = new Intent();
							intent.setClass(context,
									SearchFriendInfoActivity.class);
							intent.putExtra("friendid",
									String.valueOf(searchFriendList.get(0)
											.getFriendid()));
							intent.putExtra("friend_name",
									searchFriendList.get(0).getFriendname());
							intent.putExtra("searchFriend", true);// 判断是否为点击进入的好友信息界面
							startActivity(intent);
						}

					}

				} else {
					searchFriendAdapter.setList(searchFriendList);
					searchFriendListView.setAdapter(searchFriendAdapter);
					searchFriendAdapter.notifyDataSetChanged();
				}
			}

			break;

		case 1:
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "亲。。该商家不存在哦！", Toast.LENGTH_SHORT).show();
			break;

		case 5:
			progressBar.setVisibility(View.VISIBLE);
			KeyBoardUtils.hidden(this);// 隐藏软键盘
			break;
		case 6:
			progressBar.setVisibility(View.GONE);
			// The bundle is filled by requestUserid's reply listener with the keys "userid" and
			// "username".
			Bundle bundle1 = msg.getData();
			String userid = bundle1.getString("userid");
			String username = bundle1.getString("username");
			Intent intent1 = new Intent();
			intent1.setClass(context, SearchFriendInfoActivity.class);
			intent1.putExtra("friendid",userid);
			intent1.putExtra("friend_name",username);
			intent1.putExtra("searchFriend", true);// 判断是否为点击进入的好友信息界面
			startActivity(intent1);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner's "friend_json" extra must be JSON holding a "username" key. If parsing
		// fails, or the key is missing, JSONException is caught before the progress bar is shown,
		// so nothing visible happens.
		if (requestCode == QRCODE_REQUEST && resultCode == QRCODE_RESULT) {
			String json = data.getStringExtra("friend_json");
			String username = "";
			try {
				JSONObject jsonObject = new JSONObject(json);
				username = (String) jsonObject.get("username");
				progressBar.setVisibility(View.VISIBLE);
				requestUserid(username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The superclass is called for every request code, after the scan branch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends a get_userid GET IQ with the username both in the item and in the from address. Only a
	 * reply with resultCode "1" and action get_userid leads to code 6. Any other reply posts
	 * nothing.
	 */
	public void requestUserid(final String username) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userid");

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
		reIQ.setTo("server@im-host.example");
		reIQ.setFrom(username
				+ "@" + "im-host.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("username", username);

		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {

						if (resultMap.get("resultCode").equals("1")
								&& resultMap.get("action").equals("get_userid")) {
							Message message = mHandler.obtainMessage();
							message.what = 6;
							Bundle bundle = new Bundle();
							bundle.putString("userid",
									String.valueOf(resultItems.get(0).getMap()
											.get("userid")));
							bundle.putString("username", username);
							message.setData(bundle);
							mHandler.sendMessage(message);
						}
					}
				});
	}

	/**
	 * Drops all pending messages with the same code. CustomHandler calls this after each dispatch,
	 * so repeated messages of one code are handled only once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages and posted runnables so none reach the finished activity.
		// Replies arriving later can still queue new ones.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The handler is static and holds the activity only through a weak reference, so queued
	 * messages do not keep the activity alive. Messages are ignored once the activity has been
	 * collected.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<AddBusinessActivity> mActivity;

		public CustomHandler(AddBusinessActivity activity) {
			mActivity = new WeakReference<AddBusinessActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// Runs after handleMessage, so copies of this message's code that were queued
				// while it waited are discarded.
				mActivity.get().remove(msg);
			}
		}
	};
}
