/*
 * Lets the user find another account and send it a contact request. Input can come from typed
 * text, a QR scan or a number picked from the phone book. Button listeners check the input and
 * call requestSearchFriendInfo or requestUserid, sometimes on a worker thread after reconnecting.
 * These send a custom IQ to the server. The replies come back through the packet listener as
 * numbered messages to mHandler. handleMessage then updates the progress bar, shows a toast or
 * opens SearchFriendInfoActivity. Chosen rows open addFriendDialog, which creates a roster entry
 * and sends a subscribe presence. The search fields, searchFriendList and mHandler are shared
 * between the UI thread, worker threads and packet callbacks.
 */
package org.evtenix.main.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.SearchFriendListAdapter;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.obeserver.onPacketListener;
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
 * One screen serves two modes, chosen by the "iscooperater" intent extra. The mode decides which
 * input layout is shown and which input rule the typed-search button applies.
 */
public class AddFriendActivity extends YSBaseActivity {

	private TextView addfriend;

	// 查询结果显示集合
	private ArrayList<FriendBean> searchFriendList;

	// 查询结果显示Adapter
	private SearchFriendListAdapter searchFriendAdapter;

	/**
	 * Read once in init from shared preferences and sent as "uid" in every search request. Stays
	 * null if the key is absent.
	 */
	private String userId;

	/**
	 * The signed-in user's name, read in init. The dialog and handleMessage case 2 compare results
	 * against it to catch the user finding themself.
	 */
	private String userName;

	private TextView title;

	private ListView searchFriendListView;

	private TextView back_btn;

	private EditText search_text;

	private ProgressBar progressBar;

	private Button search_btn;

	private Button search_qrcode;

	private Context context;

	private Button searchContact_btn;

	private LinearLayout titlebar;
	private EditText cooperate_search;
	private Button cooperate_search_button;
	/**
	 * False unless the launching intent sets the extra. When true, getData shows the cooperate
	 * layout, and search_btn only accepts input that StrUtil.isNumStart accepts.
	 */
	private boolean iscooperater;
	private LinearLayout addfirend_linear;
	private LinearLayout cooperate_linear;

	/**
	 * Request code given to CaptureActivity. Only a result with this request code and
	 * QRCODE_RESULT is read as scanned JSON.
	 */
	public static final int QRCODE_REQUEST = 1234;
	/**
	 * The result code the scan screen must return. It differs from Activity.RESULT_OK, so a single
	 * result enters at most one branch of onActivityResult.
	 */
	public static final int QRCODE_RESULT = 4321;

	/**
	 * Set back to true each time addFriendDialog opens. It is cleared when the chosen name already
	 * exists in the local contact store, and the subscribe request is sent only while it is still
	 * true.
	 */
	private boolean isAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_add_addfriend);
		// init runs first because getData needs iscooperater and listenerView needs context and
		// the adapter. getData comes after loadView because it toggles views that loadView looks
		// up.
		init();
		loadView();
		getData();
		listenerView();
		setData();
	}

	private FriendsProvider friendsProvider;
	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper. Work posted to it from packet callbacks or worker threads touches views safely.
	 * Codes: 1 no result, 2 results appended, 3 network or server failure, 5 show progress, 6 QR
	 * user id resolved.
	 */
	private final Handler mHandler = new CustomHandler(this);

	private void init() {
		this.context = this;
		// The private preference file and its "userid" and "username" keys are the only source of
		// the caller's identity on this screen.
		SharedPreferences sp = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		this.userId = sp.getString("userid", null);
		this.userName = sp.getString("username", null);
		this.searchFriendList = new ArrayList<FriendBean>();
		this.searchFriendAdapter = new SearchFriendListAdapter(context);
		this.friendsProvider = FriendsProvider.getInstance(context);
		this.iscooperater = getIntent().getBooleanExtra("iscooperater", false);
	}

	private void loadView() {
		this.titlebar = (LinearLayout) findViewById(R.id.titlebar);

		this.searchFriendListView = (ListView) findViewById(R.id.testlistshow);
		this.back_btn = (TextView) this.titlebar.findViewById(R.id.reg_back_btn);
		this.search_btn = (Button) findViewById(R.id.search_cancel_button);
		this.search_text = (EditText) findViewById(R.id.search_text);
		this.addfriend = (TextView) findViewById(R.id.addfriend_btn);
		this.title = (TextView) titlebar.findViewById(R.id.title);
		this.cooperate_linear = (LinearLayout) findViewById(R.id.cooperate_linear);
		this.addfirend_linear = (LinearLayout) findViewById(R.id.addfirend_linear);
		this.cooperate_search = (EditText) findViewById(R.id.cooperate_search);
		this.search_qrcode = (Button) findViewById(R.id.search_qrcode);
		this.cooperate_search_button = (Button) findViewById(R.id.cooperate_search_button);
		this.searchContact_btn = (Button) findViewById(R.id.searchContact_tbn);
		this.progressBar = (ProgressBar) findViewById(R.id.progressbar_search);
		this.title.setText("添加合作联系人");
		this.back_btn.setVisibility(View.VISIBLE);
		this.addfriend.setVisibility(View.GONE);
	}

	/**
	 * Only switches which of the two input layouts is visible. The cooperate layout and the normal
	 * layout are never shown together.
	 */
	private void getData() {
		if (iscooperater) {
			cooperate_linear.setVisibility(View.VISIBLE);
			addfirend_linear.setVisibility(View.GONE);
		} else {
			cooperate_linear.setVisibility(View.GONE);
			addfirend_linear.setVisibility(View.VISIBLE);
		}
	}

	private void setData() {
	}

	/**
	 * Set on the search worker thread just before the request: 0 when StrUtil.isMobileNO accepts
	 * the text, otherwise 1. The cooperate search sends the literal 2 instead.
	 */
	private int searchType = 0;// 0--手机号 1--其他
	/**
	 * The text last submitted through search_btn. The worker thread reads it, and for mobile
	 * numbers rewrites it with blanks stripped.
	 */
	private String friendname = "";

	private void listenerView() {

		// 搜索栏布局文本框内容变化监听
		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search button is visible only while the field holds text. The click handler
				// still checks for empty input.
				if (search_text.getText().toString().length() > 0) {
					search_btn.setVisibility(View.VISIBLE);
				} else {
					search_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cooperate_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (cooperate_search.getText().toString().length() > 0) {
					cooperate_search_button.setVisibility(View.VISIBLE);
				} else {
					cooperate_search_button.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 二维码添加按钮
		search_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CaptureActivity.class);
				startActivityForResult(intent, QRCODE_REQUEST);
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(AddFriendActivity.this);
				finish();
			}
		});

		// 搜索按钮
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(AddFriendActivity.this);
				searchFriendList.clear();
				searchFriendAdapter.notifyDataSetChanged();
				// 查询动作
				if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isConnected()) {
					friendname = search_text.getText().toString();
					if (friendname.equals("")) {
						Toast.makeText(AddFriendActivity.this, AddFriendActivity.this.getString(R.string.contact_addfriend_input_null), Toast.LENGTH_SHORT).show();
					} else {
						// Input is checked before any thread starts. Rejected text shows a toast
						// and returns, so no request is sent. In normal mode the accepted forms
						// are the single letter "u", a mobile number, or text that
						// StrUtil.isCharStart accepts.
						if (iscooperater) {
							if (StrUtil.isNumStart(friendname)) {

							} else {
								Toast.makeText(context, "您输入的不是合作商家,请重新输入!", Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							if (friendname.equals("u") || StrUtil.isMobileNO(friendname) || StrUtil.isCharStart(friendname)) {

							} else {
								Toast.makeText(context, "您输入的不是友说号或者手机号,请重新输入!", Toast.LENGTH_LONG).show();
								return;
							}
						}

						// 搜索输入的好友信息
						new Thread(new Runnable() {
							@Override
							public void run() {
								XMPPConnection connection = XmppConnectionManager.getConnection(context);
								if (connection.isConnected()) {
									// Example: text accepted as a mobile number is sent as type
									// "0" after StrUtil.replaceBlank. Anything else, such as an
									// account name, is sent as type "1" unchanged.
									if (StrUtil.isMobileNO(friendname)) {
										searchType = 0;
										friendname = StrUtil.replaceBlank(friendname);
									} else {
										searchType = 1;
									}
									mHandler.sendEmptyMessage(5);
									requestSearchFriendInfo(userId, String.valueOf(searchType), friendname);
								} else {
									try {
										connection.connect();

										if (StrUtil.isMobileNO(friendname)) {
											searchType = 0;
										} else {
											searchType = 1;
										}
										requestSearchFriendInfo(userId, String.valueOf(searchType), friendname);
									} catch (XMPPException e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(3);
									}
								}
							}
						}).start();
						KeyBoardUtils.hidden(AddFriendActivity.this);
					}
				} else {
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
				}
			}
		});
		cooperate_search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(AddFriendActivity.this);
				searchFriendList.clear();
				searchFriendAdapter.notifyDataSetChanged();
				// A local final copy shadows the friendname field, so the worker thread below
				// captures this value. This search always uses type "2".
				final String friendname = cooperate_search.getText().toString();
				if (friendname.equals("")) {
					Toast.makeText(AddFriendActivity.this, AddFriendActivity.this.getString(R.string.contact_addfriend_input_null), Toast.LENGTH_SHORT).show();
				} else {
					XMPPConnection connection = XmppConnectionManager.getConnection(context);
					// When already connected, the request is issued directly from the click
					// handler. Only the reconnect path moves to a worker thread, and that path
					// does not show the progress bar.
					if (connection.isConnected()) {
						mHandler.sendEmptyMessage(5);
						requestSearchFriendInfo(userId, String.valueOf(2), friendname);
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									XMPPConnection connection = XmppConnectionManager.getConnection(context);
									connection.connect();
									requestSearchFriendInfo(userId, String.valueOf(2), friendname);
								} catch (XMPPException e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(3);
								}
							}
						}).start();
					}
				}
			}
		});
		searchContact_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Opens the system contact picker with request code 0. The pick comes back to the
				// RESULT_OK branch of onActivityResult, which puts the number into search_text
				// instead of searching.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 0);

			}
		});
		searchFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) { // 点击事件
				// The row index maps straight into searchFriendList, which the adapter is expected
				// to display in the same order.
				addFriendDialog(position);
			}
		});
	}

	/**
	 * 添加好友dialog
	 */
	private void addFriendDialog(int position) {

		isAdd = true;
		final String name = searchFriendList.get(position).getFriendname();
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.my_dialog_addfriend_layout);

		final EditText dialog_edit = (EditText) dialog.findViewById(R.id.dialog_edit);
		// Puts the cursor after any preset text in the note field, so typing adds to it.
		dialog_edit.setSelection(dialog_edit.getText().length());
		TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
		Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

		dialog_text.setText("您确定添加【" + name + "】为合作联系人吗？");

		dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(context, arg0);
				if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isConnected()) {
					// Choosing one's own name only closes the dialog with a toast. No roster entry
					// is made.
					if (!name.equals(userName)) { // 添加好友
						Roster roster = XmppConnectionManager.getConnection(context).getRoster();
						// The bare name becomes a full address by adding "@" and the connection's
						// service name. The roster entry and the presence both use it.
						String username = name + "@" + XmppConnectionManager.getConnection(context).getServiceName();
						{
							List<FriendBean> listBeans = new ArrayList<FriendBean>();
							// Every locally stored contact is compared by name. Any match sets
							// isAdd false, closes the dialog and shows a toast, so nothing is
							// sent.
							listBeans = (ArrayList<FriendBean>) friendsProvider.getContactListAll();
							for (FriendBean friendBean : listBeans) {
								if (name.equals(friendBean.getFriendname())) {
									isAdd = false;
									dialog.cancel();
									Toast.makeText(context, "你们已经是合作联系人啦，不需再添加！", Toast.LENGTH_LONG).show();
								}
							}
						}
						if (isAdd) {

							try {
								String requesttext = dialog_edit.getText().toString();
								// The roster entry is created before the subscribe presence is
								// sent. The dialog text travels in the "requesttext" property. If
								// anything throws, the exception is logged, a toast is shown and
								// the dialog stays open.
								roster.createEntry(username, "", null);

								// 添加好友
								Presence subscription = new Presence(Presence.Type.subscribe);
								subscription.setProperty("requesttext", requesttext + "");

								subscription.setTo(username);
								XmppConnectionManager.getConnection(context).sendPacket(subscription);
								dialog.cancel();
								Toast.makeText(context, "已发送添加请求，请等待对方验证", Toast.LENGTH_LONG).show();
								// After a successful send the whole screen closes, not only the
								// dialog.
								finish();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, "网络异常或者服务断开连接！", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						dialog.cancel();
						Toast.makeText(context, "自己不能添加自己为合作联系人哦！", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
				}

			}
		});

		dialog_button_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(context, arg0);
				dialog.cancel();
			}
		});
		dialog.show();

	}

	/**
	 * 搜索联系人信息
	 */
	public void requestSearchFriendInfo(String userid, String searchtype, String searchcontent) {
		// xml部分
		Map<String, Object> map = new HashMap<String, Object>();
		// The request body carries action "friend_search", and the reply is matched against the
		// same action in StrUtil.onSuccess.
		map.put("action", "friend_search");
		final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);

		// item 部分
		Map<String, Object> itMap = new HashMap<String, Object>();
		// The item sends the caller's id, the search type ("0", "1" or "2") and the search text as
		// separate fields.
		itMap.put("uid", userid);
		itMap.put("searchtype", searchtype);
		itMap.put("searchcontent", searchcontent);

		ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// Results are appended on the main thread only when the response reports success
				// for "friend_search". Any other response posts code 3.
				if (StrUtil.onSuccess(resultMap, "friend_search")) {
					XmppConnectionManager.getInstance();
					// ContactHelper turns the reply items and result map into beans. An empty list
					// produces only the "user does not exist" toast (message 1).
					final List<FriendBean> list = ContactHelper.getSearchFreindsInfoList(resultItems, resultMap);
					if (list.size() == 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						// Appending is posted to the main looper so searchFriendList only changes
						// on the UI thread. One code 2 message is sent per item. Example: with
						// three results, three code 2 messages are queued. The first is handled,
						// then CustomHandler's remove call drops the other two, so the detail
						// screen opens once.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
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
	 * Called only through CustomHandler, so it always runs on the main thread. Every case that
	 * ends a request hides the progress bar.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "亲。。该用户不存在哦！", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			progressBar.setVisibility(View.GONE);
			// Only the first result is looked at. It is checked against the signed-in user, then
			// against the friend store, before its id and name open the detail screen.
			if (searchFriendList.size() != 0) {
				if (userName.equalsIgnoreCase(searchFriendList.get(0).getFriendname())) {
					Toast.makeText(context, "亲，自己就不需要搜索添加自己啦！", Toast.LENGTH_SHORT).show();
				} else if (FriendsProvider.getInstance(context).isFriendExists(searchFriendList.get(0).getFriendname())) {
					Toast.makeText(context, "你们已经是好友啦！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, SearchFriendInfoActivity.class);
					intent.putExtra("friendid", String.valueOf(searchFriendList.get(0).getFriendid()));
					intent.putExtra("friend_name", searchFriendList.get(0).getFriendname());
					startActivity(intent);
				}
			}
			break;
		case 3:
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "网络异常或者服务断开连接！", Toast.LENGTH_LONG).show();
			break;
		// 显示loader
		case 5:
			// Shown while a search is in flight. Message 1, 2, 3 or 6 hides it again.
			progressBar.setVisibility(View.VISIBLE);
			KeyBoardUtils.hidden(this);
			break;
		case 6:
			progressBar.setVisibility(View.GONE);
			// The bundle is filled by requestUserid with the id from the server reply and the
			// scanned username.
			Bundle b = msg.getData();
			String userid = b.getString("userid");
			String username = b.getString("username");

			Intent intent = new Intent();
			intent.setClass(context, SearchFriendInfoActivity.class);
			intent.putExtra("friendid", userid);
			intent.putExtra("friend_name", username);
			startActivity(intent);
			break;
		}
	};

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed screen in memory. Once
	 * the activity has been collected, messages are dropped unhandled.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<AddFriendActivity> mActivity;

		public CustomHandler(AddFriendActivity activity) {
			mActivity = new WeakReference<AddFriendActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After each message, any other queued messages with the same code are removed, so
				// bursts of one code are handled once.
				mActivity.get().remove(msg);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == QRCODE_REQUEST && resultCode == QRCODE_RESULT) { // 二维码
																			// json数据
			try {
				// The scan screen passes a JSON string whose "username" field names the account. A
				// JSONException is only logged, and the progress bar is not shown.
				String jsonData = data.getStringExtra("friend_json");
				JSONObject object = new JSONObject(jsonData);
				String username = (String) object.get("username");
				progressBar.setVisibility(View.VISIBLE);
				requestUserid(username);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		// This branch checks only the result code, not the request code. In practice it handles
		// the phone book pick started with request code 0.
		if (resultCode == Activity.RESULT_OK) { // 通讯录
			ContentResolver reContentResolverol = getContentResolver();
			try {
				Uri contactData = data.getData();
				// managedQuery ties the cursor to the activity's lifecycle. Only the first row's
				// contact _ID is used.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// Fetches every phone row belonging to that contact id. Each number is stripped of
				// blanks before it is collected.
				Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
				ArrayList<String> arrayList = new ArrayList<String>();
				while (phone.moveToNext()) {
					invitationNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					invitationNumber = StrUtil.replaceBlank(invitationNumber);
					arrayList.add(invitationNumber);
				}
				phone.close();
				// With several numbers the user picks one, and the choice fills the search field.
				// With exactly one number, that number is used directly. With none, the field is
				// cleared.
				if (arrayList.size() > 1) { // 有多个号码
					final CharSequence[] items = new CharSequence[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						items[i] = arrayList.get(i);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("选择一个号码");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							search_text.setText(items[item]);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					search_text.setText(arrayList.isEmpty() ? "" : arrayList.get(0));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Written only while reading phone rows. It ends up holding the last number read.
	 */
	private String invitationNumber;

	/**
	 * 通過username查找userid
	 */
	public void requestUserid(final String username) {
		// xml部分
		Map<String, Object> map = new HashMap<String, Object>();
		// Asks the server for the numeric user id of a scanned username. The id is needed to open
		// SearchFriendInfoActivity.
		map.put("action", "get_userid");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(username + "@" + "chat.example");
		reIQ.setType(IQ.Type.GET);

		// item 部分
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("username", username);
		ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// Only a reply with resultCode "1" for action "get_userid" leads anywhere. It
				// sends message 6 with the first item's "userid" and the scanned name. Any other
				// reply posts nothing.
				if (resultMap.get("resultCode").equals("1") && resultMap.get("action").equals("get_userid")) {// 获取userid成功

					Message msg = mHandler.obtainMessage();
					msg.what = 6;
					Bundle b = new Bundle();
					b.putString("userid", String.valueOf(resultItems.get(0).getMap().get("userid")));
					b.putString("username", username);

					msg.setData(b);
					mHandler.sendMessage(msg);
				}

			}
		});

	}

	/**
	 * Removes every still-queued message with the same code as the one just handled.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops all queued messages and posted runnables, so late search replies cannot touch
		// views or start activities after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
