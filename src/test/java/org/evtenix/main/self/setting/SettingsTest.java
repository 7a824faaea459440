/*
 * Shared static helpers for the settings tests, used here and by AccountSafetyTest, plus tests
 * that walk the settings hub and its screens. The screens covered are notification, privacy and
 * common settings, the about page with its update check and download QR code, and feedback. The
 * helpers create accounts on the StandIn server, log in, navigate by clicking views and poll with
 * StandIn.await for toasts, dialogs, local setting rows or server state. Server-side effects are
 * checked two ways: sent counts request lines in target/stub-server.log, and profile reads a
 * user's data back through a second, reused connection.
 */
package org.evtenix.main.self.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.StandIn;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateEmailActivity;
import org.evtenix.main.service.UpdateService;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.start.RegisterAgreementActivity;
import org.evtenix.main.system.SysProperty;
import org.evtenix.main.utils.FileUtils;
import org.galvomex.business.R;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/** 设置入口，消息提醒、隐私、通用，关于、更新、二维码、介绍页、商户指南、意见反馈。 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Password given to every account that user creates; the tests log in with it.
	 */
	static final String PW = "123456";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * 新账号（phone 不为 null 时带注册手机号），返回用户名。测试客户端的连接都用 drop 断开：Smack 3.2.1 的
	 * disconnect 偶尔永远等不到写线程（PacketWriter.nextPacket 漏掉唤醒），不能让测试线程跟着等。
	 */
	static String user(String phone) throws Exception {
		// The account is registered through a connection opened with no user, which is then
		// dropped. The phone number is sent as the phonenum registration field only when it is
		// given.
		String user = StandIn.newUser();
		XMPPConnection c = StandIn.other(null, null);
		Map<String, String> fields = new HashMap<String, String>();
		if (phone != null)
			fields.put("phonenum", phone);
		new AccountManager(c).createAccount(user, PW, fields);
		drop(c);
		return user;
	}

	static void drop(XMPPConnection c) {
		// Runs disconnect on a daemon thread and never waits for it, so a hung disconnect neither
		// blocks the test nor keeps the JVM alive.
		Thread t = new Thread(c::disconnect);
		t.setDaemon(true);
		t.start();
	}

	/** 从启动项登录，在“我”的标签页进入设置（此前的测试用户视为已退出）。 */
	static SettingActivity settings(String user) throws Exception {
		LoginRecordProvider.getInstance(RuntimeEnvironment.getApplication()).logout();
		// Logs in with the shared password PW, switches to the SELF tab and opens settings through
		// setting_ll.
		return open(StandIn.tab(StandIn.login(user, PW), "SELF"), R.id.setting_ll, SettingActivity.class);
	}

	/**
	 * Clicks the view and returns the activity that click starts, as produced by StandIn.next. Use
	 * it when the test goes on to work on that screen.
	 */
	static <T extends Activity> T open(Activity from, int view, Class<T> type) throws Exception {
		from.findViewById(view).performClick();
		return StandIn.next(from, type);
	}

	/**
	 * Only checks that the click requested the given activity. The started intent is taken from
	 * the shadow's queue, and no activity is created from it.
	 */
	static void opens(Activity from, int view, Class<? extends Activity> type) {
		from.findViewById(view).performClick();
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	static void back(Activity a) {
		// Calls onKeyDown directly with a back key-down. No key-up follows, so only handling
		// inside onKeyDown runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Replaces the whole text. The view must be an EditText, or the cast throws
	 * ClassCastException.
	 */
	static void type(Activity a, int view, String text) {
		((EditText) a.findViewById(view)).setText(text);
	}

	static void toast(String text) throws Exception {
		// Only the latest toast is compared, so a toast replaced by another between polls can be
		// missed. Waits up to 10 s.
		StandIn.await("提示 " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 等到显示出含 text 的对话框（标题或内容），返回它。 */
	static AlertDialog dialog(String text) throws Exception {
		// The latest alert dialog must be showing, and its title or its message must equal text
		// exactly. String.valueOf turns a missing title or message into the string null, which
		// will not match.
		StandIn.await("对话框 " + text, 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& (text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
						|| text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 替身服务器日志里 user 发出 action 的次数。 */
	static int sent(String user, String action) throws Exception {
		// Counts every place in the whole log where [iq], the user, one word followed by a slash,
		// the action and a trailing space appear in sequence, separated by single spaces. For
		// example, an entry with x/notify_setting after the user counts once for notify_setting.
		Matcher m = Pattern.compile("\\[iq\\] " + user + " \\w+/" + action + " ")
				.matcher(new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8));
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	/**
	 * Connection of a separate account, used only by profile and kept in a static field across
	 * calls and tests.
	 */
	private static XMPPConnection watcher;

	/** 另一个用户的测试客户端向服务器读 uid 的资料（get_userinfo 的第一项）。 */
	static Map<String, Object> profile(String uid) throws Exception {
		// Created lazily with its own new account, and replaced whenever it is missing or no
		// longer authenticated.
		if (watcher == null || !watcher.isAuthenticated())
			watcher = StandIn.other(user(null), PW);
		Map<String, Object> action = new HashMap<String, Object>();
		action.put("action", "get_userinfo");
		ReIQ iq = new ReIQ(action, "request", ReIQ.ReIQType.account);
		iq.setTo("server@xmpp.example");
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("uid", uid);
		iq.addItem(new ReItem(item));
		// The collector is filtered on this packet's id and registered before sending, so a fast
		// reply is not lost and other packets are ignored.
		PacketCollector answer = watcher.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		watcher.sendPacket(iq);
		// Waits at most 5 s. The collector is cancelled afterwards so it stops queuing packets on
		// the shared connection.
		ReIQ reply = (ReIQ) answer.nextResult(5000);
		answer.cancel();
		// Returns only the first item of the reply, as a map of field names to values.
		return reply.getItems().get(0).getMap();
	}

	static List<SettingBean> rows(String code) {
		return SettingProvider.getInstance(RuntimeEnvironment.getApplication()).getSettingByCodeBeanAll(code);
	}

	/** 本地设置里 code/name 最后写入的值。 */
	static String last(String code, String name) {
		String data = null;
		// Overwrites data on each row with a matching name, so the row the provider returns last
		// wins; the result is null when no row has that name.
		for (SettingBean b : rows(code))
			if (name.equals(b.getName()))
				data = b.getData();
		return data;
	}

	static boolean checked(Activity a, int box) {
		return ((CheckBox) a.findViewById(box)).isChecked();
	}

	@Test
	public void hubOpensEachSettingAndAboutChecksDownloadsTheUpdate() throws Exception {
		String user = user(null);
		Context app = RuntimeEnvironment.getApplication();
		// 主界面的版本检查：新版本的回复提示升级，而不是“服务连接失败”
		app.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).edit().putBoolean("main_toast", true)
				.putBoolean("contact_toast", true).commit();
		LoginRecordProvider.getInstance(app).logout();
		MainActivity main = StandIn.login(user, PW);
		// The upgrade prompt shown at login is declined with the negative button so it stops
		// covering the settings screens.
		dialog("软件升级").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		SettingActivity setting = open(StandIn.tab(main, "SELF"), R.id.setting_ll, SettingActivity.class);
		// Each opens call only checks the requested activity, so setting stays the screen clicked
		// next.
		opens(setting, R.id.remind_message_rl, MessageRemindActivity.class);
		opens(setting, R.id.privacy_rl, PrivacyActivity.class);
		opens(setting, R.id.common_rl, CommonActivity.class);
		opens(setting, R.id.account_safety_rl, AccountSafetyActivity.class);
		AboutUsActivity about = open(setting, R.id.about_ll, AboutUsActivity.class);

		// Changes the version code Robolectric reports for the installed package. With 2 the check
		// reports the latest version; set back to 1, the update is offered.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionCode = 2;
		about.findViewById(R.id.version_update).performClick();
		toast("已是最新版本");
		installed.versionCode = 1;
		// With an update available, clicking the QR image brings up the release-notes dialog, and
		// its message is compared in full.
		about.findViewById(R.id.qr_code_app_image).performClick();
		AlertDialog log = dialog("新版特性");
		assertEquals("修复已知问题\n优化聊天和文件传输", String.valueOf(shadowOf(log).getMessage()));
		// A freshly built SettingActivity now shows the new-version badge, so the pending update
		// is known outside the about screen.
		SettingActivity again = StandIn.show(Robolectric.buildActivity(SettingActivity.class).setup().get());
		assertEquals(View.VISIBLE, again.findViewById(R.id.new_vision_notice).getVisibility());

		log.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button, which queues the
		// service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		// Started services are taken from the queue until UpdateService appears, skipping any that
		// were started earlier in the test.
		do
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!UpdateService.class.getName().equals(service.getComponent().getClassName()));
		// Robolectric does not run started services by itself, so the intent is passed by hand to
		// a built UpdateService. startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 2 carries the download state; the test waits until its text reports the
		// download as complete.
		StandIn.await("下载完成", 10000, () -> shadowOf(nm).getNotification(2) != null
				&& "下载完成，点击安装".equals(shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TEXT)));
		// The saved file takes its name from the intent's app_name extra plus .apk, in the ysb
		// download folder. Its bytes must equal those served at the update URL.
		File apk = new File(FileUtils.getInstance(app).getfile_download_path("ysb"), service.getStringExtra("app_name") + ".apk");
		byte[] served;
		try (java.io.InputStream in = new URL(MainApplication.getInstance().getupdateUrl()).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void notificationSwitchesAreSentOnlyWhenChangedAndGuideTheNotifier() throws Exception {
		String user = user(null);
		SettingActivity setting = settings(user);
		MessageRemindActivity remind = open(setting, R.id.remind_message_rl, MessageRemindActivity.class);
		// The first visit fills the local rows from the server. The test only reads the defaults,
		// changes nothing and goes back.
		StandIn.await("服务器上的提醒设置", 10000, () -> !rows("messageRemind_setting").isEmpty());
		assertTrue(checked(remind, R.id.receive_newmessage_cb));
		assertFalse(checked(remind, R.id.setting_remind_message_trade_cb));
		back(remind);

		// The second visit's reload is detected by the row count growing past before, because
		// reloading adds rows.
		int before = rows("messageRemind_setting").size();
		remind = open(setting, R.id.remind_message_rl, MessageRemindActivity.class);
		StandIn.await("服务器上的提醒设置", 10000, () -> rows("messageRemind_setting").size() > before);
		// Turns off new-message notification and sound. A ringtone is then picked by answering the
		// picker request with RESULT_OK and the chosen URI.
		remind.findViewById(R.id.receive_newmessage_cb).performClick();
		remind.findViewById(R.id.voice_cb).performClick();
		remind.findViewById(R.id.newmessage_voice_layout).performClick();
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(remind).receiveResult(shadowOf(remind).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// 没有邮箱时不能开交易邮件提醒：去绑定邮箱
		remind.findViewById(R.id.setting_remind_message_trade_cb).performClick();
		// The click is undone, and the email binding screen is requested instead.
		assertFalse(checked(remind, R.id.setting_remind_message_trade_cb));
		assertEquals(SelfInfoUpdateEmailActivity.class.getName(),
				shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
		back(remind);

		String uid = MainApplication.getInstance().getUserid();
		// Going back sends the changes, and the profile field then reads 1. Exactly one
		// notify_setting request was logged, so the unchanged first visit sent none.
		StandIn.await("服务器关闭新消息通知", 10000, () -> "1".equals(profile(uid).get("shouldNotifyMessage")));
		assertEquals("第一次未改动，不发送", 1, sent(user, "notify_setting"));
		assertEquals("1", profile(uid).get("notify_trade"));
		// The notifier's local settings follow the screen: no notification, no sound, vibration
		// still on, and the picked ringtone.
		SysProperty.MessageRemind notifier = new SysProperty().getMsgRemindInstance(remind);
		assertFalse(notifier.isReceiveNewMsgNotiy);
		assertFalse(notifier.isOpenSound);
		assertTrue(notifier.isOpenShake);
		assertEquals(tone.toString(), notifier.newmessage_voice);
	}

	@Test
	public void privacySwitchesAreKeptLocallyAndSentOnBackOnlyWhenChanged() throws Exception {
		String user = user(null);
		SettingActivity setting = settings(user);
		PrivacyActivity privacy = open(setting, R.id.privacy_rl, PrivacyActivity.class);
		StandIn.await("服务器上的隐私设置", 10000, () -> !rows("privacy_setting").isEmpty());
		assertFalse(checked(privacy, R.id.recommend_friend_cb));
		assertTrue(checked(privacy, R.id.allow_otherfriend_chat_cb));
		back(privacy);

		int before = rows("privacy_setting").size();
		privacy = open(setting, R.id.privacy_rl, PrivacyActivity.class);
		// As with notifications, the reload is awaited through the row count, so the clicks act on
		// the server values and not on defaults.
		StandIn.await("服务器上的隐私设置", 10000, () -> rows("privacy_setting").size() > before);
		privacy.findViewById(R.id.recommend_friend_cb).performClick();
		privacy.findViewById(R.id.allow_otherfriend_chat_cb).performClick();
		// Each click is stored locally at once; the chat switch's last stored value is already
		// false before anything is sent.
		assertEquals("false", last("privacy_setting", "allow_otherfriend_chat"));
		back(privacy);

		String uid = MainApplication.getInstance().getUserid();
		// Back sends the change, and the profile then shows 1 for indirectTalkEnable. A single
		// privacy_setting request proves the first visit sent nothing.
		StandIn.await("服务器不许陌生人聊天", 10000, () -> "1".equals(profile(uid).get("indirectTalkEnable")));
		assertEquals("第一次未改动，不发送", 1, sent(user, "privacy_setting"));
		Map<String, Object> server = profile(uid);
		assertEquals("0", server.get("shouldCommendContacts"));
		assertEquals("0", server.get("shouldFindMyPhonenum"));

		// 标题栏的“返回”同样发送改动
		int rowsBefore = rows("privacy_setting").size();
		PrivacyActivity again = open(setting, R.id.privacy_rl, PrivacyActivity.class);
		StandIn.await("服务器上的隐私设置", 10000, () -> rows("privacy_setting").size() > rowsBefore);
		again.findViewById(R.id.allow_otherfriend_chat_cb).performClick();
		// Toggling the chat switch again and leaving through the title-bar button finishes the
		// screen and brings the server value back to 0.
		again.findViewById(R.id.reg_back_btn).performClick();
		assertTrue(again.isFinishing());
		StandIn.await("服务器许陌生人聊天", 10000, () -> "0".equals(profile(uid).get("indirectTalkEnable")));
	}

	@Test
	public void commonSetsFontSizePicksAFolderClearsChatsAndAllowsDirectAdd() throws Exception {
		String user = user(null), friend = user(null);
		SettingActivity setting = settings(user);
		CommonActivity common = open(setting, R.id.common_rl, CommonActivity.class);
		TextView size = common.findViewById(R.id.text_size);
		assertEquals("中", size.getText().toString());

		// 聊天字体
		CommonFontSizeActivity font = StandIn.forResult(common, R.id.setting_font_size, CommonFontSizeActivity.class);
		font.findViewById(R.id.big_font_layout).performClick();
		font.findViewById(R.id.addfriend_btn).performClick();
		StandIn.result(common, font);
		assertEquals("大", size.getText().toString());
		assertEquals("big", last("fontSize_setting", "fontSize"));

		// 选择文件夹
		File dir = new File(Environment.getExternalStorageDirectory(), "ys");
		// Makes sure a ys folder exists in external storage so that it appears in the picker list.
		dir.mkdirs();
		CommonSelectFolderActivity folder = StandIn.forResult(common, R.id.setting_chat_site, CommonSelectFolderActivity.class);
		ListView list = folder.findViewById(android.R.id.list);
		int at = 0;
		// Scans the adapter for the ys entry. Both the picker's path label and the filepath result
		// extra must then be that folder's absolute path.
		while (!"ys".equals(list.getAdapter().getItem(at)))
			at++;
		shadowOf(list).performItemClick(at);
		assertEquals(dir.getAbsolutePath(), ((TextView) folder.findViewById(R.id.mPath)).getText().toString());
		folder.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(dir.getAbsolutePath(), shadowOf(folder).getResultIntent().getStringExtra("filepath"));
		StandIn.result(common, folder);

		// 清空聊天记录：先收到一条消息
		XMPPConnection phone = StandIn.other(friend, PW);
		// A second account sends one chat message built from a MsgBean string, so both the history
		// and the chat list have something to clear.
		phone.getChatManager().createChat(user + "@xmpp.example", null).sendMessage(new MsgBean("0", friend, "你好",
				DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[3], user, "time", "filepath", "_", "1", "_",
				"filesize", "true").toString());
		ChatHistoryProvider history = ChatHistoryProvider.getInstance(common);
		CommunicationProvider chats = CommunicationProvider.getInstance(common);
		StandIn.await("收到消息", 10000, () -> history.getCount() > 0 && !chats.getChatListAll().isEmpty());
		drop(phone);
		common.findViewById(R.id.setting_clear_char_data).performClick();
		dialog("将清空所有个人和群的聊天记录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing is finished through the main looper, so the looper is idled before both stores
		// are checked for emptiness.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, history.getCount());
		assertTrue(chats.getChatListAll().isEmpty());

		// 允许直接加好友：返回时送服务器，成功后本地保存
		common.findViewById(R.id.allow_cb).performClick();
		common.findViewById(R.id.reg_back_btn).performClick();
		// Waits for the local row as the sign of completion, then checks that exactly one
		// directaddenable_setting request was logged.
		StandIn.await("本地保存", 10000, () -> "true".equals(last("allowadd_setting", "allow_add")));
		assertEquals(1, sent(user, "directaddenable_setting"));
		// Reopening shows that both the switch and the font size were kept.
		CommonActivity reopened = open(setting, R.id.common_rl, CommonActivity.class);
		assertTrue(checked(reopened, R.id.allow_cb));
		assertEquals("大", ((TextView) reopened.findViewById(R.id.text_size)).getText().toString());
	}

	@Test
	public void aboutShowsTheDownloadCodeInfoPagesGuidesAndSendsFeedback() throws Exception {
		String user = user(null);
		AboutUsActivity about = open(settings(user), R.id.about_ll, AboutUsActivity.class);

		// 下载二维码
		about.findViewById(R.id.our_logo).performClick();
		ImageView qr = about.findViewById(R.id.qr_code_app_image);
		assertEquals(View.VISIBLE, qr.getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.our_logo).getVisibility());
		Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		assertEquals("http://www.vendor.example/load/download.php?token=2", new QRCodeReader().decode(new BinaryBitmap(
				new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());

		// 网站、微博、条款、功能介绍
		about.findViewById(R.id.official_website).performClick();
		// Each link is checked only as a started ACTION_VIEW intent: the official site by its full
		// address, and the next link by its host.
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example", web.getDataString());
		about.findViewById(R.id.our_weibo).performClick();
		Intent weibo = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals("s.weibo.com", weibo.getData().getHost());
		open(about, R.id.sevice_provision, RegisterAgreementActivity.class);
		open(about, R.id.introduce_function, IntroduceFunActivity.class);

		// 商户指南
		FeedBackActivity guide = open(about, R.id.feedback_help, FeedBackActivity.class);
		open(guide, R.id.feedback_basics_txt, FeedbackBasicsActivity.class);
		open(guide, R.id.feedback_senior_txt, FeedbackSeniorActivity.class);
		open(guide, R.id.feedback_practice_txt, FeedbackPracticeActivity.class);

		// 意见反馈
		OpinionFeedbackActivity opinion = open(guide, R.id.feedback_txt, OpinionFeedbackActivity.class);
		// Submitting with no text gives the failure toast. With text, a dialog containing
		// confirm_btn appears, and the server log holds an advice line with the user and the text.
		opinion.findViewById(R.id.opinion_submit_btn).performClick();
		toast("提交失败！");
		type(opinion, R.id.opinion_content, "希望增加夜间模式");
		opinion.findViewById(R.id.opinion_submit_btn).performClick();
		StandIn.await("提交成功", 10000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8)
				.contains("[advice] " + user + ": 希望增加夜间模式"));
		// Confirming closes the dialog and finishes the feedback screen.
		thanks.findViewById(R.id.confirm_btn).performClick();
		assertFalse(thanks.isShowing());
		assertTrue(opinion.isFinishing());
	}
}
