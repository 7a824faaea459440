/*
 * Robolectric tests of the main screen after login against the StandIn server: switching the four
 * tabs by button, by horizontal fling and by the CURRENT extra; storing the offline messages
 * received on entry, including a card message and a plain-text one; and the exit menu item, whose
 * System.exit is caught by a temporary SecurityManager. fling synthesises a swipe from touch
 * events, and send lets a second connection post a chat message in the app's JSON format;
 * BackgroundJobsTest also uses send.
 */
package org.evtenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.service.BCoreService;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.business.R;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 四个标签页，进入时收离线消息，退出。 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	private static final String PW = "123456";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void theFourTabsSwitchByTheButtonsByAFlingAndByTheCurrentExtra() throws Exception {
		MainActivity main = StandIn.login(StandIn.account(PW), PW);
		TabHost host = main.getTabHost();
		// The three arrays are parallel: index i gives the button, its label and the tab tag that
		// button must select.
		int[] buttons = { R.id.communication_rbtn, R.id.contact_rbtn, R.id.self_rbtn, R.id.share_rbtn };
		int[] labels = { R.id.communication_text, R.id.contact_text, R.id.self_text, R.id.share_text };
		String[] tags = { "COMMUNICATION", "CONTACT", "SELF", "SHARE" };
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], host.getCurrentTabTag());
			// After each click only the chosen tab's label is green and the other three are white.
			for (int j = 0; j < 4; j++)
				assertEquals(i == j ? Color.GREEN : Color.WHITE, ((TextView) main.findViewById(labels[j])).getCurrentTextColor());
		}
		// The last click selected SHARE; a leftward fling from 400 to 100 moves to the next tab,
		// wrapping to COMMUNICATION, and two rightward flings step back through SHARE to SELF.
		fling(main, 400, 100);
		assertEquals("COMMUNICATION", host.getCurrentTabTag());
		assertTrue(((RadioButton) main.findViewById(R.id.communication_rbtn)).isChecked());
		fling(main, 100, 400);
		fling(main, 100, 400);
		assertEquals("SELF", host.getCurrentTabTag());
		assertTrue(((RadioButton) main.findViewById(R.id.self_rbtn)).isChecked());
		// 用按钮选了“通讯录”后再划：从屏幕上的标签页走一步
		main.findViewById(R.id.contact_rbtn).performClick();
		// From CONTACT, a leftward fling steps to the next tab, SELF.
		fling(main, 400, 100);
		assertEquals("SELF", host.getCurrentTabTag());

		Intent back = new Intent(main, MainActivity.class).putExtra("CURRENT", 2);
		// A fresh activity started with CURRENT 2 must open on CONTACT.
		assertEquals("CONTACT", Robolectric.buildActivity(MainActivity.class, back).setup().get().getTabHost().getCurrentTabTag());
	}

	@Test
	public void offlineMessagesAreStoredOnEntryAlsoAfterACooperationCard() throws Exception {
		String me = StandIn.account(PW), friend = StandIn.account(PW);
		XMPPConnection phone = StandIn.other(friend, PW);
		// Both messages are sent while the user is not logged in, so they reach the app only as
		// offline messages on entry.
		send(phone, friend, me, MsgBean.TYPE[6], "{\"cooperid\":\"7\"}");
		send(phone, friend, me, MsgBean.TYPE[3], "在吗");
		StandIn.quit(phone);
		MainActivity main = StandIn.login(me, PW);
		StandIn.await("两条离线消息", 15000, () -> {
			List<MsgBean> got = ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, friend);
			return got != null && got.size() == 2;
		});
		List<String> texts = new ArrayList<String>();
		for (MsgBean m : ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, friend))
			texts.add(m.getType() + ":" + m.getMsg());
		// The text message is expected with type normal, while the card is stored as
		// cooperdetail_check with a fixed prompt in place of its JSON body.
		assertTrue(texts.toString(), texts.contains("normal:在吗"));
		assertTrue(texts.toString(), texts.contains("cooperdetail_check:合作推广协议审阅    点击查看详情"));
		List<String> chats = new ArrayList<String>();
		for (CommunicationBean c : CommunicationProvider.getInstance(main).getChatListAll())
			chats.add(c.getFriendname() + ":" + c.getLastmessage());
		// The conversation list must show the friend with the text message as the last message.
		assertTrue(chats.toString(), chats.contains(friend + ":在吗"));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void aPlainTextOfflineMessageShowsInTheChat() throws Exception {
		String me = StandIn.account(PW), friend = StandIn.account(PW);
		XMPPConnection phone = StandIn.other(friend, PW);
		// The raw body is not the app's JSON, which checks that the app still stores and shows
		// such a message.
		Message plain = new Message(me + "@chat.example", Message.Type.chat);
		plain.setBody("不是JSON的一句话");
		phone.sendPacket(plain);
		StandIn.quit(phone);
		MainActivity main = StandIn.login(me, PW);
		StandIn.await("离线消息", 15000, () -> ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, friend) != null);
		Activity comm = StandIn.tab(main, "COMMUNICATION");
		shadowOf((ListView) comm.findViewById(R.id.chat_list)).performItemClick(0);
		ListView rows = StandIn.next(comm, ChatActivity.class).findViewById(R.id.chat_listview);
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
		// counting the wrapped adapter counts only the real rows.
		ListAdapter shown = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		assertEquals(1, shown.getCount());
		assertEquals("不是JSON的一句话", ((MsgBean) shown.getItem(0)).getMsg());
	}

	@Test
	public void quitLogsOutDisconnectsStopsTheCoreServiceAndExits() throws Exception {
		MainActivity main = StandIn.login(StandIn.account(PW), PW);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(BCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<Integer> exits = new ArrayList<Integer>();
		// The current security manager and default uncaught-exception handler are saved so the
		// finally block can restore them for later tests.
		SecurityManager old = System.getSecurityManager();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> ended = new ArrayList<Throwable>();
		// The SecurityException thrown on the exiting thread reaches this handler, which is how
		// the wait below learns that the exit was attempted.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
		// Allows every permission but turns System.exit into a recorded status and a
		// SecurityException, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(main).clickMenuItem(R.id.menu_exit);
			// stopServer 在自己的线程里退出：等它以（被拦下的）System.exit 结束
			StandIn.await("退出", 10000, () -> !ended.isEmpty());
		} finally {
			System.setSecurityManager(old);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Integer.valueOf(0), exits.get(0));
		assertTrue(main.isFinishing());
		assertFalse(LoginRecordProvider.getInstance(main).hasLogin());
		assertFalse(XmppConnectionManager.getConnection(main).isConnected());
		// Quitting must also stop BCoreService, the service the login started.
		assertEquals(BCoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** 手指在主界面上水平划过（从 fromX 到 toX）。 */
	static void fling(MainActivity main, float fromX, float toX) {
		// Down, move to the midpoint and up, 10 ms apart on one horizontal line at y 300, e.g.
		// fling(main, 400, 100) passes x 250.
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** “另一部手机”按应用的消息格式（MsgBean 的 JSON）给 to 发一条聊天消息。 */
	public static void send(XMPPConnection phone, String from, String to, String type, String text) {
		MsgBean m = new MsgBean();
		m.setUserName(from);
		m.setReceive(to);
		m.setType(type);
		m.setMsg(text);
		// The remaining fields are fixed values that do not depend on the arguments.
		m.setFrom(MsgBean.FROM_TYPE[0]);
		m.setDate("2026-01-02  10:00:00");
		m.setMuc("_");
		m.setMsgstatus("0");
		// Sent as a chat message to the recipient's bare JID, with the bean's JSON form as the
		// body.
		Message msg = new Message(to + "@chat.example", Message.Type.chat);
		msg.setBody(MsgBean.toJson(m));
		phone.sendPacket(msg);
	}
}
