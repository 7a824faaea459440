/*
 * Robolectric tests of the cash account screens, driven through the UI of a freshly registered and
 * logged-in user. setUp creates the account and opens the SELF tab; tests reach the cash account
 * through hub. Money is seeded with StandIn.credit and read back by waiting on the balance screen,
 * so the shown amounts follow the server. The tests cover navigation and a top-up that stays
 * unpaid, and a withdrawal that needs a bound phone, a saved card and a pay password set partway
 * through. They also cover the checks that block a withdrawal, and date-range filtering of the
 * trade list.
 */
package org.evtenix.main.self.cashaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.evtenix.main.StandIn;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.self.selfinfo.SelfInfoUpdatePhoneNumberActivity;
import org.evtenix.main.self.setting.AccountSafetyUpdatePayPwdActivity;
import org.galvomex.business.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 现金账户，余额，充值，交易明细，区间查询，提现，支付密码，选卡，添加银行卡。 */
@RunWith(RobolectricTestRunner.class)
public class CashAccountJobsTest {
	/**
	 * Account name made in setUp. The balance screen must also show it as the holder.
	 */
	private String user;
	/**
	 * SELF tab of the logged-in user; hub and the profile steps start from it.
	 */
	private Activity self;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.account("123456");
		self = StandIn.tab(StandIn.login(user, "123456"), "SELF");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Polls for up to 10000 ms until the latest toast equals expected. Used for messages that
	 * arrive only after a server reply.
	 */
	private static void toast(String expected) throws Exception {
		StandIn.await("提示 " + expected, 10000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Each call clicks the cash account row again and returns the newly started
	 * CashAccountActivity.
	 */
	private CashAccountActivity hub() throws Exception {
		self.findViewById(R.id.cashaccount_ll).performClick();
		return StandIn.next(self, CashAccountActivity.class);
	}

	/** 从现金账户打开余额界面，等服务器上的余额显示出来。 */
	private static BalanceActivity balance(CashAccountActivity hub, String amount) throws Exception {
		hub.findViewById(R.id.balance_btn).performClick();
		BalanceActivity balance = StandIn.next(hub, BalanceActivity.class);
		// Compares the formatted text, which has two decimals. For example, a credit of 25 shows
		// as 25.00.
		StandIn.await("余额 " + amount, 10000, () -> text(balance, R.id.cash_balance).equals(amount));
		return balance;
	}

	/** 交易明细列表里（当前标签下）各行的金额。 */
	private static List<Object> amounts(TradeDetailActivity detail) {
		ListView list = detail.findViewById(R.id.accountdetails_list);
		List<Object> out = new ArrayList<>();
		// Each adapter item is a Map; its tradecount entry is collected as the row amount, in list
		// order.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("tradecount"));
		return out;
	}

	@Test
	public void hubBalanceAndATopUpThePaymentServiceLeavesUnpaid() throws Exception {
		CashAccountActivity hub = hub();
		// links and screens are parallel arrays: clicking links[i] must start screens[i].
		int[] links = { R.id.tradelist_btn, R.id.recharge_btn, R.id.getcash_btn };
		Class<?>[] screens = { TradeDetailActivity.class, ReChargeActivity.class, GetCashActivity.class };
		for (int i = 0; i < links.length; i++) {
			hub.findViewById(links[i]).performClick();
			// getNextStartedActivity removes the intent from Robolectric's queue, so each pass
			// checks only the launch caused by its own click.
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		// A new account reads 0.00, and 25.00 once 25 is credited.
		balance(hub, "0.00");
		StandIn.credit(user, "25");
		BalanceActivity balance = balance(hub, "25.00");
		assertEquals(user, text(balance, R.id.cashaccount_person));

		balance.findViewById(R.id.rechargeable_rl).performClick();
		ReChargeActivity recharge = StandIn.next(balance, ReChargeActivity.class);
		// An amount of 0 shows the inline error instead of going on to payment.
		type(recharge, R.id.iv_charge_edit_id, "0");
		recharge.findViewById(R.id.alipay_layout).performClick();
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.iv_charge_err_reminder).getVisibility());
		type(recharge, R.id.iv_charge_edit_id, "50");
		recharge.findViewById(R.id.alipay_layout).performClick();
		// With 50 the payment attempt comes back unfinished. The screen stays open and the balance
		// still reads 25.00 afterwards.
		assertEquals("支付未完成，余额未变", ShadowToast.getTextOfLatestToast());
		assertFalse(recharge.isFinishing());
		balance(hub, "25.00");
	}

	@Test
	public void withdrawToASavedCardAfterSettingThePayPassword() throws Exception {
		// The number is 139 followed by eight zero-padded digits of nanoTime modulo 100000000. For
		// example, a remainder of 4521 gives 13900004521.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		self.findViewById(R.id.selfinfo_ll).performClick();
		SelfInfoActivity info = StandIn.next(self, SelfInfoActivity.class);
		StandIn.await("个人信息", 10000, () -> text(info, R.id.name_text).equals(user));
		// The number is bound first because the pay-password screen later asks for it and for a
		// code sent to it.
		SelfInfoUpdatePhoneNumberActivity number = StandIn.forResult(info, R.id.phone_rl, SelfInfoUpdatePhoneNumberActivity.class);
		type(number, R.id.phone_number_edit, phone);
		number.findViewById(R.id.addfriend_btn).performClick();
		StandIn.result(info, number);
		toast("修改成功");
		StandIn.credit(user, "100");

		CashAccountActivity hub = hub();
		BalanceActivity balance = balance(hub, "100.00");
		balance.findViewById(R.id.mycard_rl).performClick();
		AddCardActivity add = StandIn.next(balance, AddCardActivity.class);
		type(add, R.id.cardname_text, "王五");
		type(add, R.id.cardnumber_text, "6222020012345678");
		// The card number field inserts a space after every four digits as text is set.
		assertEquals("6222 0200 1234 5678", text(add, R.id.cardnumber_text));
		add.findViewById(R.id.bankcard_add_btn).performClick();
		toast("添加成功");
		assertTrue(add.isFinishing());

		hub.findViewById(R.id.getcash_btn).performClick();
		GetCashActivity cash = StandIn.next(hub, GetCashActivity.class);
		BankCardListActivity cards = StandIn.forResult(cash, R.id.chose_card, BankCardListActivity.class);
		ListView list = cards.findViewById(R.id.card_list);
		// Waits until exactly one card, the one just added, is listed before choosing row 0.
		StandIn.await("银行卡列表", 10000, () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		StandIn.result(cash, cards);
		assertEquals("王五", text(cash, R.id.card_master));
		type(cash, R.id.cash_money, "30");
		GiftPayActivity pay = StandIn.forResult(cash, R.id.confirm_btn, GiftPayActivity.class);
		// The payment screen names only the last four digits of the card.
		assertTrue(text(pay, R.id.trade_desc_text).contains("卡号尾数（5678）"));
		// Without a pay password an alert appears. Its positive button opens the password screen
		// on top of the payment screen.
		StandIn.await("未设支付密码", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "支付密码未设置，请设置支付密码".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AccountSafetyUpdatePayPwdActivity set = StandIn.next(pay, AccountSafetyUpdatePayPwdActivity.class);
		// Waits for the phone-verification layout, then types the bound number and the code
		// StandIn.code returns for it.
		StandIn.await("验证码方式", 10000, () -> set.findViewById(R.id.phonetext_ll).getVisibility() == View.VISIBLE);
		type(set, R.id.edit_pho_number, phone);
		set.findViewById(R.id.checkcode_btn).performClick();
		type(set, R.id.checkcode_edit, StandIn.code(phone));
		type(set, R.id.new_paypwd_text, "654321");
		type(set, R.id.confirm_new_paypwd_text, "654321");
		set.findViewById(R.id.change_paypass_btn).performClick();
		StandIn.await("支付密码已设置", 10000, () -> "支付密码修改成功".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The first payment screen's result goes back to cash. A fresh payment screen is then
		// opened for the real withdrawal.
		StandIn.result(cash, pay);

		pay = StandIn.forResult(cash, R.id.confirm_btn, GiftPayActivity.class);
		pay.findViewById(R.id.to_buy_btn).performClick();
		// An empty password is refused locally with a toast. A wrong one goes to the server and
		// comes back in error_msg while the screen stays open.
		assertEquals("亲：支付密码不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.gift_buy_pay_pwd_text, "123456");
		pay.findViewById(R.id.to_buy_btn).performClick();
		// pay is reassigned above, so the lambda needs this effectively final copy.
		GiftPayActivity wrong = pay;
		StandIn.await("支付密码错误", 10000, () -> text(wrong, R.id.error_msg).equals("支付密码错误"));
		assertFalse(pay.isFinishing());
		type(pay, R.id.gift_buy_pay_pwd_text, "654321");
		pay.findViewById(R.id.to_buy_btn).performClick();
		// Only the correct password finishes the payment screen. Its result then makes cash open
		// the success screen.
		StandIn.await("支付密码正确", 10000, pay::isFinishing);
		StandIn.result(cash, pay);
		GetCashSuccessActivity done = StandIn.next(cash, GetCashSuccessActivity.class);
		assertEquals("王五（尾号 5678）", text(done, R.id.bank_card_number));
		assertEquals("30元", text(done, R.id.get_cash_money));
		done.findViewById(R.id.addfriend_btn).performClick();
		StandIn.next(done, CashAccountActivity.class);
		// 100 credited minus 30 withdrawn leaves 70.00.
		balance(hub, "70.00");

		hub.findViewById(R.id.tradelist_btn).performClick();
		TradeDetailActivity detail = StandIn.next(hub, TradeDetailActivity.class);
		// Two rows are expected, the 100.00 credit and the 30.00 withdrawal. The income and
		// spending tabs each keep one of them.
		StandIn.await("交易明细", 10000, () -> amounts(detail).size() == 2);
		detail.findViewById(R.id.transaction_details_income).performClick();
		assertEquals(List.of("100.00"), amounts(detail));
		detail.findViewById(R.id.transaction_details_spending).performClick();
		assertEquals(List.of("30.00"), amounts(detail));
	}

	@Test
	public void cardAndAmountChecksKeepAWithdrawalFromLeaving() throws Exception {
		CashAccountActivity hub = hub();
		hub.findViewById(R.id.getcash_btn).performClick();
		GetCashActivity cash = StandIn.next(hub, GetCashActivity.class);
		BankCardListActivity cards = StandIn.forResult(cash, R.id.chose_card, BankCardListActivity.class);
		// A new account has no cards, so the empty layout shows and the card is added from the
		// card list itself.
		StandIn.await("没有银行卡", 10000, () -> cards.findViewById(R.id.no_list_ll).getVisibility() == View.VISIBLE);
		AddCardActivity add = StandIn.forResult(cards, R.id.addfriend_btn, AddCardActivity.class);
		// A missing holder name is refused first. A short number such as 6222 is then refused as
		// invalid.
		type(add, R.id.cardnumber_text, "62220200");
		add.findViewById(R.id.bankcard_add_btn).performClick();
		assertEquals("持卡人姓名或卡号不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.cardname_text, "王五");
		type(add, R.id.cardnumber_text, "6222");
		add.findViewById(R.id.bankcard_add_btn).performClick();
		assertEquals("请输入有效的银行卡号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.cardnumber_text, "6222020012345678");
		add.findViewById(R.id.bankcard_add_btn).performClick();
		toast("添加成功");
		StandIn.result(cards, add);
		ListView list = cards.findViewById(R.id.card_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		StandIn.result(cash, cards);

		// An empty holder name on the withdrawal screen blocks it even with a card chosen.
		type(cash, R.id.card_master, "");
		type(cash, R.id.cash_money, "100");
		cash.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入有效的银行卡号和持卡人姓名", ShadowToast.getTextOfLatestToast());
		type(cash, R.id.card_master, "王五");
		// Each pair is an amount and the toast it must give. 9 and an empty field are below the 10
		// yuan minimum; 10.5 is refused as malformed.
		String[][] amounts = { { "9", "请输入提现金额，10元以上" }, { "", "请输入提现金额，10元以上" }, { "10.5", "金额输入有误,请重新输入" } };
		for (String[] a : amounts) {
			type(cash, R.id.cash_money, a[0]);
			cash.findViewById(R.id.confirm_btn).performClick();
			assertEquals(a[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts may start the payment screen.
		assertEquals(null, shadowOf(cash).getNextStartedActivity());
		type(cash, R.id.cash_money, "10");
		GiftPayActivity pay = StandIn.forResult(cash, R.id.confirm_btn, GiftPayActivity.class);
		// For 10 yuan the description lists a 2 yuan fee and 8 yuan received, which is the amount
		// minus the fee.
		assertTrue(text(pay, R.id.trade_desc_text).endsWith("金额：10元    手续费2元\n实际到账金额：8元"));
	}

	@Test
	public void tradeSearchKeepsDateRangesInOrderAndFiltersTheList() throws Exception {
		StandIn.credit(user, "5");
		CashAccountActivity hub = hub();
		hub.findViewById(R.id.tradelist_btn).performClick();
		TradeDetailActivity detail = StandIn.next(hub, TradeDetailActivity.class);
		// The credit of 5 is the only trade and shows as 5.00.
		StandIn.await("交易明细", 10000, () -> amounts(detail).equals(List.of("5.00")));

		TradeSearchActivity search = StandIn.forResult(detail, R.id.addfriend_btn, TradeSearchActivity.class);
		// The default dates are kept so the test can check that refused picks leave them as they
		// were.
		String begin = text(search, R.id.search_begin_date_text), end = text(search, R.id.search_end_date_text);
		// An end date 31 days back, then a begin date tomorrow, are each refused by the assertion
		// below, because each would fall on the wrong side of the other field.
		pick(search, R.id.search_end_date_text, -31);
		pick(search, R.id.search_begin_date_text, 1);
		assertEquals("结束早于开始、开始晚于结束的日期不取", begin + end,
				text(search, R.id.search_begin_date_text) + text(search, R.id.search_end_date_text));
		// Moving begin to 45 days back first, then end to 40 days back, keeps the range in order,
		// so both are taken.
		pick(search, R.id.search_begin_date_text, -45);
		pick(search, R.id.search_end_date_text, -40);
		assertFalse(begin.equals(text(search, R.id.search_begin_date_text)));
		search.findViewById(R.id.trade_search_button).performClick();
		StandIn.result(detail, search);
		// The only credit was made today, outside the range, so the list is empty and the
		// no-message layout shows.
		StandIn.await("区间内无交易", 10000, () -> detail.findViewById(R.id.no_message_ll).getVisibility() == View.VISIBLE);
		assertEquals(0, amounts(detail).size());

		search = StandIn.forResult(detail, R.id.addfriend_btn, TradeSearchActivity.class);
		// The three-month preset covers today, so the 5.00 row comes back.
		search.findViewById(R.id.search_threemonths_button).performClick();
		search.findViewById(R.id.trade_search_button).performClick();
		StandIn.result(detail, search);
		StandIn.await("三个月内的交易", 10000, () -> amounts(detail).equals(List.of("5.00")));

		// 查询页按返回：不带结果，列表不变
		search = StandIn.forResult(detail, R.id.addfriend_btn, TradeSearchActivity.class);
		search.findViewById(R.id.reg_back_btn).performClick();
		StandIn.result(detail, search);
		assertEquals(List.of("5.00"), amounts(detail));
	}

	/** 打开日期框，选今天起 days 天的日期并确定。 */
	private static void pick(TradeSearchActivity search, int field, int days) {
		search.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar.add carries across month and year boundaries. Calendar.MONTH is zero-based,
		// which is what updateDate expects.
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePickerDialog) d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((DatePickerDialog) d).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's date callback before the caller reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
