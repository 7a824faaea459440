package org.evtenix.main;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.communication.CommunicationActivity;
import org.evtenix.main.contact.ContactActivity;
import org.evtenix.main.manager.ManagerActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.SelfActivity;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.UpdateVersionHelper;
import org.evtenix.main.service.BCoreService;
import org.evtenix.main.service.UpdateService;
import org.evtenix.main.share.view.FlowRadioGroup;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.start.LoginTask;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Hosts four tabs, indexed 0 to 3. They switch through the radio group or through horizontal
 * flings. The views are kept in static fields.
 */
public class MainActivity extends TabActivity
{

	private final static String TAG = "MainActivity";
	private static Context context;
	private static TabHost host;
	/**
	 * Fling thresholds are in the units of MotionEvent and GestureDetector. A fling counts when it
	 * travels more than 50 sideways, drifts at most 150 vertically, and moves faster than 100
	 * horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 150;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private GestureDetector gestureDetector;
	private int currentView = 0;
	private static int current = 0;

	// THE PARAMS USED BY CONTROLLING THE VIEW
	private static FlowRadioGroup group;

	private 	static RadioButton share_rbtn;
	private 	static RadioButton communication_rbtn;
	private 	static RadioButton contact_rbtn;
	private 	static RadioButton self_rbtn;

	// THE MESSAGE NOTIFY THE MESSAGE CHANGE
	private 	static TextView share_text;
	private 	static TextView communication_text;
	private   static TextView contact_text;
	private	    static TextView self_text;

	private ImageView communotify_image;
	private ImageView selfnotify_image;
	private ImageView contactnotify_image;

	private		 SharedPreferences preferences;

	private boolean isCommitSuccess=false;//是否已保存自己的个人信息到搜索

	// 最后一个标签页的下标（共四个标签页）
	private static int maxTabIndex = 3;

	private boolean needlogin;// 重连时,判断是否需要登录

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Must run first, because later steps read the context, host and preferences it sets.
		init();

		initTab();
		registerBroadcast();

		// Must come before listenerView and skipTabCheck, which use the group and buttons found
		// here.
		loadView();

		gestureListe();
		listenerView();
		getOfflineMsg();
		// Runs after the listener is attached, so the first check can switch the tab and colour
		// the labels.
		skipTabCheck(current);
		LogUtils.i(TAG, "onCreate");

	}

	/**
	 * Runs only when the launching intent passed needlogin as false, because it defaults to true.
	 * It also needs a live connection. The fetch runs on a new thread and reports back through
	 * mHandler.
	 */
	private void getOfflineMsg()
	{
		if (!needlogin)
		{
			final XMPPConnection connection = XmppConnectionManager
					.getConnection(context);
			final LoginTask task = LoginTask.getInstance(context, mHandler);
			if (connection.isConnected())
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						task.getOfflineMsg(connection, context, mHandler);

					}
				}).start();
			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LogUtils.i(TAG, "onResume");

		// Runs on every return to the foreground. It clears the cache, refreshes the badges,
		// checks the version and starts LoginTask.
		clearCache();
		checkUnReadMsg();
		checkVersion();
		LoginTask.getInstance(context, mHandler).start();

		isFromRegister();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		LogUtils.i(TAG, "onPause");

	}

	/**
	 * Clears the picture cache once for each installed version. A missing stored versionCode reads
	 * as 0. For example, going from version 5 to 6 deletes the folder and stores 6. Nothing
	 * happens without an SD card.
	 */
	private void clearCache()
	{
		// 要是有sd卡的的情况下
		if (FileUtils.ExistSDCard())
		{
			try
			{
				PackageInfo packageInfo = getApplicationContext()
						.getPackageManager().getPackageInfo(getPackageName(), 0);
				LogUtils.i("shareprefre版本号", String.valueOf(preferences.getInt(
						"versionCode", 0)));

				if (packageInfo.versionCode != preferences.getInt("versionCode",
						0))
				{
					FileUtils.delFolder("ysb/ys/picture/cache");
					preferences.edit().putInt("versionCode",
							packageInfo.versionCode).commit();

					LogUtils.i("当前版本号", String.valueOf(packageInfo.versionCode));
				}
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void checkUnReadMsg()
	{
		sendNewMsgNotify();
		// 有加好友的的通知
		if (MainItemProvider.getInstance(context).isExistsTab(300))
		{
			contactnotify_image.setVisibility(View.VISIBLE);
		}
		else
		{
			contactnotify_image.setVisibility(View.INVISIBLE);
		}

		// 是否有个人信息的待办或者在自己的个人信息下有版本更新的通知

		if (MainItemProvider.getInstance(context).isExistsTab(400)
				|| MainApplication.updateStatus == 1)
		{
			selfnotify_image.setVisibility(View.VISIBLE);
		}
		else
		{
			selfnotify_image.setVisibility(View.INVISIBLE);
		}
	}

	private void checkVersion()
	{
		// Asks the server only when all of these hold: updateStatus is not 3, the connection is
		// up, showUpdate is false, and both main_toast and contact_toast are true. Both flags
		// default to false.
		if (MainApplication.updateStatus != 3
				&& XmppConnectionManager.getConnection(context).isConnected()
				&& !MainApplication.showUpdate)
		{
			boolean mian_toast = preferences.getBoolean("main_toast", false);
			boolean contact_toast = preferences.getBoolean("contact_toast",
					false);

			if (contact_toast && mian_toast)
			{

				LogUtils.i(TAG, "checkVersion");
				UpdateVersionHelper helper = new UpdateVersionHelper(context);
				helper.sendCheckVersion(mHandler);
			}
		}
		else
		{
			LogUtils.i(TAG, "checkVersion  -- status = 3");
		}
	}

	// / 根据数据库查询是否有未读取的消息
	private void sendNewMsgNotify()
	{
		boolean notify = CommunicationProvider.getInstance(context)
				.queryNewMsgCount();
		if (notify)
		{
			communotify_image.setVisibility(View.VISIBLE);
		}
		else
		{
			communotify_image.setVisibility(View.INVISIBLE);
		}
	}

	private void init()
	{
		context = this;
		host = this.getTabHost();
		// CURRENT picks the first tab, from 0 to 3. Any other value leaves no button checked.
		current = getIntent().getIntExtra("CURRENT", 0);
		needlogin = getIntent().getBooleanExtra("needlogin", true);
		// "evtenix_sp" is the same file that isFromRegister and the commit callback use.
		preferences = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);

	}

	/**
	 * 四个标签页, 下标0到3依次为 SHARE、COMMUNICATION、CONTACT、SELF; 标签名与 onCheckedListener 中的
	 * setCurrentTabByTag 对应。切换靠下方的单选按钮, 标签的指示文字只作标签名。
	 */
	private void initTab()
	{
		host.addTab(host.newTabSpec("SHARE").setIndicator(getString(R.string.main_layout_share))
				.setContent(new Intent(this, ManagerActivity.class)));
		host.addTab(host.newTabSpec("COMMUNICATION").setIndicator(getString(R.string.main_layout_communication))
				.setContent(new Intent(this, CommunicationActivity.class)));
		host.addTab(host.newTabSpec("CONTACT").setIndicator(getString(R.string.main_layout_contact))
				.setContent(new Intent(this, ContactActivity.class)));
		host.addTab(host.newTabSpec("SELF").setIndicator(getString(R.string.main_layout_self))
				.setContent(new Intent(this, SelfActivity.class)));
	}

	@SuppressWarnings("deprecation")
	private void loadView()
	{
		// radio的重制
		group = (FlowRadioGroup) this.findViewById(R.id.group);
		communication_rbtn = (RadioButton) this
				.findViewById(R.id.communication_rbtn);
		contact_rbtn = (RadioButton) this.findViewById(R.id.contact_rbtn);
		share_rbtn = (RadioButton) this.findViewById(R.id.share_rbtn);
		self_rbtn = (RadioButton) this.findViewById(R.id.self_rbtn);

		share_text = (TextView) this.findViewById(R.id.share_text);
		communication_text = (TextView) this
				.findViewById(R.id.communication_text);
		contact_text = (TextView) this.findViewById(R.id.contact_text);
		self_text = (TextView) this.findViewById(R.id.self_text);

		communotify_image = (ImageView) this
				.findViewById(R.id.communotify_image);
		contactnotify_image = (ImageView) this
				.findViewById(R.id.contactnotify_image);
		selfnotify_image = (ImageView) this
				.findViewById(R.id.selfnotify_image);
	}

	private void registerBroadcast()
	{
		IntentFilter addFilter = new IntentFilter();
		addFilter.addAction("b_login_conflict");
		addFilter.addAction("b_newmsgnotify_action");
		addFilter.addAction("b_AddFriend_Action");
		addFilter.addAction("b_checkUnReadMsg_Action");

		registerReceiver(myBroadCastReceiver, addFilter);
	}

	/**
	 * Repeats on each resume until isCommitSuccess is true. Users without isregister are finished
	 * at once. Otherwise the upload needs parsable fromregister data, a network and a connected
	 * XMPP session.
	 */
	private void isFromRegister()
	{
		if (!isCommitSuccess)
		{
			SharedPreferences preferences = getSharedPreferences("evtenix_sp",
					Context.MODE_PRIVATE);
			boolean isRegister = preferences.getBoolean("isregister", false);

			if (!isRegister)
			{
				isCommitSuccess = true;
			}
			else
			{
				UserInfoBean userInfoBean = UserInfoBean
						.analyseMsgBody(preferences.getString("fromregister",
								""));
				if (userInfoBean == null)
				{
					isCommitSuccess = false;
				}
				else if (!NetWorkUtils.isNetworkAvailable(context))
				{
					isCommitSuccess = false;
				}
				else if (!XmppConnectionManager.getConnection(context)
						.isConnected())
				{
					isCommitSuccess = false;
				}
				else
				{
					String inviteCode = preferences.getString("invitecode", "");
					boolean isFriend = preferences.getBoolean("isfriend", false);

					saveSelfInfoToServer(userInfoBean, inviteCode, String
							.valueOf(isFriend));
				}
			}
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive.
	 */
	protected Handler mHandler = new CustomHandler(this);

	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// check_version 的回复(UpdateVersionHelper 以 what=2 送来): 有新版本时提示更新
			case 2 :
				if ("true".equals(((Map<String, Object>) msg.obj).get("update")))
					updateVersion((Map<String, Object>) msg.obj);
				break;
			// Announces online status, then starts BCoreService.
			case 3 :
				// 连接服务
				sendOnlineBroadCast(true);
				MainActivity.startServer(context);
				break;
			default :
				break;
		}
	}

	// / 在线离线
	// / @param isonline
	private void sendOnlineBroadCast(boolean isonline)
	{
		Intent intent = new Intent();
		intent.setAction("b_netremind_action");
		intent.putExtra("isonline", isonline);
		sendBroadcast(intent);

	}

	private void gestureListe()
	{
		gestureDetector = new GestureDetector(new MyGestureDetector());
	}

	private void skipTabCheck(int currentView)
	{
		switch (currentView)
		{
			case 0 :
				share_rbtn.setChecked(true);
				break;
			case 1 :
				communication_rbtn.setChecked(true);
				break;
			case 2 :
				contact_rbtn.setChecked(true);
				break;
			case 3 :
				self_rbtn.setChecked(true);
				break;

			default :
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// When the detector reports the event as handled, children receive it as ACTION_CANCEL.
		if (gestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY)
		{
			TabHost tabHost = MainActivity.this.getTabHost();
			currentView = tabHost.getCurrentTab();
			try
			{
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					Log.i("test ", "right");
					// Steps to the next tab, wrapping from the last tab to 0.
					if (currentView == maxTabIndex)
					{
						currentView = 0;
					}
					else
					{
						currentView++;
					}
					tabHost.setCurrentTab(currentView);
					skipTabCheck(currentView);

				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					Log.i("test ", "left");
					// Steps to the previous tab, wrapping from 0 to the last tab.
					if (currentView == 0)
					{
						currentView = maxTabIndex;
					}
					else
					{
						currentView--;
					}
					tabHost.setCurrentTab(currentView);
					skipTabCheck(currentView);
				}
			} catch (Exception e)
			{
				// nothing
			}
			// Always returns false, even after switching tabs.
			return false;
		}

	}

	private static class CustomHandler extends Handler
	{
		private WeakReference<MainActivity> mActivity;

		public CustomHandler(MainActivity activity)
		{
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (mActivity.get() != null)
			{
				mActivity.get().handleMessage(msg);
				// Afterwards, drops any queued messages with the same what. Duplicates posted
				// before this one ran are therefore never handled.
				mActivity.get().remove(msg);
			}
		}
	}

	private void remove(Message msg)
	{
		mHandler.removeMessages(msg.what);
	}

	/**
	 * The selected tab's label turns green and the others turn white. Selecting share also
	 * broadcasts b_shareAction every time.
	 */
	private FlowRadioGroup.OnCheckedChangeListener onCheckedListener = new FlowRadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(FlowRadioGroup group , int checkedId)
		{
			switch (checkedId)
			{
				case R.id.share_rbtn :
					host.setCurrentTabByTag("SHARE");

					Intent intent = new Intent();
					intent.setAction("b_shareAction");
					sendBroadcast(intent);

					share_text.setTextColor(Color.GREEN);
					communication_text.setTextColor(Color.WHITE);
					contact_text.setTextColor(Color.WHITE);
					self_text.setTextColor(Color.WHITE);
					break;
				case R.id.communication_rbtn :
					host.setCurrentTabByTag("COMMUNICATION");
					share_text.setTextColor(Color.WHITE);
					communication_text.setTextColor(Color.GREEN);
					contact_text.setTextColor(Color.WHITE);
					self_text.setTextColor(Color.WHITE);
					break;
				case R.id.contact_rbtn :
					host.setCurrentTabByTag("CONTACT");
					share_text.setTextColor(Color.WHITE);
					communication_text.setTextColor(Color.WHITE);
					contact_text.setTextColor(Color.GREEN);
					self_text.setTextColor(Color.WHITE);
					break;
				case R.id.self_rbtn :
					host.setCurrentTabByTag("SELF");
					share_text.setTextColor(Color.WHITE);
					communication_text.setTextColor(Color.WHITE);
					contact_text.setTextColor(Color.WHITE);
					self_text.setTextColor(Color.GREEN);
					break;
				default :

					break;

			}

		}
	};

	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("b_newmsgnotify_action".equals(action))
			{
				// 更新消息通知
				boolean notify = intent.getBooleanExtra("newmsgnotify", false);
				if (notify)
				{
					communotify_image.setVisibility(View.VISIBLE);
				}
				else
				{
					communotify_image.setVisibility(View.INVISIBLE);
				}

			}
			else if ("b_AddFriend_Action".equals(action))
			{
				contactnotify_image.setVisibility(View.VISIBLE);
			}
			else if ("b_checkUnReadMsg_Action".equals(action))
			{
				checkUnReadMsg();
			}
		}
	};

	private    void listenerView()
	{
		group.setOnCheckedChangeListener(onCheckedListener);
	}

	public    static    void stopServer(final Context context)
	{
		// 注销自己
		LoginRecordProvider.getInstance(context).logout();

		// The local logout above always runs first. When connected, the disconnect, the service
		// stop and the exit run on a new thread. Otherwise they run inline in the same order.
		if (XmppConnectionManager.getConnection(context).isConnected())
		{
			// 会有网络请求
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					XmppConnectionManager.getConnection(context).disconnect();

					Intent intent = new Intent(context, BCoreService.class);
					context.stopService(intent);
					((MainApplication) context.getApplicationContext()).exit();
					LogUtils.d(TAG, "stopServer");
				}
			}).start();
		}
		else
		{
			XmppConnectionManager.getConnection(context).disconnect();
			Intent intent = new Intent(context, BCoreService.class);
			context.stopService(intent);
			((MainApplication) context.getApplicationContext()).exit();

			LogUtils.d(TAG, "stopServer");

		}

	}

	public static    void startServer(Context context)
	{

		Intent coreservice = new Intent(context, BCoreService.class);
		context.startService(coreservice);
	}

	private synchronized    void saveSelfInfoToServer(UserInfoBean bean, String invitecode, String isfriend)
	{
		if (!isCommitSuccess)
		{

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "userinfo_add");
			ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);

			reIQ.setTo("server@platform.example");
			reIQ.setType(IQ.Type.GET);

			Map<String, Object> itMap = new HashMap<String, Object>();

			itMap.put("icon", "");
			itMap.put("sex", bean.getSexValue());
			itMap.put("dimensionFile", "");
			itMap.put("username", bean.getUsername());
			itMap.put("socalshare", "");
			itMap.put("typeid", "0");
			itMap.put("name", bean.getName());
			itMap.put("userid", MainApplication.getInstance().getUserid());
			itMap.put("realname", bean.getRealname());
			itMap.put("address", bean.getAddress());
			itMap.put("city", bean.getCity());
			itMap.put("district", bean.getDistrict());
			itMap.put("signature", "");
			itMap.put("phonenum", bean.getPhonenum());
			itMap.put("invitecode", invitecode);

			reIQ.addItem(new ReItem(itMap));

			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ)
					{
						@Override
						public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems)
						{
							// Removing these keys makes later isFromRegister calls see isregister
							// as false, so the upload is not sent again.
							if (StrUtil.onSuccess(resultMap, "userinfo_add"))
							{
								SharedPreferences.Editor editor = preferences.edit();
								editor.remove("fromregister");
								editor.remove("invitecode");
								editor.remove("isregister");

								editor.commit();
								isCommitSuccess = true;

							}
						}

					});
		}
	}

	public    void updateVersion(Map<String, Object> map)
	{
		// The download URL is stored whether or not the user chooses to update.
		MainApplication.getInstance().setupdateUrl(
				(String) map.get("downloadurl"));

		new AlertDialog.Builder(this).setTitle("软件升级").setMessage(
				"发现新版本,建议立即更新使用.").setPositiveButton("更新",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						Intent updateIntent = new Intent(MainActivity.this,
								UpdateService.class);
						updateIntent.putExtra("app_name", getResources()
								.getString(
										com.yx.common.lib.R.string.app_name));
						// 后台自动更新
						startService(updateIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

			}
		}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// 程序关闭
		switch (item.getItemId())
		{
			case R.id.menu_exit :
				// Stops the services and exits the application before this activity finishes.
				stopServer(context);
				this.finish();
				break;

			default :
				break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate. Clearing the handler keeps pending messages
		// from reaching a destroyed activity.
		unregisterReceiver(myBroadCastReceiver);
		mHandler.removeCallbacksAndMessages(null);


	}

}
