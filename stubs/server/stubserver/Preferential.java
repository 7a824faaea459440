package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * jabber:iq:preferential: a merchant's saved offers, agreements and introductions (soft-deleted with
 * status "1"), the offers published by cooperation invitations, and the codes a commender sends to a
 * merchant (valid five minutes, one send per cooperation every five minutes).
 */
final class Preferential {
	/** One kind of saved record: the fields kept from the request (and returned by its list), and the one holding escaped JSON. */
	static final class Kind {
		final String json;
		final String[] fields;
		final Map<String, Map<String, String>> recs = new LinkedHashMap<>();

		Kind(String json, String... fields) {
			this.json = json;
			this.fields = fields;
		}
	}

	static final Kind PREFERS = new Kind("maxicode", "preferid", "cid", "sellerid", "regionid", "sellername", "prefername", "prefertitle",
			"description", "agreeterms", "price", "rate", "discount", "maxicode", "address", "provice", "area", "district", "starttime", "endtime");
	static final Kind AGREEMENTS = new Kind("maxicode", "title", "starttime", "stoptime", "maxicode");
	static final Kind INTRODUCES = new Kind("filedata", "content", "filedata", "title", "address", "provice", "area", "district", "regionid");

	/** Offers published by cooperation_invite_new, by preferid. */
	static final Map<String, Map<String, String>> PUBLISHED = new LinkedHashMap<>();
	static final String[] PUBLISHED_FIELDS = { "preferid", "cid", "sellerid", "sellername", "prefername", "prefertitle", "description",
			"starttime", "endtime", "address", "regionid", "prefercode", "QRcode", "status" };
	/** Codes sent by add_sendpreferential, oldest first. */
	private static final List<Map<String, String>> SENT = new ArrayList<>();

	private Preferential() {
	}

	private static Map<String, String> own(Kind kind, Item q, Account me) {
		Map<String, String> rec = kind.recs.get(q.get("id"));
		return rec != null && rec.get("owner").equals(Business.uid(me)) && rec.get("status").equals("0") ? rec : null;
	}

	private static void fill(Kind kind, Map<String, String> rec, Item q, Account me) {
		for (String f : kind.fields)
			rec.put(f, f.equals(kind.json) ? Business.unescape(q.get(f)) : q.get(f));
		if (kind == PREFERS)
			rec.put("sellerid", Business.uid(me));
	}

	/** add_prefer / add_agreement / add_introduce: a new record (or the caller's record of the id sent), answered with its id. */
	static Result add(Kind kind, Call c, Account me) {
		Map<String, String> rec = own(kind, c.first(), me);
		if (rec == null) {
			rec = new LinkedHashMap<>();
			rec.put("id", Business.nextId());
			rec.put("owner", Business.uid(me));
			rec.put("status", "0");
			kind.recs.put(rec.get("id"), rec);
		}
		fill(kind, rec, c.first(), me);
		return Result.ok().add(new Item().put("id", rec.get("id")));
	}

	static Result update(Kind kind, Call c, Account me) {
		Map<String, String> rec = own(kind, c.first(), me);
		if (rec == null)
			return Result.fail("-1", "记录不存在");
		fill(kind, rec, c.first(), me);
		return Result.ok();
	}

	/** update_*_status: status "1" deletes the record. */
	static Result status(Kind kind, Call c, Account me) {
		Map<String, String> rec = own(kind, c.first(), me);
		String status = c.first().get("status");
		if (rec == null || !status.matches("[01]"))
			return Result.fail("-1", "记录不存在");
		rec.put("status", status);
		return Result.ok();
	}

	static Result list(Kind kind, Account me) {
		Result r = Result.ok();
		for (Map<String, String> rec : kind.recs.values())
			if (rec.get("owner").equals(Business.uid(me)) && rec.get("status").equals("0")) {
				Item it = Business.item(rec, kind.fields);
				r.add(it.put("id", rec.get("id")));
			}
		return r;
	}

	static Result publicity(Call c, Account me) {
		Map<String, String> p = PUBLISHED.get(c.first().get("preferid"));
		if (p == null)
			return Result.fail("-1", "优惠不存在");
		return Result.ok().add(Business.item(p, PUBLISHED_FIELDS));
	}

	/** preferential_addagreeterms: the terms of one published offer of the caller, or of all of them for preferid "0"/"". */
	static Result addAgreeterms(Call c, Account me) {
		String preferid = c.first().get("preferid"), terms = c.first().get("agreeterms");
		boolean all = preferid.isEmpty() || preferid.equals("0");
		Map<String, String> p = PUBLISHED.get(preferid);
		if (!all && (p == null || !p.get("sellerid").equals(Business.uid(me))))
			return Result.fail("-1", "优惠不存在");
		for (Map<String, String> o : PUBLISHED.values())
			if (o.get("sellerid").equals(Business.uid(me)) && (all || o == p))
				o.put("agreeterms", terms);
		return Result.ok();
	}

	/** add_sendpreferential: a commender sends his code (the QR JSON) to the merchant of a cooperation he is in. */
	static Result send(Call c, Account me) {
		Item q = c.first();
		Map<String, String> co = Cooperation.COOPS.get(q.get("cooperid"));
		String maxicode = Business.unescape(q.get("maxicode"));
		if (co == null || !co.get("commenderid").equals(Business.uid(me)) || Business.parseJson(maxicode).isEmpty())
			return Result.fail("0", "合作不存在");
		long now = System.currentTimeMillis();
		for (Map<String, String> s : SENT)
			if (s.get("uid").equals(Business.uid(me)) && s.get("cooperid").equals(q.get("cooperid")) && now - Long.parseLong(s.get("createtime")) < Business.FIVE_MIN)
				return Result.fail("-1", "5分钟内只能发送一次");
		Map<String, String> s = new LinkedHashMap<>();
		s.put("id", Business.nextId());
		s.put("sellerid", co.get("sellerid"));
		s.put("uid", Business.uid(me));
		s.put("username", me.name);
		s.put("maxicode", maxicode);
		s.put("cooperid", q.get("cooperid"));
		s.put("createtime", String.valueOf(now));
		SENT.add(s);
		return Result.ok();
	}

	/** sendpreferential_list: the codes sent to the calling merchant in the last five minutes, newest first. */
	static Result sentList(Call c, Account me) {
		long now = System.currentTimeMillis();
		SENT.removeIf(s -> now - Long.parseLong(s.get("createtime")) >= Business.FIVE_MIN);
		Result r = Result.ok();
		for (int i = SENT.size() - 1; i >= 0; i--)
			if (SENT.get(i).get("sellerid").equals(Business.uid(me)))
				r.add(Business.item(SENT.get(i), "id", "sellerid", "uid", "username", "maxicode", "cooperid", "createtime"));
		return r.items.isEmpty() ? Result.fail("0", "没有查询到数据") : r;
	}

	/** Drops the codes a user sent for a cooperation once one of them has been charged. */
	static void used(String uid, String cooperid) {
		SENT.removeIf(s -> s.get("uid").equals(uid) && s.get("cooperid").equals(cooperid));
	}
}
