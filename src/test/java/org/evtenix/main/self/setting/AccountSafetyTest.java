/*
 * Drives the account-safety screens under Robolectric against the server that StandIn.start
 * launches before each test. It reuses the static helpers of SettingsTest to create accounts, open
 * screens, type text and wait for toasts and dialogs. Each test makes a fresh account, reaches
 * settings by logging in, and walks one flow: safe logout, a login password change by current
 * password or by SMS code, or a pay password set and then changed. Flows that end the app run
 * inside exits, and the resulting password is then checked by logging in from a separate
 * connection.
 */
package org.evtenix.main.self.setting;

import static org.evtenix.main.self.setting.SettingsTest.PW;
import static org.evtenix.main.self.setting.SettingsTest.dialog;
import static org.evtenix.main.self.setting.SettingsTest.drop;
import static org.evtenix.main.self.setting.SettingsTest.open;
import static org.evtenix.main.self.setting.SettingsTest.opens;
import static org.evtenix.main.self.setting.SettingsTest.settings;
import static org.evtenix.main.self.setting.SettingsTest.toast;
import static org.evtenix.main.self.setting.SettingsTest.type;
import static org.evtenix.main.self.setting.SettingsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.evtenix.main.StandIn;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateEmailActivity;
import org.evtenix.main.service.BCoreService;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.business.R;
import org.jivesoftware.smack.XMPPException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 安全退出，账号安全：修改登录密码（两种方式）、支付密码、安全须知与安全中心。 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafetyTest {
	/**
	 * Counter behind phone(). Seeding it from the clock modulo 10,000,000 makes a clash with
	 * numbers registered by an earlier run against the same server unlikely.
	 */
	private static int phones = (int) (System.nanoTime() % 10000000);

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private static String phone() {
		// The pre-increment means one run never hands out the same value twice. %08d pads the
		// counter to eight digits, so phones 1234566 becomes 1234567 and gives 13801234567, an
		// 11-digit number.
		return String.format("138%08d", ++phones);
	}

	/** 应用退出（System.exit）时测试 JVM 不能退出：期间只记下退出，等到退出的线程因此结束。 */
	private static void exits(Runnable action) throws Exception {
		// Holds what dying threads end with. It is a CopyOnWriteArrayList because the exiting
		// thread adds to it while the test thread polls isEmpty.
		List<Throwable> ended = new CopyOnWriteArrayList<Throwable>();
		// The previous handler and security manager are both saved so the finally block can
		// restore them even when the wait or the assertion fails.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager old = System.getSecurityManager();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
		// Every permission check passes except exit, which throws a SecurityException carrying the
		// status. The thread that calls System.exit then dies with that exception, and the handler
		// above records it instead of the JVM stopping.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The exit must happen on a thread other than this one. If action.run reached
			// System.exit directly, the SecurityException would propagate out of here and ended
			// would stay empty.
			action.run();
			// Polls for up to 10 s for a recorded death. Only the first entry is checked, and its
			// message must be exactly exit 0, which comes from System.exit(0).
			StandIn.await("应用退出", 10000, () -> !ended.isEmpty());
			assertEquals("exit 0", ended.get(0).getMessage());
		} finally {
			System.setSecurityManager(old);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	private static void logsIn(String user, String password) throws Exception {
		// Login counts as successful when StandIn.other returns without an XMPPException. The
		// connection is then dropped in the background.
		drop(StandIn.other(user, password));
	}

	private static void refused(String user, String password) throws Exception {
		// fail throws AssertionError, which the catch below does not take, so a successful login
		// still fails the test. Only an XMPPException counts as refused.
		try {
			drop(StandIn.other(user, password));
			fail(password + " 仍能登录");
		} catch (XMPPException expected) {
		}
	}

	private static void tryPassword(AccountSafetyUpdatePwdActivity screen, String now, String next, String confirm) {
		type(screen, R.id.now_pwd_text, now);
		type(screen, R.id.new_pwd_text, next);
		type(screen, R.id.confirm_new_pwd_text, confirm);
		// The login-password screen submits through a button whose id is change_paypass_btn.
		screen.findViewById(R.id.change_paypass_btn).performClick();
	}

	@Test
	public void logOutSafelyAsksFirstThenEndsTheSession() throws Exception {
		String user = user(null);
		SettingActivity setting = settings(user);
		setting.findViewById(R.id.safety_exit_rl).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The first dialog is answered with exitBtn1, which only closes it; the session must stay
		// authenticated.
		ask.findViewById(R.id.exitBtn1).performClick();
		assertFalse(ask.isShowing());
		assertTrue(XmppConnectionManager.getConnection(setting).isAuthenticated());

		setting.findViewById(R.id.safety_exit_rl).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The second time, exitBtn0 confirms. Only then does the activity finish, the logged-in
		// record clear and the connection drop, and BCoreService must be the next service stopped.
		exits(() -> confirm.findViewById(R.id.exitBtn0).performClick());
		assertTrue(setting.isFinishing());
		assertNull(LoginRecordProvider.getInstance(setting).getLoggingUser());
		assertFalse(XmppConnectionManager.getConnection(setting).isConnected());
		assertEquals(BCoreService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void safetyHubLinksAndTheLoginPasswordChangesWithTheCurrentOne() throws Exception {
		String user = user(null);
		AccountSafetyActivity safety = open(settings(user), R.id.account_safety_rl, AccountSafetyActivity.class);
		open(safety, R.id.safety_notice_layout, AccountSafetyNoticeActivity.class);
		open(safety, R.id.safety_center_layout, AccountSafetyCenterActivity.class);
		opens(safety, R.id.account_binding, SelfInfoUpdateEmailActivity.class);
		opens(safety, R.id.account_update_paypwd, AccountSafetyUpdatePayPwdActivity.class);
		AccountSafetyUpdatePwdActivity pwd = open(safety, R.id.account_update_pwd, AccountSafetyUpdatePwdActivity.class);

		// The inputs show the validation order. An empty confirmation is reported as empty even
		// with a correct current password. A wrong current password is reported even though the
		// new values match, and the mismatch is reported last. Only the fourth try succeeds.
		tryPassword(pwd, PW, "654321", "");
		toast("密码不能为空，请重新输入");
		tryPassword(pwd, "000000", "654321", "654321");
		toast("当前密码有误,请重新输入");
		tryPassword(pwd, PW, "654321", "654322");
		toast("确认密码与新密码不一致，请重新输入");
		tryPassword(pwd, PW, "654321", "654321");
		Button relogin = dialog("密码修改成功，请重新登录").getButton(DialogInterface.BUTTON_POSITIVE);
		// The stored login record already holds the new password before the relogin button is
		// pressed.
		assertEquals("654321", LoginRecordProvider.getInstance(pwd).getLastLogin().getPassword());
		exits(relogin::performClick);
		// After the exit, the server accepts the new password and rejects the old one.
		logsIn(user, "654321");
		refused(user, PW);
	}

	@Test
	public void aForgottenLoginPasswordIsChangedWithACodeSentToTheRegisteredPhone() throws Exception {
		String phone = phone(), user = user(phone);
		AccountSafetyActivity safety = open(settings(user), R.id.account_safety_rl, AccountSafetyActivity.class);
		AccountSafetyUpdatePwdActivity pwd = open(safety, R.id.account_update_pwd, AccountSafetyUpdatePwdActivity.class);
		// The forgotten-password link switches the screen to SMS mode, showing check_ll and hiding
		// the old-password row.
		pwd.findViewById(R.id.forget_oldpass_text).performClick();
		StandIn.await("短信方式", 1000, () -> pwd.findViewById(R.id.check_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pwd.findViewById(R.id.oldpass_ll).getVisibility());

		// Any number other than the one registered for this account makes the send fail.
		type(pwd, R.id.edit_pho_number, "13900000000");
		pwd.findViewById(R.id.checkcode_btn).performClick();
		toast("验证码发送失败，手机号必须是注册号码");
		type(pwd, R.id.edit_pho_number, phone);
		Button send = pwd.findViewById(R.id.checkcode_btn);
		send.performClick();
		// StandIn.code returns the code issued for this phone, so the test knows both a right and
		// a wrong code.
		String code = StandIn.code(phone);
		// 倒计时：按钮不可点，显示剩余秒数并递减
		StandIn.await("倒计时", 3000, () -> send.getText().toString().matches("\\d+秒可重发"));
		assertFalse(send.isClickable());
		// Reads the remaining seconds from text such as 59秒可重发, then waits for the next lower
		// value to prove the countdown runs.
		int left = Integer.parseInt(send.getText().toString().replace("秒可重发", ""));
		StandIn.await("倒计时递减", 3000, () -> send.getText().toString().equals((left - 1) + "秒可重发"));

		// The wrong code always differs from the real one: it is 000000 normally and 111111 when
		// the real code is 000000.
		type(pwd, R.id.checkcode_edit, code.equals("000000") ? "111111" : "000000");
		type(pwd, R.id.new_pwd_text, "654321");
		type(pwd, R.id.confirm_new_pwd_text, "654321");
		pwd.findViewById(R.id.change_paypass_btn).performClick();
		toast("验证码错误");
		// Only the code is retyped; the new password fields keep their earlier values.
		type(pwd, R.id.checkcode_edit, code);
		pwd.findViewById(R.id.change_paypass_btn).performClick();
		Button relogin = dialog("密码修改成功，请重新登录").getButton(DialogInterface.BUTTON_POSITIVE);
		exits(relogin::performClick);
		logsIn(user, "654321");
	}

	@Test
	public void thePayPasswordIsSetWithAnSmsCodeThenChangedWithTheOldOne() throws Exception {
		String phone = phone(), user = user(phone);
		AccountSafetyActivity safety = open(settings(user), R.id.account_safety_rl, AccountSafetyActivity.class);
		AccountSafetyUpdatePayPwdActivity pay = open(safety, R.id.account_update_paypwd, AccountSafetyUpdatePayPwdActivity.class);
		// With no pay password set yet, the screen opens in SMS mode once the server answers,
		// within 10 s.
		StandIn.await("未设支付密码：短信方式", 10000, () -> pay.findViewById(R.id.check_ll).getVisibility() == View.VISIBLE);
		type(pay, R.id.edit_pho_number, phone);
		pay.findViewById(R.id.checkcode_btn).performClick();
		// A second click right after the send is answered with the already-sent toast.
		pay.findViewById(R.id.checkcode_btn).performClick();
		toast("验证码已经发送");
		type(pay, R.id.checkcode_edit, StandIn.code(phone));
		type(pay, R.id.new_paypwd_text, "135790");
		type(pay, R.id.confirm_new_paypwd_text, "135791");
		pay.findViewById(R.id.change_paypass_btn).performClick();
		toast("新支付密码不一致，请重新输入");
		type(pay, R.id.confirm_new_paypwd_text, "135790");
		pay.findViewById(R.id.change_paypass_btn).performClick();
		dialog("支付密码修改成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog closes the screen.
		StandIn.await("关闭", 1000, pay::isFinishing);

		// When reopened after a pay password exists, the screen shows the old-password form and
		// hides the SMS section.
		AccountSafetyUpdatePayPwdActivity change = open(safety, R.id.account_update_paypwd, AccountSafetyUpdatePayPwdActivity.class);
		StandIn.await("已设支付密码：输入原密码", 10000,
				() -> change.findViewById(R.id.forget_pass_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, change.findViewById(R.id.check_ll).getVisibility());
		// A wrong old password is rejected first; then 135790, the value set above, succeeds.
		type(change, R.id.oldpaypwd_edit, "000000");
		type(change, R.id.new_paypwd_text, "246800");
		type(change, R.id.confirm_new_paypwd_text, "246800");
		change.findViewById(R.id.change_paypass_btn).performClick();
		toast("原支付密码错误");
		type(change, R.id.oldpaypwd_edit, "135790");
		change.findViewById(R.id.change_paypass_btn).performClick();
		dialog("支付密码修改成功");
	}
}
