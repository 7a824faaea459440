/*
 * Exercises the transaction search screens. The first test uses two Coop clients to run two
 * cooperations up to a paid purchase each, logs in as the seller, filters by one cooperation and
 * opens the single matching transaction. It then checks that a start date after the end date
 * yields no records. The second test, without login, moves the two date fields around the default
 * range and checks when each field is marked red. buy() mirrors the verify-then-charge requests,
 * and pick() drives the date dialog directly.
 */
package org.evtenix.main.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.evtenix.main.MainActivity;
import org.evtenix.main.StandIn;
import org.galvomex.business.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;

/** 按合作和日期查交易，一笔交易的详情；日期先后的检查。 */
@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void searchesTransactionsOfOneCooperationAndShowsOne() throws Exception {
		Coop me = Coop.open(), other = Coop.open();
		// Each array is {cooperid, preferid, commendid, prefercode} as returned by promote().
		String[] spring = me.promote(other, "春季特惠", 0), summer = me.promote(other, "夏季特惠", 0);
		// The spring purchase is verified with the same fields the QR JSON carries. The summer one
		// uses only the prefercode, with payway "0".
		buy(me, Coop.map("comsumerid", other.uid, "commenderid", other.uid, "commendid", spring[2], "preferid", spring[1], "normalprefered", 1,
				"cooperid", spring[0], "recommenderid", other.uid), "30");
		buy(me, Coop.map("prefercode", summer[3], "payway", "0"), "66");
		me.close();
		MainActivity main = StandIn.login(me.user, "123456");
		Activity manager = StandIn.tab(main, "SHARE");
		manager.findViewById(R.id.search_business_btn).performClick();
		BusinessSearchActivity search = StandIn.next(manager, BusinessSearchActivity.class);
		Spinner coops = search.findViewById(R.id.query_business_search_item);
		StandIn.await("合作列表", 10000, () -> coops.getAdapter().getCount() == 2);
		// The spinner order is not fixed, so the summer row is located first.
		int summerAt = "夏季特惠".equals(coops.getAdapter().getItem(0)) ? 0 : 1;
		coops.getOnItemSelectedListener().onItemSelected(coops, null, summerAt, summerAt);
		search.findViewById(R.id.query_business_search_confirm).performClick();
		ListView rows = search.findViewById(R.id.query_business_search_list);
		StandIn.await("交易记录", 10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("夏季特惠", text(row, R.id.query_business_title));
		// The "66" charged is expected as "66.00" with two decimals.
		assertEquals("66.00", text(row, R.id.query_business_price));

		// 一笔交易
		rows.performItemClick(row, 0, 0);
		BusinessDetailActivity detail = StandIn.next(search, BusinessDetailActivity.class);
		View page = detail.getWindow().getDecorView();
		StandIn.await("交易详情", 10000, () -> text(page, R.id.business_details_payway).length() > 0);
		// This label is what the summer purchase, made by prefercode with payway "0", is expected
		// to show.
		assertEquals("文字码+非友说账户", text(page, R.id.business_details_payway));
		assertEquals("夏季特惠", text(page, R.id.business_details_title));
		assertEquals(other.user, text(page, R.id.business_details_commedername));

		// 开始日期晚于结束日期：标红提示，查不到记录
		pick(search, R.id.query_business_search_stime, 1);
		assertEquals("开始时间大于结束时间", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.query_business_search_confirm).performClick();
		StandIn.await("查无记录", 10000, () -> "未查询到相关交易记录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theEndMustComeAfterTheStart() throws Exception {
		// 没有登录：本机数据库按记住的用户名打开
		RuntimeEnvironment.getApplication().getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).edit().putString("username", "10001").commit();
		BusinessSearchActivity search = Robolectric.buildActivity(BusinessSearchActivity.class).setup().get();
		TextView start = search.findViewById(R.id.query_business_search_stime), end = search.findViewById(R.id.query_business_search_etime);
		// With the start at -30, an end at -31 is earlier, so the end field is marked and the
		// toast fires.
		pick(search, R.id.query_business_search_etime, -31); // 默认开始日期是 30 天前
		assertEquals("结束时间大于开始时间", ShadowToast.getTextOfLatestToast());
		assertTrue(red(end));
		pick(search, R.id.query_business_search_etime, -30); // 同一天也不行
		assertTrue(red(end));
		// At -29 the end is one day after the start, so neither field stays red.
		pick(search, R.id.query_business_search_etime, -29);
		assertTrue(!red(end) && !red(start));
		// Now start equals end, both -29, which counts as wrong for the start field too.
		pick(search, R.id.query_business_search_stime, -29);
		assertEquals("开始时间大于结束时间", ShadowToast.getTextOfLatestToast());
		assertTrue(red(start));
		// Moving the start to -40 restores a valid order and clears both marks.
		pick(search, R.id.query_business_search_stime, -40);
		assertTrue(!red(end) && !red(start));
	}

	/** 商家验证一次并按金额结算（经第二个客户端，与应用发送的请求相同）。 */
	private static void buy(Coop seller, Map<String, Object> verify, String amount) throws Exception {
		// Both requests use the caller's map. The consumeid from the verify reply is added to it,
		// then the amount, and the same map is sent to the charge.
		verify.put("consumeid", Coop.item(seller.ask(ReIQType.userconsume, "userconsume_verify", verify), "consumeid"));
		verify.put("payamount", amount);
		Coop.ok(seller.ask(ReIQType.userconsume, "userconsume_charge", verify));
	}

	/** 点日期按钮，在日期对话框里选今天加 days 天。 */
	private static void pick(Activity search, int button, int days) {
		search.findViewById(button).performClick();
		// The click must open a DatePickerDialog, which is taken as the latest dialog below. The
		// listener is called directly with a zero-based month, as the Calendar gives it.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DAY_OF_MONTH, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).getOnDateSetListenerCallback().onDateSet(d.getDatePicker(), day.get(java.util.Calendar.YEAR),
				day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
	}

	private static boolean red(TextView date) {
		// True only when the text is Spanned and its first ForegroundColorSpan is red. Plain,
		// unstyled text counts as not red.
		return date.getText() instanceof Spanned
				&& ((Spanned) date.getText()).getSpans(0, date.length(), ForegroundColorSpan.class)[0].getForegroundColor() == Color.RED;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
