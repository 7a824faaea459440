/*
 * Runs the cooperation screens against real server replies. Two Coop clients create cooperations
 * in both directions, then the app, logged in as one of them, lists, confirms, opens offer and
 * attachment details, downloads a document and deletes. After each UI action the test asks the
 * server through coop() whether the change took effect. A second test feeds a list of beans with
 * every status straight into three list screens through handleMessage and checks the label each
 * row shows. The helpers read row texts, click rows and upload files over HTTP to use as
 * attachments.
 */
package org.evtenix.main.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evtenix.main.MainActivity;
import org.evtenix.main.StandIn;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.galvomex.business.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/** 合作列表（两个方向）、删除、详情与确认、优惠与附件、下载文档、两个无人启动的记录列表。 */
@RunWith(RobolectricTestRunner.class)
public class CooperationJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so each test starts from what StandIn.start() sets up.
		StandIn.start();
	}

	@Test
	public void listsBothWaysConfirmOfferDocumentsDeleteAndRecordLists() throws Exception {
		// Two fresh accounts. me is later logged into the app, and other only acts through its
		// Coop client.
		Coop me = Coop.open(), other = Coop.open();
		byte[] doc = "合作说明书 v1".getBytes(StandardCharsets.UTF_8);
		String path = upload("说明.txt", doc);
		// filesize for the text file is its UTF-8 byte count, not its character count. position 1
		// versus 0 decides the order in which the attachment grid shows the two files.
		String files = "[{\"filepath\":\"" + path + "\",\"filename\":\"说明.txt\",\"filetype\":\"file\",\"filesize\":\"" + doc.length
				+ "\",\"position\":1},{\"filepath\":\"" + upload("门店.jpg", new byte[] { 1, 2, 3 })
				+ "\",\"filename\":\"门店.jpg\",\"filetype\":\"image\",\"filesize\":\"3\",\"position\":0}]";
		String mine = me.invite(other, "我的新店开业", 0, "[]");
		String theirs = other.invite(me, "对方的周年庆", 0, files);
		// Closes the helper connection for me before the app logs in with the same account.
		me.close();
		MainActivity main = StandIn.login(me.user, "123456");
		Activity manager = StandIn.tab(main, "SHARE");
		manager.findViewById(R.id.cooperate_manage_btn).performClick();
		Activity all = StandIn.next(manager, CooperateManagerAllActivity.class);

		// 我帮别人推广（type 1）→ 详情：待确认，确认
		all.findViewById(R.id.me_to_other).performClick();
		CooperateManagerForSelfActivity promote = StandIn.next(all, CooperateManagerForSelfActivity.class);
		ListView list = promote.findViewById(R.id.manager_cooperate_list);
		// The list fills after a server round trip, so the test polls for exactly one row instead
		// of reading it at once.
		StandIn.await("合作列表", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("[对方的周年庆, 待确认, " + me.user + "]", texts(list, 0).toString());
		click(list, 0);
		CooperateManagerDetailActivity detail = StandIn.next(promote, CooperateManagerDetailActivity.class);
		TextView status = detail.findViewById(R.id.cooperate_detail_status);
		StandIn.await("合作详情", 10000, () -> status.getText().toString().equals("待确认"));
		assertEquals("对方的周年庆", ((TextView) detail.findViewById(R.id.cooperate_detail_title)).getText().toString());
		assertEquals("按金额的5%", ((TextView) detail.findViewById(R.id.cooperate_master_backway)).getText().toString());
		detail.findViewById(R.id.change_cofirm).performClick();
		StandIn.await("确认成功", 10000, () -> "确认成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Checked on the server from the seller's side (type "0"). Status 2 is the value the label
		// table in the second test maps to 合作中.
		assertEquals("2", coop(other, "0", theirs).getMap().get("status"));

		// 甲方承诺的优惠与商家介绍的附件 → 下载文档
		detail.findViewById(R.id.discount_msg_ll).performClick();
		Activity offer = StandIn.next(detail, PreferDetailActivity.class);
		assertEquals("对方的周年庆的优惠说明", ((TextView) offer.findViewById(R.id.prefer_content)).getText().toString());
		assertEquals("深圳南山演示路1号", ((TextView) offer.findViewById(R.id.prefer_address)).getText().toString());
		detail.findViewById(R.id.detail_msg_ll).performClick();
		PreferDetailIntroduceActivity intro = StandIn.next(detail, PreferDetailIntroduceActivity.class);
		assertEquals("对方的周年庆的商家介绍", ((TextView) intro.findViewById(R.id.introduce_detail_content_detail)).getText().toString());
		AdapterView<?> grid = intro.findViewById(R.id.share_detail_content_list);
		assertEquals(2, grid.getAdapter().getCount());
		icon(grid, 0).performClick(); // 图片按 position 排在前面
		assertEquals(PicPagerActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		icon(grid, 1).performClick();
		Intent started = shadowOf(intro).getNextStartedActivityForResult().intent;
		// Robolectric does not start the requested activity, so the captured intent is used to
		// build DownloadActivity by hand.
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
		download.findViewById(R.id.download_btn).performClick();
		TextView done = download.findViewById(R.id.download_btn);
		StandIn.await("下载完成", 10000, () -> done.getText().toString().equals("下载完成"));
		DocumentBean stored = new DocumentBean();
		// Downloads are recorded under "cooperid_" plus the viewer's uid and the file name, and
		// this bean rebuilds that key for the lookup.
		stored.setCommendid("cooperid_" + me.uid);
		stored.setFilename("说明.txt");
		assertTrue(DocumentProvider.getInstance(download).isExist(stored));
		String local = DocumentProvider.getInstance(download).getDocByCommendIdAndFileName(stored).getFilepath();
		// The file saved under the recorded directory must hold exactly the bytes uploaded
		// earlier.
		assertEquals("合作说明书 v1", new String(Files.readAllBytes(new File(local, "说明.txt").toPath()), StandardCharsets.UTF_8));
		download.findViewById(R.id.reg_back_btn).performClick();
		assertEquals(PreferDetailIntroduceActivity.DOWNLOADFILE_RESULT, shadowOf(download).getResultCode());
		// Passes the result code back to the intro screen by hand. The next click on the same icon
		// must then take the already-downloaded path.
		shadowOf(intro).receiveResult(started, shadowOf(download).getResultCode(), null);
		icon(grid, 1).performClick(); // 已下载：直接打开本地文件
		assertEquals(Intent.ACTION_VIEW, shadowOf(intro).getNextStartedActivity().getAction());

		// 别人帮我推广（type 0）→ 长按删除
		all.findViewById(R.id.other_to_me).performClick();
		CooperateManagerForSelfActivity promoted = StandIn.next(all, CooperateManagerForSelfActivity.class);
		ListView mineList = promoted.findViewById(R.id.manager_cooperate_list);
		StandIn.await("合作列表", 10000, () -> mineList.getAdapter() != null && mineList.getAdapter().getCount() == 1);
		assertEquals("[我的新店开业, 待确认, " + other.user + "]", texts(mineList, 0).toString());
		// The listener is called directly with a null view, so the delete path cannot depend on
		// the row's view.
		mineList.getOnItemLongClickListener().onItemLongClick(mineList, null, 0, 0);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm_yes).performClick();
		StandIn.await("删除成功", 10000, () -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, mineList.getAdapter().getCount());
		// After the delete, other as commender (type "1") no longer finds mine on the server.
		assertEquals(null, coop(other, "1", mine));

		// 兼职记录：点一行 → 生成优惠码；卖家管理：点一行 → 合作详情，长按第二行删除
		String more = other.invite(me, "对方的新品", 0, "[]");
		// Built directly with Robolectric rather than reached through a click, since no screen in
		// this flow starts it.
		PartTimeJobActivity jobs = Robolectric.buildActivity(PartTimeJobActivity.class).setup().get();
		ListView jobList = jobs.findViewById(R.id.manager_part_time_list);
		StandIn.await("兼职记录", 10000, () -> jobList.getAdapter() != null && jobList.getAdapter().getCount() == 2);
		assertEquals("[项目：对方的周年庆, 合作中, " + me.user + "]", texts(jobList, 0).toString());
		assertEquals("[项目：对方的新品, 待确认, " + me.user + "]", texts(jobList, 1).toString());
		click(jobList, 0);
		Intent qr = shadowOf(jobs).getNextStartedActivity();
		assertEquals(GeneralQRCodeActivity.class.getName(), qr.getComponent().getClassName());
		// The bean carries cooperid as a number, while the server returned theirs as text, hence
		// the Integer.valueOf.
		assertEquals(Integer.valueOf(theirs), ((CooperateBean) qr.getSerializableExtra("bean")).getCooperid());
		CooperateManagerForSellerActivity seller = Robolectric.buildActivity(CooperateManagerForSellerActivity.class).setup().get();
		ListView sellerList = seller.findViewById(R.id.manager_cooperate_list);
		StandIn.await("卖家管理", 10000, () -> sellerList.getAdapter() != null && sellerList.getAdapter().getCount() == 2);
		click(sellerList, 0);
		assertEquals(theirs, shadowOf(seller).getNextStartedActivityForResult().intent.getStringExtra("cooperid"));
		// Row 1 is the pending "对方的新品" cooperation. Once it is gone, row 0 must still be theirs,
		// and the server must no longer list more for other as seller.
		sellerList.getOnItemLongClickListener().onItemLongClick(sellerList, null, 1, 1);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm_yes).performClick();
		StandIn.await("删除成功", 10000, () -> sellerList.getAdapter().getCount() == 1);
		assertEquals("对方的周年庆", texts(sellerList, 0).get(0));
		assertEquals(null, coop(other, "0", more));
	}

	@Test
	public void everyStatusHasItsLabelInTheThreeLists() throws Exception {
		// Index i holds the label for status i - 4. For example, status -1 is index 3, 待邀请, and
		// status 2 is index 6, 合作中.
		String[] labels = { "已结束", "已关闭", "冻结中", "待邀请", "待确认", "已确认", "合作中" };
		List<CooperateBean> beans = new ArrayList<CooperateBean>();
		for (int s = -4; s <= 2; s++) {
			CooperateBean b = new CooperateBean();
			b.setStatus(s);
			b.setTitle("合作" + s);
			b.setStarttime("0");
			b.setEndtime("0");
			beans.add(b);
		}
		for (Activity screen : new Activity[] { Robolectric.buildActivity(CooperateManagerForSelfActivity.class).setup().get(),
				Robolectric.buildActivity(CooperateManagerForSellerActivity.class).setup().get(),
				Robolectric.buildActivity(PartTimeJobActivity.class).setup().get() }) {
			// what is 1, and each screen gets its own copy of the list, so no two adapters share
			// one ArrayList.
			Message m = Message.obtain(null, 1, new ArrayList<CooperateBean>(beans));
			// Called by reflection through getMethod, so each screen needs a public
			// handleMessage(Message).
			screen.getClass().getMethod("handleMessage", Message.class).invoke(screen, m);
			// PartTimeJobActivity uses a different list id from the other two screens.
			ListView list = screen.findViewById(screen instanceof PartTimeJobActivity ? R.id.manager_part_time_list : R.id.manager_cooperate_list);
			for (int i = 0; i < labels.length; i++)
				assertEquals(screen.getClass().getSimpleName() + " " + (i - 4), labels[i], texts(list, i).get(1));
		}
	}

	/** 合作方看到的某个合作（type 0 = 作为商家，1 = 作为推荐人），没有则 null。 */
	private static ReItem coop(Coop who, String type, String cooperid) throws Exception {
		// Searches the whole list returned for that role. A cooperid that is absent, including one
		// that was deleted, gives null.
		for (ReItem it : Coop.ok(who.ask(ReIQType.cooperation, "cooperation_list",
				Coop.map("sellerid", who.uid, "type", type))).getItems())
			if (cooperid.equals(it.getMap().get("cooperid")))
				return it;
		return null;
	}

	/** 一行的标题、状态、名称三项文字。 */
	private static List<String> texts(ListView list, int row) {
		// getView with a null convertView inflates a fresh row, so the read does not depend on
		// which rows the ListView has laid out.
		View v = list.getAdapter().getView(row, null, list);
		List<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.cooperate_title, R.id.cooperate_status, R.id.cooperate_name })
			out.add(((TextView) v.findViewById(id)).getText().toString());
		return out;
	}

	private static void click(ListView list, int row) {
		// The row index doubles as the item id. The view passed in is a fresh one from the
		// adapter.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static View icon(AdapterView<?> grid, int i) {
		// Returns the icon inside grid cell i, the view the attachment click handler is on.
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.share_tab_friend_comment_detail_icon);
	}

	/** 经替身服务器的 HTTP 上传一个文件（multipart，字段 profile_picture），返回它的服务器路径。 */
	static String upload(String name, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/fileUploadDown/upload").openConnection();
		c.setDoOutput(true);
		// The boundary XyZ must match the markers written into the body below. The single part has
		// no Content-Type of its own.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"profile_picture\"; filename=\"" + name + "\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The path is the text between the first and last "[>-_-<]" markers on one line of the
		// reply. The (.*) is greedy and does not cross line breaks, and if no match is found the
		// assertTrue below fails.
		Matcher m = Pattern.compile("\\[>-_-<\\](.*)\\[>-_-<\\]").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(m.find());
		return m.group(1);
	}
}
