package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * jabber:iq:cooperation and jabber:iq:commend: cooperations between a merchant (seller) and the friends he
 * invites to promote his offer (commenders), the commends (promotion QR codes) of a commender, and the text
 * promo codes (prefercode) drawn on a commend. Status: -4 ended, -3 closed, 0 awaiting confirmation,
 * 2 cooperating.
 */
final class Cooperation {
	static final String[] FIELDS = { "id", "cooperid", "cid", "preferid", "normalprefered", "sellerid", "sellername", "additional",
			"commenderid", "commendername", "signtime", "invitecount", "subscribe", "starttime", "endtime", "prolongtime", "title", "memo",
			"contactfile", "maxicode", "QRcode", "prefercode", "settlecycle", "settletime", "settlestatus", "settledcount", "status" };
	/** Balance (yuan) a merchant must hold to invite. */
	static final int MIN_BALANCE = 10;

	/** Cooperations by id. */
	static final Map<String, Map<String, String>> COOPS = new LinkedHashMap<>();
	/** Commends by commendid: cooperid, commenderid, preferid, title. */
	static final Map<String, Map<String, String>> COMMENDS = new LinkedHashMap<>();
	/** Promo codes by code: commendid, cooperid, commenderid, used ("0"/"1"). */
	static final Map<String, Map<String, String>> CODES = new LinkedHashMap<>();

	private Cooperation() {
	}

	/** The status now: a running cooperation whose end time has passed has ended (-4). */
	static String status(Map<String, String> co) {
		long end = Business.ms(co.get("endtime"));
		boolean running = co.get("status").matches("[012]");
		return running && end > 0 && System.currentTimeMillis() > end ? "-4" : co.get("status");
	}

	static boolean party(Map<String, String> co, Account me) {
		return co != null && (co.get("sellerid").equals(Business.uid(me)) || co.get("commenderid").equals(Business.uid(me)));
	}

	/** The cooperation as item C, with its counts and settlement taken from the consumptions charged on it. */
	static Item item(Map<String, String> co) {
		Map<String, String> out = new LinkedHashMap<>(co);
		int invited = 0;
		for (Map<String, String> o : COOPS.values())
			if (o.get("preferid").equals(co.get("preferid")))
				invited++;
		out.put("invitecount", String.valueOf(invited));
		out.put("status", status(co));
		String code = "";
		for (Map<String, String> p : CODES.values())
			if (p.get("cooperid").equals(co.get("id")) && p.get("used").equals("0"))
				code = p.get("code");
		out.put("prefercode", code);
		int settled = 0;
		boolean open = false;
		String last = "";
		for (Map<String, String> r : Userconsume.RECORDS.values())
			if (r.get("cooperid").equals(co.get("id"))) {
				if (r.get("settlestatus").equals("0")) {
					settled++;
					last = r.get("settletime");
				} else
					open = true;
			}
		out.put("settledcount", String.valueOf(settled));
		out.put("settletime", last);
		out.put("settlestatus", open ? "1" : "0");
		return Business.item(out, FIELDS);
	}

	/** cooperation_invite_new: publishes the offer and opens one cooperation per invited friend (each told by notice 33511). */
	static Result invite(Call c, Account me) {
		Item q = c.first();
		if (Money.balance(me, Money.CASH).compareTo(java.math.BigDecimal.valueOf(MIN_BALANCE)) < 0)
			return Result.fail("-2", "您的余额不足10元，请先充值！");
		Map<String, Account> invited = new LinkedHashMap<>();
		for (Map<String, String> s : q.subitems) {
			String id = s.get("commenderid");
			Account a = id == null || id.isEmpty() ? null : Store.DB.byUid(id);
			if (a == null)
				a = Store.DB.byName(s.get("commendername"));
			if (a != null && a != me)
				invited.put(a.name, a);
		}
		if (invited.isEmpty())
			return Result.fail("0", "没有可邀请的联系人");
		long now = System.currentTimeMillis();
		Map<String, String> p = new LinkedHashMap<>();
		String preferid = Business.nextId();
		p.put("preferid", preferid);
		p.put("sellerid", Business.uid(me));
		p.put("sellername", me.name);
		for (String f : new String[] { "cid", "prefername", "prefertitle", "description", "address", "regionid", "agreeterms", "price", "rate", "discount" })
			p.put(f, q.get(f));
		p.put("starttime", q.get(q.get("pstarttime").isEmpty() ? "starttime" : "pstarttime"));
		p.put("endtime", q.get(q.get("pendtime").isEmpty() ? "endtime" : "pendtime"));
		p.put("prefercode", "");
		p.put("QRcode", "");
		p.put("status", "0");
		Preferential.PUBLISHED.put(preferid, p);
		Result r = Result.ok();
		for (Account a : invited.values()) {
			Map<String, String> co = new LinkedHashMap<>();
			String id = Business.nextId();
			co.put("id", id);
			co.put("cooperid", id);
			co.put("cid", q.get("cid"));
			co.put("preferid", preferid);
			co.put("normalprefered", q.get("normalprefered").isEmpty() ? "1" : q.get("normalprefered"));
			co.put("sellerid", Business.uid(me));
			co.put("sellername", me.name);
			co.put("additional", q.get("prefername"));
			co.put("commenderid", Business.uid(a));
			co.put("commendername", a.name);
			co.put("signtime", String.valueOf(now));
			co.put("subscribe", "");
			co.put("starttime", q.get("starttime"));
			co.put("endtime", q.get("endtime"));
			co.put("prolongtime", "");
			co.put("title", q.get("prefertitle"));
			co.put("memo", q.get("memo"));
			co.put("contactfile", Business.unescape(q.get("contactfile")));
			co.put("maxicode", Business.unescape(q.get("maxicode")));
			co.put("QRcode", "");
			co.put("settlecycle", "0");
			co.put("status", "0");
			COOPS.put(id, co);
			Store.DB.notice(a, "33511", Business.notice("sellername", me.name, "sellerid", Business.uid(me), "preferid", preferid,
					"title", co.get("title"), "cooperid", id, "starttime", co.get("starttime"), "endtime", co.get("endtime")));
			r.add(new Item().put("cooperid", id).put("commenderid", a.uid).put("commendername", a.name).put("preferid", preferid));
		}
		return r;
	}

	/** cooperation_list: type 1 = those the caller promotes, otherwise those of the caller as merchant. */
	static Result list(Call c, Account me) {
		String key = c.first().get("type").equals("1") ? "commenderid" : "sellerid";
		Result r = Result.ok();
		for (Map<String, String> co : COOPS.values())
			if (co.get(key).equals(Business.uid(me)))
				r.add(item(co));
		return r;
	}

	/** cooperation_records: those the caller promotes. */
	static Result records(Call c, Account me) {
		Result r = Result.ok();
		for (Map<String, String> co : COOPS.values())
			if (co.get("commenderid").equals(Business.uid(me)))
				r.add(item(co));
		return r;
	}

	static Result detail(Call c, Account me) {
		Map<String, String> co = COOPS.get(c.first().get("cooperid"));
		return party(co, me) ? Result.ok().add(item(co)) : Result.fail("-1", "合作不存在");
	}

	/** cooperation_confirm: the invited commender accepts; the merchant is told by notice 33512. */
	static Result confirm(Call c, Account me) {
		Map<String, String> co = COOPS.get(c.first().get("cooperid"));
		if (co == null || !co.get("commenderid").equals(Business.uid(me)))
			return Result.fail("-1", "合作不存在");
		if (!status(co).equals("0"))
			return Result.fail("-2", "合作状态已变更");
		co.put("status", "2");
		co.put("subscribe", String.valueOf(System.currentTimeMillis()));
		Account seller = Store.DB.byUid(co.get("sellerid"));
		if (seller != null)
			Store.DB.notice(seller, "33512", Business.notice("commenderid", Business.uid(me), "commendername", me.name, "preferid",
					co.get("preferid"), "cooperid", co.get("id"), "additional", co.get("additional"), "subscribe", co.get("subscribe")));
		return Result.ok();
	}

	/** cooperation_delete: either party removes the cooperation. */
	static Result delete(Call c, Account me) {
		Map<String, String> co = COOPS.get(c.first().get("cooperid"));
		if (!party(co, me))
			return Result.fail("-1", "合作不存在或无权删除");
		COOPS.remove(co.get("id"));
		return Result.ok();
	}

	/** merchant_commend_add: the commender's commend on a running cooperation (one per commender and cooperation). */
	static Result commendAdd(Call c, Account me) {
		Map<String, String> co = COOPS.get(c.first().get("cooperid"));
		if (co == null || !co.get("commenderid").equals(Business.uid(me)))
			return Result.fail("-1", "合作不存在");
		if (!status(co).matches("[12]"))
			return Result.fail("-2", "合作未确认或已结束");
		for (Map<String, String> cm : COMMENDS.values())
			if (cm.get("cooperid").equals(co.get("id")) && cm.get("commenderid").equals(Business.uid(me)))
				return Result.ok().add(new Item().put("commendid", cm.get("commendid")));
		Map<String, String> cm = new LinkedHashMap<>();
		cm.put("commendid", Business.nextId());
		cm.put("cooperid", co.get("id"));
		cm.put("commenderid", Business.uid(me));
		cm.put("preferid", co.get("preferid"));
		cm.put("title", c.first().get("title"));
		COMMENDS.put(cm.get("commendid"), cm);
		return Result.ok().add(new Item().put("commendid", cm.get("commendid")));
	}

	/** get_prefercode: the unused promo code of a commend of the caller, drawn when it has none. */
	static Result prefercode(Call c, Account me) {
		Map<String, String> cm = COMMENDS.get(c.first().get("commendid"));
		if (cm == null || !cm.get("cooperid").equals(c.first().get("cooperid")) || !cm.get("commenderid").equals(Business.uid(me))
				|| !COOPS.containsKey(cm.get("cooperid")))
			return Result.fail("-1", "推荐信息不存在");
		for (Map<String, String> p : CODES.values())
			if (p.get("commendid").equals(cm.get("commendid")) && p.get("used").equals("0"))
				return Result.ok().add(new Item().put("prefercode", p.get("code")));
		String code;
		do
			code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		while (CODES.containsKey(code));
		Map<String, String> p = new LinkedHashMap<>();
		p.put("code", code);
		p.put("commendid", cm.get("commendid"));
		p.put("cooperid", cm.get("cooperid"));
		p.put("commenderid", cm.get("commenderid"));
		p.put("used", "0");
		CODES.put(code, p);
		return Result.ok().add(new Item().put("prefercode", code));
	}

	/** The unused promo code typed at a merchant: the bare code or, as the client shows it, usercode + code. */
	static Map<String, String> code(String typed) {
		for (Map<String, String> p : CODES.values()) {
			if (!p.get("used").equals("0"))
				continue;
			Account owner = Store.DB.byUid(p.get("commenderid"));
			String usercode = owner == null ? "" : AccountActions.field(owner, "usercode");
			if (typed.equals(p.get("code")) || typed.equals(usercode + p.get("code")))
				return p;
		}
		return null;
	}
}
