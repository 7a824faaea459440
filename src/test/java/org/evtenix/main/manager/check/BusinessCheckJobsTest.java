/*
 * Robolectric tests that drive the merchant's verification screens: a code received from a
 * partner, a scanned QR code and a typed code each lead to the result screen, where an amount is
 * settled. The first test uses two Coop sessions to build its offers on the server, closes the
 * merchant's session, then logs the app in as that merchant and walks from the hub through each
 * path, checking the status text each code produces. The other two tests build the result screen
 * directly from an Intent. They check which amounts the input accepts and which text each result
 * code shows, without any server round trip.
 */
package org.evtenix.main.manager.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zbar.lib.ZbarCaptureActivity;

import org.evtenix.main.MainActivity;
import org.evtenix.main.StandIn;
import org.evtenix.main.manager.Coop;
import org.evtenix.main.manager.bean.CooperateVerifyBean;
import org.galvomex.business.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;

/** 验证入口、扫码验证、输入优惠码验证、收到的优惠码、结算；验证结果的文字与金额的格式。 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCheckJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from whatever StandIn.start prepares before
		// it logs in or opens Coop sessions.
		StandIn.start();
	}

	/**
	 * Each path and each refusal is checked against the same merchant, so the order of steps
	 * matters: the code settled by the typed path is the one later refused as a repeat.
	 */
	@Test
	public void receivedScannedAndTypedCodesAreVerifiedAndSettled() throws Exception {
		Coop me = Coop.open(), other = Coop.open();
		// promote returns an array whose entry 0 is used as the cooperid, entries 0 to 2 build the
		// partner's QR text, and entry 3 is the code typed by hand; with 0 as the last argument
		// the code stays valid in every check below.
		String[] spring = me.promote(other, "春季特惠", 0);
		String qr = other.qr(spring[0], spring[1], spring[2]);
		// Sends the QR text as the partner's add_sendpreferential entry, with every double quote
		// written as &quot;, which gives the received-codes list its single row.
		Coop.ok(other.ask(ReIQType.preferential, "add_sendpreferential", Coop.map("uid", other.uid, "username", other.user, "maxicode",
				qr.replaceAll("\"", "&quot;"), "cooperid", spring[0])));
		// Passing a time one second in the past makes this offer's code answer "优惠已经过期!" when
		// typed.
		String expired = me.promote(other, "过期优惠", System.currentTimeMillis() - 1000)[3];
		String[] deleted = me.promote(other, "已删合作", 0);
		// Deleting the cooperation leaves its code in place, and that code later answers
		// "推荐信息失效!".
		Coop.ok(me.ask(ReIQType.cooperation, "cooperation_delete", Coop.map("cooperid", deleted[0])));
		// The roles are reversed here, so this code belongs to the other merchant and is refused
		// with "非本商家优惠码,不可验证!".
		String foreign = other.promote(me, "别家优惠", 0)[3];
		me.close();
		MainActivity main = StandIn.login(me.user, "123456");
		Activity manager = StandIn.tab(main, "SHARE");
		manager.findViewById(R.id.check_business_btn).performClick();
		BusinessCheckActivity hub = StandIn.next(manager, BusinessCheckActivity.class);

		// 收到的优惠码：点一行即验证 → 结果（不结算就离开：先问一声）
		hub.findViewById(R.id.receive_code_ll).performClick();
		BusinessReceiveCodeActivity received = StandIn.next(hub, BusinessReceiveCodeActivity.class);
		ListView rows = received.findViewById(R.id.check_code_list);
		// The list fills asynchronously; the wait ends once the adapter exists and holds exactly
		// the one entry sent above, or fails after 10 seconds.
		StandIn.await("收到的优惠码", 10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		assertEquals("友说用户【" + other.user + "】", ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.check_code_username)).getText().toString());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		BusinessCheckResultActivity result = StandIn.next(received, BusinessCheckResultActivity.class);
		assertEquals(other.user, text(result, R.id.business_username));
		result.findViewById(R.id.reg_back_btn).performClick();
		// The result was opened but not settled, so the back button raises a confirmation dialog
		// instead of finishing; only the positive button leaves.
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未完成交易验证,确定要退出吗?", shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await("离开", 2000, result::isFinishing);

		// 扫码：扫码界面的结果回到验证入口 → 结算（先输错金额）
		hub.findViewById(R.id.manager_check_business_checkqrcode_ll).performClick();
		// The scanner is started for a result with REQUEST_QRCODE, and its answer has to be handed
		// back to the hub by hand.
		IntentForResult scan = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(ZbarCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(BusinessCheckActivity.REQUEST_QRCODE, scan.requestCode);
		// Popping this entry means the next started activity read from the hub is the result
		// screen rather than the scanner.
		shadowOf(hub).getNextStartedActivity(); // 同一次启动也记在普通的启动列表里
		// The scanner is built from a copy of the request carrying the QR text, and its result
		// code and Intent are delivered to the hub as the answer to that same request.
		ZbarCaptureActivity scanner = Robolectric.buildActivity(ZbarCaptureActivity.class,
				new Intent(scan.intent).putExtra(ZbarCaptureActivity.EXTRA_SCAN_TEXT, qr)).setup().get();
		shadowOf(hub).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		result = StandIn.next(hub, BusinessCheckResultActivity.class);
		assertEquals(other.user, text(result, R.id.business_username));
		assertEquals("春季特惠的优惠说明", text(result, R.id.business_maxicode));
		// Three decimal places fail the amount check and nothing is sent; the second test shows
		// two places is the limit.
		settle(result, "12.345");
		assertEquals("金额输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		settle(result, "88.5");
		// Copied to a local that never changes, because result is reassigned below and the method
		// reference needs a fixed target.
		BusinessCheckResultActivity settled = result;
		StandIn.await("验证成功", 10000, settled::isFinishing);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());

		// 输入优惠码：金额 0 被服务器拒绝（按钮可再用），再验一次并结算；随后同一码、乱码、过期、别家、已删合作
		hub.findViewById(R.id.check_code_ll).performClick();
		BusinessCheckCodeActivity typing = StandIn.next(hub, BusinessCheckCodeActivity.class);
		result = type(typing, spring[3]);
		// An amount of 0 passes the local input check but is refused by the server; the screen
		// stays open with its confirm button enabled so the code can be tried again.
		settle(result, "0");
		BusinessCheckResultActivity refused = result;
		StandIn.await("验证失败", 10000, () -> "验证失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(refused.findViewById(R.id.business_confirm).isEnabled());
		result = type(typing, spring[3]);
		settle(result, "20");
		StandIn.await("验证成功", 10000, result::isFinishing);
		// The code was settled moments earlier, so typing it again falls inside the five-minute
		// guard and gets this status.
		assertEquals("为防止误操作，5分钟之内不得重复验证同一信息!", text(type(typing, spring[3]), R.id.business_status));
		assertEquals("优惠已经过期!", text(type(typing, expired), R.id.business_status));
		assertEquals("非本商家优惠码,不可验证!", text(type(typing, foreign), R.id.business_status));
		assertEquals("推荐信息失效!", text(type(typing, deleted[3]), R.id.business_status));
		// Prefixing "A" turns a valid code into one the server does not know.
		result = type(typing, "A" + spring[3]);
		assertEquals("优惠码无效,不可验证!", text(result, R.id.business_status));
		// 未完成验证就离开：先问一声
		result.findViewById(R.id.reg_back_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未完成交易验证,确定要退出吗?", shadowOf(ask).getMessage().toString());
		// Showing the dialog alone does not finish the screen; only the positive button below
		// does.
		assertFalse(result.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await("离开", 2000, result::isFinishing);
	}

	/**
	 * One Intent is reused for every amount: a bean with just a consumer name, result code 1 and a
	 * code, which opens a screen ready to settle without asking the server.
	 */
	@Test
	public void theAmountTakesUpToTenDigitsAndTwoDecimals() throws Exception {
		CooperateVerifyBean bean = new CooperateVerifyBean();
		bean.setConsumername("顾客");
		Intent intent = new Intent().putExtra("cooperateVerifyBean", bean).putExtra("resultCode", 1).putExtra("prefercode", "123456");
		// The rejected inputs are empty, letters, negative, a leading zero, a trailing point,
		// three decimals, eleven integer digits and a comma as separator; each shows the error
		// toast and clears the field.
		for (String bad : new String[] { "", "abc", "-1", "01", "1.", "12.345", "12345678901", "1,5" }) {
			// Resetting the toasts makes the latest toast belong to this amount alone.
			ShadowToast.reset();
			BusinessCheckResultActivity result = Robolectric.buildActivity(BusinessCheckResultActivity.class, intent).setup().get();
			settle(result, bad);
			assertEquals(bad, "金额输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(result, R.id.business_input_number));
		}
		// The accepted inputs run from "0" up to "9999999999.99", which is ten integer digits and
		// two decimals, the widest form allowed.
		for (String good : new String[] { "0", "7", "12.5", "0.01", "9999999999.99" }) {
			ShadowToast.reset();
			BusinessCheckResultActivity result = Robolectric.buildActivity(BusinessCheckResultActivity.class, intent).setup().get();
			settle(result, good);
			// 通过的金额留在输入框里，交给结算请求（结果随后经 Handler 到达）
			assertFalse(good, "金额输入有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(good, text(result, R.id.business_input_number));
		}
	}

	/** 替身服务器的状态给不出的结果码（-1 只来自扫码，而扫码只打开成功的结果）也各有其文字。 */
	@Test
	public void resultCodesTheStandInCannotProduceHaveTheirTexts() {
		// Each pair is a result code and the status text the screen must show for it; the bean is
		// null because none of these codes reach the settle step.
		Object[][] texts = { { -1, "使用人不存在!" }, { -6, "系统繁忙,请稍候操作!" }, { -8, "金额不能小于（等于）0元!" }, { 0, "验证失败!" } };
		for (Object[] t : texts) {
			// The cast on null picks a single putExtra overload for the bean, and each code is
			// read back under "resultCode".
			Intent intent = new Intent().putExtra("cooperateVerifyBean", (CooperateVerifyBean) null).putExtra("resultCode", (Integer) t[0]);
			BusinessCheckResultActivity result = Robolectric.buildActivity(BusinessCheckResultActivity.class, intent).setup().get();
			assertEquals(t[1], text(result, R.id.business_status));
		}
	}

	/**
	 * Types the code into the edit field, taps the verify button and returns the result screen
	 * that this starts.
	 */
	private static BusinessCheckResultActivity type(BusinessCheckCodeActivity typing, String code) throws Exception {
		((EditText) typing.findViewById(R.id.manager_check_business_edit)).setText(code);
		typing.findViewById(R.id.manager_check_business_result).performClick();
		return StandIn.next(typing, BusinessCheckResultActivity.class);
	}

	/**
	 * Fills the amount field and taps confirm; what follows (a toast, a request, or the screen
	 * finishing) is left to the caller to check.
	 */
	private static void settle(BusinessCheckResultActivity result, String amount) {
		((EditText) result.findViewById(R.id.business_input_number)).setText(amount);
		result.findViewById(R.id.business_confirm).performClick();
	}

	/**
	 * Reads the current text of the TextView with the given id as a plain String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
