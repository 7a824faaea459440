/*
 * Robolectric tests of the QR-code screens and of QRCodeBean. The first test takes a commender
 * from the share tab through the cooperation lists to GeneralQRCodeActivity, decodes the QR image
 * shown there, then copies and sends the preferential code. It then checks the seller's view of
 * that code with custom IQs through Setup. The second feeds an encoded frame to CaptureActivity
 * and expects plain text to open ShowQrcodeTextActivity; the third checks how QRCodeBean.parseUrl
 * splits URLs.
 */
package org.evtenix.main.share.qrcode.coder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.StandIn;
import org.evtenix.main.contact.AddFriendActivity;
import org.evtenix.main.manager.CooperateManagerAllActivity;
import org.evtenix.main.manager.CooperateManagerDetailActivity;
import org.evtenix.main.manager.CooperateManagerForSelfActivity;
import org.evtenix.main.share.Setup;
import org.galvomex.business.R;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/** 取优惠码并复制，把码送给商家，显示扫出的文字；QRCodeBean 拆分二维码网址。 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJobsTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void commenderGetsCopiesAndSendsHisPreferentialCode() throws Exception {
		String seller = StandIn.account("123456"), commender = StandIn.account("123456");
		// The cooperation is created and confirmed before the commender logs in, so the
		// self-cooperation list is expected to hold exactly one row.
		String cooperid = Setup.cooperation(seller, commender, "到店九折");
		MainActivity main = StandIn.login(commender, "123456");
		Activity manager = StandIn.tab(main, "SHARE");
		manager.findViewById(R.id.cooperate_manage_btn).performClick();
		Activity all = StandIn.next(manager, CooperateManagerAllActivity.class);
		all.findViewById(R.id.me_to_other).performClick();
		Activity list = StandIn.next(all, CooperateManagerForSelfActivity.class);
		ListView rows = list.findViewById(R.id.manager_cooperate_list);
		StandIn.await("合作列表", 10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		Activity detail = StandIn.next(list, CooperateManagerDetailActivity.class);
		View general = detail.findViewById(R.id.general_code);
		// The generate-code button is expected to become visible only after the detail screen has
		// loaded.
		StandIn.await("生成优惠码按钮", 10000, () -> general.getVisibility() == View.VISIBLE);
		general.performClick();
		GeneralQRCodeActivity code = StandIn.next(detail, GeneralQRCodeActivity.class);

		// 推荐码二维码能扫回它的网址（这次合作、本人、服务器给的推荐号）
		ImageView qr = code.findViewById(R.id.iv_qr_image);
		StandIn.await("二维码", 10000, () -> qr.getDrawable() != null);
		String text = Setup.decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
		// A URL with key "c" carries JSON whose cooperid is this cooperation and whose comsumerid
		// (spelled as the server sends it) is the logged-in user's id.
		QRCodeBean bean = QRCodeBean.parseUrl(text);
		assertEquals(text, "c", bean.getKey());
		JSONObject k = new JSONObject(bean.getJson());
		String uid = MainApplication.getInstance().getUserid();
		assertEquals(cooperid, k.getString("cooperid"));
		assertEquals(uid, k.getString("comsumerid"));
		code.findViewById(R.id.btn_qr_prefercode).performClick();
		TextView shown = code.findViewById(R.id.tv_qr_prefercode);
		StandIn.await("优惠码", 10000, () -> shown.getVisibility() == View.VISIBLE);
		String shownCode = shown.getText().toString();
		code.findViewById(R.id.copy_btn).performClick();
		ClipboardManager clip = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item must equal the code shown on screen.
		assertEquals(shownCode, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已经复制到剪贴板!", ShadowToast.getTextOfLatestToast());

		// 送码给商家，商家收得到这张码；5 分钟内不能再送
		code.findViewById(R.id.sendCode).performClick();
		StandIn.await("送码", 10000, () -> ShadowToast.getTextOfLatestToast().startsWith("优惠码已经发送"));
		code.findViewById(R.id.sendCode).performClick();
		// A second send right after the first is refused with the five-minute toast rather than
		// sent again.
		StandIn.await("再次送码", 10000, () -> "5分钟内只能发送一次!".equals(ShadowToast.getTextOfLatestToast()));
		XMPPConnection s = StandIn.other(seller, "123456");
		// The seller asks with an empty sellerid and expects a single entry, sent by the
		// commender.
		List<ReItem> sent = Setup.iq(s, ReIQType.preferential, "sendpreferential_list", null, "sellerid", "");
		assertEquals(1, sent.size());
		assertEquals(commender, sent.get(0).getMap().get("username"));
		// Both sides are re-serialised through JSONObject so that only their content is compared,
		// not their formatting.
		assertEquals(k.toString(), new JSONObject((String) sent.get(0).getMap().get("maxicode")).toString());
		// 复制的码（用户编码加优惠码）在商家那里验得过，验出的是这位推荐人的码
		String usercode = (String) Setup.iq(s, ReIQType.account, "get_userinfo", null, "uid", uid).get(0).getMap().get("usercode");
		Map<String, Object> checked = Setup.iq(s, ReIQType.userconsume, "userconsume_verify", null, "prefercode", shownCode).get(0).getMap();
		StandIn.quit(s);
		assertEquals(commender, checked.get("consumername"));
		// The copied code is the user code followed by the verified prefercode: a usercode "U1"
		// with prefercode "99" must show as "U199".
		assertEquals(usercode + checked.get("prefercode"), shownCode);
	}

	@Test
	public void scannedTextThatIsNoCardIsShown() throws Exception {
		String user = StandIn.account("123456");
		Activity contact = StandIn.tab(StandIn.login(user, "123456"), "CONTACT");
		contact.findViewById(R.id.addfriend_btn).performClick();
		// The add-friend button opens a popup, and the ll_addfriend entry in that latest popup
		// starts AddFriendActivity.
		shadowOf(contact.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_addfriend).performClick();
		Activity add = StandIn.next(contact, AddFriendActivity.class);
		String text = "http://www.demo-shop.example/店铺?id=7";
		// The frame given to CaptureActivity is this text encoded by EncodingHandler at size 400;
		// the scan started below is expected to read it back.
		CaptureActivity.setCameraFrame(EncodingHandler.createQRCode(text, 400));
		add.findViewById(R.id.search_qrcode).performClick();
		Activity scan = StandIn.next(add, CaptureActivity.class);
		ShowQrcodeTextActivity shown = StandIn.next(scan, ShowQrcodeTextActivity.class);
		assertEquals(text, ((TextView) shown.findViewById(R.id.etShowText)).getText().toString());
		// The scanner finishes after handing the text on to ShowQrcodeTextActivity.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void qrUrlSplitsIntoKeyAndJsonAndAnythingElseIsAPlainUrl() {
		// The t parameter becomes the key and the k parameter becomes the JSON. Without k, the key
		// is "url" and the whole address is kept as the JSON value.
		QRCodeBean card = QRCodeBean.parseUrl("http://www.qr-service.example/s/e.php?t=f&k={\"username\":\"10001\"}");
		assertEquals("f", card.getKey());
		assertEquals("{\"username\":\"10001\"}", card.getJson());
		QRCodeBean other = QRCodeBean.parseUrl("http://www.qr-service.example/s/e.php?t=c");
		assertEquals("url", other.getKey());
		assertEquals("http://www.qr-service.example/s/e.php?t=c", other.getJson());
	}
}
