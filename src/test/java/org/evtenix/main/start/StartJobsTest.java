/*
 * Robolectric tests for the start screens. They cover login, registration through agreement,
 * verification code, profile completion with an area picker, the automatic login that follows,
 * field validation, account conflicts and a password reset by SMS code. Static helpers drive
 * screens by view id (type, fill, submit, choose), read the latest toast or dialog, and build
 * launched activities. ask sends a custom IQ from a second client to check what the server
 * recorded. Every screen path begins at loginScreen, which logs out first, so tests do not rely on
 * each other's order.
 */
package org.evtenix.main.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.StandIn;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateAreaActivity;
import org.galvomex.business.R;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 登录、注册（协议、验证码、完善资料、选地区）、注册后自动登录（及上传注册资料）、找回密码。 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void registerVerifyCompleteTheProfileAndLogInWithIt() throws Exception {
		// The inviter's user name is typed later as the invite code.
		String inviter = StandIn.account("123456"), user = StandIn.newUser(), phone = phone();
		Activity reg = registerScreen();
		reg.findViewById(R.id.agreement).performClick();
		Activity agreement = StandIn.next(reg, RegisterAgreementActivity.class);
		agreement.findViewById(R.id.addfriend_btn).performClick();
		// The agreement screen's button with id addfriend_btn closes it.
		assertTrue(agreement.isFinishing());

		fill(reg, phone, user, "abc123", true);
		Activity verify = StandIn.next(reg, VerifyActivity.class);
		type(verify, R.id.verify_edit, StandIn.code(phone));
		verify.findViewById(R.id.verify_btn).performClick();
		// started is used instead of StandIn.next because the controller is needed later to pause,
		// stop and destroy this screen.
		ActivityController<RegisterDetailInfoActivity> detail = started(verify, RegisterDetailInfoActivity.class);
		Activity info = detail.get();

		info.findViewById(R.id.area_rl).performClick();
		SelfInfoUpdateAreaActivity area = started(info, SelfInfoUpdateAreaActivity.class).get();
		// The launching intent is kept because Robolectric's receiveResult uses it to find the
		// request code of the original startActivityForResult.
		Intent pick = area.getIntent();
		choose(area, "广东省");
		choose(area, "深圳市");
		assertTrue(area.isFinishing());
		// The area screen's result is delivered to the profile screen by hand, as onActivityResult
		// would deliver it, before the area text is read.
		shadowOf(info).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("广东省深圳市", ((TextView) info.findViewById(R.id.area_text)).getText().toString());

		type(info, R.id.nick_edit, "小周");
		type(info, R.id.realname_edit, "周明");
		type(info, R.id.invitecode_edit, inviter);
		info.findViewById(R.id.save_btn).performClick();
		StandIn.await("完善成功", 10000, () -> "完善成功!".equals(toast()));
		// The profile screen's lifecycle is finished before the fromregister value is checked.
		detail.pause().stop().destroy();
		SharedPreferences sp = info.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		assertTrue(sp.getString("fromregister", "").contains("周明"));

		// Finishing the profile leads to LoginActivity and then MainActivity without any input,
		// which is the automatic login.
		StandIn.next(StandIn.next(info, LoginActivity.class), MainActivity.class);
		// The isregister key is expected to disappear once the saved registration profile has been
		// uploaded.
		StandIn.await("上传注册资料", 10000, () -> !sp.contains("isregister"));
		String uid = MainApplication.getInstance().getUserid();
		XMPPConnection other = StandIn.other(inviter, "123456");
		Map<String, Object> profile = ask(other, ReIQ.ReIQType.account, "get_userinfo", "uid", uid);
		StandIn.quit(other);
		assertEquals(user, profile.get("username"));
		assertEquals(phone, profile.get("phonenum"));
		assertEquals("周明", profile.get("realname"));
		// The chosen province is stored as address and the city as city.
		assertEquals("广东省", profile.get("address"));
		assertEquals("深圳市", profile.get("city"));
	}

	/** 用测试自己的客户端发一个自定义 IQ，返回应答（须成功）的第一项。 */
	public static Map<String, Object> ask(XMPPConnection c, ReIQ.ReIQType ns, String action, String... keyValues) {
		Map<String, Object> head = new HashMap<String, Object>(), item = new HashMap<String, Object>();
		head.put("action", action);
		// keyValues holds key, value pairs; an odd length throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2)
			item.put(keyValues[i], keyValues[i + 1]);
		ReIQ iq = new ReIQ(head, "request", ns);
		iq.setTo("server@xmpp.example");
		iq.addItem(new ReItem(item));
		PacketCollector replies = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		c.sendPacket(iq);
		ReIQ reply = (ReIQ) replies.nextResult(5000);
		replies.cancel();
		assertTrue(action + " 失败", StrUtil.onSuccess(reply.getMap(), action));
		// When the reply has no items, the request's own head map (holding only the action) is
		// returned, so callers always get a map.
		return reply.getItems().isEmpty() ? head : reply.getItems().get(0).getMap();
	}

	@Test
	public void logInChecksTheFieldsAndClearsARefusedPassword() throws Exception {
		String user = StandIn.account("123456");
		Activity login = loginScreen();
		submit(login, "", "123456");
		// The checks run in order: empty fields, then a user name that starts with a letter, then
		// a wrong password.
		assertEquals("账号或密码不能为空", toast());
		submit(login, "a1234", "123456");
		assertEquals("用户名必须以数字或者\"#\"开头,5~12位长度", toast());
		submit(login, user, "654321");
		StandIn.await("密码错误", 10000, () -> "账号或密码错误".equals(toast()));
		assertEquals("", ((EditText) login.findViewById(R.id.formlogin_pwd)).getText().toString());
		// A refused password is cleared from both the field and the stored last login.
		assertEquals("", LoginRecordProvider.getInstance(login).getLastLogin().getPassword());

		submit(login, user, "123456");
		StandIn.next(login, MainActivity.class);
		XMPPConnection other = StandIn.other(StandIn.account("123456"), "123456");
		// A second, fresh account asks the server for the user's id and compares it with the
		// userid saved at login.
		assertEquals(ask(other, ReIQ.ReIQType.request, "get_userid", "username", user).get("userid"),
				login.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).getString("userid", null));
		StandIn.quit(other);
		assertEquals(user, LoginRecordProvider.getInstance(login).getLoggingUser().getUsername());
		assertEquals("123456", LoginRecordProvider.getInstance(login).getLoggingUser().getPassword());
	}

	@Test
	public void registrationChecksItsFieldsTheTakenOnesTheCodeAndALateConflict() throws Exception {
		String taken = StandIn.account("123456"), phone = phone(), user = StandIn.newUser(), email = "u" + user + "@mail.example";
		// A phone number is registered to another account first, so registering with it later must
		// be refused.
		XMPPConnection c = StandIn.other(null, null);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("phonenum", phone);
		new AccountManager(c).createAccount(StandIn.newUser(), "123456", fields);
		StandIn.quit(c);
		Activity reg = registerScreen();
		// Each row gives contact, user name, password, agreement and the expected toast: "1390000"
		// is too short, "a1234" starts with a letter, "1234" has only 4 characters, "abc12" only
		// 5, and the last row leaves the agreement unchecked.
		Object[][] cases = { { "1390000", user, "abc123", true, "手机号码或者邮箱不正确，请重新输入！" },
				{ email, "a1234", "abc123", true, "友说号以数字或者#开头,5~12位长度!" },
				{ email, "1234", "abc123", true, "友说号以数字或者#开头,5~12位长度!" },
				{ email, user, "abc12", true, "密码长度为6~20位!" },
				{ email, user, "abc123", false, "您需要阅读和同意友说使用协议才能注册!" } };
		for (Object[] k : cases) {
			fill(reg, (String) k[0], (String) k[1], (String) k[2], (Boolean) k[3]);
			assertEquals(k[4], toast());
		}
		fill(reg, phone, user, "abc123", true);
		// Conflicts found on the server appear as a dialog, not a toast.
		StandIn.await("手机号已注册", 10000, () -> dialog("该手机号已被注册啦！"));
		fill(reg, email, taken, "abc123", true);
		StandIn.await("友说号已注册", 10000, () -> dialog("该友说号已被注册啦！"));

		fill(reg, email, user, "abc123", true);
		Activity verify = StandIn.next(reg, VerifyActivity.class);
		String code = StandIn.code(email);
		// Adding one modulo 1000000 always gives a different number: "999999" becomes "0" and
		// "012345" becomes "12346".
		type(verify, R.id.verify_edit, String.valueOf((Integer.parseInt(code) + 1) % 1000000));
		verify.findViewById(R.id.verify_btn).performClick();
		StandIn.await("验证码错误", 10000, () -> "验证码错误".equals(toast()));
		c = StandIn.other(null, null);
		// The user name is taken directly on the server after the code was sent, so the correct
		// code then reaches a conflict and the verify screen stays open.
		new AccountManager(c).createAccount(user, "123456");
		StandIn.quit(c);
		type(verify, R.id.verify_edit, code);
		verify.findViewById(R.id.verify_btn).performClick();
		StandIn.await("账号已存在", 10000, () -> "该账号已被注册".equals(toast()));
		assertFalse(verify.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetByAnSmsCode() throws Exception {
		String user = StandIn.newUser(), phone = phone();
		XMPPConnection c = StandIn.other(null, null);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("phonenum", phone);
		new AccountManager(c).createAccount(user, "123456", fields);
		StandIn.quit(c);
		Activity login = loginScreen();
		login.findViewById(R.id.findPass).performClick();
		Activity find = StandIn.next(login, RegisterFindPassActivity.class);
		type(find, R.id.edit_pho_number, phone);
		StandIn.await("手机号已注册", 10000, () -> find.findViewById(R.id.phone_correct_image).getVisibility() == android.view.View.VISIBLE);
		find.findViewById(R.id.checkcode_btn).performClick();
		type(find, R.id.checkcode_edit, StandIn.code(phone));
		type(find, R.id.password_edit, "new789");
		type(find, R.id.password_edit1, "new780");
		find.findViewById(R.id.reg_next).performClick();
		// The first press of reg_next checks the code; only the second press compares the two
		// passwords.
		StandIn.await("验证码正确", 10000, () -> find.findViewById(R.id.verify_correct_image).getVisibility() == android.view.View.VISIBLE);
		find.findViewById(R.id.reg_next).performClick();
		assertEquals("两次输入的密码不一致", toast());
		type(find, R.id.password_edit1, "new789");
		find.findViewById(R.id.reg_next).performClick();
		StandIn.await("修改成功", 10000, () -> "修改成功！".equals(toast()));
		assertTrue(find.isFinishing());
		// Logging in from a second client with new789 shows that the server took the new password.
		StandIn.quit(StandIn.other(user, "new789"));
	}

	/** 启动应用到登录界面（先清除以前测试留下的登录状态）。 */
	static Activity loginScreen() throws Exception {
		// Logs out first so that a login left by an earlier test does not skip the login screen.
		LoginRecordProvider.getInstance(RuntimeEnvironment.getApplication()).logout();
		return StandIn.next(StandIn.launch(), LoginActivity.class);
	}

	static Activity registerScreen() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.register_btn).performClick();
		return StandIn.next(login, RegisterActivity.class);
	}

	static void submit(Activity login, String user, String password) {
		type(login, R.id.formlogin_userid, user);
		type(login, R.id.formlogin_pwd, password);
		login.findViewById(R.id.formlogin_btsubmit).performClick();
	}

	static void fill(Activity reg, String phone, String user, String password, boolean agree) {
		type(reg, R.id.phone_edit, phone);
		type(reg, R.id.username_edit, user);
		type(reg, R.id.password_edit, password);
		((CheckBox) reg.findViewById(R.id.agree_cb)).setChecked(agree);
		reg.findViewById(R.id.register_btn).performClick();
	}

	/** 主线程处理完已排队的消息后，最后一个 Toast 的文字。 */
	static String toast() {
		// Runs the main looper's queued work first, so a toast posted by a click is already
		// recorded. String.valueOf turns a missing toast into "null", so the comparisons never
		// throw.
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static boolean dialog(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// True only for the latest alert dialog, while it is showing, with exactly this message.
		return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	/**
	 * Starts between 0 and 9999999 from nanoTime, so numbers from separate runs are unlikely to
	 * repeat, and within a run each call increments it.
	 */
	private static int serial = (int) (System.nanoTime() % 10000000);

	/** 一个新的手机号。 */
	static String phone() {
		// The serial is padded to 8 digits: 1234567 gives "13901234567".
		return "139" + String.format("%08d", ++serial);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 在地区列表里点名字为 name 的一行。 */
	static void choose(Activity a, String name) throws Exception {
		ListView list = a.findViewById(R.id.area_list);
		StandIn.await("地区 " + name, 5000, () -> {
			// Returns false while the row is not yet listed, so await keeps retrying until the
			// regions have loaded.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (name.equals(((org.evtenix.main.sql.dao.common.RegionBean) list.getAdapter().getItem(i)).getRegion_name())) {
					list.performItemClick(null, i, i);
					return true;
				}
			return false;
		});
	}

	/** 等 from 启动 type，按清单创建它并返回其控制器（测试要走完它的生命周期）。 */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) throws Exception {
		// A one-slot array lets the lambda store the started intent, since captured locals must be
		// effectively final.
		Intent[] next = new Intent[1];
		StandIn.await("启动 " + type.getSimpleName(), 15000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		// setup takes the new activity through create, start and resume with the captured intent.
		ActivityController<T> c = Robolectric.buildActivity(type, next[0]).setup();
		StandIn.show(c.get());
		return c;
	}
}
