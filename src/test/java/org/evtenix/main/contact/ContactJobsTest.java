/*
 * Exercises the contacts screens by driving the real activities under Robolectric, while separate
 * Smack connections opened by the test act as the other users. The static helpers near the top do
 * the setup and the checks: they register accounts, log in second phones, send subscribe presences
 * that carry a requesttext property, drain packet collectors, wait for toasts and open screens
 * from the contacts tab. The tests combine them in a fixed order: they create accounts and
 * friendships on the server first, then log the app in, because the app fills its local friend
 * table from the server at login. AddressBook keeps its rows in one static in-memory database that
 * the tests write before the app's picker reads it.
 */
package org.evtenix.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainJobsTest;
import org.evtenix.main.StandIn;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.self.selfinfo.SelfInfoQRCardActivity;
import org.evtenix.main.share.qrcode.coder.CaptureActivity;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.core.NotifyBean;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.galvomex.business.R;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 通讯录：经由真实界面，对方由测试自己的 Smack 客户端扮演。 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	/**
	 * Every account the tests create uses this one password, so helpers such as phone can log in
	 * any user from its name alone.
	 */
	static final String PW = "123456";

	@Before
	public void setUp() throws Exception {
		// JUnit runs this before each test, and every helper below goes through StandIn, so this
		// call has to come first.
		StandIn.start();
	}

	/** 替身服务器上的新用户（prefix 开头），可带注册资料（typeid、name、phonenum ...）。 */
	public static String person(String prefix, String... fields) throws Exception {
		// The prefix sets the first character of the name, which the tests rely on for sort order
		// (amy under A, zed under Z) and for finding the user in the roster.
		String user = prefix + StandIn.newUser();
		Map<String, String> attrs = new HashMap<String, String>();
		// Reads fields as key/value pairs: ("name", "小李", "realname", "李雷") gives {name=小李,
		// realname=李雷}. An odd count makes fields[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			attrs.put(fields[i], fields[i + 1]);
		// Opens a connection with null user and password only to register the account, then closes
		// it, so the new user is not left online.
		XMPPConnection c = StandIn.other(null, null);
		new AccountManager(c).createAccount(user, PW, attrs);
		StandIn.quit(c);
		return user;
	}

	/** 另一部手机上登录的 user，自动同意别人的订阅。 */
	public static XMPPConnection phone(String user) throws Exception {
		// With accept_all the other phone approves the app's subscription at once, and friendships
		// complete without any action from the test.
		return phone(user, Roster.SubscriptionMode.accept_all);
	}

	/**
	 * 另一部手机上登录的 user。要看应用发来的带附言的 subscribe 时用 manual：应用先由 createEntry 发一条不带附言的，
	 * 对方若自动同意了它，带附言的那条就由服务器代答而不再转给对方。
	 */
	static XMPPConnection phone(String user, Roster.SubscriptionMode mode) throws Exception {
		XMPPConnection c = StandIn.other(user, PW);
		// The mode is set right after login, so a subscribe that arrives later follows it; with
		// manual it stays in the roster as pending and reaches the test's collector.
		c.getRoster().setSubscriptionMode(mode);
		return c;
	}

	/** 从 c 向 to 发带 requesttext 的好友请求（应用发出的形式）。 */
	public static void request(XMPPConnection c, String to, String text) throws Exception {
		// createEntry adds the roster item and sends a plain subscribe first; the presence built
		// below then carries the requesttext property that the app shows as the request text.
		c.getRoster().createEntry(to + "@xmpp.example", "", null);
		Presence p = new Presence(Presence.Type.subscribe);
		p.setProperty("requesttext", text);
		p.setTo(to + "@xmpp.example");
		c.sendPacket(p);
	}

	/** 等 collector 收到一个满足条件的包。 */
	@SuppressWarnings("unchecked")
	public static <T extends Packet> T receive(PacketCollector col, Class<T> type, java.util.function.Predicate<T> cond) throws Exception {
		// A one-element array, because the lambda cannot assign a captured local; it holds the
		// matching packet once one is found.
		Object[] got = new Object[1];
		StandIn.await("收到 " + type.getSimpleName(), 10000, () -> {
			// Each poll drains the whole collector. Packets that don't match are dropped, so a
			// later receive on the same collector can't see them, and if several match in one pass
			// the last one is returned.
			for (Packet p; (p = col.pollResult()) != null;)
				if (type.isInstance(p) && cond.test((T) p))
					got[0] = p;
			return got[0] != null;
		});
		return (T) got[0];
	}

	/**
	 * Returns the roster item type that c holds for name, or null when name is not in c's roster;
	 * the tests compare it with to, both or none to follow the subscription state.
	 */
	public static RosterPacket.ItemType type(XMPPConnection c, String name) {
		RosterEntry e = c.getRoster().getEntry(name + "@xmpp.example");
		return e == null ? null : e.getType();
	}

	static void toast(String text) throws Exception {
		// Waits for the latest toast to carry exactly this text, then resets, so a later call with
		// the same text (the two identical bad-input messages) can't pass on the old toast.
		StandIn.await("提示 " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static String text(Activity a, int id) {
		// Casts to TextView, so the id must name a TextView or a subclass; the result is the
		// displayed text as a String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 通讯录首页的“添加”菜单里的一项。 */
	static <T extends Activity> T menu(MainActivity main, int item, Class<T> type) throws Exception {
		// Each call first switches to the contacts tab, so menu works whatever screen the test
		// last opened.
		Activity hub = StandIn.tab(main, "CONTACT");
		hub.findViewById(R.id.addfriend_btn).performClick();
		// The add button shows a PopupWindow; the application shadow gives the latest one, and the
		// item inside it is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		// Choosing an item must close the popup before the new screen starts.
		assertFalse(popup.isShowing());
		return StandIn.next(hub, type);
	}

	/** 登录后打开“合作联系人”列表（先等好友表同步到 count 人）。 */
	static LoadFriendActivity contacts(MainActivity main, int count) throws Exception {
		// Waits until the local friend table holds exactly count friends, so the list is built
		// from synced data; a wrong count makes the wait fail.
		StandIn.await("好友表同步", 10000, () -> FriendsProvider.getInstance(main).getContactListAll().size() == count);
		Activity hub = StandIn.tab(main, "CONTACT");
		hub.findViewById(R.id.re_Cooperate).performClick();
		return StandIn.next(hub, LoadFriendActivity.class);
	}

	static Intent click(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		// Builds the row view through the adapter and passes position as both position and id,
		// then returns the next intent that a started, or null if none started.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void hubOpensNewContactsNoticesBothListsAndTheAddMenu() throws Exception {
		// Both the cooperating-contacts and merchant entries open LoadFriendActivity; only the
		// title tells them apart, so the test checks it for each.
		String me = StandIn.account(PW);
		MainActivity main = StandIn.login(me, PW);
		Activity hub = StandIn.tab(main, "CONTACT");
		hub.findViewById(R.id.new_contact).performClick();
		StandIn.next(hub, RequestActivity.class);
		hub.findViewById(R.id.special_contact).performClick();
		StandIn.next(hub, SpecialContactActivity.class);
		hub.findViewById(R.id.re_Cooperate).performClick();
		assertEquals("合作联系人", text(StandIn.next(hub, LoadFriendActivity.class), R.id.title));
		// The tab is fetched again before the second list entry is clicked.
		hub = StandIn.tab(main, "CONTACT");
		hub.findViewById(R.id.re_nobusiness).performClick();
		assertEquals("合作商家", text(StandIn.next(hub, LoadFriendActivity.class), R.id.title));
		menu(main, R.id.ll_groupchat, SendGroupMessageActivity.class);
		menu(main, R.id.ll_addfriend, AddFriendActivity.class);
		menu(main, R.id.ll_addbusiness, AddBusinessActivity.class);
	}

	/** 同步好友表（relate 2 与 -3），A~Z 排序、字母条和本地搜索。 */
	@Test
	public void friendsAreSyncedSortedAToZWithALetterBarAndALocalSearchThatOpensTheChat() throws Exception {
		// amy and zed are expected under A and Z; num comes from StandIn.account, and the loop
		// below expects it under "#".
		String me = StandIn.account(PW), amy = person("amy"), zed = person("zed"), num = StandIn.account(PW);
		StandIn.quit(StandIn.friends(me, PW, amy, PW));
		StandIn.quit(StandIn.friends(me, PW, num, PW));
		// 离线时我加了 zed、zed 已同意：登录时 friends_update 给出 -3，应用回 subscribed
		XMPPConnection mine = phone(me), cz = phone(zed);
		// Adding zed from a second session of me while the app is offline leaves me's roster at
		// "to" once zed's phone auto-accepts.
		mine.getRoster().createEntry(zed + "@xmpp.example", "", null);
		StandIn.await("zed 同意", 10000, () -> type(mine, zed) == RosterPacket.ItemType.to);
		StandIn.quit(mine);
		MainActivity main = StandIn.login(me, PW);
		LoadFriendActivity list = contacts(main, 3);
		// "both" only appears after the app answers zed with subscribed, which proves the login
		// sync handled the -3 entry.
		StandIn.await("zed 与我互为好友", 10000, () -> type(cz, me) == RosterPacket.ItemType.both);

		ListView lv = list.findViewById(R.id.contact_list_view);
		String[] names = { amy, zed, num }, letters = { "A", "Z", "#" };
		for (int i = 0; i < 3; i++) {
			FriendBean bean = (FriendBean) lv.getAdapter().getItem(i);
			assertEquals(names[i], bean.getFriendname());
			assertEquals(letters[i], bean.getSortLetters());
		}
		SideBar bar = list.findViewById(R.id.sidrbar);
		// The bar is 28 equal cells; 26.5/28 of the height is the middle of cell index 26. With
		// height 560, y is 530 and cells are 20 px, so 530 / 20 = 26.5 falls in index 26, Z, and
		// the list must select zed at position 1.
		float y = bar.getHeight() * 26.5f / 28; // 字母条 @ A~Z #：第 27 格是 Z
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
		assertEquals(1, lv.getSelectedItemPosition());

		list.findViewById(R.id.search_linear).performClick();
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_txt)).setText("ze");
		ListView hits = search.findViewById(R.id.search_ret);
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(null, 0, 0);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(zed, chat.getStringExtra("friendname"));
	}

	/** 详情，分享权限，备注名：都以服务器为准。 */
	@Test
	public void aContactsDetailsSharingSwitchesAndRemarkAreKeptOnTheServer() throws Exception {
		String me = StandIn.account(PW);
		// Registration fields become the profile the details screen shows; realname is expected
		// wrapped in parentheses.
		String lee = person("lee", "name", "小李", "realname", "李雷", "address", "广东", "signature", "天天向上");
		StandIn.quit(StandIn.friends(me, PW, lee, PW));
		MainActivity main = StandIn.login(me, PW);
		Intent open = click(contacts(main, 1), R.id.contact_list_view, 0);
		FriendInfoActivity info = StandIn.show(Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get());
		assertEquals("(李雷)", text(info, R.id.realName));
		assertEquals("小李", text(info, R.id.nickName));
		assertEquals("广东", text(info, R.id.address_text));
		assertEquals("天天向上", text(info, R.id.signature_text));
		CheckBox look = info.findViewById(R.id.islook_cb), receive = info.findViewById(R.id.isreceive_cb);
		// friends_update 的 relate 是好友关系（2），详情（search_friend_detail）回来后才是分享权限（默认 4）
		StandIn.await("服务器的分享权限", 10000, () -> look.isChecked() && receive.isChecked());
		// Unticking the box writes relate 1 to the local friend table right away, which the next
		// lines check.
		look.performClick(); // 不让他看我的分享：relate 1
		FriendsProvider friends = FriendsProvider.getInstance(main);
		assertEquals("1", friends.getContactByName(lee).getRelate());

		// The remark editor opens for a result; with no remark set, its field is expected to start
		// with the friend's user name.
		FriendInfoMarkActivity mark = StandIn.forResult(info, R.id.remarkName, FriendInfoMarkActivity.class);
		assertEquals(lee, text(mark, R.id.add_friend_mark));
		((EditText) mark.findViewById(R.id.add_friend_mark)).setText("老李");
		mark.findViewById(R.id.addfriend_btn).performClick();
		toast("修改成功");
		// Hands the editor's result back to the details screen, which then shows the new remark.
		StandIn.result(info, mark);
		assertEquals("老李", text(info, R.id.remarkName));

		// 本地改回去，再打开详情：服务器的权限和备注回来
		friends.updateFriendRelateByFriendId(friends.getContactByName(lee).getFriendid(), "4");
		friends.updateByNameByFriendName("", lee);
		FriendInfoActivity again = Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get();
		StandIn.await("服务器的备注", 10000, () -> "老李".equals(text(again, R.id.remarkName)));
		assertFalse(((CheckBox) again.findViewById(R.id.islook_cb)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.isreceive_cb)).isChecked());
	}

	/** 长按删除联系人：服务器上解除好友，对方收到 unsubscribe，本地数据删除，上传通讯录。 */
	@Test
	public void deletingAContactEndsTheFriendshipOnTheServer() throws Exception {
		String me = StandIn.account(PW), bye = person("bye");
		XMPPConnection cb = StandIn.friends(me, PW, bye, PW);
		// Created before the app logs in, so the unsubscribe the app sends later is not lost; a
		// Smack collector only gathers packets that arrive after it exists.
		PacketCollector got = cb.createPacketCollector(new PacketTypeFilter(Presence.class));
		MainActivity main = StandIn.login(me, PW);
		LoadFriendActivity list = contacts(main, 1);
		ListView lv = list.findViewById(R.id.contact_list_view);
		// Calls the long-click listener directly with a null view, and the positive button then
		// confirms the delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		receive(got, Presence.class, p -> p.getType() == Presence.Type.unsubscribe && p.getFrom().startsWith(me + "@"));
		// A null entry and an item type of none both mean the friendship is gone from bye's side.
		StandIn.await("对方名册里不再是好友", 10000, () -> type(cb, me) == null || type(cb, me) == RosterPacket.ItemType.none);
		assertFalse(FriendsProvider.getInstance(main).isFriendExists(bye));
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_message_ll).getVisibility());
		assertEquals(0, lv.getAdapter().getCount());
		// Reads the server log at target/stub-server.log and looks for the friends_upload line for
		// me with one item, which shows the address book was uploaded after the delete.
		StandIn.await("friends_upload", 10000, () -> new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get("target/stub-server.log")), StandardCharsets.UTF_8).contains("[iq] " + me + " friend/friends_upload 1 item(s) -> 1"));
	}

	/** 按友说号或手机号搜索（输入种类、自己、已是好友、查无此人），号码取自通讯录，发送好友请求。 */
	@Test
	public void searchFromTheAddressBookOrByNameChecksTheInputAndSendsARequest() throws Exception {
		// mine is "13" plus the first nine characters of newUser padded with zeros, 11 characters
		// in all: newUser "42" gives "420000000", so mine is "13420000000" and his is
		// "15420000000". The two share their last nine digits.
		String mine = "13" + (StandIn.newUser() + "000000000").substring(0, 9), his = "15" + mine.substring(2);
		String me = person("1", "phonenum", mine), pal = person("pal", "phonenum", his, "name", "阿朋"), old = person("old");
		StandIn.quit(StandIn.friends(me, PW, old, PW));
		// Manual mode keeps pal from answering, so the subscribe carrying requesttext reaches the
		// collector.
		XMPPConnection cp = phone(pal, Roster.SubscriptionMode.manual);
		PacketCollector got = cp.createPacketCollector(new PacketTypeFilter(Presence.class));
		// Registers AddressBook under the contacts authority, so the app's contact-picker queries
		// land on the rows added below.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		// Contact 1 has one number with spaces ("154 2000 0000" for the example above); contact 2
		// has two numbers, "+86 " plus mine, and his.
		AddressBook.add(1, his.substring(0, 3) + " " + his.substring(3, 7) + " " + his.substring(7));
		AddressBook.add(2, "+86 " + mine, his);
		MainActivity main = StandIn.login(me, PW);
		AddFriendActivity add = menu(main, R.id.ll_addfriend, AddFriendActivity.class);
		// The three bad inputs are empty, mixed letters and digits, and a valid name plus "!";
		// says gives the toast for each input at the same index.
		String[] bad = { "", "12ab34", old + "!" };
		String[] says = { add.getString(R.string.contact_addfriend_input_null), "您输入的不是友说号或者手机号,请重新输入!", "您输入的不是友说号或者手机号,请重新输入!" };
		for (int i = 0; i < bad.length; i++) {
			search(add, bad[i]);
			toast(says[i]);
		}
		// 通讯录里有两个号码的人：选一个
		add.findViewById(R.id.searchContact_tbn).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// Takes the same pick intent off the plain started-activity queue, so a later StandIn.next
		// sees the screen that follows and not the picker.
		shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Two numbers give two rows; choosing row 0 must fill in mine, with the "+86 " prefix
		// removed.
		assertEquals(2, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(0);
		assertEquals(mine, text(add, R.id.search_text));
		add.findViewById(R.id.search_cancel_button).performClick();
		toast("亲，自己就不需要搜索添加自己啦！");
		search(add, old);
		toast("你们已经是好友啦！");
		// "nobody" plus five characters of a fresh value names no account, so the not-found toast
		// is expected.
		search(add, "nobody" + StandIn.newUser().substring(0, 5));
		toast("亲。。该用户不存在哦！");
		// 只有一个号码的人：直接填入（去掉空格），按手机号找到
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		assertEquals(his, text(add, R.id.search_text));
		add.findViewById(R.id.search_cancel_button).performClick();
		SearchFriendInfoActivity found = StandIn.next(add, SearchFriendInfoActivity.class);
		assertEquals(pal, found.getIntent().getStringExtra("friend_name"));
		// An upper-case version of pal's name must still open the profile screen.
		search(add, pal.toUpperCase());
		StandIn.next(add, SearchFriendInfoActivity.class);

		// The profile fields arrive later from the server, so the nickname is awaited rather than
		// read at once.
		StandIn.await("资料", 10000, () -> "阿朋".equals(text(found, R.id.friend_nickname)));
		assertEquals(View.VISIBLE, found.findViewById(R.id.search_common_chat_friend).getVisibility());
		found.findViewById(R.id.search_common_add_friend).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.dialog_edit)).setText("我是老同学");
		ask.findViewById(R.id.dialog_button_ok).performClick();
		toast("已发送添加请求，请等待对方验证");
		// After sending the request the profile screen finishes itself.
		assertTrue(found.isFinishing());
		receive(got, Presence.class, p -> p.getType() == Presence.Type.subscribe && "我是老同学".equals(p.getProperty("requesttext")));
	}

	/**
	 * Fills the search field and presses the search button; the outcome is checked by the caller,
	 * by toast or by the screen that opens.
	 */
	static void search(AddFriendActivity add, String text) {
		((EditText) add.findViewById(R.id.search_text)).setText(text);
		add.findViewById(R.id.search_cancel_button).performClick();
	}

	/** 扫二维码加人：别人的二维码名片 → 扫描 → get_userid → 对方资料。 */
	@Test
	public void scanningSomeonesQrCardOpensTheirProfile() throws Exception {
		// The shop is registered with typeid 1, like the merchant accounts in the merchant-search
		// test, and is scanned from the add-business screen.
		String me = StandIn.account(PW), pal = person("qr", "name", "阿Q"), shop = person("8", "typeid", "1", "name", "阿Q商行");
		MainActivity main = StandIn.login(me, PW);
		// The same scan flow runs twice: the add-friend screen with pal's card, then the
		// add-business screen with the shop's card.
		for (Class<? extends Activity> screen : new Class[] { AddFriendActivity.class, AddBusinessActivity.class }) {
			String who = screen == AddFriendActivity.class ? pal : shop;
			Intent card = new Intent(main, SelfInfoQRCardActivity.class).putExtra("youxinaccount", who).putExtra("username", "阿Q").putExtra("icon", "");
			Activity qr = Robolectric.buildActivity(SelfInfoQRCardActivity.class, card).setup().get();
			// Takes the bitmap that the QR card screen draws for who.
			Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_card_image)).getDrawable()).getBitmap();
			Activity add = menu(main, screen == AddFriendActivity.class ? R.id.ll_addfriend : R.id.ll_addbusiness, screen);
			// The frame is set statically before the capture screen starts, so the scanner decodes
			// this bitmap; it must come before forResult.
			CaptureActivity.setCameraFrame(code);
			CaptureActivity scan = StandIn.forResult(add, R.id.search_qrcode, CaptureActivity.class);
			// Passes the decoded result back to the add screen, which looks up the userid and
			// opens the profile for who.
			StandIn.result(add, scan);
			SearchFriendInfoActivity found = StandIn.next(add, SearchFriendInfoActivity.class);
			assertEquals(who, found.getIntent().getStringExtra("friend_name"));
			StandIn.await("按扫出的 userid 取到资料", 10000, () -> text(found, R.id.friend_nickname).startsWith("阿Q"));
		}
	}

	/** 搜商家：至少 4 字节；多个结果列出（点自己去“我的资料”），一个结果直接打开，已合作的打开详情。 */
	@Test
	public void merchantSearchListsSeveralHitsAndOpensASingleOne() throws Exception {
		// token is unique to this run, so searching it matches only me and shop, and other matches
		// only partner.
		String token = "m" + StandIn.newUser(), other = "n" + StandIn.newUser();
		String me = person("7", "typeid", "1", "name", token + "总店"), shop = person("8", "typeid", "1", "name", token + "分店");
		String partner = person("9", "typeid", "1", "name", other + "茶庄");
		StandIn.quit(StandIn.friends(me, PW, partner, PW));
		MainActivity main = StandIn.login(me, PW);
		StandIn.await("好友表同步", 10000, () -> FriendsProvider.getInstance(main).isFriendExists(partner));
		AddBusinessActivity add = menu(main, R.id.ll_addbusiness, AddBusinessActivity.class);
		// "abc" is three characters, under the four-character minimum, so the length toast is
		// expected.
		searchShop(add, "abc");
		toast("请输入两个汉字或者英文数字至少4位以上！");
		searchShop(add, "zzzz" + StandIn.newUser());
		toast("亲。。该商家不存在哦！");
		searchShop(add, token);
		ListView lv = add.findViewById(R.id.testlistshow);
		StandIn.await("两家", 10000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// The row for me must open SelfInfoActivity; any other row opens the shop's profile.
			boolean self = me.equals(((FriendBean) lv.getAdapter().getItem(i)).getFriendname());
			Intent open = click(add, R.id.testlistshow, i);
			assertEquals((self ? SelfInfoActivity.class : SearchFriendInfoActivity.class).getName(), open.getComponent().getClassName());
			if (!self)
				assertEquals(shop, open.getStringExtra("friend_name"));
		}
		// The single hit for other is partner, already a friend, so the details screen opens
		// instead of the search profile.
		searchShop(add, other);
		assertEquals(partner, StandIn.next(add, FriendInfoActivity.class).getIntent().getStringExtra("friendname"));
	}

	/**
	 * Fills the merchant search field and presses its button; the result is checked by the caller.
	 */
	static void searchShop(AddBusinessActivity add, String text) {
		((EditText) add.findViewById(R.id.cooperate_search)).setText(text);
		add.findViewById(R.id.cooperate_search_button).performClick();
	}

	/** 群发：一人一条聊天消息。 */
	@Test
	public void oneTextIsSentToEachTickedContact() throws Exception {
		String me = StandIn.account(PW), ann = person("ann"), ben = person("ben"), cat = person("cat");
		// ann's and ben's connections stay open to collect messages; cat's is closed, since cat is
		// not ticked.
		XMPPConnection ca = StandIn.friends(me, PW, ann, PW), cb = StandIn.friends(me, PW, ben, PW);
		StandIn.quit(StandIn.friends(me, PW, cat, PW));
		PacketCollector toAnn = ca.createPacketCollector(new PacketTypeFilter(Message.class));
		PacketCollector toBen = cb.createPacketCollector(new PacketTypeFilter(Message.class));
		MainActivity main = StandIn.login(me, PW);
		StandIn.await("好友表同步", 10000, () -> FriendsProvider.getInstance(main).getContactListAll().size() == 3);
		SendGroupMessageActivity send = menu(main, R.id.ll_groupchat, SendGroupMessageActivity.class);
		// The content check runs before the selection check: an empty text gives the first toast,
		// and text with no friend ticked gives the second.
		send.findViewById(R.id.send_btn).performClick();
		toast("亲。。说点话吧！");
		((EditText) send.findViewById(R.id.content_edit)).setText("周末聚餐");
		send.findViewById(R.id.send_btn).performClick();
		toast("您还没有选择好友哦！");
		ListView lv = send.findViewById(R.id.contact_list_view);
		for (int i = 0; i < 2; i++)
			click(send, R.id.contact_list_view, i); // ann、ben（按字母排在 cat 前）
		assertEquals("确定（2）", text(send, R.id.addfriend_btn));
		send.findViewById(R.id.send_btn).performClick();
		toast("发送成功！");
		assertTrue(send.isFinishing());
		for (PacketCollector col : new PacketCollector[] { toAnn, toBen })
			receive(col, Message.class, m -> m.getBody() != null && m.getBody().contains("周末聚餐") && m.getFrom().startsWith(me + "@"));
		// The list still holds all three friends after sending.
		assertEquals(3, lv.getAdapter().getCount());
	}

	/** 接受好友请求：双方名册互为好友，本地存好友并放一句招呼。 */
	@Test
	public void acceptingARequestMakesBothSidesFriends() throws Exception {
		String me = StandIn.account(PW), wang = person("wang");
		MainActivity main = StandIn.login(me, PW);
		XMPPConnection cw = phone(wang);
		// wang sends the request while the app is online, so the app stores it in the new-friends
		// table.
		request(cw, me, "我是小王");
		StandIn.await("新的联系人", 10000, () -> NewFriendsProvider.getInstance(main).isExistByFriendname(wang));
		Activity hub = StandIn.tab(main, "CONTACT");
		hub.findViewById(R.id.new_contact).performClick();
		RequestActivity req = StandIn.next(hub, RequestActivity.class);
		ListView lv = req.findViewById(R.id.request_list);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("我是小王", ((TextView) row.findViewById(R.id.requestmsg_text)).getText().toString());
		// The status text reads "接受" on a pending request, and clicking it accepts.
		assertEquals("接受", ((TextView) row.findViewById(R.id.request_status)).getText().toString());
		row.findViewById(R.id.request_status).performClick();
		StandIn.await("对方名册", 10000, () -> type(cw, me) == RosterPacket.ItemType.both);
		StandIn.await("好友入库", 10000, () -> FriendsProvider.getInstance(main).isFriendExists(wang));
		// Status 2 is what the accepted record must hold.
		assertEquals(2, NewFriendsProvider.getInstance(main).getContactByFriendName(wang).getStatus().intValue());
		// The greeting is stored in the chat history between me and wang once the friendship
		// exists.
		StandIn.await("招呼", 10000, () -> ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, wang) != null);
		assertEquals("亲，我们可以聊天了！", ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, wang).get(0).getMsg());
	}

	/** 离线时收到的好友回复在“新的朋友”里显示为对方的回复。 */
	@Test
	public void aFriendsReplyIsShownInNewFriends() throws Exception {
		String me = StandIn.account(PW), ann = person("ann");
		XMPPConnection ca = StandIn.other(ann, PW);
		// The message is sent with type MsgBean.TYPE[5] while me is offline, and the app receives
		// it at login.
		MainJobsTest.send(ca, ann, me, MsgBean.TYPE[5], "好的");
		StandIn.quit(ca);
		MainActivity main = StandIn.login(me, PW);
		// The wait is 15000 ms here, longer than elsewhere, to allow for the offline message
		// arriving after login.
		StandIn.await("回复", 15000, () -> NewFriendsProvider.getInstance(main).isExistByFriendname(ann));
		Activity hub = StandIn.tab(main, "CONTACT");
		hub.findViewById(R.id.new_contact).performClick();
		ListView lv = StandIn.next(hub, RequestActivity.class).findViewById(R.id.request_list);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("对方回复您：好的", ((TextView) row.findViewById(R.id.requestmsg_text)).getText().toString());
	}

	/** 开着的合作联系人列表：同步带来的好友随即显示。 */
	@Test
	public void theOpenContactListShowsFriendsASyncBrings() throws Exception {
		String me = StandIn.account(PW), bo = person("bo");
		StandIn.quit(StandIn.friends(me, PW, bo, PW));
		MainActivity main = StandIn.login(me, PW);
		StandIn.await("好友表同步", 10000, () -> FriendsProvider.getInstance(main).getContactListAll().size() == 1);
		// Clearing the local table after the first sync makes the list start empty; only a later
		// sync can make bo appear.
		FriendsProvider.getInstance(main).deleteAll();
		Activity hub = StandIn.tab(main, "CONTACT");
		hub.findViewById(R.id.re_Cooperate).performClick();
		ListView lv = StandIn.next(hub, LoadFriendActivity.class).findViewById(R.id.contact_list_view);
		StandIn.await("列表显示同步来的好友", 10000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1
				&& bo.equals(((FriendBean) lv.getAdapter().getItem(0)).getFriendname()));
	}

	/** 拒绝请求，从新的联系人里加回对方，删除这条记录。 */
	@Test
	public void aRefusedRequesterIsAddedBackAndTheRecordDeleted() throws Exception {
		String me = StandIn.account(PW), zhao = person("zhao");
		MainActivity main = StandIn.login(me, PW);
		XMPPConnection cz = phone(zhao, Roster.SubscriptionMode.manual);
		PacketCollector got = cz.createPacketCollector(new PacketTypeFilter(Presence.class));
		request(cz, me, "加我");
		StandIn.await("新的联系人", 10000, () -> NewFriendsProvider.getInstance(main).isExistByFriendname(zhao));
		// Builds the request screen directly rather than going through the contacts tab.
		RequestActivity req = StandIn.show(Robolectric.buildActivity(RequestActivity.class).setup().get());
		Intent open = click(req, R.id.request_list, 0);
		NewContactActivity who = StandIn.show(Robolectric.buildActivity(NewContactActivity.class, open).setup().get());
		assertEquals("加我", text(who, R.id.desc_text));
		// Refusing sends unsubscribe to zhao and sets the record to status 4.
		who.findViewById(R.id.refuse).performClick();
		receive(got, Presence.class, p -> p.getType() == Presence.Type.unsubscribe);
		// A null status on zhao's roster entry means the pending request is no longer outstanding.
		StandIn.await("对方的请求撤销", 10000, () -> cz.getRoster().getEntry(me + "@xmpp.example").getStatus() == null);
		assertEquals(4, NewFriendsProvider.getInstance(main).getContactByFriendName(zhao).getStatus().intValue());

		open = click(StandIn.show(Robolectric.buildActivity(RequestActivity.class).setup().get()), R.id.request_list, 0);
		who = StandIn.show(Robolectric.buildActivity(NewContactActivity.class, open).setup().get());
		// A refused record shows "添加"; sending a new request from it sets status 1.
		assertEquals("添加", text(who, R.id.comfirm));
		who.findViewById(R.id.comfirm).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.dialog_edit)).setText("还是加你吧");
		ask.findViewById(R.id.dialog_button_ok).performClick();
		toast("已发送添加请求，请等待对方验证");
		receive(got, Presence.class, p -> p.getType() == Presence.Type.subscribe && "还是加你吧".equals(p.getProperty("requesttext")));
		assertEquals(1, NewFriendsProvider.getInstance(main).getContactByFriendName(zhao).getStatus().intValue());

		req = StandIn.show(Robolectric.buildActivity(RequestActivity.class).setup().get());
		ListView lv = req.findViewById(R.id.request_list);
		// A long press on the row, then custom_ok, deletes the record and leaves the list empty.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
		assertFalse(NewFriendsProvider.getInstance(main).isExistByFriendname(zhao));
		assertEquals(View.VISIBLE, req.findViewById(R.id.no_message_ll).getVisibility());
	}

	/** 四种通知：服务通知页的红点，各自的列表，读后红点消失。 */
	@Test
	public void noticesOfEachKindAreListedAndTheirDotsCleared() throws Exception {
		String me = StandIn.account(PW);
		MainActivity main = StandIn.login(me, PW);
		// Gets the server process from the system properties and writes commands to its standard
		// input, one line per notice.
		OutputStream operator = ((Process) System.getProperties().get("stub.server.process")).getOutputStream();
		for (int i = 1; i <= 4; i++)
			operator.write(("notice " + me + " 3340" + i + " 通知" + i + " 的内容\n").getBytes(StandardCharsets.UTF_8));
		operator.flush();
		// Waits until MainItemProvider lists four items for 302.
		StandIn.await("四条通知", 10000, () -> MainItemProvider.getInstance(main).getMainItemBeanListByTabidandItem2(302).size() == 4);
		Activity hub = StandIn.tab(main, "CONTACT");
		assertEquals(View.VISIBLE, hub.findViewById(R.id.specialnotify_image).getVisibility());
		hub.findViewById(R.id.special_contact).performClick();
		SpecialContactActivity special = StandIn.next(hub, SpecialContactActivity.class);
		int[] rows = { R.id.systemtips_rl, R.id.tradetips_rl, R.id.userhelp_rl, R.id.recommend_rl };
		int[] dots = { R.id.systemnotify_image, R.id.tradenotify_image, R.id.helpnotify_image, R.id.recommendnotify_image };
		String[] titles = { "系统提示", "交易提示", "用户帮助", "友说推荐" };
		// For each row, the dot must be visible, the list must have the matching title and hold
		// only notice i + 1.
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, special.findViewById(dots[i]).getVisibility());
			special.findViewById(rows[i]).performClick();
			NotifyListActivity list = StandIn.next(special, NotifyListActivity.class);
			assertEquals(titles[i], text(list, R.id.title));
			ListView lv = list.findViewById(R.id.notify_list);
			assertEquals(1, lv.getAdapter().getCount());
			assertEquals("通知" + (i + 1) + " 的内容", ((NotifyBean) lv.getAdapter().getItem(0)).getContent());
		}
		// After all four lists are opened, the 302 items are gone and a fresh screen shows every
		// dot INVISIBLE.
		assertTrue(MainItemProvider.getInstance(main).getMainItemBeanListByTabidandItem2(302).isEmpty());
		special = Robolectric.buildActivity(SpecialContactActivity.class).setup().get();
		for (int dot : dots)
			assertEquals(View.INVISIBLE, special.findViewById(dot).getVisibility());
	}

	/** 测试自己的通讯录（Robolectric 没有联系人提供者）：联系人及其电话号码。 */
	public static class AddressBook extends ContentProvider {
		/**
		 * Static, so the static add and the provider instance Robolectric creates share one
		 * database; it is null until onCreate runs, so add only works after setupContentProvider.
		 */
		private static SQLiteDatabase db;

		/**
		 * Inserts one row per number under the same contact id, so a contact with two numbers has
		 * two rows.
		 */
		static void add(long id, String... numbers) {
			for (String n : numbers) {
				ContentValues v = new ContentValues();
				v.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
				v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
				db.insert("data", null, v);
			}
		}

		@Override
		public boolean onCreate() {
			// SQLiteDatabase.create(null) makes an in-memory database, so each
			// setupContentProvider starts empty.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE data (" + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " INTEGER, "
					+ ContactsContract.CommonDataKinds.Phone.NUMBER + " TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Contact URIs return one _id row for the id in the last segment; DISTINCT turns
			// contact 2's two number rows into one. Any other URI queries the number rows with the
			// caller's projection, selection and order.
			if (uri.getPathSegments().get(0).equals("contacts"))
				return db.rawQuery("SELECT DISTINCT " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " AS _id FROM data WHERE "
						+ ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { uri.getLastPathSegment() });
			return db.query("data", projection, selection, args, null, null, order);
		}

		/**
		 * Type, insert, delete and update do nothing and return null or 0; rows only come from
		 * add.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
