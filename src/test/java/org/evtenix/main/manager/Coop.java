/*
 * Drives a second XMPP client in the tests, so the server side of a cooperation can be set up
 * without the app. open() creates and logs in an account, and the constructor then asks the server
 * for its user id. Every later request goes through ask(), which sends one ReIQ and blocks for the
 * reply carrying the same packet id. ok() and item() turn a reply into an assertion on resultCode
 * and a value from its first item. promote() chains invite(), preferid() and confirmAndCommend()
 * to take a cooperation from invitation to promotion code, with this Coop as seller and the other
 * as commender.
 */
package org.evtenix.main.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import org.evtenix.main.StandIn;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.yx.common.lib.core.xmpp.XmppConfig;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/** 测试里的“另一部手机”：用第二个 Smack 客户端发送应用自己的自定义 IQ（ReIQ），为合作、推荐和优惠码做准备。 */
public final class Coop {
	public final String user;
	/**
	 * Server-side user id. It is fetched once in the constructor and reused as sellerid,
	 * commenderid or consumer id in later requests.
	 */
	public final String uid;
	final XMPPConnection conn;

	/**
	 * The get_userid request must come after user and conn are set, because ask() sends over conn.
	 * A missing or failed reply fails an assertion inside ask() or item(), so the object is never
	 * built.
	 */
	private Coop(String user, XMPPConnection conn) throws Exception {
		this.user = user;
		this.conn = conn;
		this.uid = item(ask(ReIQType.request, "get_userid", map("username", user)), "userid");
	}

	/** 新开一个账号（密码 123456）并登录第二个客户端。 */
	public static Coop open() throws Exception {
		// Prepares the shared ProviderManager before the second connection is made and any ReIQ
		// reply has to be read.
		XmppConfig.configureConnection(ProviderManager.getInstance());
		String user = StandIn.account("123456");
		return new Coop(user, StandIn.other(user, "123456"));
	}

	/**
	 * Arguments must alternate key and value, for example map("a", 1, "b", 2) gives {a=1, b=2}.
	 * Keys are cast to String, and an odd count reads past the end of the array and throws.
	 */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** 发出一个请求并等它的回复（动作名须回显）。 */
	public ReIQ ask(ReIQType type, String action, Map<String, Object> item, Map<String, Object>... subitems) throws Exception {
		// The action name travels in the IQ's own map, and the reply is expected to echo it back
		// there.
		ReIQ iq = new ReIQ(map("action", action), "request", type);
		iq.setTo("server@xmpp.example");
		iq.setType(IQ.Type.GET);
		ReItem it = new ReItem(item);
		for (Map<String, Object> s : subitems)
			it.addSubItem(new ReSubItem(s));
		iq.addItem(it);
		// The collector is registered before sendPacket, so a reply that arrives at once is still
		// caught. Filtering by packet id keeps replies to other requests out.
		PacketCollector c = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		conn.sendPacket(iq);
		// This waits up to 10 seconds. A timeout gives null, which the assertNotNull below turns
		// into a failure naming the action.
		ReIQ reply = (ReIQ) c.nextResult(10000);
		// Cancelling removes the collector from the connection, so collectors do not pile up over
		// many calls.
		c.cancel();
		assertNotNull("没有回复: " + action, reply);
		assertEquals(action, reply.getMap().get("action"));
		return reply;
	}

	/** 回复的 resultCode 须为 1。 */
	public static ReIQ ok(ReIQ reply) {
		// The failure message joins the action with the server's message text, which makes it
		// clear which request was refused.
		assertEquals(reply.getMap().get("action") + " " + reply.getMap().get("message"), "1", reply.getMap().get("resultCode"));
		return reply;
	}

	/** 成功回复第一个 item 的某项。 */
	public static String item(ReIQ reply, String key) {
		// This fails the test unless resultCode is "1", then reads key from the first item only. A
		// reply with no items throws on get(0).
		return (String) ok(reply).getItems().get(0).getMap().get(key);
	}

	/**
	 * 以商家身份邀请 commender 合作（余额不足时先给自己入账），返回 cooperid。offerEnd 为优惠的结束时间（0 = 无期限），
	 * 附件 contactfile 为 JSON 数组文本。
	 */
	public String invite(Coop commender, String title, long offerEnd, String contactfile) throws Exception {
		// Credits 100 before every invite, whether or not the balance is low.
		StandIn.credit(user, "100");
		String agreement = "{\"commenderratio\":2,\"commenderterms\":1,\"consumerratio\":1,\"consumerterms\":1,\"recommenderratio\":1,"
				+ "\"recommenderterms\":1,\"introducerratio\":1,\"introducerterms\":1,\"masterValue\":\"5\",\"secondlyValue\":\"0\","
				+ "\"introduceValue\":\"0\",\"useValue\":\"0\",\"cooperate_isopen\":true,\"sTime\":0,\"eTime\":\"0\",\"extra\":\"无\"}";
		// pendtime is sent empty when offerEnd is 0, otherwise as the number in text, for example
		// 1700 becomes "1700". cid 1000000 and regionid are fixed values the requests always
		// carry.
		Map<String, Object> item = map("cid", 1000000, "preferid", "0", "normalprefered", "1", "sellerid", uid, "sellername", user,
				"prefername", title, "prefertitle", title, "description", title + "的优惠说明", "starttime", "0", "endtime", "0",
				"pendtime", offerEnd == 0 ? "" : String.valueOf(offerEnd), "address", "深圳南山演示路1号", "regionid", "440305",
				"agreeterms", "标准条款", "price", "", "rate", "", "discount", "", "maxicode", agreement, "contactfile", contactfile,
				"memo", title + "的商家介绍");
		Map<String, Object> sub = map("sellerid", uid, "commenderid", commender.uid, "commendername", commender.user, "normalprefered", "1",
				"maxicode", "", "starttime", "0", "endtime", "0");
		ReIQ reply = null;
		// Up to 100 tries 50 ms apart, about 5 seconds in all. The loop stops at the first
		// resultCode other than "-2". If every try returns "-2", item() below fails on the
		// resultCode check.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) // 入账经服务器的标准输入，稍后才到
			if (!"-2".equals((reply = ask(ReIQType.cooperation, "cooperation_invite_new", item, sub)).getMap().get("resultCode")))
				break;
		return item(reply, "cooperid");
	}

	/** 以推荐人身份确认合作、建立推荐，返回 commendid。 */
	public String confirmAndCommend(String cooperid, String preferid) throws Exception {
		// The commender confirms first. merchant_commend_add then needs the cooperid and preferid
		// of the confirmed cooperation and returns the new commendid.
		ok(ask(ReIQType.cooperation, "cooperation_confirm", map("cooperid", cooperid, "sellerid", uid, "commenderid", uid, "commendername", user)));
		return item(ask(ReIQType.commend, "merchant_commend_add", map("cooperid", cooperid, "preferid", preferid, "title", "推荐", "commenderid", uid)),
				"commendid");
	}

	/** 合作的 preferid（从合作详情读）。 */
	public String preferid(String cooperid) throws Exception {
		return item(ask(ReIQType.cooperation, "cooperation_detail", map("cooperid", cooperid)), "preferid");
	}

	/** 邀请 commender 合作，由他确认、建立推荐并取优惠码：返回 {cooperid, preferid, commendid, prefercode}。 */
	public String[] promote(Coop commender, String title, long offerEnd) throws Exception {
		// preferid is not in the invite reply, so it is read back from cooperation_detail.
		String cooperid = invite(commender, title, offerEnd, "[]"), preferid = preferid(cooperid);
		String commendid = commender.confirmAndCommend(cooperid, preferid);
		// The promotion code is requested by the commender's client, not the seller's. Array order
		// is the contract callers index by: 0 cooperid, 1 preferid, 2 commendid, 3 prefercode.
		return new String[] { cooperid, preferid, commendid, item(commender.ask(ReIQType.cooperation, "get_prefercode",
				map("cooperid", cooperid, "commendid", commendid)), "prefercode") };
	}

	/** 推荐人在合作上的二维码 JSON（与 GeneralQRCodeActivity 编进二维码的一样：消费人即推荐人自己）。 */
	public String qr(String cooperid, String preferid, String commendid) {
		// The same uid fills comsumerid, commenderid and recommenderid. normalprefered is a bare
		// number, while the ids are quoted strings.
		return "{\"comsumerid\":\"" + uid + "\",\"commenderid\":\"" + uid + "\",\"commendid\":\"" + commendid + "\",\"preferid\":\"" + preferid
				+ "\",\"normalprefered\":1,\"cooperid\":\"" + cooperid + "\",\"recommenderid\":\"" + uid + "\"}";
	}

	public void close() throws InterruptedException {
		StandIn.quit(conn);
	}
}
