/*
 * Robolectric tests of the core service against a chat server that StandIn starts before each
 * test: offline notices, a conflicting login elsewhere, reconnecting when the network returns, and
 * a refused automatic login. Each test logs in, then calls coreService to create BCoreService from
 * the Intent the login queued. The tests drive the app by changing the shadowed network state,
 * sending operator lines to the server's standard input, and checking broadcasts, dialogs and
 * refusals counted in the server's log. StandIn.await takes a label, a limit and a condition.
 */
package org.evtenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.evtenix.main.service.BCoreService;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.NotifyBean;
import org.evtenix.main.sql.dao.core.NotifyProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.start.LoginActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.business.R;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** 核心服务，断网后自动重新登录，服务器推来的通知，连接状态与异地登录。 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private static final String PW = "123456";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void theCoreServiceFetchesNoticesKeptWhileOfflineAndPopsThemUp() throws Exception {
		String me = StandIn.account(PW);
		// Both notices are queued on the server before the user logs in, so they can only reach
		// the app once it fetches them after login.
		operator("notice " + me + " 33402 货款100元已到账");
		operator("notice " + me + " 33801 系统将于今晚维护");
		MainActivity main = StandIn.login(me, PW);
		coreService();
		// One notice is expected under type 2 in NotifyProvider and the other as a dialog, and a
		// system notification must also be posted.
		StandIn.await("交易提醒", 10000, () -> NotifyProvider.getInstance(main).getListByType(2).size() == 1);
		List<NotifyBean> trade = NotifyProvider.getInstance(main).getListByType(2);
		assertEquals("货款100元已到账", trade.get(0).getContent());
		StandIn.await("维护弹窗", 10000, () -> showing("系统将于今晚维护"));
		assertFalse(shadowOf((android.app.NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().isEmpty());
	}

	@Test
	public void aLogInElsewhereEndsThisSessionWithTheConflictDialogAndLoggingInAgainWins() throws Exception {
		String me = StandIn.account(PW);
		MainActivity main = StandIn.login(me, PW);
		coreService();
		XMPPConnection before = XmppConnectionManager.getConnection(main);
		// Logging the same account in from a second connection is what triggers the conflict in
		// the app.
		XMPPConnection phone = StandIn.other(me, PW);
		StandIn.await("异地登录提示", 10000, () -> showing("您的账号在别的地方登录，是否重新登录?"));
		assertFalse(before.isConnected());
		assertTrue(offline());
		// Confirming the dialog must clear the stored login and return to LoginActivity;
		// submitting the form there logs in again, and that new login must push the second
		// connection off.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
		Activity login = StandIn.next(main, LoginActivity.class);
		assertFalse(LoginRecordProvider.getInstance(main).hasLogin());
		login.findViewById(R.id.formlogin_btsubmit).performClick();
		StandIn.next(login, MainActivity.class);
		StandIn.await("另一部手机被挤下线", 10000, () -> !phone.isConnected());
	}

	@Test
	public void whenTheNetworkReturnsTheTaskLogsInAgainAndFetchesWhatCameMeanwhile() throws Exception {
		String me = StandIn.account(PW), friend = StandIn.account(PW);
		MainActivity main = StandIn.login(me, PW);
		coreService();
		// The old connection is kept so the test can check that the reconnect builds a new one
		// rather than reusing it.
		XMPPConnection before = loseTheNetwork();
		XMPPConnection phone = StandIn.other(friend, PW);
		// The friend's message is sent while this user is disconnected, so it can only arrive as
		// an offline message after the reconnect.
		MainJobsTest.send(phone, friend, me, MsgBean.TYPE[3], "网络好了吗");
		StandIn.quit(phone);
		network(true);
		StandIn.await("重新登录", 15000, () -> XmppConnectionManager.getConnection(main).isAuthenticated());
		assertTrue(XmppConnectionManager.getConnection(main).getUser().startsWith(me + "@"));
		assertFalse(before == XmppConnectionManager.getConnection(main));
		StandIn.await("离线消息", 15000, () -> {
			List<MsgBean> got = ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, friend);
			return got != null && got.size() == 1 && "网络好了吗".equals(got.get(0).getMsg());
		});
	}

	@Test
	public void aRefusedAutomaticLogInIsNotRetried() throws Exception {
		String me = StandIn.account(PW);
		MainActivity main = StandIn.login(me, PW);
		coreService();
		loseTheNetwork();
		XMPPConnection phone = StandIn.other(me, PW);
		// Changing the password from another session leaves the app with a wrong stored password,
		// so the server refuses its automatic login.
		new AccountManager(phone).changePassword("654321");
		StandIn.quit(phone);
		network(true);
		StandIn.await("自动登录被拒", 15000, () -> refused(me) == 1);
		// LoginTask 的重试间隔是 4 秒（IllegalStateException 分支 5 秒）：多等一会儿，仍只被拒一次
		Thread.sleep(7000);
		// refused counts log lines, so any retry after the first refusal would raise this above 1.
		assertEquals(1, refused(me));
		assertFalse(XmppConnectionManager.getConnection(main).isAuthenticated());
	}

	/**
	 * 断网：核心服务收到网络变化的广播；用户再回到应用（启动项 → 主界面的 onResume）时 LoginTask 发现没有网络，断开连接。
	 * 返回断开前的连接。
	 */
	static XMPPConnection loseTheNetwork() throws Exception {
		XMPPConnection before = XmppConnectionManager.getConnection(RuntimeEnvironment.getApplication());
		network(false);
		StandIn.next(StandIn.launch(), MainActivity.class);
		StandIn.await("断开连接", 10000, () -> !before.isConnected());
		return before;
	}

	/** 网络断开或恢复，并像系统那样发出网络变化的广播。 */
	static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null leaves no active network, as when the device is offline; otherwise a
		// connected Wi-Fi network is set.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The state is set before the broadcast, so receivers that query ConnectivityManager on
		// receipt see the new state.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** 按登录时 startServer 发出的 Intent 创建核心服务（Robolectric 不自己创建服务）。 */
	static BCoreService coreService() {
		// Takes the next queued start request off the queue, so it must follow the login that
		// issued it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BCoreService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(BCoreService.class, started).create().startCommand(0, 1).get();
	}

	/** 最近一次 b_netremind_action 广播说的是离线。 */
	static boolean offline() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Scans from the newest broadcast; a missing isonline extra defaults to true, meaning
		// online, and no such broadcast at all counts as not offline.
		for (int i = sent.size() - 1; i >= 0; i--)
			if ("b_netremind_action".equals(sent.get(i).getAction()))
				return !sent.get(i).getBooleanExtra("isonline", true);
		return false;
	}

	/** 最新的对话框正显示着含 text 的文字。 */
	static boolean showing(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// True only if the latest dialog is showing and some TextView in its view tree contains
		// the text.
		return d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text);
	}

	private static boolean contains(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (contains(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** 替身服务器日志里拒绝 user 登录的次数。 */
	static int refused(String user) throws Exception {
		String log = new String(Files.readAllBytes(new File("target/stub-server.log").toPath()), StandardCharsets.UTF_8);
		// Limit -1 keeps trailing empty pieces, so the piece count is one more than the number of
		// matches, e.g. two refusal lines give three pieces and a count of 2.
		return log.split("log-in refused: " + user + "\n", -1).length - 1;
	}

	/** 平台运营在替身服务器的标准输入上发的一行命令。 */
	static void operator(String line) throws Exception {
		// The server's Process is kept in the system properties; each line is newline-terminated
		// and flushed so the server reads it at once.
		OutputStream in = ((Process) System.getProperties().get("stub.server.process")).getOutputStream();
		in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
	}
}
