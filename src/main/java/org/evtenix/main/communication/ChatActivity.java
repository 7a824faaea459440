/*
 * Runs a one-to-one chat screen for the friend named by the "friendname" intent extra. It pages
 * stored history from ChatHistoryProvider into listMsgBean, which ChatListAdapter renders. It
 * sends text, voice, picture and file messages as JSON over a Smack Chat. Most UI actions and
 * background callbacks post a what code to CustomHandler, which calls handleMessage on the main
 * thread; the adapter is given the same handler. Media sends run in two stages: the first inserts
 * a local row, and an upload callback then posts a second code that sends the server path. Fields
 * such as fileFromServer, picture_id and file_id carry state from the first stage to the second.
 */
package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.adapter.ChatListAdapter;
import org.evtenix.main.communication.view.RecordView;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.contact.LoadFriendActivity;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.manager.CooperateManagerDetailActivity;
import org.evtenix.main.manager.DownloadActivity;
import org.evtenix.main.manager.PicPagerActivity;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.ViewCompat;
import org.evtenix.main.share.view.XListView;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ExpressionUtils;
import org.yx.common.lib.core.utils.FileTransferUtils;
import org.yx.common.lib.core.utils.HttpUtil;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * One activity instance serves one conversation, fixed by friendName in init. It also acts as the
 * click listener for the back, info, attach and emoji views wired in listenerView.
 */
public class ChatActivity extends YSBaseActivity implements View.OnClickListener {

	/**
	 * Request code for DownloadActivity, started from handler code 11; onActivityResult updates
	 * the row only for this request code paired with DOWNLOADFILE_RESULT.
	 */
	public static final int DOWNLOADFILE_REQUEST = 122;
	public static final int DOWNLOADFILE_RESULT = 211;
	private Context context;
	private ChatManager chatManager;
	private Chat newchat;
	/**
	 * Rows on screen, oldest first. Integer positions carried in handler messages index into this
	 * list, and the adapter holds the same instance, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private LinkedList<MsgBean> listMsgBean;
	private XListView listview;
	/**
	 * History store used to page, insert, delete and update rows by their string _id.
	 */
	private ChatHistoryProvider helper;
	private List<SettingBean> listSettingBeans;
	private EditText msgEditText;

	private Button btnSend;
	private TextView progressText;
	private RelativeLayout rl_sendfile;

	private TextView mBtnBack;
	private ImageView btattach;
	private ChatListAdapter adapter;
	private String friendName;
	private String filepath;
	private String fileName;
	private String fileSize;
	private LinearLayout inputtext_ll;
	private ImageView face_imgbtn;

	private TextView currentChat;
	private MediaPlayer mPlayer;
	private CustomPopuWindow customPopuWindow;
	private CustomPopuWindow pictuireCustomPopuWindow;
	private CustomPopuWindow fileCustomPopuWindow;

	private SettingProvider settingProvider;
	private CommunicationProvider provider;
	private MainApplication application;
	private LinearLayout progressbar;
	private MsgBean recordMsgBean;
	private MsgBean myPhotoMsgBean;
	private MsgBean myFileMsgBean;
	private ImageView info_btn;
	/**
	 * _id of the text row inserted by the latest handlerSendMsg_Case2; its failure path finds the
	 * row by this value to mark it failed.
	 */
	private long msg_id;
	/**
	 * _id of the picture row inserted by stage 1 of code 12 or 13. Stage 2 and code 16 look the
	 * row up by this value, so it names whichever picture was inserted most recently.
	 */
	private long picture_id = 0L;
	/**
	 * _id of the file row inserted by stage 1 of code 9. Code 16 with arg1 4 copies it into
	 * picture_id to mark that row failed.
	 */
	private long file_id = 0L;
	/**
	 * _id returned when handlerSendRecordMsg_Case15 inserts a voice row; its catch block uses it
	 * to find and mark the row.
	 */
	private long insertRecord_id;

	private ImageView record_img;
	private RecordView record_btn;

	/**
	 * One flag shared by the voice toggle (record_img), the attach toggle (btn_add) and the back
	 * key; each of them flips it. When it is false, back treats a panel as open and restores the
	 * text input instead of leaving.
	 */
	private boolean isVisible = true;// 是否显示文件布局
	public String RECORD_ROOT_PATH;
	public String FILE_ROOT_PATH;
	public String parentPath;
	private String takePicturePath;
	private String takePictureName;
	private String choosePicturePath;
	private String choosePictureName;
	private MsgBean choosePhotoMsgBean;
	private String recordFileName;
	private int recordTime;
	private String recordFilePath2;

	/**
	 * Content length of the latest offline voice download, set in down_file; zero or less aborts
	 * that download.
	 */
	private int offLineRecordfileSize;// 离线文件的大小
	/**
	 * for file send
	 */
	private static final int CHOOSE_PICTURE = 4321;
	private static final int TAKE_PICTURE = 1234;
	private static final int FORM_FILE = 2002;// 发送文件请求码
	/**
	 * Resource ids for the emoji grid, filled by createGridView for indices 0 to 39; a failed
	 * lookup leaves its slot at 0.
	 */
	private int[] imageIds = new int[107];

	/**
	 * Next history page to request on pull-to-refresh. Page 1 is loaded by getListMsgFromSqlite,
	 * so this starts at 2 and is reset to 2 whenever the list is reloaded.
	 */
	private int page = 2;
	/**
	 * Server path parsed from the most recent upload response. Every upload flow writes it and
	 * every second stage reads it, so a second stage sends whatever the latest successful upload
	 * stored.
	 */
	private String fileFromServer = null;

	/**
	 * download_position and download_id are set together by code 11 and consumed by
	 * onActivityResult; -1 means no download result is awaited.
	 */
	private int download_position = -1;
	private String download_id = null;

	/** for CustomHandler */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Reload on broadcast: clearing the list, resetting page to 2 and refreshing before reading
	 * page 1 replaces what is shown with the newest page, instead of adding duplicates.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is registered in registerReceiver, so the check matches every
			// delivery from that filter.
			if (intent.getAction().equals("b_ChatMsgReceiver_Action")) {
				listMsgBean.clear();
				page = 2;
				adapter.notifyDataSetChanged();
				getListMsgFromSqlite();
			}
		}
	};

	private final String TAG = "ChatActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication_chat);
		init();
		loadView();
		listenerView();// 监听事件
	}

	@Override
	protected void onResume() {
		super.onResume();
		setChatBackground();
	}

	/**
	 * Reads friendName before building the Chat, because the JID is derived from it. It sets the
	 * application's chat status to 1; onBackToMainActivity sets it to 2. It then creates
	 * directories, the receiver and the popup menus, and cancels the notification with id 1.
	 */
	private void init() {
		context = this;
		application = MainApplication.getInstance();
		application.setChatStatus(1);
		listMsgBean = new LinkedList<MsgBean>();// 聊天记录的集合
		listSettingBeans = new ArrayList<SettingBean>();
		friendName = getIntent().getStringExtra("friendname");
		adapter = new ChatListAdapter(context, listMsgBean, mHandler);

		chatManager = XmppConnectionManager.getConnection(getApplicationContext()).getChatManager();// chat聊天管理器
		// The peer JID is friendName plus "@" plus the fixed service domain; with a null listener,
		// this Chat is used here only for sending.
		newchat = chatManager.createChat(friendName + "@" + "chat.example", null);
		initProvider();
		createDiretory();
		registerReceiver();
		popuWindowSource();
		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancel(1);
		LogUtils.d(TAG, "聊天数量---" + helper.getCount());

	}

	/**
	 * All three are singletons obtained with this activity's context.
	 */
	private void initProvider() {
		provider = CommunicationProvider.getInstance(context);
		helper = ChatHistoryProvider.getInstance(context);
		settingProvider = SettingProvider.getInstance(context);
	}

	/**
	 * 根据用户名目录表示符创建用户名目录
	 */
	private void createDiretory() {
		// Each root path is derived from the logged-in username. Only the file root is created
		// here; the record directory is created on demand when the voice panel is toggled or a
		// download starts.
		FILE_ROOT_PATH = FileUtils.getInstance(context).getfile_root_path(MainApplication.getUsername());
		RECORD_ROOT_PATH = FileUtils.getInstance(context).getrecord_root_path(MainApplication.getUsername());
		parentPath = FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername());
		// handleResult_TakePicture later reads parentPath + "temp.jpg", so this file must exist
		// under the picture root.
		FileUtils.createTmpPictureFile(parentPath, "temp.jpg");

		File root = new File(FILE_ROOT_PATH);
		if (!root.exists()) {
			root.mkdirs();
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("b_ChatMsgReceiver_Action");
		registerReceiver(msgReceiver, filter);
	}

	/**
	 * In all three menus, item index 0 is delete. Index 1 is copy for text rows and download for
	 * incoming pictures, and the file menu has no index 1. The listener that acts on the choice is
	 * replaced on each show.
	 */
	private void popuWindowSource() {
		customPopuWindow = new CustomPopuWindow(context, new String[] { "删除", "复制" });
		customPopuWindow.setCount(1);
		pictuireCustomPopuWindow = new CustomPopuWindow(context, new String[] { "删除", "下载到本地" });
		pictuireCustomPopuWindow.setCount(1);// 设置两个ListView之间的条目数
		fileCustomPopuWindow = new CustomPopuWindow(context, new String[] { "删除" });
		fileCustomPopuWindow.setCount(1);// 设置两个ListView之间的条目数
	}

	/**
	 * The title uses the contact's display name from UserHelper when the friend is in the contact
	 * table, and the raw friendName otherwise.
	 */
	private void loadView() {
		currentChat = (TextView) findViewById(R.id.current_chat);
		FriendsProvider provider = FriendsProvider.getInstance(context);
		FriendBean beans = provider.getContactByName(friendName);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		progressText = (TextView) progressbar.findViewById(R.id.progressbar_pt);
		if(beans != null){
			String friendname=UserHelper.ShowFriendName(beans);
			currentChat.setText(friendname);
		}else{
			currentChat.setText(friendName);
		}

		btnSend = (Button) findViewById(R.id.btn_send);
		rl_sendfile = (RelativeLayout) findViewById(R.id.rl_sendfile);// 发文件的对话框

		btattach = (ImageView) findViewById(R.id.btn_add);
		mBtnBack = (TextView) findViewById(R.id.btn_back);
		listview = (XListView) findViewById(R.id.chat_listview);
		inputtext_ll = (LinearLayout) findViewById(R.id.inputtext_ll);
		msgEditText = (EditText) findViewById(R.id.et_sendmessage);
		face_imgbtn = (ImageView) findViewById(R.id.image_face1);
		info_btn = (ImageView) findViewById(R.id.info_btn);

		/** 语音处理 */
		record_img = (ImageView) findViewById(R.id.record_img);
		record_btn = (RecordView) findViewById(R.id.record_btn);
	}

	/**
	 * Must run after loadView, because every listener here is attached to a view it looked up.
	 */
	private void listenerView() {
		face_imgbtn.setOnClickListener(this);
		btattach.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		info_btn.setOnClickListener(this);

		listViewListener();// 监听器的设置
		msgEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Either the attach button or the send button is shown: any text shows send and
				// hides attach, and an empty field reverses that.
				if (msgEditText.getText().toString().length() > 0) {
					btattach.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
					btnSend.setTextColor(Color.WHITE);
					btnSend.setBackgroundResource(R.drawable.im_chatroom_send_btn_normal);
				} else {
					btattach.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send is posted as code 2 rather than done inline; handlerSendMsg_Case2 reads
				// the field's text when it runs and then clears it.
				if (msgEditText.getText().toString().length() > 0) {
					mHandler.sendEmptyMessage(2);
				} else {
					Toast.makeText(context, "亲，说点什么吧！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		sendRecordMethod();
	}

	/**
	 * Loads page 1 before attaching the adapter, so the first layout already contains history.
	 * Pull-to-refresh stays on only when the first load gives at least 10 rows; for example, 7
	 * stored messages disable it.
	 */
	private void listViewListener() {
		getListMsgFromSqlite();
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setDivider(null);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listview.setAdapter(adapter);
		if (adapter.getCount() < 10) {
			listview.setPullRefreshEnable(false);
		} else {
			listview.setPullRefreshEnable(true);
		}

		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Log.i("liang", "刷新");
				// The older page is read one second after the pull, on the main thread, and onLoad
				// then stops the refresh header whether or not any rows arrived.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Log.i("//System.out", "刷新");
						List<MsgBean> msgBeans = helper.getChatMsgByPager(page, MainApplication.getUsername(),
								friendName);
						// page advances only when rows come back, so an empty result leaves it
						// unchanged and the next pull asks for the same page again.
						if (msgBeans != null && !msgBeans.isEmpty()) {
							page++;
							for (int i = 0; i < msgBeans.size(); i++) {
								// Rows are prepended one by one in the order returned: a page
								// returned as A, B, C ends up as C, B, A ahead of the rows already
								// shown.
								listMsgBean.addFirst(msgBeans.get(i));
								adapter.notifyDataSetChanged();
							}
							// Transcript mode is turned off so the prepended rows do not pull the
							// list to the bottom. The scroll target is the page size plus 4; for
							// example, 10 older rows scroll to position 14.
							listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							listview.smoothScrollToPosition(msgBeans.size() + 4);
							listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							adapter.notifyDataSetChanged();
							listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						}
						onLoad();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	/**
	 * Ends both header and footer animations and labels the refresh time, after either an empty or
	 * a filled page.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 从数据库中获取第一页数据
	 */
	public void getListMsgFromSqlite() {
		// Each stored row is copied into a new MsgBean and added at the front, which reverses the
		// provider's order. Callers clear the list first when the result should replace what is
		// shown.
		List<MsgBean> msgBeans = helper.getChatMsgByPager(1, MainApplication.getUsername(), friendName);
		if (msgBeans != null && !msgBeans.isEmpty()) {
			for (MsgBean chatMsgBean : msgBeans) {
				listMsgBean.addFirst(new MsgBean(chatMsgBean.get_id(), chatMsgBean.getUserName(), chatMsgBean.getMsg(),
						chatMsgBean.getDate(), chatMsgBean.getFrom(), chatMsgBean.getType(), chatMsgBean.getReceive(),
						chatMsgBean.getTime(), chatMsgBean.getFilePath(), chatMsgBean.getMuc(), chatMsgBean
								.getMsgstatus(), chatMsgBean.getRemarkmuc(), chatMsgBean.getFilesize(), chatMsgBean
								.getFilestatus()));
			}

			// Only a non-empty page triggers a redraw; a null or empty result leaves the list as
			// it was.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 发语音
	 */
	public void sendRecordMethod() {
		// 录制语音设置
		record_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between the text input row and the hold-to-record view. Leaving record
				// mode shows send or attach depending on whether the trimmed text is empty.
				if (isVisible) {
					inputtext_ll.setVisibility(View.INVISIBLE);
					record_btn.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
					btattach.setVisibility(View.VISIBLE);
				} else {
					inputtext_ll.setVisibility(View.VISIBLE);
					record_btn.setVisibility(View.INVISIBLE);
					if (msgEditText.getText().toString().trim().length() > 0) {
						btnSend.setVisibility(View.VISIBLE);
						btattach.setVisibility(View.GONE);
					} else {
						btnSend.setVisibility(View.GONE);
						btattach.setVisibility(View.VISIBLE);
					}
				}
				isVisible = isVisible ? false : true;

				// 录制文件路径设置
				File record_file = new File(RECORD_ROOT_PATH);
				if (!record_file.exists()) {
					record_file.mkdirs();
				}
				// Paths are named by current milliseconds plus ".amr"; each toggle sets a fresh
				// path and installs a new finish listener, replacing the previous one.
				String recordFilePath = RECORD_ROOT_PATH + System.currentTimeMillis() + ".amr";
				record_btn.setSavePath(recordFilePath);
				record_btn
						.setOnFinishedRecordListener(new RecordView.OnFinishedRecordListener() {
							@Override
							public void onFinishedRecord(String audioPath, int time) {
								recordTime = time;
								recordFilePath2 = RECORD_ROOT_PATH
										+ System.currentTimeMillis() + ".amr";
								record_btn.setSavePath(recordFilePath2);
								if (audioPath != null) {
									// The file name is the last "/" segment of the path; for
									// example, ".../record/1690000000000.amr" gives
									// "1690000000000.amr".
									String[] pathStrings = audioPath.split("/");
									if (pathStrings != null
											&& pathStrings.length > 0) {
										recordFileName = pathStrings[pathStrings.length - 1];
									}
									Roster roster = XmppConnectionManager
											.getConnection(context)
											.getRoster();
									// Presence decides the route. A friend who is not available,
									// while this connection is authenticated, gets an HTTP upload
									// whose server path is sent. Otherwise code 15 is posted with
									// arg1 1, which sends the local name and pushes the file
									// itself.
									Presence presence = roster
											.getPresence(friendName
													+ "@"
													+ "chat.example");
									// 对方不在线时先上传到服务器
									if (presence.getType() != Presence.Type.available
											&& XmppConnectionManager
													.getConnection(context)
													.isAuthenticated()) {
										try {
											RequestParams params = new RequestParams();
											params.put("uid",application.getUserid());
											File file = new File(audioPath);
											// Before upload the file must exist, be non-empty, be
											// readable and writable, and pass StrUtil.hasEnd; any
											// failure posts code 17.
											if (file.exists()&& file.length() > 0
													&& file.canRead()&& file.canWrite()
													&& StrUtil.hasEnd(file)) {

												// The limit is 10 * 1024 * 1024 = 10,485,760 bytes.
												// A larger recording shows a toast and is neither
												// uploaded nor added as a row.
												if(file.length()>1024*1024*10){
													Toast.makeText(context,
															"文件大小不能超过10M",
															Toast.LENGTH_LONG).show();

												}else{

													params.put("profile_picture",file);
													params.put("type", "chat");

													HttpUtil.post("http://chat.example:8080/fileUploadDown/upload",params,new AsyncHttpResponseHandler() {
														@Override
														public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {

															// Only status 200 is examined. StrUtil.splitNum
															// extracts the server path from the body, and an
															// empty result posts code 19 instead of sending.
															if(statusCode == HttpStatus.SC_OK){
																String str = new String(responseBody);
																fileFromServer = StrUtil.splitNum(str);
																if(!StrUtil.isEmpty(fileFromServer)){
																	Message message = mHandler.obtainMessage();
																	Bundle bundle = new Bundle();
																	bundle.putString("recordpath", audioPath);
																	bundle.putString("serverfile", fileFromServer);
																	bundle.putString("recordname", recordFileName);
																	message.setData(bundle);
																	// Code 15 with arg1 left at 0 selects the branch in
																	// handlerSendRecordMsg_Case15 that sends the
																	// "serverfile" path.
																	message.what = 15;
																	mHandler.sendMessage(message);

																}else{
																	mHandler.sendEmptyMessage(19);
																}

															}

														}

														@Override
														public void onFailure(
																int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
															mHandler.sendEmptyMessage(19);
														}
													});
												}
											}else{
												mHandler.sendEmptyMessage(17);
											}
										} catch (Exception e) {
											mHandler.sendEmptyMessage(17);
											e.printStackTrace();
										}

									} else {
										Message message = mHandler.obtainMessage();
										Bundle bundle = new Bundle();
										bundle.putString("recordpath",audioPath);
										bundle.putString("serverfile",fileFromServer);
										bundle.putString("recordname",recordFileName);
										message.setData(bundle);
										message.what = 15;
										// arg1 1 makes code 15 send the recording's name and push
										// the file through FileTransferUtils, rather than using a
										// server path.
										message.arg1 = 1;
										mHandler.sendMessage(message);
									}
								} else {
									// A null audioPath from the recorder gives only a toast; no
									// row is created.
									Toast.makeText(context, "send fail",Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});

		// Long-press menus. Positions from this list view are one ahead of listMsgBean indices, so
		// every lookup here uses position - 1.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				DisplayMetrics dm = new DisplayMetrics();
				Display display = getWindowManager().getDefaultDisplay();
				display.getMetrics(dm);
				TextView textView = (TextView) view.findViewById(R.id.formclient_row_msg);
				if (textView == null) {
					textView = (TextView) view.findViewById(R.id.formclient_row_msg_out);
				}
				// Type and direction choose the menu: text rows get delete and copy, incoming
				// photos get delete and download, and files, voice and outgoing photos get delete
				// only.
				String type = listMsgBean.get(position - 1).getType();
				String from = listMsgBean.get(position - 1).getFrom();
				final String _id = listMsgBean.get(position - 1).get_id();

				if ("normal".equals(type)) {
					// 显示文字删除框
					if (!customPopuWindow.isShowing()) {
						// The menu is anchored from the bottom of the display. For the first
						// visible row the offset is height - 2*y; otherwise it is height - y -
						// half the row height. For example, with height 1920, y 600 and a 200 px
						// row, that gives 1920 - 600 - 100 = 1220.
						if (listview.getFirstVisiblePosition() == position) {
							customPopuWindow.showAtLocation(view,
									Gravity.BOTTOM, location[0], display.getHeight()
											- location[1] * 2, position);
						} else {
							customPopuWindow.showAtLocation(
									view,
									Gravity.BOTTOM,
									location[0],
									display.getHeight() - location[1]
											- view.getHeight() / 2, position);
						}
					} else {
						// A long press while this menu is open only closes it; the listener below
						// is still replaced.
						customPopuWindow.dismiss();
					}
					// The listener is replaced on every long press, so the choice acts on the _id
					// and position captured for this row.
					customPopuWindow
							.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

								@SuppressLint("NewApi")
								@Override
								public void getPosition(int posit) {
									if (posit == 0) {
										// Deletes the stored row by _id first, then drops the list
										// entry at the matching index.
										helper.delete(_id);
										listMsgBean.remove(position - 1);
										adapter.notifyDataSetChanged();
									} else {
										// HONEYCOMB is API 11, so API 12 and later use the content
										// ClipboardManager with a ClipData, and older releases use
										// the text ClipboardManager.
										if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
											ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											c.setPrimaryClip(ClipData
													.newPlainText(
															"ysb",
															listMsgBean
																	.get(position - 1)
																	.getMsg()));
										} else {
											android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											c.setText(listMsgBean.get(
													position - 1).getMsg());
										}
										Toast.makeText(context, "已经复制到剪贴板!",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					// Returning true consumes the long press so no click follows it; unmatched
					// types return false.
					return true;
				} else if ("photo".equals(type) && "IN".equals(from)) {

					// 显示下载删除框
					if (!pictuireCustomPopuWindow.isShowing()) {
						if (listview.getFirstVisiblePosition() == position) {
							pictuireCustomPopuWindow.showAtLocation(view,
									Gravity.BOTTOM, location[0], display.getHeight()
											- location[1] * 2, position);
						} else {
							pictuireCustomPopuWindow.showAtLocation(
									view,
									Gravity.BOTTOM,
									location[0],
									display.getHeight() - location[1]
											- view.getHeight() / 2, position);
						}
					} else {
						pictuireCustomPopuWindow.dismiss();
					}
					pictuireCustomPopuWindow
							.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

								@SuppressLint("NewApi")
								@Override
								public void getPosition(int posit) {
									if (posit == 0) {
										helper.delete(_id);
										listMsgBean.remove(position - 1);
										adapter.notifyDataSetChanged();
									} else {
										String filePath = listMsgBean.get(
												position - 1).getFilePath();

										// filestatus "5" is set before the background download
										// starts; code 1 changes it to "6" when the file is saved.
										listMsgBean.get(position - 1)
												.setFilestatus("5");
										adapter.notifyDataSetChanged();
										downThreadInBackGround(filePath,
												position - 1);
									}
								}
							});
					return true;
				} else if ("file".equals(type)
						|| "record".equals(type)
						|| ("photo".equals(type) && "OUT".equals(from) ? true
								: false)) {

					if (!fileCustomPopuWindow.isShowing()) {
						if (listview.getFirstVisiblePosition() == position) {
							fileCustomPopuWindow.showAtLocation(view,
									Gravity.BOTTOM, location[0], display.getHeight()
											- location[1] * 2, position);
						} else {
							fileCustomPopuWindow.showAtLocation(
									view,
									Gravity.BOTTOM,
									location[0],
									display.getHeight() - location[1]
											- view.getHeight() / 2, position);
						}
					} else {
						fileCustomPopuWindow.dismiss();
					}
					fileCustomPopuWindow
							.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

								@SuppressLint("NewApi")
								@Override
								public void getPosition(int posit) {
									if (posit == 0) {
										helper.delete(_id);
										listMsgBean.remove(position - 1);
										adapter.notifyDataSetChanged();
									}
								}
							});
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * 重播播放amr语音
	 * 
	 * @param tempFile
	 * @throws Exception
	 */
	public void startPlay(String tempFile) throws Exception {
		// Playback is prepared synchronously on the calling thread before it starts. While mPlayer
		// is non-null, handlerMsgType_Case6 treats a second tap as stop, and the completion
		// listener nulls the field so the next tap plays again.
		mPlayer = new MediaPlayer();
		mPlayer.setDataSource(tempFile);
		mPlayer.prepare();
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				arg0.release();
				mPlayer.release();
				mPlayer = null;
			}
		});
	}

	/**
	 * Central dispatcher for what codes from this activity, its background threads and the
	 * adapter. Integer arg1 values are listMsgBean indices unless a case says otherwise, and
	 * CustomHandler removes queued duplicates after most codes.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 下载图片，下载完毕提示消息：
			Bundle bundle = msg.getData();
			String path = bundle.getString("path");
			int position = msg.arg1;
			// arg1 is the list index recorded when the download started. The row is matched by
			// the _id recorded at that time, since the index may have shifted.
			String downloadId = bundle.getString("_id");
			for (MsgBean bean : listMsgBean) {
				if (bean.get_id().equals(downloadId)) {
					bean.setFilestatus("6");
					break;
				}
			}
			adapter.notifyDataSetChanged();

			// The dialog reports the picture directory sent in "path", not the full file name.
			CustomDialogFactory
					.create(this)
					.showOneKnown(
							"下载完成，图片已下载到("+ path+ ")目录下");
			break;

		case 2:// 发送普通消息
			handlerSendMsg_Case2();
			break;
		case 3:
			// Code 3 only redraws rows from the current list.
			adapter.notifyDataSetChanged();
			break;
		case 4:
			handlerDeleteMsg_Case4(msg);
			break;
		case 6:
			handlerMsgType_Case6(msg);
			break;
		case 7:// 点击头像
			// arg1 is a direct list index. A row whose user matches the logged-in name, ignoring
			// case, opens the own-profile screen; any other opens the friend's info by name.
			int currentPosition = msg.arg1;
			String nameString = listMsgBean.get(currentPosition).getUserName();
			// 如果是自己，则进入自己的资料页面
			if (nameString.equalsIgnoreCase(MainApplication.getUsername())) {
				Intent selfinfoIntent = new Intent();
				selfinfoIntent.setClass(context, SelfInfoActivity.class);
				startActivity(selfinfoIntent);
			} else {
				Intent infoIntent = new Intent();
				infoIntent.setClass(context, FriendInfoActivity.class);
				infoIntent.putExtra("friendname", nameString);
				startActivity(infoIntent);
			}
			break;
		case 8:// 发送失败后重新发送
			handlerResendMsg_Case8(msg);
			break;
		case 9:// 发送文件
			hanlderSendFile_Case9(msg);
			break;
		case 10:// 文件打开
			int filestatus_position = msg.arg1;
			try {
				// OpenfileUtils builds a view intent for the stored path; when no app can open it,
				// the exception is caught and a toast is shown.
				Intent intent2 = OpenfileUtils.openFile(listMsgBean.get(filestatus_position).getFilePath());
				startActivity(intent2);
			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(context, "没有找到应用打开该类型的文件！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 11:
			int filestatus_position1 = msg.arg1;

			MsgBean msgbean = listMsgBean.get(filestatus_position1);
			Intent intent1 = new Intent();
			// Both the index and the _id are kept, because the list may be reloaded before the
			// result returns; onActivityResult finds the row again by _id.
			download_position = filestatus_position1;
			download_id = msgbean.get_id();

			// The whole row goes to DownloadActivity as an extra, so MsgBean must be Serializable
			// or Parcelable for putExtra to accept it.
			intent1.putExtra("msg_bean", msgbean);
			intent1.putExtra("msg_down", "true");
			intent1.setClass(context, DownloadActivity.class);
			startActivityForResult(intent1, DOWNLOADFILE_REQUEST);

			break;
		case 12:// 发图片
			handlerSendTakePhotos_Case12(msg);
			break;
		case 13:// 发图片
			handlerSendChoosePhotos_Case13(msg);
			break;
		case 14:
			int picturePosition = msg.arg1;
			String[] pics = null;
			// Outgoing pictures are opened as a local "file://" URI. Incoming ones are opened from
			// the server with their stored path appended.
			if (listMsgBean.get(picturePosition).getType().equals("photo")) {
				if (listMsgBean.get(picturePosition).getFrom().equals("OUT")) {
					pics = new String[] { "file://"
							+ listMsgBean.get(picturePosition).getFilePath() };
				}
				if (listMsgBean.get(picturePosition).getFrom().equals("IN")) {
					pics = new String[] { "http://chat.example:8080"
							+ listMsgBean.get(picturePosition).getFilePath() };
				}

			}
			if (pics.length != 0) {
				Intent pictureIntent = new Intent();
				pictureIntent.putExtra(
						"com.bravitix.merchant.imageloader.IMAGE_POSITION",
						picturePosition);
				pictureIntent.putExtra(
						"com.bravitix.merchant.imageloader.IMAGES", pics);
				pictureIntent.setClass(context, PicPagerActivity.class);
				startActivity(pictureIntent);
			}
			break;
		case 15:
			handlerSendRecordMsg_Case15(msg);
			break;
		case 16:// 发送图片，文件失败
			// arg1 picks which row to mark. 3 means arg2 is the row _id (resend path), 4 takes
			// file_id (file upload), and anything else keeps the current picture_id. For example,
			// a resend of row 42 arrives as arg1 3 and arg2 42, so picture_id becomes 42.
			int position_resend = msg.arg1;
			if (position_resend == 3) {
				picture_id = msg.arg2;
			}
			if (position_resend == 4) {
				picture_id = file_id;
			}
			for (int j = 0; j < listMsgBean.size(); j++) {
				// Only photo and file rows are matched. The row gets msgstatus "0" and time "1" in
				// both the store and memory, the same pair the send handlers write on failure.
				if (listMsgBean.get(j).getType().equals("photo")|| listMsgBean.get(j).getType().equals("file")) {
					if (listMsgBean.get(j).get_id().equals(String.valueOf(picture_id))) {
						helper.updateMsgStatusById(String.valueOf(picture_id), "0");
						helper.updateMsgTimeById(String.valueOf(picture_id), "1");
						listMsgBean.get(j).setTime("1");
						listMsgBean.get(j).setMsgstatus("0");
						break;
					}

				}
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(context, "发送失败！", Toast.LENGTH_LONG).show();
			break;
		case 17:
			// Posted when a local file fails the existence, size, permission or StrUtil.hasEnd
			// checks, or when building the upload throws.
			Toast.makeText(context, "无权限或者文件格式不对!",Toast.LENGTH_LONG).show();
			break;
		case 18:
			hanlderResendFileSuccess_Case18(msg);
			break;
		case 19:
			Toast.makeText(context, "语音发送失败！", Toast.LENGTH_LONG).show();
			break;
		case 20:

			// Posted by down_file when an offline voice file is fully written. The row found by
			// record_id gets the local path, in memory and in the store, so later plays use the
			// local copy.
			Bundle b = msg.getData();
			String record_id = b.getString("record_id");
			String recordFileName = b.getString("recordFileName");
			for (int j = 0; j < listMsgBean.size(); j++) {

				if (listMsgBean.get(j).get_id().equals(String.valueOf(record_id))) {
					listMsgBean.get(j).setFilePath(recordFileName);
					break;
				}

			}
			ChatHistoryProvider.getInstance(context).updateMsgFilePathyId(record_id, recordFileName);
			adapter.notifyDataSetChanged();

			break;
		case 21:
			// 图片的删除或下载菜单
			handlerDeleteMsgType_Case21(msg);
			break;

		case 22:// 弹出菜单--删除
			// arg1 is a direct list index here. The anchor is the visible child at index - first
			// visible position; for example, row 12 with row 9 first visible anchors to child 3,
			// and a row above the screen anchors to child 0.
			int filePosition = msg.arg1;
			String type2 = listMsgBean.get(filePosition).getType();
			final String _id2 = listMsgBean.get(filePosition).get_id();
			if ("file".equals(type2)) {
				if (!fileCustomPopuWindow.isShowing()) {
					if (filePosition - listview.getFirstVisiblePosition() < 0) {
						fileCustomPopuWindow.showAsDropDown(listview
								.getChildAt(0));
					} else {
						fileCustomPopuWindow.showAsDropDown(listview
								.getChildAt(filePosition
										- listview.getFirstVisiblePosition()));
					}
				} else {
					fileCustomPopuWindow.dismiss();
				}
				fileCustomPopuWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

							@SuppressLint("NewApi")
							@Override
							public void getPosition(int posit) {
								if (posit == 0) {
									helper.delete(_id2);
									listMsgBean.remove(filePosition);
									adapter.notifyDataSetChanged();
								}
							}
						});
			}
			break;
		}
	}

	/**
	 * Picture menu for a tap forwarded by the adapter, using a direct list index. Incoming photos
	 * get delete or download; outgoing photos get the delete-only file menu.
	 */
	private void handlerDeleteMsgType_Case21(Message msg) {
		final int picPosition = msg.arg1;
		String type1 = listMsgBean.get(picPosition).getType();
		String from1 = listMsgBean.get(picPosition).getFrom();
		final String _id1 = listMsgBean.get(picPosition).get_id();
		// The picture menu is told which row it serves before it is shown.
		pictuireCustomPopuWindow.setPosition(picPosition);
		if ("photo".equals(type1) && "IN".equals(from1)) {

			if (!pictuireCustomPopuWindow.isShowing()) {
				if (picPosition - listview.getFirstVisiblePosition() < 0) {
					pictuireCustomPopuWindow.showAsDropDown(listview
							.getChildAt(0));
				} else {
					pictuireCustomPopuWindow.showAsDropDown(listview
							.getChildAt(picPosition
									- listview.getFirstVisiblePosition()));
				}
			} else {
				pictuireCustomPopuWindow.dismiss();
			}
			pictuireCustomPopuWindow
					.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

						@SuppressLint("NewApi")
						@Override
						public void getPosition(int posit) {
							if (posit == 0) {
								helper.delete(_id1);
								listMsgBean.remove(picPosition);
								adapter.notifyDataSetChanged();
							} else {
								String filePath = listMsgBean
										.get(picPosition).getFilePath();
								listMsgBean.get(picPosition).setFilestatus(
										"5");
								adapter.notifyDataSetChanged();
								downThreadInBackGround(filePath,
										picPosition);
							}
						}
					});
		}
		if ("photo".equals(type1) && "OUT".equals(from1)) {
			if (!fileCustomPopuWindow.isShowing()) {
				if (picPosition - listview.getFirstVisiblePosition() < 0) {
					fileCustomPopuWindow.showAsDropDown(listview
							.getChildAt(0));
				} else {
					fileCustomPopuWindow.showAsDropDown(listview
							.getChildAt(picPosition
									- listview.getFirstVisiblePosition()));
				}
			} else {
				fileCustomPopuWindow.dismiss();
			}
			fileCustomPopuWindow
					.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

						@SuppressLint("NewApi")
						@Override
						public void getPosition(int posit) {
							if (posit == 0) {
								helper.delete(_id1);
								listMsgBean.remove(picPosition);
								adapter.notifyDataSetChanged();
							}
						}
					});
		}
	}

	/**
	 * Second stage of a resend upload: arg1 is the row _id and arg2 its list index. Type, size and
	 * file name are looked up by _id; if no row matches, the defaults TYPE[2] and "filesize" are
	 * sent with a null name. The JSON carries fileFromServer as its path.
	 */
	private void hanlderResendFileSuccess_Case18(Message msg) {
		int position_id = msg.arg1;
		int current_ps = msg.arg2;
		int j;
		String pictureName = null;
		String resendType = MsgBean.TYPE[2];
		String resendFilesize = "filesize";
		for (j = 0; j < listMsgBean.size(); j++) {
			if (listMsgBean.get(j).get_id().equals(String.valueOf(position_id))) {
				resendType = listMsgBean.get(j).getType();
				resendFilesize = listMsgBean.get(j).getFilesize();
				String[] pathStrings = listMsgBean.get(j).getFilePath().split("/");
				if (pathStrings != null && pathStrings.length > 0) {
					pictureName = pathStrings[pathStrings.length - 1];
				}
				break;
			}
		}

		MsgBean sendPictrueMsgBean;
		try {
			sendPictrueMsgBean = new MsgBean("0",
					MainApplication.getUsername(), pictureName, DateUtils.getDate(),
					MsgBean.FROM_TYPE[0], resendType, friendName, "", fileFromServer, "_", "1", "_", resendFilesize, "false");

			if (NetWorkUtils.isNetworkAvailable(context)) {
				if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
					newchat.sendMessage(MsgBean.toJson(sendPictrueMsgBean));
					// On success the stored row is marked via updateMsgTimeById and updateMsgById
					// with "OUT" and "1", and the list entry at the index in arg2 gets msgstatus
					// "1" and time "1".
					helper.updateMsgTimeById(String.valueOf(position_id), "1");
					helper.updateMsgById(String.valueOf(position_id), "OUT",
							"1");
					listMsgBean.get(current_ps).setMsgstatus("1");
					listMsgBean.get(current_ps).setTime("1");
					adapter.notifyDataSetChanged();
				} else {
					// Both offline and unauthenticated cases are raised as exceptions, so the
					// single catch below marks the row failed.
					throw new IllegalStateException("网络异常,消息发不!");
				}
			} else {
				throw new IllegalStateException("网络异常,消息发不!");
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			for (j = 0; j < listMsgBean.size(); j++) {
				if (listMsgBean.get(j).get_id()
						.equals(String.valueOf(position_id))) {
					helper.updateMsgStatusById(String.valueOf(position_id),
							"0");
					helper.updateMsgTimeById(
							String.valueOf(position_id), "1");
					listMsgBean.get(current_ps).setMsgstatus("0");
					listMsgBean.get(current_ps).setTime("1");
					break;
				}
			}
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	/**
	 * Sends one voice message from two beans. recordMsgBean, with FROM_TYPE[1] and the local path,
	 * is stored and shown; the outgoing bean, with FROM_TYPE[0], carries the recording name when
	 * arg1 is 1 and otherwise the "serverfile" path. Both texts are the duration followed by
	 * chat_record_message.
	 */
	private void handlerSendRecordMsg_Case15(Message msg) {
		Bundle bundle = msg.getData();
		final String recordpath = bundle.getString("recordpath");
		String recordname = bundle.getString("recordname");
		try {

			recordMsgBean = new MsgBean("0",
					MainApplication.getUsername(), recordTime
							+ getString(R.string.chat_record_message),
					DateUtils.getDate(), MsgBean.FROM_TYPE[1], MsgBean.TYPE[0],
					friendName, recordTime + "", recordpath, "_", "1", "_",
					"filesize", "true");
			MsgBean sendChatMsgBean;
			if (msg.arg1 == 1) {
				sendChatMsgBean = new MsgBean("0",
						MainApplication.getUsername(), recordTime
								+ getString(R.string.chat_record_message),
						DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[0],
						friendName, recordTime + "", recordname, "_", "1", "_",
						"filesize", "false");
			} else {
				String serverfile = bundle.getString("serverfile");
				sendChatMsgBean = new MsgBean("0",
						MainApplication.getUsername(), recordTime
								+ getString(R.string.chat_record_message),
						DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[0],
						friendName, recordTime + "", serverfile, "_", "1", "_",
						"filesize", "false");
			}

			// The row is stored, shown and written to the conversation summary before any network
			// check, so a failed send still leaves a row that can be resent.
			insertRecord_id = helper.insert(recordMsgBean);
			recordMsgBean.set_id(String.valueOf(insertRecord_id));
			listMsgBean.addLast(recordMsgBean);
			setDefaultMsg(recordMsgBean.getMsg());
			adapter.notifyDataSetChanged();

			if (NetWorkUtils.isNetworkAvailable(context)) {
				if (XmppConnectionManager.getConnection(context)
						.isAuthenticated()) {
					newchat.sendMessage(MsgBean
							.toJson(sendChatMsgBean));

					// With arg1 1 the recording itself is also pushed to the friend through
					// FileTransferUtils after the JSON message.
					if (msg.arg1 == 1) {

						FileTransferUtils.sendFile(friendName,
								recordpath,
								"chat.example",
								XmppConnectionManager
										.getConnection(context));

					}

				} else {
					throw new IllegalStateException("网络异常,消息发不!");
				}

			} else {
				throw new IllegalStateException("网络异常,消息发不!");
			}
		} catch (Exception e) {
			// Any failure, including the raised offline and unauthenticated cases, is matched to
			// the row by insertRecord_id and marked msgstatus "0" in the store and in memory.
			int j;
			for (j = 0; j < listMsgBean.size(); j++) {
				if (listMsgBean.get(j).get_id()
						.equals(String.valueOf(insertRecord_id))) {
					helper.updateMsgStatusById(
							String.valueOf(insertRecord_id), "0");
					listMsgBean.get(j).setMsgstatus("0");
					break;
				}
			}
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	/**
	 * arg1 selects the stage. 1 inserts and shows the chosen picture as a local row and records
	 * picture_id. 2 runs after a successful upload and sends JSON carrying fileFromServer, then
	 * marks the row found by picture_id with time "1".
	 */
	private void handlerSendChoosePhotos_Case13(Message msg) {
		int m = msg.arg1;
		if (m == 1) {
			choosePhotoMsgBean = new MsgBean("0",
					MainApplication.getUsername(), choosePictureName,
					DateUtils.getDate(), MsgBean.FROM_TYPE[1], MsgBean.TYPE[2],
					friendName, "0", choosePicturePath, "_", "1", "_",
					"filesize", "true");
			// picture_id is shared with the camera flow, so stage 2 updates whichever picture row
			// was inserted most recently.
			picture_id = helper.insert(choosePhotoMsgBean);
			choosePhotoMsgBean.set_id(String.valueOf(picture_id));
			listMsgBean.addLast(choosePhotoMsgBean);
			adapter.notifyDataSetChanged();
			setDefaultMsg(choosePhotoMsgBean.getMsg());
		}
		if (m == 2) {
			int j;
			MsgBean sendChoosePhotoMsgBean;
			try {
				sendChoosePhotoMsgBean = new MsgBean("0",
						MainApplication.getUsername(), choosePictureName,
						DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[2],
						friendName, "", fileFromServer, "_", "1", "_",
						"filesize", "false");

				if (NetWorkUtils.isNetworkAvailable(context)) {
					if (XmppConnectionManager.getConnection(context)
							.isAuthenticated()) {
						newchat.sendMessage(MsgBean
								.toJson(sendChoosePhotoMsgBean));
						helper.updateMsgTimeById(String.valueOf(picture_id),
								"1");
						for (j = 0; j < listMsgBean.size(); j++) {
							if (listMsgBean.get(j).get_id()
									.equals(String.valueOf(picture_id))) {

								listMsgBean.get(j).setTime("1");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						throw new IllegalStateException("网络异常,消息发不!");
					}
				} else {
					throw new IllegalStateException("网络异常,消息发不!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the row found by picture_id gets msgstatus "0" and time "1", in the
				// store and in memory.
				for (j = 0; j < listMsgBean.size(); j++) {
					if (listMsgBean.get(j).get_id()
							.equals(String.valueOf(picture_id))) {
						helper.updateMsgStatusById(String.valueOf(picture_id),
								"0");
						helper.updateMsgTimeById(String.valueOf(picture_id),
								"1");
						listMsgBean.get(j).setTime("1");
						listMsgBean.get(j).setMsgstatus("0");
						break;
					}
				}
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Camera counterpart of handlerSendChoosePhotos_Case12's gallery flow: the same two stages
	 * selected by arg1, using takePictureName and takePicturePath and the shared picture_id.
	 */
	private void handlerSendTakePhotos_Case12(Message msg) {
		int i = msg.arg1;
		if (i == 1) {
			myPhotoMsgBean = new MsgBean("0",
					MainApplication.getUsername(), takePictureName,
					DateUtils.getDate(), MsgBean.FROM_TYPE[1], MsgBean.TYPE[2],
					friendName, "0", takePicturePath, "_", "1", "_",
					"filesize", "true");
			picture_id = helper.insert(myPhotoMsgBean);
			myPhotoMsgBean.set_id(String.valueOf(picture_id));
			listMsgBean.addLast(myPhotoMsgBean);
			adapter.notifyDataSetChanged();
			setDefaultMsg(myPhotoMsgBean.getMsg());
		}

		if (i == 2) {
			int j;
			MsgBean sendPhotoMsgBean;
			try {
				sendPhotoMsgBean = new MsgBean("0",
						MainApplication.getUsername(), takePictureName,
						DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[2],
						friendName, "", fileFromServer, "_", "1", "_",
						"filesize", "false");

				if (NetWorkUtils.isNetworkAvailable(context)) {
					if (XmppConnectionManager.getConnection(context)
							.isAuthenticated()) {
						newchat.sendMessage(MsgBean.toJson(sendPhotoMsgBean));
						helper.updateMsgTimeById(String.valueOf(picture_id),
								"1");
						for (j = 0; j < listMsgBean.size(); j++) {
							if (listMsgBean.get(j).get_id()
									.equals(String.valueOf(picture_id))) {
								listMsgBean.get(j).setTime("1");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						throw new IllegalStateException("网络异常,消息发不!");
					}
				} else {
					throw new IllegalStateException("网络异常,消息发不!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				for (j = 0; j < listMsgBean.size(); j++) {
					if (listMsgBean.get(j).get_id()
							.equals(String.valueOf(picture_id))) {
						helper.updateMsgStatusById(String.valueOf(picture_id),
								"0");
						helper.updateMsgTimeById(String.valueOf(picture_id),
								"1");
						listMsgBean.get(j).setTime("1");
						listMsgBean.get(j).setMsgstatus("0");
						break;
					}
				}
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			}
		}
	}

	/**
	 * File counterpart of the picture stages. arg1 1 stores and shows a row using fileName,
	 * filepath and fileSize and records file_id; arg1 2 sends fileFromServer and marks the row
	 * found by file_id with time "1", or marks it failed.
	 */
	private void hanlderSendFile_Case9(Message msg) {
		int n = msg.arg1;
		if (n == 1) {
			myFileMsgBean = new MsgBean("0",
					MainApplication.getUsername(), fileName,
					DateUtils.getDate(), MsgBean.FROM_TYPE[1], MsgBean.TYPE[1],
					friendName, "0", filepath, "_", "1", "_", fileSize, "true");
			file_id = helper.insert(myFileMsgBean);
			myFileMsgBean.set_id(String.valueOf(file_id));
			listMsgBean.addLast(myFileMsgBean);
			adapter.notifyDataSetChanged();
			setDefaultMsg(myFileMsgBean.getMsg());
		}
		if (n == 2) {
			int j;
			MsgBean sendFileMsgBean;
			try {
				sendFileMsgBean = new MsgBean("0",
						MainApplication.getUsername(), fileName,
						DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[1],
						friendName, "", fileFromServer, "_", "1", "_",
						fileSize, "false");
				if (NetWorkUtils.isNetworkAvailable(context)) {
					if (XmppConnectionManager.getConnection(context)
							.isAuthenticated()) {
						newchat.sendMessage(MsgBean.toJson(sendFileMsgBean));
						helper.updateMsgTimeById(String.valueOf(file_id), "1");
						for (j = 0; j < listMsgBean.size(); j++) {
							if (listMsgBean.get(j).get_id()
									.equals(String.valueOf(file_id))) {
								listMsgBean.get(j).setTime("1");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						throw new IllegalStateException("网络异常,消息发不出去!");
					}
				} else {
					throw new IllegalStateException("网络异常,消息发不出去!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				for (j = 0; j < listMsgBean.size(); j++) {
					if (listMsgBean.get(j).get_id()
							.equals(String.valueOf(file_id))) {
						helper.updateMsgStatusById(String.valueOf(file_id), "0");
						helper.updateMsgTimeById(String.valueOf(file_id), "1");
						listMsgBean.get(j).setTime("1");
						listMsgBean.get(j).setMsgstatus("0");
						break;
					}
				}
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for confirmation, then resends the row at arg1. Photo and file rows are uploaded again
	 * and finish through code 18 or code 16 with arg1 3; all other rows, voice included, are
	 * resent as JSON only.
	 */
	private void handlerResendMsg_Case8(Message msg) {
		final int current = msg.arg1;
		CustomDialogFactory.create(ChatActivity.this)
				.showYes("是否重新发送？", new CustomDialog.listener() {
					@Override
					public void confirm(View arg0) {
						// Photo and file rows are uploaded again. They show as sending (time "0",
						// msgstatus "1") until code 18 or 16 arrives or the local file is rejected.
						final MsgBean msgBean = listMsgBean.get(current);
						if (listMsgBean.get(current).getType()
								.equals("photo")
								|| listMsgBean.get(current).getType()
										.equals("file")) {
							listMsgBean.get(current).setTime("0");
							listMsgBean.get(current).setMsgstatus("1");
							adapter.notifyDataSetChanged();
							try {
								RequestParams params = new RequestParams();
								params.put("uid", application.getUserid());
								File file = new File(listMsgBean.get(current).getFilePath());
								if (file.exists()&& file.length() > 0
										&& file.canRead()&& file.canWrite()
										&& StrUtil.hasEnd(file)) {
									
									// Over 10,485,760 bytes the upload is refused, and the row
									// goes straight back to failed (time "1", msgstatus "0")
									// without a handler code.
									if(file.length()>1024*1024*10){
										Toast.makeText(context,
												"文件大小不能超过10M",
												Toast.LENGTH_LONG).show();
										msgBean.setTime("1");
										msgBean.setMsgstatus("0");
										adapter.notifyDataSetChanged();
										
									}else{
										params.put("profile_picture",file);
										params.put("type", "chat");
										HttpUtil
												.post("http://chat.example:8080/fileUploadDown/upload",
														params,
														new AsyncHttpResponseHandler() {
															@Override
															public void onSuccess(
																	int statusCode,
																	Header[] headers,
																	byte[] responseBody) {
																if (statusCode == HttpStatus.SC_OK) {
																	String str = new String(
																			responseBody);
																	fileFromServer = StrUtil
																			.splitNum(str);
																	if (!StrUtil
																			.isEmpty(fileFromServer)) {
																		Message message = mHandler
																				.obtainMessage();
																		message.what = 18;
																		// Row ids are the numeric strings produced by
																		// helper.insert, so they parse into the int arg
																		// fields.
																		message.arg1 = Integer
																				.parseInt(listMsgBean
																						.get(current)
																						.get_id());
																		message.arg2 = current;
																		mHandler.sendMessage(message);
																	} else {
																		Message message = mHandler
																				.obtainMessage();
																		message.what = 16;
																		message.arg1 = 3;
																		message.arg2 = Integer
																				.parseInt(listMsgBean
																						.get(current)
																						.get_id());
																		mHandler.sendMessage(message);
																	}
																}
															}

															@Override
															public void onFailure(
																	int statusCode,
																	Header[] headers,
																	byte[] responseBody,
																	Throwable error) {
																Message message = mHandler
																		.obtainMessage();
																message.what = 16;
																message.arg1 = 3;
																message.arg2 = Integer
																		.parseInt(listMsgBean
																				.get(current)
																				.get_id());
																mHandler.sendMessage(message);
															}
														});
									}
								}else{
									msgBean.setTime("1");
									msgBean.setMsgstatus("0");
									adapter.notifyDataSetChanged();
									mHandler.sendEmptyMessage(17);
								}
							} catch (Exception e) {
								msgBean.setTime("1");
								msgBean.setMsgstatus("0");
								adapter.notifyDataSetChanged();
								mHandler.sendEmptyMessage(17);
								e.printStackTrace();
							}
						} else {
							try {
								// The JSON is sent with FROM_TYPE[0], then the row switches back
								// to FROM_TYPE[1] for display. Only a successful send writes "OUT"
								// and "1" to the store.
								msgBean.setFrom(MsgBean.FROM_TYPE[0]);
								newchat.sendMessage(MsgBean.toJson(msgBean));
								msgBean.setFrom(MsgBean.FROM_TYPE[1]);
								msgBean.setMsgstatus("1");
								adapter.notifyDataSetChanged();
								helper.updateMsgById(msgBean.get_id(), "OUT",
										"1");
							} catch (Exception e) {
								msgBean.setFrom(MsgBean.FROM_TYPE[1]);
								msgBean.setMsgstatus("0");
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Tapping a row. Voice rows start or stop playback. Rows of TYPE[6] and TYPE[7] open
	 * CooperateManagerDetailActivity with topic "5" or "2", passing stored fields as extras; other
	 * types do nothing.
	 */
	private void handlerMsgType_Case6(Message msg) {
		int currentPositon = msg.arg1;
		if (listMsgBean.get(currentPositon).getType().equals("record")) {
			try {
				// A server path is downloaded into RECORD_ROOT_PATH once, then played from there. Any
				// other path containing "/" is played as it stands. A bare name is resolved under
				// FILE_ROOT_PATH.
				final String recordPath = listMsgBean.get(currentPositon).getFilePath();
				// The download runs only while nothing is playing. The local name keeps the server
				// file name; for example, "/fileUploadDown/a/123.amr" is saved as RECORD_ROOT_PATH
				// + "123.amr".
				if (mPlayer == null && recordPath.startsWith("/fileUploadDown")) {// 离线语音
					final String localPath = RECORD_ROOT_PATH + new File(recordPath).getName();
					final String record_id = listMsgBean.get(currentPositon).get_id();
					new File(RECORD_ROOT_PATH).mkdirs();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								down_file("http://chat.example:8080" + recordPath, localPath, record_id, localPath);
								// Playback is posted back to the main thread after the file is
								// written, so startPlay runs after down_file has returned.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											startPlay(localPath);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else if (recordPath.contains("/")) {// 发送方
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					} else {
						startPlay(listMsgBean.get(currentPositon).getFilePath());
					}
				} else {// 接收方
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					} else {
						startPlay(FILE_ROOT_PATH
								+ listMsgBean.get(currentPositon).getFilePath());
					}
				}
				// The row is matched by its own _id and marked filestatus "1" in the store and in
				// memory, including when playback was handed to the download thread.
				for (int j = 0; j < listMsgBean.size(); j++) {
					if (listMsgBean
							.get(j)
							.get_id()
							.equals(listMsgBean.get(currentPositon).get_id())) {
						helper.updateFileStatusById(listMsgBean.get(
								currentPositon).get_id(), "1");
						listMsgBean.get(j).setFilestatus("1");
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 处理协作消息
		else if (listMsgBean.get(currentPositon).getType()
				.equals(MsgBean.TYPE[6])) {
			Intent intent = new Intent();
			intent.setClass(context, CooperateManagerDetailActivity.class);
			intent.putExtra("invitename", listMsgBean.get(currentPositon)
					.getReceive());
			intent.putExtra("topic", "5");
			intent.putExtra("cooperdetailmsg", listMsgBean.get(currentPositon)
					.getFilePath());
			intent.putExtra("_id", listMsgBean.get(currentPositon).get_id());
			startActivity(intent);
		} else if (listMsgBean.get(currentPositon).getType()
				.equals(MsgBean.TYPE[7])) {
			Intent intent = new Intent();
			intent.setClass(context, CooperateManagerDetailActivity.class);
			intent.putExtra("topic", "2");
			intent.putExtra("isSelf", false);
			intent.putExtra("cooperid", listMsgBean.get(currentPositon)
					.getFilePath());
			intent.putExtra("preferid", listMsgBean.get(currentPositon)
					.getFilesize());
			intent.putExtra("confirm_status", listMsgBean.get(currentPositon)
					.getFilestatus());
			intent.putExtra("_id", listMsgBean.get(currentPositon).get_id());
			startActivity(intent);
		}
	}

	/**
	 * Sends the typed text. Two beans differ only in their from value: the FROM_TYPE[1] one is
	 * stored and shown, and the FROM_TYPE[0] one is serialized and sent. The row is inserted
	 * before sending, so a failure can mark it, and the field is cleared whatever the outcome.
	 */
	private void handlerSendMsg_Case2() {
		try {
			String msgText = msgEditText.getText().toString();
			int j;
			try {
				MsgBean myChatMsgBean = new MsgBean("0",
						MainApplication.getUsername(),
						msgText, DateUtils.getDate(),
						MsgBean.FROM_TYPE[1], MsgBean.TYPE[3], friendName, "time",
						"filepath", "_", "1", "_", "filesize", "true");

				MsgBean sendChatMsgBean = new MsgBean("0",
						MainApplication.getUsername(),
						msgText, DateUtils.getDate(),
						MsgBean.FROM_TYPE[0], MsgBean.TYPE[3], friendName, "time",
						"filepath", "_", "1", "_", "filesize", "true");
				msg_id = helper.insert(myChatMsgBean);
				myChatMsgBean.set_id(String.valueOf(msg_id));
				listMsgBean.addLast(myChatMsgBean);
				adapter.notifyDataSetChanged();
				// Writes the same conversation summary as setDefaultMsg, inline.
				CommunicationBean bean = new CommunicationBean();
				bean.setType("0");
				bean.setTopic("8");
				bean.setUid("");
				bean.setUsername(MainApplication.getUsername());
				bean.setFriendname(friendName);
				bean.setLastmessage(myChatMsgBean.getMsg());
				bean.setCreatetime(DateUtils.getDate());
				bean.setUpdatetime(DateUtils.getDate());
				bean.setStatus("0");
				bean.setRemark("");
				bean.setMaxicode("");
				bean.setNewmsgcount(0);
				bean.setNewmucname("");
				provider.insert(bean);

				if (NetWorkUtils.isNetworkAvailable(context)) {
					if (XmppConnectionManager.getConnection(context)
							.isAuthenticated()) {
						newchat.sendMessage(MsgBean
								.toJson(sendChatMsgBean));
					} else {
						throw new IllegalStateException("网络异常,消息发不出去!");
					}
				} else {
					throw new IllegalStateException("网络异常,消息发不出去!");
				}

			} catch (Exception e) {
				// The failure path is wrapped again so an error while marking the row is printed
				// rather than reaching the outer toast.
				try {
					for (j = 0; j < listMsgBean.size(); j++) {
						if (listMsgBean.get(j).get_id()
								.equals(String.valueOf(msg_id))) {
							helper.updateMsgStatusById(String.valueOf(msg_id), "0");
							listMsgBean.get(j).setMsgstatus("0");
							break;
						}
					}
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "user is login",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		msgEditText.setText("");
	}

	/**
	 * Menu for a tap forwarded by the adapter, using a direct list index: text rows get delete or
	 * copy, voice rows get delete only, and other types get no menu.
	 */
	@SuppressLint("NewApi")
	private void handlerDeleteMsg_Case4(Message msg) {
		final int position = msg.arg1;
		String type = listMsgBean.get(position).getType();
		final String _id = listMsgBean.get(position).get_id();
		// 显示文字删除框
		if ("normal".equals(type)) {
			if (!customPopuWindow.isShowing()) {
				if (position - listview.getFirstVisiblePosition() < 0) {
					customPopuWindow.showAsDropDown(listview.getChildAt(0));
				} else {
					customPopuWindow
							.showAsDropDown(listview.getChildAt(position
									- listview.getFirstVisiblePosition()));
				}
			} else {
				customPopuWindow.dismiss();
			}
			customPopuWindow
					.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

						@Override
						public void getPosition(int posit) {
							if (posit == 0) {
								helper.delete(_id);
								listMsgBean.remove(position);
								adapter.notifyDataSetChanged();
							} else {
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
									ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									c.setPrimaryClip(ClipData.newPlainText(
											"ysb", listMsgBean.get(position)
													.getMsg()));
								} else {
									android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									c.setText(listMsgBean.get(position)
											.getMsg());
								}
								Toast.makeText(context, "已经复制到剪贴板!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
		if ("record".equals(type)) {
			if (!fileCustomPopuWindow.isShowing()) {
				if (position - listview.getFirstVisiblePosition() < 0) {
					fileCustomPopuWindow.showAsDropDown(listview.getChildAt(0));
				} else {
					fileCustomPopuWindow.showAsDropDown(listview
							.getChildAt(position
									- listview.getFirstVisiblePosition()));
				}
			} else {
				fileCustomPopuWindow.dismiss();
			}
			fileCustomPopuWindow
					.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

						@SuppressLint("NewApi")
						@Override
						public void getPosition(int posit) {
							if (posit == 0) {
								helper.delete(_id);
								listMsgBean.remove(position);
								adapter.notifyDataSetChanged();
							}
						}
					});
		}
	}

	/**
	 * 设置最近信息
	 * 
	 * @param msg
	 */
	private void setDefaultMsg(String msg) {
		CommunicationBean tmp = new CommunicationBean();
		tmp.setType("0");
		tmp.setTopic("8");
		tmp.setUid("");
		tmp.setUsername(MainApplication.getUsername());
		tmp.setFriendname(friendName);
		tmp.setLastmessage(msg);
		tmp.setCreatetime(DateUtils.getDate());
		tmp.setUpdatetime(DateUtils.getDate());
		tmp.setStatus("0");
		tmp.setRemark("");
		tmp.setMaxicode("");
		tmp.setNewmsgcount(0);
		tmp.setNewmucname("");
		provider.insert(tmp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回主界面
			KeyBoardUtils.hidden(this);
			onBackToMainActivity();
			break;
		case R.id.info_btn:
			FriendsProvider provider = FriendsProvider.getInstance(context);
			FriendBean beans = provider.getContactByName(friendName);
			if (beans == null) {

				CustomDialogFactory.create(this).showOneKnown( "该用户（对方友说号）不在您的通讯录里，来历不明！");

			} else {
				Intent infoIntent = new Intent();
				infoIntent.setClass(context, FriendInfoActivity.class);
				infoIntent.putExtra("friendid", beans.getFriendid());
				infoIntent.putExtra("friendname", friendName);
				startActivity(infoIntent);
			}
			break;
		case R.id.btn_add:// 加号键
			isEnable();
			// Touching the text field closes the attach panel and restores focus and the keyboard;
			// returning false lets the field still handle the touch.
			msgEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					rl_sendfile.setVisibility(View.GONE);
					getFcs();
					getKeyboard();
					return false;
				}
			});
			// These buttons live inside the attach panel; their listeners are reinstalled on each
			// plus press.
			ImageView send_file = (ImageView) findViewById(R.id.send_file);
			ImageView send_pic = (ImageView) findViewById(R.id.send_pic);
			send_file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, FileListActivity.class);
					startActivityForResult(intent, FORM_FILE);
				}
			});
			send_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SelectPictureActivity(context).select(MainApplication
							.getUsername());
				}
			});
			break;
		case R.id.image_face1:
			msgEditText.setVisibility(View.VISIBLE);
			record_btn.setVisibility(View.INVISIBLE);
			createExpressionDialog();// 发表情
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled only for a download started by code 11. The row is matched by the _id recorded
		// then, since the list may have been reloaded meanwhile. download_position is reset to -1
		// afterwards so a later result cannot touch the same row. The document key is userName +
		// "_" + _id.
		if (requestCode == DOWNLOADFILE_REQUEST
				&& resultCode == DOWNLOADFILE_RESULT && download_position != -1) {
			// If the row was deleted meanwhile, found stays -1 and the block below is skipped.
			int found = -1;
			for (int k = 0; k < listMsgBean.size(); k++) {
				if (listMsgBean.get(k).get_id().equals(download_id)) {
					found = k;
					break;
				}
			}
			download_position = found;
		}
		if (requestCode == DOWNLOADFILE_REQUEST
				&& resultCode == DOWNLOADFILE_RESULT && download_position != -1) {
			MsgBean msgbean = listMsgBean.get(download_position);

			DocumentProvider docprovider = DocumentProvider.getInstance(context);

			DocumentBean fromBean = docprovider
					.getDocByCommendId(msgbean.getUserName()+"_"+msgbean.get_id());

			if (fromBean != null) {
				// A non-null document status gives filestatus "true". The path becomes the
				// document directory joined to its file name, both in memory and in the store.
				msgbean.setFilestatus(fromBean.getStatus() != null ? "true" : "false");
				msgbean.setFilePath(fromBean.getFilepath() != null ? fromBean.getFilepath() + fromBean.getFilename() : "");
				helper.updateMsgFileById(msgbean.get_id(), fromBean.getFilepath()+fromBean.getFilename(), "true");
			}

			listMsgBean.set(download_position, msgbean);
			adapter.notifyDataSetChanged();
			download_position = -1;
		}
		// Picker, camera and file-chooser results are handled only when RESULT_OK is returned.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:

				handleResult_TakePicture();

				break;
			case FORM_FILE: {
				handleResult_FormFile(data);
			}
				break;
			case CHOOSE_PICTURE: {
				handleResult_ChoosePicture(data);
			}
				break;
			}
		}
	}

	/**
	 * Saves a scaled copy of the picked image under parentPath. Stage 1 of code 13 is posted
	 * before the upload so the row shows at once. The upload then posts code 13 stage 2 on success
	 * or code 16 on failure.
	 */
	private void handleResult_ChoosePicture(Intent data) {
		progressText.setText("正在处理图片...");
		progressbar.setVisibility(View.VISIBLE);
		choosePicturePath =  ImageUtils.saveSmallPicture2Sdcard(context,
				data.getData(), parentPath);
		File choosepicture_file = choosePicturePath != null ? new File(choosePicturePath) : null;

		if (choosePicturePath != null && choosePicturePath.length() > 0
				&& choosepicture_file.exists()) {
			String[] pathStrings = choosePicturePath.split("/");
			if (pathStrings != null && pathStrings.length > 0) {
				choosePictureName = pathStrings[pathStrings.length - 1];
			}
			Message message = mHandler.obtainMessage();
			message.what = 13;
			message.arg1 = 1;
			mHandler.sendMessage(message);
			try {
				RequestParams params = new RequestParams();
				params.put("uid",application.getUserid());
				
				if (choosepicture_file.exists()&& choosepicture_file.length() > 0
						&& choosepicture_file.canRead()&& choosepicture_file.canWrite()
						&& StrUtil.hasEnd(choosepicture_file)) {
					
					// A picture over 10,485,760 bytes posts code 16 with arg1 0, so case 16 marks
					// the row named by picture_id; the early return hides the progress bar itself.
					if(choosepicture_file.length()>1024*1024*10){
						Toast.makeText(context,
								"文件大小不能超过10M",
								Toast.LENGTH_LONG).show();
						progressbar.setVisibility(View.GONE);
						mHandler.sendEmptyMessage(16);
						return;
					}else{
						params.put("profile_picture",choosepicture_file);
						params.put("type", "chat");
						HttpUtil
							.post("http://chat.example:8080/fileUploadDown/upload",
									params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											if (statusCode == HttpStatus.SC_OK) {
												String str = new String(
														responseBody);
												fileFromServer = StrUtil
														.splitNum(str);
												if (!StrUtil.isEmpty(fileFromServer)) {
													Message message = mHandler
															.obtainMessage();
													message.what = 13;
													message.arg1 = 2;

													mHandler.sendMessage(message);
												} else {
													mHandler.sendEmptyMessage(16);
												}
											}
										}

										@Override
										public void onFailure(
												int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											mHandler.sendEmptyMessage(16);
										}
									});
						
					}
				
				}else{
					mHandler.sendEmptyMessage(17);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(17);
				e.printStackTrace();
			}

		}
	// The bar is hidden as soon as the upload has been queued, not when it completes.
	progressbar.setVisibility(View.GONE);
	}

	/**
	 * Scales the camera output from parentPath + "temp.jpg" into a new file, then follows the same
	 * two stages as the gallery flow through code 12.
	 */
	private void handleResult_TakePicture() {
		progressText.setText("正在处理图片...");
		progressbar.setVisibility(View.VISIBLE);
		takePicturePath =  ImageUtils.saveSmallPicture2Sdcard(context,
				parentPath + "temp.jpg", parentPath);
		
		progressbar.setVisibility(View.GONE);
		File takepictrue_file = takePicturePath != null ? new File(takePicturePath) : null;
		if (takePicturePath != null && takePicturePath.length() > 0 && takepictrue_file.exists()) {
			String[] pathStrings = takePicturePath.split("/");
			if (pathStrings != null && pathStrings.length > 0) {
				takePictureName = pathStrings[pathStrings.length - 1];
			}

			Message message = mHandler.obtainMessage();
			message.what = 12;
			message.arg1 = 1;
			mHandler.sendMessage(message);

			try {
				RequestParams params = new RequestParams();
				params.put("uid",application.getUserid());
				
				if (takepictrue_file.exists()&& takepictrue_file.length() > 0
						&& takepictrue_file.canRead()&& takepictrue_file.canWrite()
						&& StrUtil.hasEnd(takepictrue_file)) {
										
					if(takepictrue_file.length()>1024*1024*10){
						Toast.makeText(context,
								"文件大小不能超过10M",
								Toast.LENGTH_LONG).show();
						mHandler.sendEmptyMessage(16);
					}else{
						params.put("profile_picture",takepictrue_file);
						params.put("type", "chat");

						HttpUtil
								.post("http://chat.example:8080/fileUploadDown/upload",
										params,
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode,
													Header[] headers,
													byte[] responseBody) {
												if (statusCode == HttpStatus.SC_OK) {
													String str = new String(
															responseBody);
													fileFromServer = StrUtil
															.splitNum(str);
													if (!StrUtil.isEmpty(fileFromServer)) {
														Message message = mHandler
																.obtainMessage();
														message.what = 12;
														message.arg1 = 2;

														mHandler.sendMessage(message);
													} else {
														mHandler.sendEmptyMessage(16);
													}
												}
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] responseBody,
													Throwable error) {
												mHandler.sendEmptyMessage(16);
											}
										});
					}
				}else{
					mHandler.sendEmptyMessage(17);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(17);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the "filepath" extra from FileListActivity, records the size in bytes as text and the
	 * last path segment as the name, then stores the row through code 9 stage 1 before uploading.
	 */
	private void handleResult_FormFile(Intent data) {
		filepath = data.getStringExtra("filepath");
		File file = new File(filepath);
		if (filepath != null && filepath.length() > 0 && file.exists()
				&& file.isFile()) {
			fileSize = String.valueOf(file.length());
			String[] pathStrings = filepath.split("/");
			if (pathStrings != null && pathStrings.length > 0) {
				fileName = pathStrings[pathStrings.length - 1];
			}

			Message message = mHandler.obtainMessage();
			message.what = 9;
			message.arg1 = 1;
			mHandler.sendMessage(message);

			try {
				RequestParams params = new RequestParams();
				params.put("uid",application.getUserid());
				
				if (file.exists()&& file.length() > 0
						&& file.canRead()&& file.canWrite()
						&& StrUtil.hasEnd(file)) {
										
					if(file.length()>1024*1024*10){
						Toast.makeText(context,
								"文件大小不能超过10M",
								Toast.LENGTH_LONG).show();
						// File failures use code 16 with arg1 4, so case 16 marks the row named by
						// file_id instead of picture_id.
						Message failMessage = mHandler.obtainMessage();
						failMessage.what = 16;
						failMessage.arg1 = 4;
						mHandler.sendMessage(failMessage);
						
					}else{
						params.put("profile_picture",file);
						params.put("type", "chat");
						HttpUtil
								.post("http://chat.example:8080/fileUploadDown/upload",
										params,
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode,
													Header[] headers,
													byte[] responseBody) {
												if (statusCode == HttpStatus.SC_OK) {
													String str = new String(
															responseBody);
													fileFromServer = StrUtil
															.splitNum(str);
													if (!StrUtil.isEmpty(fileFromServer)) {
														Message message = mHandler
																.obtainMessage();
														message.what = 9;
														message.arg1 = 2;

														mHandler.sendMessage(message);
													} else {
														Message message = mHandler
																.obtainMessage();
														message.what = 16;
														message.arg1 = 4;
														mHandler.sendMessage(message);
													}
												}
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] responseBody,
													Throwable error) {
												Message message = mHandler
														.obtainMessage();
												message.what = 16;
												message.arg1 = 4;
												mHandler.sendMessage(message);
											}
										});
					
					}
				
				}else{
					mHandler.sendEmptyMessage(17);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(17);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加号键功能一：发文件、照相、和加键盘
	 */
	private void isEnable() {
		if (isVisible) {
			rl_sendfile.setVisibility(View.VISIBLE);
			inputtext_ll.setVisibility(View.VISIBLE);
			record_btn.setVisibility(View.INVISIBLE);
			lostFcs();// 失去焦点
		} else {
			rl_sendfile.setVisibility(View.GONE);
			getFcs();// 获得焦点
		}
		isVisible = isVisible ? false : true;
	}

	/** 获得焦点 */
	private void getFcs() {
		msgEditText.setFocusable(true);
		msgEditText.setFocusableInTouchMode(true);
		msgEditText.requestFocus();
	}

	/** 失去焦点 */
	private void lostFcs() {
		msgEditText.setFocusable(false);
		msgEditText.setFocusableInTouchMode(false);
		msgEditText.clearFocus();
	}

	/** 获得键盘 */
	private void getKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) msgEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(msgEditText, 0);
	}

	/**
	 * 创建表情框框
	 */
	private void createExpressionDialog() {
		CustomDialogFactory.createGridView(context).show(createGridView(),
				new CustomDialog.listenerList() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						String str;
						if (arg2 < 10) {
							str = "f00" + arg2;
						} else if (arg2 < 100) {
							str = "f0" + arg2;
						} else {
							str = "f" + arg2;
						}
						Class<R.drawable> c = R.drawable.class;
						String zhengze = "f0[0-9]{2}";
						int width = (int) getResources().getDimension(
								R.dimen.chat_tab_edit_image);
						SpannableString spannableString = ExpressionUtils
								.getExpressionString_assign(c, context, str,
										zhengze, width, width);
						msgEditText.append(spannableString);
					}
				});
	}

	/**
	 * Looks up R.drawable fields by name through reflection; field.get(null) reads each static int
	 * id. With i below 40 only the first two branches run, and a failed lookup still adds a cell
	 * whose id is 0. Four columns give 10 rows.
	 */
	private GridView createGridView() {
		final GridView view = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 40; i++) {

			try {
				if (i < 10) {
					Field field = R.drawable.class.getDeclaredField("f00" + i);
					int resourceId = Integer.parseInt(field.get(null)
							.toString());
					imageIds[i] = resourceId;
				} else if (i < 100) {
					Field field = R.drawable.class.getDeclaredField("f0" + i);
					int resourceId = Integer.parseInt(field.get(null)
							.toString());
					imageIds[i] = resourceId;
				} else {
					Field field = R.drawable.class.getDeclaredField("f" + i);
					int resourceId = Integer.parseInt(field.get(null)
							.toString());
					imageIds[i] = resourceId;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.main_tab_communication_chat_face_item,
				new String[] { "image" }, new int[] { R.id.faceitem_iv });
		view.setAdapter(simpleAdapter);
		view.setSelector(new ColorDrawable(0));
		view.setNumColumns(4);
		view.setHorizontalSpacing(1);
		view.setVerticalSpacing(3);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/**
	 * 下载离线语音函数
	 * 
	 * @param url
	 * @return 下载完成时返回true
	 * @throws IOException
	 */
	public boolean down_file(String url, String path, String record_id,String recordFileName) throws IOException {
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		try {
			offLineRecordfileSize = conn.getContentLength();
			if (offLineRecordfileSize <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			fos = new FileOutputStream(path);
			byte[] buf = new byte[4096];
			while (true) {
				int numread = is.read(buf);
				if (numread == -1) {
					// 通知更新语音文件路径
					Message message = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("record_id", record_id);
					bundle.putString("recordFileName", recordFileName);
					message.setData(bundle);
					message.what = 20;
					mHandler.sendMessage(message);

					try {
						is.close();
						fos.close();
					} catch (Exception ex) {
						Log.e("tag", "error: " + ex.getMessage(), ex);
					}
					return true;
				}
				fos.write(buf, 0, numread);
			}
		} finally {
			// The finally block closes both streams quietly, which also covers the early throws
			// and read or write failures.
			FileUtils.closeQuietly(is);
			FileUtils.closeQuietly(fos);
		}
	}

	// 下载图片，后台线程
	private void downThreadInBackGround(final String path, final int position) {
		final File rootfile = new File(FileUtils.getInstance(context)
				.getpicture_root_path("ysb"));
		if (!rootfile.exists()) {
			rootfile.mkdirs();
		}
		String name = path.substring(path.lastIndexOf("/"));
		final File file = new File(rootfile, name);
		// The row's _id is read on the calling thread before the download starts, so the
		// completion message identifies the row even if indices shift.
		final String rowId = listMsgBean.get(position).get_id();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL("http://chat.example:8080" + path);
					conn = (HttpURLConnection) url
							.openConnection();
					// A five-second connect timeout; reading has no timeout set here.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
							int len;
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
							is.close();
							fos.close();
						} finally {
							FileUtils.closeQuietly(is);
							FileUtils.closeQuietly(fos);
						}
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("path", rootfile.toString());
						bundle.putString("_id", rowId);
						msg.setData(bundle);
						msg.what = 1;
						msg.arg1 = position;
						msg.obj = file.getAbsolutePath();
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isVisible) {
				rl_sendfile.setVisibility(View.GONE);
				record_btn.setVisibility(View.INVISIBLE);
				inputtext_ll.setVisibility(View.VISIBLE);
				if (msgEditText.getText().toString().trim().length() > 0) {
					btnSend.setVisibility(View.VISIBLE);
					btattach.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					btattach.setVisibility(View.VISIBLE);
				}
				isVisible = isVisible ? false : true;
			} else {
				onBackToMainActivity();
			}
		}

		// Back is consumed here. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Stops any playback, zeroes the unread count for this conversation, and sets chat status 2.
	 * It then reuses the launching intent retargeted to MainActivity with CURRENT 1, closes
	 * LoadFriendActivity if its instance is set, and finishes.
	 */
	private void onBackToMainActivity() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	
		provider.updateNewsCountToZero(MainApplication.getUsername(),friendName);
		application.setChatStatus(2);
		
		Intent intent = getIntent();
		intent.setClass(context, MainActivity.class);
		intent.putExtra("CURRENT", 1);
		startActivity(intent);
		if (LoadFriendActivity.instance != null) {
			LoadFriendActivity.instance.finish();
		}
		finish();
	}

	/** 设置聊天背景 */
	private void setChatBackground() {
		try {
			List<SettingBean> tmp = this.settingProvider.getSettingByCodeBeanAll("common_setting");
			if (tmp != null && !tmp.isEmpty()) {
				listSettingBeans.clear();
				listSettingBeans.addAll(tmp);
			}
			if (listSettingBeans.size() != 0) {
				for (int i = 0; i < listSettingBeans.size(); i++) {
					String name = listSettingBeans.get(i).getName();
					String data = listSettingBeans.get(i).getData();
					if (name.equals("chat_background") && data != null) {
						Drawable d = Drawable.createFromPath(data);
						ViewCompat.setBackground(listview, d);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops every pending message with the same what code.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Forwards messages to the activity while it is still reachable; once the weak reference is
	 * cleared, messages are ignored.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<ChatActivity> mActivity;

		public CustomHandler(ChatActivity activity) {
			mActivity = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After one message is handled, every other queued message with the same what is
				// removed, so a second tap does not act twice. Voice sends (15), send failures (16),
				// resent uploads (18) and voice paths (20) each carry their own row and stay queued.
				if (msg.what != 15 && msg.what != 16 && msg.what != 18 && msg.what != 20) {
					mActivity.get().remove(msg);
				}
			}

		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

}
