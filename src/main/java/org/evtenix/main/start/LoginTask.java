/*
 * Logs the last recorded account into the XMPP server on a background thread. It reports each
 * outcome to an optional Handler as one of the integer codes below and to the rest of the app as
 * an online/offline broadcast. start() checks the network, the stored account and the connection
 * state. Only when a connection exists but is not authenticated does it hand the account to a
 * Mythread, which runs reConnected while holding the singleton's lock. reConnected connects, logs
 * in and retries itself after a sleep on recoverable errors. On success it requests the notify
 * list and drains offline messages; getOfflineMsg's finally block calls stop(), which clears the
 * shared counter, running flag and thread reference.
 */
package org.evtenix.main.start;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.service.NotifyBuilder;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class LoginTask {

	private Context context;
	private Handler handler;
	/**
	 * Counts entries into reConnected while auto-reconnect is allowed, including each recursive
	 * retry; stop() resets it to 0.
	 */
	private volatile int count = 0;
	/**
	 * Read once per Mythread run and passed by value into reConnected, so a setAllowed call during
	 * an attempt only affects later runs, not the recursive retries already under way.
	 */
	private volatile boolean reconnetedAllowed = true;
	private volatile boolean isRunning = false;
	/**
	 * Delay before retrying after an XMPPException with a positive code, an UnknownHostException
	 * or any other non-login exception. The IllegalStateException retry sleeps a fixed 5000 ms
	 * instead.
	 */
	public static final long RECONNECTED_TIME = 4000;
	public static final int TIME_OUT = 16000;
	// 授权表示成功，网络不可用等等所有的东西都加在此处

	public static final int NETWORK_UNVAILABLE = 0x110;
	// 用户名为null
	public static final int ACCOUNT_ISNULL = 0x111;
	// 连接为空
	public static final int CONNECTED_ISNULL = 0x112;
	// 已经通过认证
	public static final int CONNECTED_ISAUTH = 0x113;
	// 连接服务器失败，多次重连之后，依然连接失败
	public static final int CONNECTED_FAILED = 0x114;
	// 已经处于连接状态
	public static final int CONNECTED_ALREADY = 0x115;
	// 用户名或者密码不正确
	public static final int ACCOUNT_INCORRECT = 0x116;
	// 重连10次之后，提示用户自己进行重连
	public static final int CONNECTED_FIVECOUNT = 0x117;
	// 用户登录成功
	public static final int LOGIN_SUCCES = 0x118;
	// 离线消息处理完成
	public static final int OFFLINE_COMPETE = 0x119;

	/**
	 * Created on the first getInstance call; that call's context and handler are kept, and later
	 * calls passing a different handler still get the original instance and handler.
	 */
	private static LoginTask instance = null;

	private LoginTask(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	private LoginTask(Context context) {
		this(context, null);
	}

	public static LoginTask getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new LoginTask(context, handler);
		}
		return instance;
	}

	public static LoginTask getInstance(Context context) {
		return getInstance(context, null);
	}

	/**
	 * Static, while mythread and threadCount belong to the instance; stop() interrupts and clears
	 * it.
	 */
	private static Thread loginthread = null;
	private Mythread mythread;
	/**
	 * Caps thread starts at 5 between stop() calls; when it has reached 5, start() builds a
	 * Runnable but launches nothing until stop() sets it back to 0.
	 */
	private int threadCount = 0;

	public void start() {

		// The last login record is read before the network check, though only the later branches
		// use it.
		LoginBean bean = LoginRecordProvider.getInstance(context)
				.getLastLogin();
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			if (handler != null) {
				handler.sendEmptyMessage(NETWORK_UNVAILABLE);
			}
			sendOnlineBroadCast(context, false);
			// Reconnection is switched off in the configuration before disconnecting, so the drop
			// caused here is not treated as one to recover from, then the manager is reset.
			XmppConnectionManager.getConfiguration(context)
					.setReconnectionAllowed(false);
			XmppConnectionManager.getConnection(context).disconnect();
			XmppConnectionManager.getInstance().reset(context);
			stop();
		} else if (bean == null) {
			if (handler != null) {
				handler.sendEmptyMessage(ACCOUNT_ISNULL);
			}
			sendOnlineBroadCast(context, false);
			stop();
		} else if (XmppConnectionManager.getConnection(context) == null) {
			if (handler != null) {
				handler.sendEmptyMessage(CONNECTED_ISNULL);
			}
			sendOnlineBroadCast(context, false);
			stop();
		} else if (XmppConnectionManager.getConnection(context)
				.isAuthenticated()) {
			// An already authenticated connection is reported as LOGIN_SUCCES, CONNECTED_ALREADY
			// and CONNECTED_ISAUTH in that order, with the online broadcast sent both before and
			// after.
			sendOnlineBroadCast(context, true);
			if (handler != null) {
				handler.sendEmptyMessage(LOGIN_SUCCES);
				handler.sendEmptyMessage(CONNECTED_ALREADY);
				handler.sendEmptyMessage(CONNECTED_ISAUTH);
			}
			sendOnlineBroadCast(context, true);
			stop();
		} else {
			// The inner class is bound to the singleton, so its run() reads this object's flags
			// and handler.
			mythread = instance.new Mythread(bean);
			loginthread = new Thread(mythread);
			try {
				// Example: after five starts with no stop() in between, threadCount is 5 and this
				// call returns with no login attempted.
				if (threadCount < 5) {
					loginthread.start();
					threadCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * @categroy 结束登录线程
	 */
	public void stop() {
		// stop() resets the attempt counter, the running flag and the thread count. It sends no
		// online broadcast; callers send the state themselves before calling it.
		this.count = 0;
		this.isRunning = false;
		if (loginthread != null) {
			// An interrupt that lands during one of reConnected's sleeps is caught and printed
			// there, and the retry after the sleep still runs.
			if (!loginthread.isInterrupted()) {
				loginthread.interrupt();
			}
			loginthread = null;
		}
		threadCount = 0;
	}

	/** 设置是否允许自动重连 */
	public void setAllowed(boolean reconnetedAllowed) {
		this.reconnetedAllowed = reconnetedAllowed;
	}

	/**
	 * Carries the account captured in start() into the background thread, so later changes to the
	 * login record do not affect a running attempt.
	 */
	private class Mythread implements Runnable {
		private LoginBean bean = null;

		public Mythread(LoginBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {

			// isRunning is set here before reConnected and cleared only by stop(), so a thread
			// started while a login is in progress exits without doing anything.
			boolean proceed;
			synchronized (LoginTask.class) {
				proceed = !isRunning;
				isRunning = true;
			}
			if (proceed) {
				// Holding the singleton's monitor serializes reConnected, including its sleeps and
				// recursive retries, with any other code that locks the instance.
				synchronized (instance) {
					reConnected(context, handler, reconnetedAllowed, bean);
				}
			}

		}
	}

	/**
	 * @categroy 登入需要用到的方法
	 */
	private void reConnected(Context context, Handler handler,
			boolean isReconnetedAllowed, LoginBean bean) {
		// Set again here so recursive retries keep the flag raised until some branch calls stop().
		this.isRunning = true;
		// Example: the first entry makes count 1, and the tenth entry reaches 10, resets it, sends
		// CONNECTED_FIVECOUNT and stops without connecting, so at most nine connect attempts run.
		// With auto-reconnect off, count never moves.
		if (isReconnetedAllowed) {
			count++;
			if (count >= 10) {
				count = 0;
				if (handler != null) {
					handler.sendEmptyMessage(CONNECTED_FIVECOUNT);
				}
				stop();
				return;
			}
		}
		try {
			// 如果未正常连接,则尝试正常连接
			if (!XmppConnectionManager.getConnection(context).isConnected()) {
				try {
					XmppConnectionManager.getConnection(context).connect();
					// Connected but not yet logged in, so the broadcast still reports offline.
					sendOnlineBroadCast(context, false);
				} catch (Exception e1) {
					XmppConnectionManager.getInstance().reset(context);
				}
				if (!XmppConnectionManager.getConnection(context).isConnected()) {
					try {
						XmppConnectionManager.getConnection(context).connect();
					} catch (Exception e1) {
						e1.printStackTrace();
						XmppConnectionManager.getInstance().reset(context);
						sendOnlineBroadCast(context, false);
						if (handler != null) {
							handler.sendEmptyMessage(CONNECTED_FAILED);
						}
						stop();
						return;
					}
				}
			}
			try {
				// The account comes from start(), which already returned early when no login
				// record existed.
				XmppConnectionManager.getConnection(context).login(
						bean.getUsername(), bean.getPassword());

			} catch (Exception e1) {
				e1.printStackTrace();
				// An IllegalStateException from login is treated as success when the connection is
				// still up (presence sent, notify list requested). Otherwise the manager is reset
				// and login is retried after 5 seconds. That retry runs whether or not
				// auto-reconnect is allowed.
				if (e1 instanceof IllegalStateException) {
					// The online broadcast goes out before the connection is checked, so it is
					// also sent on the path that resets and retries.
					sendOnlineBroadCast(context, true);
					if (XmppConnectionManager.getConnection(context)
							.isConnected()) {
						XmppConnectionManager.getInstance().sendPrecese(null,
								null);
						if (handler != null) {
							handler.sendEmptyMessage(LOGIN_SUCCES);
							handler.sendEmptyMessage(CONNECTED_ALREADY);
						}
						notifyListRequest(context);
						stop();
						return;
					} else {
						XmppConnectionManager.getInstance().reset(context);
						try {
							Thread.sleep(5000);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						reConnected(context, handler, isReconnetedAllowed,
								bean);
						return;
					}
				} else {
					// Every other login exception is reported as a wrong username or password.
					XmppConnectionManager.getInstance().reset(context);
					sendOnlineBroadCast(context, false);
					if (handler != null) {
						handler.sendEmptyMessage(ACCOUNT_INCORRECT);
					}
					stop();
					return;
				}
			}
			// Success order: broadcast, LOGIN_SUCCES, saving the record, the notify-list request,
			// then offline messages. getOfflineMsg ends by calling stop(), so isRunning is already
			// cleared when the address lookup thread starts.
			sendOnlineBroadCast(context, true);
			if (handler != null) {
				handler.sendEmptyMessage(LOGIN_SUCCES);
			}
			// Only username and password are copied into a fresh bean for
			// updateLoginStatusAndPassword.
			LoginBean tmp = new LoginBean();
			tmp.setUsername(bean.getUsername());
			tmp.setPassword(bean.getPassword());
			LoginRecordProvider.getInstance(context).updateLoginStatusAndPassword(tmp);
			notifyListRequest(context);
			// 设置在线
			getOfflineMsg(XmppConnectionManager.getConnection(context), context,
					handler);
		// The server address is resolved on its own thread and stored in MainApplication; a lookup
		// failure is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String ipString = NetWorkUtils
							.getIpAddress("im-server.example");
					MainApplication.getInstance().setIPAdress(ipString);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

			}
		}).start();
		} catch (Exception e) {
			// Reached by exceptions escaping the steps above, such as those from saving the record
			// or sending the notify-list request; the manager is reset first in every case.
			e.printStackTrace();
			XmppConnectionManager.getInstance().reset(context);
			if (e instanceof XMPPException) {
				XMPPException xe = (XMPPException) e;
				XMPPError error = xe.getXMPPError();
				// An XMPPException with no XMPPError leaves errorCode at 0, which matches neither
				// branch below, so after the reset nothing is reported and stop() is not called.
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				// Codes 401 and 403 are treated as rejected credentials and end the attempt.
				if (errorCode == 401 || errorCode == 403) {
					sendOnlineBroadCast(context, false);
					if (handler != null) {
						handler.sendEmptyMessage(ACCOUNT_INCORRECT);
					}
					stop();
				} else if (errorCode > 0) {
					sendOnlineBroadCast(context, false);
					if (!isReconnetedAllowed) {
						if (handler != null) {
							handler.sendEmptyMessage(CONNECTED_FAILED);
						}
						stop();
					} else {
						try {
							Thread.sleep(RECONNECTED_TIME);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						reConnected(context, handler, isReconnetedAllowed, bean);
					}
				}
			} else if (e instanceof UnknownHostException) {
				// When the host cannot be resolved, the host name itself is stored as the address.
				MainApplication.getInstance().setIPAdress("im-server.example");
				sendOnlineBroadCast(context, false);
				if (!isReconnetedAllowed) {
					if (handler != null) {
						handler.sendEmptyMessage(CONNECTED_FAILED);
					}
					stop();
				} else {
					try {
						Thread.sleep(RECONNECTED_TIME);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					reConnected(context, handler, isReconnetedAllowed, bean);
				}
			} else {
				// All remaining exception types follow the same fail-or-retry rule as positive
				// XMPP codes.
				sendOnlineBroadCast(context, false);
				if (!isReconnetedAllowed) {
					if (handler != null) {
						handler.sendEmptyMessage(CONNECTED_FAILED);
					}
					stop();
				} else {
					try {
						Thread.sleep(RECONNECTED_TIME);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					reConnected(context, handler, isReconnetedAllowed, bean);
				}
			}

		}

	}

	/** 通知列表 */
	public void notifyListRequest(Context context) {
		// Builds a custom GET IQ whose action is notify_list and whose single item carries the
		// current user id, addressed to the server account.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "notify_list");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
		reIQ.setTo("server@im-server.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ, null);
	}

	/** 发送在线状态的广播 */
	private void sendOnlineBroadCast(Context context, boolean isonline) {
		// Receivers listening for this action read the boolean extra "isonline".
		Intent intent = new Intent();
		intent.setAction("b_netremind_action");
		intent.putExtra("isonline", isonline);
		context.sendBroadcast(intent);
	}

	/** 获得离线消息 */
	public void getOfflineMsg(Connection connection, Context context,
			Handler handler) {
		// Uses the offline message retrieval protocol on the given connection, which must already
		// be logged in.
		OfflineMessageManager offlineManager = new OfflineMessageManager(
				connection);
		try {
			// The finally block still runs after this return and sends presence, the online
			// broadcast and OFFLINE_COMPETE, then calls stop().
			if (offlineManager.getMessageCount() <= 0) {
				return;
			}
			Iterator<Message> it = offlineManager.getMessages();
			String username = MainApplication.getUsername();
			while (it.hasNext()) {
				Message message = it.next();
				// Keeps only the part of the sender's JID before '@' as the friend name.
				String fromUser = message.getFrom().split("@")[0];
				// A body without the two characters {" is plain text: it is wrapped in a MsgBean
				// and re-parsed through analyseMsgBody of that bean's string form. Any other body
				// is parsed directly as a structured message.
				if (!message.getBody().contains("{\"")) {
					MsgBean MsgBeanEntity = new MsgBean();
					MsgBeanEntity.setFrom("IN");
					MsgBeanEntity.setType("normal");
					MsgBeanEntity.setDate(DateUtils.getDate());
					MsgBeanEntity.setMsg(message.getBody());
					MsgBeanEntity.setReceive(username);
					MsgBeanEntity.setUserName(fromUser);
					MsgBeanEntity.setTime("时间");
					MsgBeanEntity.setMuc("_");
					MsgBean msgBean = MsgBean
							.analyseMsgBody(MsgBeanEntity.toString());
					if (msgBean != null) {
						ChatHistoryProvider.getInstance(context).insert(
								msgBean);
					}
					// If the wrapped text cannot be parsed, nothing is stored for it and the loop
					// moves on.
					if (msgBean == null) {
						continue;
					}
					CommunicationBean bean = new CommunicationBean();
					bean.setType("0");
					bean.setTopic("8");
					bean.setUid("");
					bean.setUsername(username);
					bean.setFriendname(fromUser);
					bean.setLastmessage(msgBean.getMsg());
					bean.setCreatetime(msgBean.getDate());
					bean.setUpdatetime(msgBean.getDate());
					bean.setStatus("0");
					bean.setRemark("");
					bean.setMaxicode("");
					bean.setNewmsgcount(0);
					bean.setNewmucname("");
					CommunicationProvider.getInstance(context).insert(bean);
				} else {
					MsgBean msgBean = MsgBean
							.analyseMsgBody(message.getBody());
					if (msgBean != null) {
						// A verify message becomes a conversation row with topic "3", then falls
						// through to the shared tail that adds the main item, sends the refresh
						// broadcasts and shows the notification.
						if (msgBean.getType().equals("verify")) {
							CommunicationBean bean = new CommunicationBean();
							bean.setType("0");
							bean.setTopic("3");
							bean.setUid("");
							bean.setUsername(username);
							bean.setFriendname(fromUser);
							bean.setLastmessage(msgBean.getMsg());
							bean.setCreatetime(msgBean.getDate());
							bean.setUpdatetime(msgBean.getDate());
							bean.setStatus("0");
							bean.setRemark("");
							bean.setMaxicode("");
							bean.setNewmsgcount(0);
							bean.setNewmucname("");
							CommunicationProvider.getInstance(context).insert(
									bean);
						} else if (msgBean.getType().equals(
								"cooperdetail_check")) {
							CommunicationBean bean = new CommunicationBean();
							bean.setType("0");
							bean.setTopic("8");
							bean.setUid("");
							bean.setUsername(username);
							bean.setFriendname(fromUser);
							bean.setLastmessage("合作推广协议审阅!");
							bean.setCreatetime(msgBean.getDate());
							bean.setUpdatetime(msgBean.getDate());
							bean.setStatus("0");
							bean.setRemark(msgBean.getMsg());
							bean.setMaxicode("");
							bean.setNewmsgcount(0);
							bean.setNewmucname("");
							CommunicationProvider.getInstance(context).insert(
									bean);
							MsgBean msg = new MsgBean();
							msg.setReceive(username);
							msg.setUserName(fromUser);
							msg.setDate(DateUtils.getDate());
							msg.setType(MsgBean.TYPE[6]);
							msg.setMsgstatus("1");
							msg.setFrom(MsgBean.FROM_TYPE[0]);
							msg.setMuc("_");
							msg.setMsg("合作推广协议审阅    点击查看详情");
							msg.setFilePath(msgBean.getMsg());
							msg.setFilesize("");
							msg.setFilestatus("");
							msg.setRemarkmuc("");
							msg.set_id("");
							msg.setTime("");
							// When the first insert returns -1, the same message is inserted once
							// more.
							if (ChatHistoryProvider.getInstance(context)
									.insert(msg) == -1) {

								ChatHistoryProvider.getInstance(context)
										.insert(msg);
							}
							Intent commuIntent2 = new Intent();
							commuIntent2
									.setAction("b_CooperDetailCheck_Action");
							commuIntent2.putExtra("coopermsg", msgBean.getMsg());
							context.sendBroadcast(commuIntent2);
							NotifyBuilder.creatNotify(context, fromUser,
									"发来消息",
									"合作推广协议等待审阅!",
									MainActivity.class);
							// Skips the shared tail, so this message type gets only its own
							// notification pointing at MainActivity.
							continue;
						} else if ("addfriend_reply".equals(msgBean
								.getType())) {
							// A friend reply is stored as a verify row marked "reply" plus a main
							// item for tab 301, then also passes through the shared tail.
							NewFreindBean tmp = new NewFreindBean();
							tmp.setFriendid(0);
							tmp.setFriendname(msgBean.getUserName());
							tmp.setRealname(msgBean.getUserName());
							tmp.setPhonenum("reply");
							tmp.setDescription(msgBean.getMsg());
							tmp.setCreatetime(msgBean.getDate());
							tmp.setStatus(0);
							NewFriendsProvider.getInstance(context)
									.insertFriendVerify(tmp);
							MainItemBean bean = new MainItemBean();
							bean.setTabid(301);
							bean.setItem1(10000001);
							MainItemProvider.getInstance(context).insert(bean);
							Intent intent = new Intent();
							intent.setAction("b_AddFriend_Action");
							context.sendBroadcast(intent);
							Intent intent1 = new Intent();
							intent1.setAction("b_checkUnReadMsg_Action");
							context.sendBroadcast(intent1);
						} else {
							try {
								// Status "0" becomes "1"; if reading the status throws, the error
								// is printed and the message is still stored.
								if (msgBean.getMsgstatus().equals("0"))
									msgBean.setMsgstatus("1");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (msgBean.getType().equals("record")) {
								msgBean.setFilestatus("0");
							}
							ChatHistoryProvider.getInstance(context).insert(
									msgBean);
							Intent intentMsg = new Intent();
							intentMsg
									.setAction("b_ChatMsgReceiver_Action");
							intentMsg.putExtra("FROMUSER", fromUser);
							context.sendBroadcast(intentMsg);
							CommunicationBean bean = new CommunicationBean();
							bean.setType("0");
							bean.setTopic("8");
							bean.setUid("");
							bean.setUsername(username);
							bean.setFriendname(fromUser);
							bean.setLastmessage(msgBean.getMsg());
							bean.setCreatetime(msgBean.getDate());
							bean.setUpdatetime(msgBean.getDate());
							bean.setStatus("0");
							bean.setRemark("");
							bean.setMaxicode("");
							bean.setNewmsgcount(0);
							bean.setNewmucname("");
							CommunicationProvider.getInstance(context).insert(
									bean);
							
						}
						// Shared tail for every parsed structured message except
						// cooperdetail_check. It adds a main item for tab 200, broadcasts
						// conversation and unread refreshes, and notifies unless the chat status
						// is 1.
						MainItemBean mainItemBean = new MainItemBean();
						mainItemBean.setTabid(200);
						mainItemBean.setItem1(10000001);
						MainItemProvider.getInstance(context).insert(
								mainItemBean);
						Intent commuIntent = new Intent();
						commuIntent.setAction("b_Communication_Action");
						context.sendBroadcast(commuIntent);
						Intent checkIntent = new Intent();
						checkIntent
								.setAction("b_checkUnReadMsg_Action");
						context.sendBroadcast(checkIntent);
						if (MainApplication.getInstance().getChatStatus() != 1) {
							String ContentText = "新消息提醒!";
							NotifyBuilder.creatNotify(context, fromUser,
									"发来消息",
									ContentText, ChatActivity.class);
						}

					}
				}
			}
			// Messages are deleted from the server only after the whole loop finishes; an
			// exception part-way through leaves all of them there.
			offlineManager.deleteMessages();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 设置在线
			XmppConnectionManager.getInstance().sendPrecese(null, null);
			sendOnlineBroadCast(context, true);
			if (handler != null) {
				handler.sendEmptyMessage(OFFLINE_COMPETE);
			}
			instance.stop();

		}

	}

}
