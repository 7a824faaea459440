/*
 * Shared setup for chat tests. Each test creates two new friend accounts, a and b. The app logs in
 * as a, while b stays online on the test's own Smack connection `other`, whose incoming message
 * bodies are parsed into inbox. login() sets a, b, other, main and comm and must run before
 * history(). openChat() also sets chat, which adapter(), row(), last() and send() need.
 */
package org.evtenix.main.communication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.evtenix.main.MainActivity;
import org.evtenix.main.StandIn;
import org.evtenix.main.communication.adapter.ChatListAdapter;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.galvomex.business.R;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.yx.common.lib.core.utils.DateUtils;

/** 聊天测试的共用部分：两个好友 a、b，另一部手机 b（测试自己的 Smack 客户端），聊天界面上的行。 */
public abstract class ChatBase {
	/**
	 * The one password used for every test account.
	 */
	protected static final String PW = "123456";
	protected String a, b;
	protected XMPPConnection other;
	/** 另一部手机收到的消息体 */
	protected final List<MsgBean> inbox = new CopyOnWriteArrayList<MsgBean>();
	protected MainActivity main;
	protected Activity comm;
	protected ChatActivity chat;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// 宿主上的播放器：任何语音文件都当作 1 秒的音频
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// 两部手机连不上对方本机的 SOCKS5 端口：文件传送经服务器走带内字节流（IBB）
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
	}

	/** a、b 成为好友（再加 more 个好友，各回一个已登录的客户端），a 登录后打开“消息”页。 */
	protected XMPPConnection[] login(int more) throws Exception {
		a = StandIn.account(PW);
		b = StandIn.account(PW);
		// friends() returns b's connection, still logged in, and disconnects a's test client.
		other = StandIn.friends(a, PW, b, PW);
		XMPPConnection[] others = new XMPPConnection[more];
		for (int i = 0; i < more; i++)
			others[i] = StandIn.friends(a, PW, StandIn.account(PW), PW);
		// The listener is registered before the app logs in, so no message sent by the app can be
		// missed.
		inbox(other, inbox);
		main = StandIn.login(a, PW);
		comm = StandIn.tab(main, "COMMUNICATION");
		// 先在主线程取一次聊天记录库：ChatHistoryProvider.getInstance 不是线程安全的，测试的查询不能与收消息的线程同时首次创建它
		history();
		return others;
	}

	/** b 发来 n 条文字，a 从“消息”页点开这个会话。 */
	protected ChatActivity openChat(int n) throws Exception {
		login(0);
		for (int i = 1; i <= n; i++)
			say(other, a, MsgBean.TYPE[3], "消息" + i, "filepath", "filesize");
		ListView list = comm.findViewById(R.id.chat_list);
		// Waits until there is exactly one conversation row and the local history holds all n
		// messages.
		StandIn.await("会话", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& history().size() == n);
		shadowOf(list).performItemClick(0);
		return chat = StandIn.next(comm, ChatActivity.class);
	}

	protected static void inbox(XMPPConnection c, List<MsgBean> into) {
		// Only Message packets reach the listener, and each body is parsed with
		// MsgBean.analyseMsgBody.
		c.addPacketListener(p -> into.add(MsgBean.analyseMsgBody(((Message) p).getBody())), new PacketTypeFilter(Message.class));
	}

	/** 另一部手机按应用的消息格式（MsgBean 的 JSON）发一条消息给 to。 */
	protected static void say(XMPPConnection from, String to, String type, String msg, String path, String size) {
		// The sender name comes from from's JID, so from must be logged in.
		Message m = new Message(to + "@chat.example", Message.Type.chat);
		m.setBody(MsgBean.toJson(new MsgBean("0", from.getUser().split("@")[0], msg, DateUtils.getDate(), "IN", type, to,
				"time", path, "_", "1", "_", size, "false")));
		from.sendPacket(m);
	}

	/** 本地 SD 卡库里 a 与 b 的聊天记录（按存入顺序）。 */
	protected List<MsgBean> history() {
		List<MsgBean> list = ChatHistoryProvider.getInstance(RuntimeEnvironment.getApplication()).getChatMsgByUserName(a, b);
		// A null result becomes an empty list, so callers can call size() and get() without null
		// checks.
		return list == null ? List.of() : list;
	}

	protected ChatListAdapter adapter() {
		ListView list = chat.findViewById(R.id.chat_listview);
		// The chat list has header views, so its adapter is a HeaderViewListAdapter that has to be
		// unwrapped.
		return (ChatListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** 聊天列表第 i 行（按当前数据绑定的行视图）上的一个控件。 */
	protected View row(int i, int id) {
		// Builds a fresh row view for item i from the current data rather than using the one on
		// screen, so it works even for rows that are not laid out. Clicks reach whatever listeners
		// the adapter sets on that view.
		return adapter().getView(i, null, (ViewGroup) chat.findViewById(R.id.chat_listview)).findViewById(id);
	}

	protected MsgBean last() {
		// With an empty adapter this asks for item -1.
		return (MsgBean) adapter().getItem(adapter().getCount() - 1);
	}

	protected void send(String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		// Idling runs the main-thread work that the send click posted.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
