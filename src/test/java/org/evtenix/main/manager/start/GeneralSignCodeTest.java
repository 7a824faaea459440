/*
 * Robolectric tests of the referral sign-code screen and the sharing paths it opens. signCode
 * seeds the server over a separate XMPP connection with an offer, an agreement and an
 * introduction. It then logs in through the UI and walks the start-cooperation screen, using pick
 * for each record, until the sign-code activity opens. The tests decode the rendered QR bitmap and
 * the saved PNG, and click each share target. They also check the Weibo editor's 140-character
 * cap, and that the manifest routes the WeChat refresh broadcast and the callback activity. setUp
 * runs StandIn.start before every test.
 */
package org.evtenix.main.manager.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.openapi.BaseResp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.StandIn;
import org.evtenix.main.share.Setup;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.utils.FileUtils;
import org.galvomex.business.R;
import org.galvomex.wxapi.AppRegister;
import org.galvomex.wxapi.WXEntryActivity;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/** 一键推荐码（生成、另存 PNG），分享推荐链接，编辑后发到新浪微博；微信回调界面与注册接收器。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralSignCodeTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** 商家登录后从“开始合作”选好服务器上的优惠、协议、介绍，余额够 10 元时打开推荐码界面。 */
	private GeneralSignCodeActivity signCode(String seller, String[] ids) throws Exception {
		// The seller's records are created on a second connection, which is quit before the UI
		// login. ids receives the three record ids in order: offer, agreement, introduction. The
		// first test compares them with the QR payload.
		XMPPConnection o = StandIn.other(seller, "123456");
		Setup.credit(o, seller);
		// The offer is sent with start and end times of 0. The agreement below instead starts at
		// the current time, with a stop time of 0.
		ids[0] = id(Setup.iq(o, ReIQType.preferential, "add_prefer", null, "preferid", "0", "cid", "1", "prefername", "周末九折", "prefertitle", "周末九折",
				"description", "凭码九折", "address", "线上(无地址)", "provice", "线上(无地址)", "starttime", "0", "endtime", "0"));
		ids[1] = id(Setup.iq(o, ReIQType.preferential, "add_agreement", null, "title", "推广协议", "maxicode", "{}", "starttime",
				String.valueOf(System.currentTimeMillis()), "stoptime", "0"));
		ids[2] = id(Setup.iq(o, ReIQType.preferential, "add_introduce", null, "title", "店铺介绍", "content", "老店", "filedata", "[]"));
		StandIn.quit(o);
		// Logging in through the UI sets MainApplication's user id to this seller. The tests later
		// compare that id with sellerid in the payload and with the share URL.
		MainActivity main = StandIn.login(seller, "123456");
		Activity manager = StandIn.tab(main, "SHARE");
		manager.findViewById(R.id.start_cooperate_btn).performClick();
		StartCooperationActivity start = StandIn.next(manager, StartCooperationActivity.class);
		pick(start, R.id.tv_prefer_title, CooperateStartPreferListActivity.class, R.id.prefer_list, "周末九折");
		pick(start, R.id.tv_agreement_title, CooperateStartAgreenmentListActivity.class, R.id.provision_list, "推广协议");
		pick(start, R.id.tv_introduce_title, CooperateStartIntroduceListActivity.class, R.id.manager_introduce_list, "店铺介绍");
		((CheckBox) start.findViewById(R.id.check_agree_cb)).setChecked(true);
		// All three picks have been handed back to start, and the agree box is ticked, before
		// generating the code.
		start.findViewById(R.id.generate_sign_code).performClick();
		return StandIn.next(start, GeneralSignCodeActivity.class);
	}

	/**
	 * Reads the id entry of the first item in an IQ reply. An empty reply list throws
	 * IndexOutOfBoundsException.
	 */
	private static String id(List<ReItem> items) {
		return (String) items.get(0).getMap().get("id");
	}

	/** 点标签打开选择列表，等服务器的记录同步进来，选中标题为 title 的一行，把结果交回。 */
	private static void pick(Activity start, int label, Class<? extends Activity> type, int listId, String title) throws Exception {
		start.findViewById(label).performClick();
		Activity list = StandIn.next(start, type);
		ListView rows = list.findViewById(listId);
		// A one-element array lets the lambda record the matching row index. -1 means not found
		// yet.
		int[] at = { -1 };
		StandIn.await("列表中的 " + title, 10000, () -> {
			// The adapter can still be null or empty while records sync, so each poll rebuilds
			// every row view and compares its title. If several rows match, the last one wins.
			for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
				if (((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.content_title)).getText()
						.toString().equals(title))
					at[0] = i;
			return at[0] >= 0;
		});
		// Clicks the title view of a freshly built row rather than performing a list item click.
		// The assertion after it requires that click to finish the list activity.
		rows.getAdapter().getView(at[0], null, rows).findViewById(R.id.content_title).performClick();
		assertTrue(list.isFinishing());
		// Robolectric does not route activity results by itself, so the list's result code and
		// intent are handed to start by hand, as onActivityResult would get them.
		shadowOf(start).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	@Test
	public void signCodeEncodesTheChosenOfferAndIsSavedAsAPng() throws Exception {
		String seller = StandIn.account("123456");
		String[] ids = new String[3];
		GeneralSignCodeActivity sign = signCode(seller, ids);
		// The QR text is this prefix followed by a JSON object, so everything after
		// prefix.length() must parse as JSON.
		String prefix = "http://www.share-host.example/s/e.php?t=c&k=";
		String text = Setup.decode(((BitmapDrawable) ((ImageView) sign.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap());
		assertTrue(text, text.startsWith(prefix));
		JSONObject k = new JSONObject(text.substring(prefix.length()));
		assertEquals(ids[0], k.getString("preferid"));
		assertEquals(ids[1], k.getString("agreenmentid"));
		assertEquals(ids[2], k.getString("introduceid"));
		assertEquals(MainApplication.getInstance().getUserid(), k.getString("sellerid"));
		assertEquals(seller, k.getString("sellername"));

		// Saving first shows a dialog whose content names the target path. Confirming writes the
		// PNG, toasts, and starts an activity whose data URI points at the file.
		sign.findViewById(R.id.download_img).performClick();
		Dialog save = ShadowDialog.getLatestDialog();
		String where = ((TextView) save.findViewById(R.id.custom_content)).getText().toString();
		save.findViewById(R.id.custom_ok).performClick();
		String toast = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(toast, toast.startsWith("图片已经保存在"));
		File file = new File(shadowOf(sign).getNextStartedActivity().getData().getPath());
		// The dialog shows the path with SDCARDPATH removed. For example, a file at SDCARDPATH
		// followed by /a/b.png must be shown as 路径：/a/b.png.
		assertEquals("路径：" + file.getPath().replace(FileUtils.SDCARDPATH, ""), where);
		byte[] png = Files.readAllBytes(file.toPath());
		// The saved image must decode to exactly the same text as the on-screen code.
		assertEquals(text, Setup.decode(BitmapFactory.decodeByteArray(png, 0, png.length)));
	}

	/** 分享对话框的一个去处。 */
	private static void share(Activity sign, int target) {
		sign.findViewById(R.id.share_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
		// Idling the main looper runs work posted by the click, so its toasts and started
		// activities are visible to the assertions that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void referralLinkGoesToAbsentAppsAndToTheWeiboEditorWhereThePostFails() throws Exception {
		String seller = StandIn.account("123456");
		GeneralSignCodeActivity sign = signCode(seller, new String[3]);
		share(sign, R.id.share_weixin);
		// With no client installed, both WeChat targets toast the same text. reset clears the
		// first toast, so the second assertion cannot pass on a stale one.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		share(sign, R.id.share_weixin_friend);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// The two QQ targets are only clicked; nothing is asserted about them.
		share(sign, R.id.share_qq);
		share(sign, R.id.share_qqzone);
		// With no stored Weibo token, sharing toasts an authorisation error and starts no
		// activity.
		share(sign, R.id.share_sina_weibo);
		assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sign).getNextStartedActivity());

		// 以前登录过微博：留下的授权仍有效时进入编辑界面
		Oauth2AccessToken token = new Oauth2AccessToken();
		// The token expires 3600000 ms, one hour, after now. Writing it through the keeper makes
		// the next share open the editor instead of failing.
		token.setToken("t");
		token.setExpiresTime(System.currentTimeMillis() + 3600000);
		SinaAccessTokenKeeper.writeAccessToken(sign, token);
		share(sign, R.id.share_sina_weibo);
		ShareMsgActivity edit = StandIn.next(sign, ShareMsgActivity.class);
		// The url extra must end with the seller id, the seller name and a signature. The
		// signature is the lowercase hex MD5 of the user id.
		String url = edit.getIntent().getStringExtra("url");
		String uid = MainApplication.getInstance().getUserid();
		assertTrue(url, url.endsWith("&sellerid=" + uid + "&sellername=" + seller + "&signature=" + md5(uid)));
		EditText content = edit.findViewById(R.id.share_content);
		assertTrue(content.getText().toString().startsWith("这是由[" + seller + "]提供的"));
		edit.findViewById(R.id.share_btn).performClick();
		// The post is expected to fail with a toast, and the editor must stay open afterwards.
		StandIn.await("发送结果", 5000, () -> "发送微博失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	/**
	 * Hex-encodes the MD5 of the UTF-8 bytes. With %02x a Byte is formatted unsigned, so -1
	 * becomes ff and 10 becomes 0a, giving 32 characters.
	 */
	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@Test
	public void weiboTextIsHeldTo140Characters() throws Exception {
		StringBuilder desc = new StringBuilder();
		// Builds 150 consecutive CJK characters starting at U+4E00, which is 10 over the limit.
		for (int i = 0; i < 150; i++)
			desc.append((char) ('一' + i));
		ShareMsgActivity edit = Robolectric.buildActivity(ShareMsgActivity.class,
				new Intent().putExtra("desc", desc.toString()).putExtra("url", "http://www.share-host.example/x")).setup().get();
		EditText content = edit.findViewById(R.id.share_content);
		// The editor keeps the first 139 characters plus a space, 140 in all, and toasts the
		// truncation notice.
		assertEquals(desc.substring(0, 139) + " ", content.getText().toString());
		assertEquals("分享字数不能超过140个，默认截取前面140个字", ShadowToast.getTextOfLatestToast());
		// Appending one more character still leaves length 140, so the field caps input and the
		// counter shows 0 left.
		content.append("多");
		assertEquals(140, content.length());
		assertEquals("您还可以输入0个字", ((TextView) edit.findViewById(R.id.surplus_words)).getText().toString());
	}

	@Test
	public void weChatReachesItsEntryScreenAndRegisterReceiverThroughTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// The manifest must register AppRegister for the refresh action. Only the first matching
		// receiver is checked.
		assertEquals(AppRegister.class.getName(), app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
		// The callback is addressed as the package name plus .wxapi.WXEntryActivity. It must
		// resolve to an entry whose targetActivity is WXEntryActivity, that is, an activity alias.
		Intent callback = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
		assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(callback, 0).activityInfo.targetActivity);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
		// An anonymous BaseResp carrying the user-cancel code. The entry screen must finish when
		// it receives it.
		BaseResp resp = new BaseResp() {
		};
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(resp);
		assertTrue(entry.isFinishing());
	}
}
