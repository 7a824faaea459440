/*
 * Robolectric tests for starting a cooperation. They cover choosing an offer, an agreement and
 * introduction material on the start screen, and creating, editing and deleting each of these
 * against the server. They also cover the balance check that gates the sign code and the
 * invitation, and the second entry screen that invites a contact or sends a custom agreement by
 * chat. Child screens are started for a result, then built by hand from the recorded Intent, and
 * their result code and Intent are fed back with receiveResult, so every selection returns the way
 * it would on a device. Server state is checked with ask, which sends a ReIQ request from a
 * test-owned XMPP connection and waits for the reply with the same packet ID.
 */
package org.evtenix.main.manager.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.evtenix.main.MainActivity;
import org.evtenix.main.StandIn;
import org.evtenix.main.communication.FileListActivity;
import org.evtenix.main.crop.CropImageActivity;
import org.evtenix.main.manager.PreferDetailIntroduceActivity;
import org.evtenix.main.sql.dao.core.CooperateItemProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.business.R;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/** 开始合作：优惠信息、合作协议、介绍材料，邀请联系人，余额检查。 */
@RunWith(RobolectricTestRunner.class)
public class CooperationStartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so accounts, logins and server queries below all start from what
		// StandIn.start prepares.
		StandIn.start();
	}

	@Test
	public void startACooperationAfterTheBalanceChecks() throws Exception {
		// Both accounts share the password that hub and befriend log in with.
		String seller = StandIn.account("123456"), friend = StandIn.account("123456");
		// befriend returns the friend's own client, still connected; it is used to read the
		// friend's cooperation list and is quit at the end.
		XMPPConnection other = befriend(seller, friend);
		// Passing true makes hub wait until the friend list reaches the local provider, which the
		// invitation list reads.
		Activity hub = hub(seller, true);
		hub.findViewById(R.id.start_cooperate_btn).performClick();
		Activity start = StandIn.next(hub, StartCooperationActivity.class);

		// Inviting before an offer is chosen is refused with a toast and starts nothing.
		start.findViewById(R.id.choose_cooperate_invite).performClick();
		assertEquals("您还未选择优惠信息", ShadowToast.getTextOfLatestToast());
		choose(start, R.id.tv_prefer_title, CooperateStartPreferListActivity.class, "范冰冰推荐的客户优惠信息");
		choose(start, R.id.tv_introduce_title, CooperateStartIntroduceListActivity.class, "通用介绍");
		start.findViewById(R.id.generate_sign_code).performClick();
		assertEquals("您还未选择合作协议", ShadowToast.getTextOfLatestToast());
		// 示范协议还没存到服务器：选不了，先编辑保存（修改路径），再选
		start.findViewById(R.id.tv_agreement_title).performClick();
		// The request Intent is kept so that pick can hand the list's result back to the start
		// screen afterwards.
		Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
		ActivityController<CooperateStartAgreenmentListActivity> lc = Robolectric.buildActivity(CooperateStartAgreenmentListActivity.class,
				request).setup();
		row(lc.get(), "与黄晓明的合作协议").findViewById(R.id.content_title).performClick();
		assertEquals("请先编辑保存此协议，并保存到服务器!", ShadowToast.getTextOfLatestToast());
		row(lc.get(), "与黄晓明的合作协议").findViewById(R.id.modify).performClick();
		Activity edit = StandIn.next(lc.get(), CooperateStartAgreenmentActivity.class);
		save(edit, "添加成功!");
		// Cycling the list through pause and resume lets it show the agreement that has just been
		// saved before it is picked.
		lc.pause().resume();
		pick(start, request, lc.get(), "与黄晓明的合作协议");

		start.findViewById(R.id.generate_sign_code).performClick();
		// With all three items chosen, the sign code still needs the agreement checkbox ticked.
		assertEquals("请先同意并核对信息！", ShadowToast.getTextOfLatestToast());
		((CheckBox) start.findViewById(R.id.check_agree_cb)).setChecked(true);
		// 余额门槛：不足 10 元不生成推荐码，服务器也拒绝邀请
		signCode(start, null);
		inviteFriend(start, friend);
		StandIn.await("余额不足", 5000, () -> "您的余额不足10元，请先充值！".equals(ShadowToast.getTextOfLatestToast()));
		// The refused invitation left nothing on the server for the friend.
		assertTrue(ask(other, "cooperation", "cooperation_list", item("type", "1")).getItems().isEmpty());
		// A credit of 9.99 is still below the threshold, so the sign code is refused again; adding
		// 0.01 brings the balance to exactly 10, which is enough.
		StandIn.credit(seller, "9.99");
		signCode(start, null);
		StandIn.credit(seller, "0.01");
		signCode(start, GeneralSignCodeActivity.class);

		inviteFriend(start, friend);
		// The start screen finishes once the server accepts the invitation.
		StandIn.await("发送成功", 5000, start::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<ReItem> coops = ask(other, "cooperation", "cooperation_list", item("type", "1")).getItems();
		assertEquals(1, coops.size());
		assertEquals(seller, coops.get(0).getMap().get("sellername"));
		assertEquals("范冰冰推荐的客户优惠信息", coops.get(0).getMap().get("title"));
		// The cooperation stores the agreement's maxicode JSON, which carries the same
		// commenderratio the agreement test reads.
		assertEquals(2, new JSONObject((String) coops.get(0).getMap().get("maxicode")).getInt("commenderratio"));
		StandIn.quit(other);
	}

	@Test
	public void createEditKeepDeleteAndChooseOffers() throws Exception {
		String seller = StandIn.account("123456");
		// No friends are needed here, so hub does not wait for the contact list.
		Activity start = start(hub(seller, false));
		start.findViewById(R.id.tv_prefer_title).performClick();
		Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
		ActivityController<CooperateStartPreferListActivity> lc = Robolectric.buildActivity(CooperateStartPreferListActivity.class, request)
				.setup();
		// On the list screen addfriend_btn opens a new, empty offer editor; on the editor the same
		// id saves.
		lc.get().findViewById(R.id.addfriend_btn).performClick();
		Activity offer = StandIn.next(lc.get(), CooperateStartPreferActivity.class);
		EditText title = offer.findViewById(R.id.prefer_title), content = offer.findViewById(R.id.prefer_content);
		// The title field is cleared first, so saving is refused for the empty title.
		title.setText("");
		offer.findViewById(R.id.addfriend_btn).performClick();
		assertEquals("优惠标题不能为空!", ShadowToast.getTextOfLatestToast());
		// 类别决定模板，标题用取回的商家名
		StandIn.await("商家资料", 5000, () -> !SettingProvider.getInstance(start).getSettingByCodeBeanAll("selfinfo").isEmpty());
		((Spinner) offer.findViewById(R.id.prefer_spinner)).setSelection(1);
		// Selection 1 fills the content from its template asynchronously, so the test polls for
		// the template text.
		StandIn.await("模板", 3000, () -> content.getText().toString().contains("门市价5折"));
		assertEquals(seller + "的优惠券", title.getText().toString());
		title.setText("午市九折");
		save(offer, "添加成功!");

		// 换一部手机：本地没有记录，列表从服务器取回
		for (PreferBean b : PreferProvider.getInstance(start).getAllList())
			if (b.getPrefertitle().equals("午市九折"))
				PreferProvider.getInstance(start).deleteByKey(b.getId());
		// A fresh list screen built from the same request finds no local row and has to load the
		// offer from the server.
		lc = Robolectric.buildActivity(CooperateStartPreferListActivity.class, request).setup();
		CooperateStartPreferListActivity list = lc.get();
		StandIn.await("服务器的优惠信息", 5000, () -> rowOrNull(list, "午市九折") != null);
		row(list, "午市九折").findViewById(R.id.modify).performClick();
		offer = StandIn.next(list, CooperateStartPreferActivity.class);
		((EditText) offer.findViewById(R.id.prefer_content)).setText("工作日午市八折");
		save(offer, "修改成功!");
		// Exactly one offer is on the server, so the sample offer is not stored there and the edit
		// did not add a second record.
		List<ReItem> server = ask(app(), "preferential", "prefer_list", item()).getItems();
		assertEquals(1, server.size());
		assertEquals("2000000", server.get(0).getMap().get("cid"));
		assertEquals("工作日午市八折", server.get(0).getMap().get("description"));

		// 返回键只存本地：未存到服务器的不能选
		list.findViewById(R.id.addfriend_btn).performClick();
		offer = StandIn.next(list, CooperateStartPreferActivity.class);
		((EditText) offer.findViewById(R.id.prefer_title)).setText("草稿");
		// The back button keeps the draft locally without saving it to the server, so the row
		// shows the "[请保存]" prefix.
		offer.findViewById(R.id.reg_back_btn).performClick();
		lc.pause().resume();
		assertEquals("[请保存]草稿", ((TextView) row(list, "草稿").findViewById(R.id.content_title)).getText().toString());
		row(list, "草稿").findViewById(R.id.select).performClick();
		assertEquals("请先编辑保存此优惠信息，并保存到服务器!", ShadowToast.getTextOfLatestToast());

		// Deleting asks for confirmation first; the server list is checked only after the success
		// toast.
		row(list, "午市九折").findViewById(R.id.delete).performClick();
		confirm();
		StandIn.await("删除", 5000, () -> "删除优惠信息成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ask(app(), "preferential", "prefer_list", item()).getItems().isEmpty());
		// Picking the sample offer and handing the result back puts its title on the start screen.
		pick(start, request, list, "范冰冰推荐的客户优惠信息");
		assertEquals("范冰冰推荐的客户优惠信息", ((TextView) start.findViewById(R.id.tv_prefer_title)).getText().toString());
	}

	@Test
	public void agreementWithCommissionTiersPeriodAndStandardTerms() throws Exception {
		String seller = StandIn.account("123456");
		Activity start = start(hub(seller, false));
		start.findViewById(R.id.tv_agreement_title).performClick();
		Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
		ActivityController<CooperateStartAgreenmentListActivity> lc = Robolectric.buildActivity(CooperateStartAgreenmentListActivity.class,
				request).setup();
		lc.get().findViewById(R.id.addfriend_btn).performClick();
		Activity edit = StandIn.next(lc.get(), CooperateStartAgreenmentActivity.class);
		// Saving before a title is entered is refused with a toast.
		edit.findViewById(R.id.addfriend_btn).performClick();
		assertEquals("请输入协议标题", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.cooperate_agree_title)).setText("春季合作");

		// Choosing the second way with 5 shows the master tier as a percentage of the paid amount,
		// "按实际支付金额的5%", built from three TextViews.
		tier(edit, R.id.cooperate_master_linear, R.id.provision_master_backway2, R.id.provision_master_backway2_et, "5");
		assertEquals("按实际支付金额的5%", text(edit, R.id.cooperate_master_backway_pre, R.id.cooperate_master_backway,
				R.id.cooperate_master_backway_next));
		// Choosing the third way with 8 on the use tier shows a fixed amount per order, "按每单8元".
		tier(edit, R.id.cooperate_use_linear, R.id.provision_master_backway3, R.id.provision_master_backway3_et, "8");
		assertEquals("按每单8元", text(edit, R.id.cooperate_use_backway_pre, R.id.cooperate_use_backway, R.id.cooperate_use_backway_next));
		// 转屏：提成页重建，不关闭
		edit.findViewById(R.id.cooperate_master_linear).performClick();
		ActivityController<CooperateStartSetCountActivity> turned = Robolectric.buildActivity(CooperateStartSetCountActivity.class,
				shadowOf(edit).getNextStartedActivityForResult().intent).setup();
		Activity before = turned.get();
		Configuration landscape = new Configuration(before.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange recreates the activity; neither the old instance nor the new one may
		// be finishing afterwards.
		turned.configurationChange(landscape);
		assertFalse(before.isFinishing() || turned.get().isFinishing());

		// 合作期限：标题栏返回不带结果，协议页不变；结束日期须在开始日期之后
		edit.findViewById(R.id.cooperate_limit_linear).performClick();
		Intent backRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The first date screen is left through the title bar, and its empty result is still
		// delivered to the editor.
		Activity back = Robolectric.buildActivity(CooperateStartSetDateActivity.class, backRequest).setup().get();
		back.findViewById(R.id.reg_back_btn).performClick();
		shadowOf(edit).receiveResult(backRequest, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		edit.findViewById(R.id.cooperate_limit_linear).performClick();
		Intent dateRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity date = Robolectric.buildActivity(CooperateStartSetDateActivity.class, dateRequest).setup().get();
		date.findViewById(R.id.cooperate_setdate_short).performClick();
		// The month argument counts from 0, so the text shown is one month higher than the number
		// passed.
		pickDate(date, R.id.start_time_btn, 2031, 2, 1);
		// A stop date earlier than the start is refused with a toast.
		pickDate(date, R.id.stop_time_btn, 2031, 0, 1);
		assertEquals("结束时间大于开始时间", ShadowToast.getTextOfLatestToast());
		pickDate(date, R.id.stop_time_btn, 2030, 9, 1);
		assertEquals("2030-10-01", ((TextView) date.findViewById(R.id.stop_time_tv)).getText().toString());
		// With a stop date after the start, confirming returns both dates, and the editor shows
		// them joined as one range.
		pickDate(date, R.id.stop_time_btn, 2031, 11, 31);
		date.findViewById(R.id.addfriend_btn).performClick();
		shadowOf(edit).receiveResult(dateRequest, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
		assertEquals("2031-03-01至2031-12-31", ((TextView) edit.findViewById(R.id.cooperate_start_time)).getText().toString());

		// 标准条款：阅读并同步
		edit.findViewById(R.id.general_agreement_rv).performClick();
		Activity terms = StandIn.next(edit, CooperateStartCommenAgreenActivity.class);
		// The confirm button is visible on the standard terms page, and tapping it syncs the
		// terms, which ends in a toast.
		assertEquals(View.VISIBLE, terms.findViewById(R.id.cooperate_agreement_confirm).getVisibility());
		terms.findViewById(R.id.cooperate_agreement_confirm).performClick();
		StandIn.await("同步", 5000, () -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));

		save(edit, "添加成功!");
		// The saved agreement is the only one on the server, so the samples are not stored there.
		List<ReItem> server = ask(app(), "preferential", "agreement_list", item()).getItems();
		assertEquals(1, server.size());
		Map<String, Object> row = server.get(0).getMap();
		assertEquals("春季合作", row.get("title"));
		JSONObject maxicode = new JSONObject((String) row.get("maxicode"));
		// The ratio fields are read as stored numbers, and the two tier values come back as the
		// strings typed into the setting screen.
		assertEquals(2, maxicode.getInt("commenderratio"));
		assertEquals("5", maxicode.getString("masterValue"));
		assertEquals(3, maxicode.getInt("consumerratio"));
		assertEquals("8", maxicode.getString("useValue"));
		assertEquals(1, maxicode.getInt("recommenderratio"));
		// Start and stop are stored as numeric strings, and the start is also copied into maxicode
		// as sTime.
		assertTrue(Long.parseLong((String) row.get("stoptime")) > Long.parseLong((String) row.get("starttime")));
		assertEquals(maxicode.getLong("sTime"), Long.parseLong((String) row.get("starttime")));

		// 修改已存到服务器的协议
		lc.pause().resume();
		row(lc.get(), "春季合作").findViewById(R.id.modify).performClick();
		edit = StandIn.next(lc.get(), CooperateStartAgreenmentActivity.class);
		// The reopened editor rebuilds the tier text from the saved maxicode.
		assertEquals("按每单8元", text(edit, R.id.cooperate_use_backway_pre, R.id.cooperate_use_backway, R.id.cooperate_use_backway_next));
		((EditText) edit.findViewById(R.id.cooperate_extra)).setText("节假日除外");
		save(edit, "修改成功!");
		row = ask(app(), "preferential", "agreement_list", item()).getItems().get(0).getMap();
		assertEquals("节假日除外", new JSONObject((String) row.get("maxicode")).getString("extra"));
		lc.pause().resume();
		row(lc.get(), "春季合作").findViewById(R.id.delete).performClick();
		confirm();
		StandIn.await("删除", 5000, () -> "删除合作协议成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ask(app(), "preferential", "agreement_list", item()).getItems().isEmpty());
	}

	@Test
	public void introductionMaterialWithRegionAndThreeAttachments() throws Exception {
		String seller = StandIn.account("123456");
		Activity start = start(hub(seller, false));
		start.findViewById(R.id.tv_introduce_title).performClick();
		Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
		ActivityController<CooperateStartIntroduceListActivity> lc = Robolectric.buildActivity(CooperateStartIntroduceListActivity.class,
				request).setup();
		CooperateStartIntroduceListActivity list = lc.get();
		// 示范介绍材料打开详情页
		row(list, "通用介绍").findViewById(R.id.modify).performClick();
		// The sample material opens its detail page instead of the editor.
		assertEquals(PreferDetailIntroduceActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		list.findViewById(R.id.addfriend_btn).performClick();
		CooperateStartIntroduceActivity edit = StandIn.next(list, CooperateStartIntroduceActivity.class);
		// Saving before a title is entered is refused with a toast.
		edit.findViewById(R.id.addfriend_btn).performClick();
		assertEquals("介绍材料标题不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.marks_title)).setText("门店介绍");
		((EditText) edit.findViewById(R.id.marks_content)).setText("欢迎光临");
		// Province, city and district are chosen in that order from their popup lists.
		region(edit, R.id.area_tv_provice, "provice_pWindow", "广东省");
		region(edit, R.id.area_tv_city, "city_pWindow", "深圳市");
		region(edit, R.id.area_tv_district, "district_pWindow", "南山区");
		((EditText) edit.findViewById(R.id.prefer_address)).setText("科技路1号");

		// 相机拍照后按 4:3 裁剪（相机的输出文件先经媒体库登记）
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		edit.findViewById(R.id.takephoto_image).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera writes its photo to the EXTRA_OUTPUT path and returns no data, so an 800 by 800
		// JPEG is written there before RESULT_OK arrives with a null Intent.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 800);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		crop(edit);
		// 图库选图后裁剪
		edit.findViewById(R.id.choosepicture_image).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery answers with a file Uri for a 640 by 300 JPEG in the cache directory.
		File picked = jpeg(new File(edit.getCacheDir(), "gallery.jpg"), 640, 300);
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(edit);
		// 文件：超过 10M 的不收
		File root = Environment.getExternalStorageDirectory();
		try (RandomAccessFile big = new RandomAccessFile(new File(root, "大文件.zip"), "rw")) {
			// 11 * 1024 * 1024 gives 11534336 bytes, just over the 10 MB limit, without writing
			// any content.
			big.setLength(11L * 1024 * 1024);
		}
		Files.write(new File(root, "价目表.txt").toPath(), "套餐A 88元".getBytes(StandardCharsets.UTF_8));
		file(edit, "大文件.zip");
		assertEquals("单个附件大小不能大于10M,请重试", ShadowToast.getTextOfLatestToast());
		// The text file becomes the third attachment, so the next photo request is refused.
		file(edit, "价目表.txt");
		edit.findViewById(R.id.takephoto_image).performClick();
		assertEquals("最多只能添加三份附件！", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.addfriend_btn).performClick();
		// Saving uploads the attachments before the record is stored, so this wait is longer than
		// the others.
		StandIn.await("上传并保存", 10000, edit::isFinishing);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		List<ReItem> server = ask(app(), "preferential", "introduce_list", item()).getItems();
		assertEquals(1, server.size());
		Map<String, Object> row = server.get(0).getMap();
		assertEquals("门店介绍", row.get("title"));
		// The four address parts are stored in separate columns and concatenated here for one
		// comparison.
		assertEquals("广东省深圳市南山区科技路1号", "" + row.get("provice") + row.get("area") + row.get("district") + row.get("address"));
		JSONArray files = new JSONArray((String) row.get("filedata"));
		assertEquals(3, files.length());
		Set<String> paths = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			String path = files.getJSONObject(i).getString("filepath");
			// Each path must have the upload prefix and be new to the set, since add returns false
			// for a duplicate.
			assertTrue(path, path.startsWith("/fileUploadDown/") && paths.add(path));
			// Each attachment is downloaded back from the local server and must answer 200 with a
			// non-empty body.
			HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
			assertEquals(200, http.getResponseCode());
			assertTrue(http.getContentLength() > 0);
		}

		// 修改：已上传的附件不再上传
		lc.pause().resume();
		row(list, "门店介绍").findViewById(R.id.modify).performClick();
		edit = StandIn.next(list, CooperateStartIntroduceActivity.class);
		((EditText) edit.findViewById(R.id.marks_content)).setText("欢迎再次光临");
		save(edit, "修改成功!");
		row = ask(app(), "preferential", "introduce_list", item()).getItems().get(0).getMap();
		assertEquals("欢迎再次光临", row.get("content"));
		JSONArray kept = new JSONArray((String) row.get("filedata"));
		for (int i = 0; i < 3; i++)
			assertTrue(paths.remove(kept.getJSONObject(i).getString("filepath")));
		lc.pause().resume();
		row(list, "门店介绍").findViewById(R.id.delete).performClick();
		confirm();
		StandIn.await("删除", 5000, () -> "删除介绍材料成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ask(app(), "preferential", "introduce_list", item()).getItems().isEmpty());
	}

	@Test
	public void spinnerFlowInvitesOrSendsTheCustomAgreementByChat() throws Exception {
		String seller = StandIn.account("123456"), friend = StandIn.account("123456");
		XMPPConnection other = befriend(seller, friend);
		// Only the login and the friend-list sync are needed; the hub itself is not used.
		hub(seller, true);
		// This entry screen is built directly, without an Intent, after the login above.
		Activity coop = Robolectric.buildActivity(CooperateStartActivity.class).setup().get();
		coop.findViewById(R.id.source_manager_btn).performClick();
		Activity source = StandIn.next(coop, CooperateStartSourceActivity.class);
		source.findViewById(R.id.preferential_content_btn).performClick();
		assertEquals(CooperateStartPreferListActivity.class.getName(), shadowOf(source).getNextStartedActivity().getComponent().getClassName());
		source.findViewById(R.id.makings_manager_btn).performClick();
		assertEquals(CooperateStartIntroduceListActivity.class.getName(),
				shadowOf(source).getNextStartedActivity().getComponent().getClassName());
		// The help icon starts a view Intent whose data is the help page address.
		coop.findViewById(R.id.question_image).performClick();
		assertEquals("http://www.helpsite.example/wap/help/use_process.html", shadowOf(coop).getNextStartedActivity().getDataString());
		coop.findViewById(R.id.cooperate_protocol_btn).performClick();
		assertEquals(CooperateStartAgreenmentListActivity.class.getName(), shadowOf(coop).getNextStartedActivity().getComponent().getClassName());

		coop.findViewById(R.id.choose_cooperate_btn).performClick();
		Activity select = StandIn.next(coop, CooperateStartSelectCooperateActivity.class);
		select.findViewById(R.id.choose_cooperate_invite).performClick();
		assertEquals("请先选择合作联系人", ShadowToast.getTextOfLatestToast());
		ExpandableListView contacts = select.findViewById(R.id.choose_cooperate_list);
		// Converts the first child of the second group into the flat position that
		// performItemClick expects, and clicks it with a freshly built child view.
		int flat = contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		contacts.performItemClick(contacts.getExpandableListAdapter().getChildView(1, 0, false, null, contacts), flat, 0);
		select.findViewById(R.id.choose_cooperate_custom).performClick();
		// The custom send needs the agreement checkbox ticked, like the sign code.
		assertEquals("请先同意并核对信息！", ShadowToast.getTextOfLatestToast());
		((CheckBox) select.findViewById(R.id.check_agree_cb)).setChecked(true);

		// The collector is created before the send so the chat message cannot arrive unobserved.
		PacketCollector chat = other.createPacketCollector(new PacketTypeFilter(Message.class));
		select.findViewById(R.id.choose_cooperate_custom).performClick();
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		// nextResult waits up to 5 seconds and gives null if no message came, which the next
		// assertion reports.
		Message card = (Message) chat.nextResult(5000);
		assertNotNull(card);
		// The chat body must carry the message type marker at index 6 of MsgBean.TYPE and the
		// sample offer's title.
		assertTrue(card.getBody(), card.getBody().contains(MsgBean.TYPE[6]) && card.getBody().contains("范冰冰推荐的客户优惠信息"));

		// With no credit yet the invitation is refused; a credit of exactly 10 is then enough.
		select.findViewById(R.id.choose_cooperate_invite).performClick();
		StandIn.await("余额不足", 5000, () -> "您的余额不足10元，请先充值！".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.credit(seller, "10");
		select.findViewById(R.id.choose_cooperate_invite).performClick();
		StandIn.await("发送成功", 5000, select::isFinishing);
		List<ReItem> coops = ask(other, "cooperation", "cooperation_list", item("type", "1")).getItems();
		assertEquals(1, coops.size());
		// 本地记下合作项，好友标为已合作
		assertEquals(coops.get(0).getMap().get("cooperid"), "" + CooperateItemProvider.getInstance(select).getAll().get(0).getCooperid());
		assertEquals("1", FriendsProvider.getInstance(select).getContactListAll().get(0).getGroups());
		StandIn.quit(other);
	}

	/** 点“生成快捷推荐码”：余额够时打开 type，否则提示余额不足。 */
	private static void signCode(Activity start, Class<?> type) throws Exception {
		// Clearing toasts and recorded starts keeps an earlier toast or a leftover Intent from
		// deciding the outcome.
		ShadowToast.reset();
		shadowOf(start).clearNextStartedActivities();
		start.findViewById(R.id.generate_sign_code).performClick();
		if (type == null) {
			StandIn.await("余额不足", 5000, () -> "您的余额不足10元，请先充值！".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(start).getNextStartedActivity());
		} else {
			// One-element array so the polling lambda can keep the Intent it found.
			Intent[] next = new Intent[1];
			StandIn.await("推荐码", 5000, () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
			assertEquals(type.getName(), next[0].getComponent().getClassName());
			// The started screen must receive the chosen agreement as a Serializable extra.
			assertNotNull(next[0].getSerializableExtra("agreement"));
		}
	}

	/** 点保存，等服务器回答后界面关闭并提示 toast。 */
	private static void save(Activity edit, String toast) throws Exception {
		edit.findViewById(R.id.addfriend_btn).performClick();
		// The editor finishes only after the server answers, and the toast then tells whether it
		// added or modified.
		StandIn.await(toast, 5000, edit::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the hub's start button and returns the start screen that this opens.
	 */
	private static Activity start(Activity hub) throws Exception {
		hub.findViewById(R.id.start_cooperate_btn).performClick();
		return StandIn.next(hub, StartCooperationActivity.class);
	}

	/** 删除确认框点“是”。 */
	private static void confirm() {
		// The confirmation is a custom dialog, so its yes button is found inside the latest
		// dialog's window.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm_yes).performClick();
	}

	/** 设一级返利：打开设置界面，勾选方式 way 并填 value，完成后结果交回。 */
	private static void tier(Activity edit, int linear, int way, int field, String value) {
		edit.findViewById(linear).performClick();
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity count = Robolectric.buildActivity(CooperateStartSetCountActivity.class, request).setup().get();
		count.findViewById(way).performClick();
		((EditText) count.findViewById(field)).setText(value);
		count.findViewById(R.id.addfriend_btn).performClick();
		// The setting screen's result code and Intent go back to the editor as the answer to its
		// request.
		shadowOf(edit).receiveResult(request, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
	}

	/**
	 * Concatenates the text of several views, for example prefix, value and suffix giving "按每单8元".
	 */
	private static String text(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(((TextView) a.findViewById(id)).getText());
		return sb.toString();
	}

	/** 点日期按钮，在日期对话框里选定日期（month 从 0 起）。 */
	private static void pickDate(Activity date, int button, int year, int month, int day) {
		date.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the dialog's date callback posted, such as the
		// refusal toast or the new text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点地区标签，在弹出的列表里点中 name。 */
	private static void region(Activity edit, int label, String window, String name) throws Exception {
		edit.findViewById(label).performClick();
		// Reads the activity's private popup field named by window, then that popup's lvPopupList;
		// getDeclaredField sees only fields declared on the exact runtime class.
		ListView lv = (ListView) field(field(edit, window), "lvPopupList");
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (String.valueOf(lv.getAdapter().getItem(i)).equals(name)) {
				lv.performItemClick(null, i, i);
				assertEquals(name, ((TextView) edit.findViewById(label)).getText().toString());
				return;
			}
		// Reached only when no item's text equals name.
		throw new AssertionError("没有 " + name);
	}

	/**
	 * Reads a private field by reflection; an unknown name throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** 裁剪界面点“完成”，结果交回。 */
	private static void crop(Activity edit) {
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
		// Done is tapped without moving the crop frame, so the default frame is used.
		crop.findViewById(R.id.btn_done).performClick();
		shadowOf(edit).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** 用文件列表选 name（SD 卡根目录下）。 */
	private static void file(Activity edit, String name) {
		edit.findViewById(R.id.choosefile_image).performClick();
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity files = Robolectric.buildActivity(FileListActivity.class, request).setup().get();
		ListView lv = files.findViewById(R.id.frmfiles_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((File) lv.getAdapter().getItem(i)).getName().equals(name))
				lv.performItemClick(null, i, i);
		shadowOf(edit).receiveResult(request, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
	}

	/** 设备上的媒体库：登记文件（arg 为路径）时交回它的 Uri（拍照时系统先让它登记输出文件）。 */
	public static class Media extends ContentProvider {
		/**
		 * Gives back a Bundle whose EXTRA_STREAM is a file Uri for the path passed as arg; every
		 * other operation returns null, 0 or true.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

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

	/** 一张 JPEG 图片。 */
	private static File jpeg(File f, int w, int h) throws Exception {
		// Creates missing parent folders, then writes a new all-black RGB image of the given size
		// as JPEG.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** 应用自己的连接（查服务器上本人的记录）。 */
	private static XMPPConnection app() {
		// Returns the app's own connection, so queries through it see the logged-in seller's
		// records.
		return XmppConnectionManager.getConnection(RuntimeEnvironment.getApplication());
	}

	/** 邀请联系人：在好友列表里勾选 friend，确定后结果交回开始合作界面（它随即发送邀请）。 */
	private static void inviteFriend(Activity start, String friend) throws Exception {
		// The toast is cleared so the caller's wait reads this invitation's answer.
		ShadowToast.reset();
		start.findViewById(R.id.choose_cooperate_invite).performClick();
		Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(CooperateStartFriendsListActivity.class.getName(), request.getComponent().getClassName());
		Activity friends = Robolectric.buildActivity(CooperateStartFriendsListActivity.class, request).setup().get();
		ListView lv = friends.findViewById(R.id.contact_list_view);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((FriendBean) lv.getAdapter().getItem(i)).getFriendname().equals(friend))
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		TextView ok = friends.findViewById(R.id.addfriend_btn);
		// The button's count shows exactly one contact selected before confirming.
		assertEquals("确定[1]", ok.getText().toString());
		ok.performClick();
		shadowOf(start).receiveResult(request, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
	}

	/**
	 * Turns alternating keys and values into a map, so item("type", "1") gives {type=1} and item()
	 * gives an empty map; an odd count throws when the last key has no value.
	 */
	private static Map<String, Object> item(String... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	// ---- 帮助 ----

	/** 两个用户互为好友（各自的 Smack 客户端互相订阅），返回 friend 的客户端。 */
	private static XMPPConnection befriend(String a, String b) throws Exception {
		// Each side sends subscribe and the other answers subscribed, in both directions; the
		// short sleep gives the server time to process before a's client quits.
		XMPPConnection ca = StandIn.other(a, "123456"), cb = StandIn.other(b, "123456");
		presence(ca, b, Presence.Type.subscribe);
		presence(cb, a, Presence.Type.subscribed);
		presence(cb, a, Presence.Type.subscribe);
		presence(ca, b, Presence.Type.subscribed);
		Thread.sleep(200);
		StandIn.quit(ca);
		return cb;
	}

	/**
	 * Sends a presence of the given type to the user's address on the XMPP domain.
	 */
	private static void presence(XMPPConnection c, String to, Presence.Type type) {
		Presence p = new Presence(type);
		p.setTo(to + "@xmpp.example");
		c.sendPacket(p);
	}

	/** 登录并打开管理首页（等好友列表同步到本地）。 */
	private static Activity hub(String user, boolean friends) throws Exception {
		// Logs in and opens the SHARE tab; with friends set, waits up to 10 seconds for the
		// contact list to reach the local provider.
		MainActivity main = StandIn.login(user, "123456");
		Activity hub = StandIn.tab(main, "SHARE");
		if (friends)
			StandIn.await("好友列表", 10000, () -> !FriendsProvider.getInstance(hub).getContactListAll().isEmpty());
		return hub;
	}

	/** 点击 label 打开选择列表，点中标题以 title 开头的一行，把结果交回。 */
	private static <T extends Activity> T choose(Activity from, int label, Class<T> type, String title) throws Exception {
		from.findViewById(label).performClick();
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		// The request must target the expected list screen before that screen is built from it.
		assertEquals(type.getName(), request.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, request).setup();
		T list = c.get();
		StandIn.await("列表", 3000, () -> true);
		pick(from, request, list, title);
		return list;
	}

	/** 在选择列表 list 里点中标题以 title 开头的一行，把结果交回 from。 */
	private static void pick(Activity from, Intent request, Activity list, String title) {
		// Tapping a row's title selects it and must finish the list before its result is handed
		// back.
		row(list, title).findViewById(R.id.content_title).performClick();
		assertTrue(list.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * Like rowOrNull, but fails the test when no row matches.
	 */
	private static View row(Activity list, String title) {
		View v = rowOrNull(list, title);
		if (v == null)
			throw new AssertionError("没有 " + title);
		return v;
	}

	/** 列表里标题（去掉“[请保存]”）以 title 开头的一行。 */
	private static View rowOrNull(Activity list, String title) {
		// The ListView id depends on the list type; any list that is neither an offer list nor an
		// agreement list is treated as the introduction list.
		ListView lv = list.findViewById(list instanceof CooperateStartPreferListActivity ? R.id.prefer_list
				: list instanceof CooperateStartAgreenmentListActivity ? R.id.provision_list : R.id.manager_introduce_list);
		ListAdapter a = lv.getAdapter();
		// A list without an adapter yet counts as having no rows, so polling callers simply try
		// again.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row view is built fresh from the adapter, so its buttons act on the current
			// data.
			View v = a.getView(i, null, lv);
			String text = ((TextView) v.findViewById(R.id.content_title)).getText().toString().replace("[请保存]", "");
			if (text.startsWith(title))
				return v;
		}
		return null;
	}

	/** 用测试自己的客户端发一个自定义请求，返回服务器的回答。 */
	static ReIQ ask(XMPPConnection c, String ns, String action, Map<String, Object> item) {
		// The action goes in the request's own map, and ReIQType.valueOf throws for a namespace
		// name it does not know.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("action", action);
		ReIQ iq = new ReIQ(m, "request", ReIQ.ReIQType.valueOf(ns));
		iq.setTo("server@xmpp.example");
		iq.addItem(new ReItem(item));
		// The collector filters on the request's packet ID and is created before sending, so only
		// this reply is taken.
		PacketCollector col = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		c.sendPacket(iq);
		ReIQ r = (ReIQ) col.nextResult(5000);
		col.cancel();
		// A missing reply after 5 seconds fails with the action name as the message.
		assertNotNull(action, r);
		return r;
	}
}
