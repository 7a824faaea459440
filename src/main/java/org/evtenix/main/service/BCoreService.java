/*
 * A sticky Android service that cannot be bound. On creation it sends a notify-list request over
 * XMPP and registers one receiver for network changes and three app-internal actions. That
 * receiver reports the online state, restarts login when the network returns, attaches group-chat
 * message listeners, and shows the login-conflict and trade dialogs. The receiver is unregistered
 * in onDestroy.
 */
package org.evtenix.main.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.start.LoginActivity;
import org.evtenix.main.start.LoginTask;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class BCoreService extends Service {
	private Context context;

	/**
	 * init has to run before notifyListRequest, which reads the context field. The request is sent
	 * once per service creation, and only if the connection is already up at that moment.
	 */
	public void onCreate() {
		init();
		notifyListRequest();
		registerBroadCast();
		super.onCreate();
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent,
		// which can be null on restart, is never read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void init() {
		this.context = this;
	}

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// When the network comes back, listeners are told the app is online and the login
				// task is started again; losing the network only sends the offline flag.
				if (NetWorkUtils.isNetworkAvailable(context)) {
					sendOnlineBroadCast(true);
					LoginTask.getInstance(context,null).start();
				} else {
					sendOnlineBroadCast(false);
				}
			} else if ("b_muc_action".equals(action)) {
				String isCreat = intent.getStringExtra("iscreat");
				String roomName = intent.getStringExtra("roomname");
				MultiUserChat muc = MainApplication.getInstance()
						.getGroupChatMap(roomName);
				// A room object seen for the first time is marked true, meaning it still needs a
				// message listener.
				if (!map.containsKey(muc)) {
					map.put(muc, true);
				}
				boolean isFirst = map.get(muc);
				if (muc != null) {
					// A "creat" broadcast always attaches a listener. Any other value attaches one
					// only while the flag is still true, so the first broadcast for a joined room
					// attaches a listener and later broadcasts do nothing.
					if ("creat".equals(isCreat)) {
						muc.addMessageListener(new MyMucMessageListener(context));
						map.put(muc, false);
					} else {
						if (isFirst) {
							muc.addMessageListener(new MyMucMessageListener(
									context));
							map.put(muc, false);
						}
					}
				}
			} else if (action.equals("b_login_conflict")) {
				showConflictDialog();
			} else if (action.equals("b_notify_action_33801")) {
				if (intent != null) {
					String json = intent.getStringExtra("json");
					// The "json" extra is expected to be a JSON array of objects, each with a
					// "message" field.
					showTradeDialog(json);
				}
			}
		}

	};

	private void registerBroadCast() {
		IntentFilter login_conflict = new IntentFilter();
		login_conflict.addAction("b_login_conflict");
		login_conflict.addAction("b_muc_action");
		login_conflict.addAction("b_notify_action_33801");
		login_conflict.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Android 13 and later require an export flag on runtime receivers. RECEIVER_NOT_EXPORTED
		// keeps out broadcasts from other apps, while system broadcasts such as the connectivity
		// change still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBroadcastReceiver, login_conflict,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBroadcastReceiver, login_conflict);
		}

	}

	private void showConflictDialog() {
		// Both buttons log out. Confirm also opens the login screen, with NEW_TASK because a
		// service is not an activity; cancel stops the service through MainActivity.
		CustomDialogFactory.create(this, false).showConflictDialog(
				new CustomDialog.listener() {
					@Override
					public void confirm(View view) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						// 退出登录
						LoginRecordProvider.getInstance(context).logout();
					}
				}, new CustomDialog.listener1() {

					@Override
					public void cancel(View view) {
						// 退出登录
						LoginRecordProvider.getInstance(context).logout();
						MainActivity.stopServer(context);
					}
				});

	}

	private void showTradeDialog(String json) {
		try {
			// One dialog is shown per array element, so two elements give two stacked dialogs. A
			// parse error stops the loop at that element, and dialogs already shown stay up.
			JSONArray array = new JSONArray(json);
			for (int j = 0; j < array.length(); j++) {
				JSONObject object = (JSONObject) array.get(j);
				String message = object.getString("message");
				CustomDialogFactory.create(this).showOneKnown(message,
						new CustomDialog.listener() {

							@Override
							public void confirm(View view) {
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same action and "isonline" extra as MyConnectionListener, so receivers get one
	 * online signal from both sources.
	 */
	private void sendOnlineBroadCast(boolean isonline) {
		Intent intent = new Intent();
		intent.setAction("b_netremind_action");
		intent.putExtra("isonline", isonline);
		sendBroadcast(intent);
	}

	private HashMap<MultiUserChat, Boolean> map = new HashMap<MultiUserChat, Boolean>();

	/**
	 * Builds a GET IQ with action "notify_list" and one item holding the current user id, then
	 * hands it to the connection manager. While disconnected nothing is sent and nothing is
	 * retried.
	 */
	public void notifyListRequest() {
		if (XmppConnectionManager.getConnection(context).isConnected()) {
			Map<String, Object> iqMap = new HashMap<String, Object>();
			iqMap.put("action", "notify_list");
			ReIQ reIQ = new ReIQ(iqMap, "request", ReIQ.ReIQType.request);
			reIQ.setTo("server@notify.example");
			reIQ.setType(IQ.Type.GET);
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", MainApplication.getInstance().getUserid());
			reIQ.addItem(new ReItem(itMap));
			XmppConnectionManager.getInstance()
					.doSend(reIQ, null);

		}
	}

}
