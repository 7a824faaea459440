/*
 * Static helpers for tests that act as a second phone. iq sends one custom ReIQ request over a
 * Smack connection and returns the reply items. credit and cooperation build server state on top
 * of iq, and decode reads QR text from a bitmap with zxing. cooperation calls credit, which calls
 * iq, and iq asserts success, so a server step that fails stops the calling test right there.
 */
package org.evtenix.main.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evtenix.main.StandIn;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.yx.common.lib.core.xmpp.XmppConfig;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/** 测试准备：“另一部手机”（第二个 Smack 客户端）用应用的 ReIQ 发自定义请求。 */
public final class Setup {

	/**
	 * Only static helpers; no instances.
	 */
	private Setup() {
	}

	/** 发一个自定义请求（一个 item，键值成对），断言成功并返回回答的各 item。 */
	public static List<ReItem> iq(XMPPConnection c, ReIQ.ReIQType type, String action, List<ReSubItem> subs, String... kv) {
		// Registers the app's packet providers with Smack before every request. The cast of the
		// reply to ReIQ below depends on these providers having parsed it.
		XmppConfig.configureConnection(ProviderManager.getInstance());
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("action", action);
		ReIQ iq = new ReIQ(attrs, ReIQ.REQUEST, type);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> item = new HashMap<String, Object>();
		// kv holds key, value pairs. An odd length makes kv[i + 1] run past the end on the last
		// key and throw.
		for (int i = 0; i < kv.length; i += 2)
			item.put(kv[i], kv[i + 1]);
		ReItem reItem = new ReItem(item);
		if (subs != null)
			reItem.addSubItem(subs);
		iq.addItem(reItem);
		// The collector, filtered by this packet's id, is created before sending so that a fast
		// reply is not missed; it is cancelled once the reply or timeout has come.
		PacketCollector collector = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		c.sendPacket(iq);
		// nextResult returns null after Smack's reply timeout, and the next assert then fails with
		// the action's name.
		ReIQ reply = (ReIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		assertNotNull(action + " 无回答", reply);
		// Success means resultCode "1"; the failure message includes the whole reply map.
		assertEquals(action + " " + reply.getMap(), "1", reply.getMap().get("resultCode"));
		return reply.getItems();
	}

	/** 按扫码器的方式（zxing）读出图片中二维码的文字。 */
	public static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Pixels are read row by row with stride w. The UTF-8 hint lets non-ASCII text decode
		// correctly, and zxing throws if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
	}

	/** 测试自己的付款（StandIn.credit）入账 10 元，等到 c 的用户 user 查得到这笔余额。 */
	public static void credit(XMPPConnection c, String user) throws Exception {
		StandIn.credit(user, "10");
		// Asks for the balance of accounttype 1 until the first item's amount parses to at least
		// 10. The check runs before each sleep, and the assert fails once i reaches 100, so the
		// loop gives up after about 100 sleeps of 50 ms, roughly 5 seconds plus request time.
		for (int i = 0; Double.parseDouble((String) iq(c, ReIQ.ReIQType.account, "account_amount", null, "accounttype", "1").get(0).getMap()
				.get("amount")) < 10; i++) {
			assertTrue("余额未到账", i < 100);
			Thread.sleep(50);
		}
	}

	/** 商家 seller 充值后邀请 commender 推广，commender 确认：返回合作号（两人的密码都是 123456）。 */
	public static String cooperation(String seller, String commender, String title) throws Exception {
		XMPPConnection s = StandIn.other(seller, "123456");
		credit(s, seller);
		Map<String, Object> sub = new HashMap<String, Object>();
		// One sub-item names the commender, with an empty commenderid.
		sub.put("commenderid", "");
		sub.put("commendername", commender);
		List<ReSubItem> subs = new ArrayList<ReSubItem>();
		subs.add(new ReSubItem(sub));
		String now = String.valueOf(System.currentTimeMillis());
		// The invitation starts now and has endtime "0". The cooperid in its first reply item is
		// what the commender confirms below, so these two requests must run in this order.
		String cooperid = (String) iq(s, ReIQ.ReIQType.cooperation, "cooperation_invite_new", subs, "cid", "1", "prefername", title,
				"prefertitle", title, "description", "凭码九折", "starttime", now, "endtime", "0", "address", "线上(无地址)", "regionid", "0",
				"maxicode", "{}", "contactfile", "", "memo", "").get(0).getMap().get("cooperid");
		StandIn.quit(s);
		XMPPConnection c = StandIn.other(commender, "123456");
		iq(c, ReIQ.ReIQType.cooperation, "cooperation_confirm", null, "cooperid", cooperid);
		StandIn.quit(c);
		return cooperid;
	}
}
