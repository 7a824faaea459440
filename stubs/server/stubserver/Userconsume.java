package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * jabber:iq:userconsume: a merchant checks a customer's promotion QR (or a typed promo code) against his
 * cooperations, then charges the purchase; the rebates the agreement grants are paid from the merchant's
 * cash balance (settled) when it covers them, else the purchase stays unsettled.
 */
final class Userconsume {
	/** Checks that passed and wait for their charge, by consumeid. */
	private static final Map<String, Map<String, String>> TICKETS = new LinkedHashMap<>();
	/** Charged purchases by id. */
	static final Map<String, Map<String, String>> RECORDS = new LinkedHashMap<>();

	private Userconsume() {
	}

	private static Result no(String code, String message) {
		return Result.fail(code, message);
	}

	/** True when the same information was charged at this merchant in the last five minutes. */
	private static boolean repeated(String key, Account me) {
		long now = System.currentTimeMillis();
		for (Map<String, String> r : RECORDS.values())
			if (r.get("key").equals(key) && r.get("sellerid").equals(Business.uid(me)) && now - Long.parseLong(r.get("consumetime")) < Business.FIVE_MIN)
				return true;
		return false;
	}

	/** True when the typed code is a used one charged at this merchant in the last five minutes. */
	private static boolean retyped(String typed, Account me) {
		for (Map<String, String> p : Cooperation.CODES.values()) {
			Account owner = Store.DB.byUid(p.get("commenderid"));
			String usercode = owner == null ? "" : AccountActions.field(owner, "usercode");
			if (p.get("used").equals("1") && (typed.equals(p.get("code")) || typed.equals(usercode + p.get("code")))
					&& repeated("code/" + p.get("code"), me))
				return true;
		}
		return false;
	}

	/**
	 * userconsume_verify: either the QR JSON keys (comsumerid, commenderid, commendid, preferid, normalprefered,
	 * cooperid, recommenderid) or a typed prefercode. resultCode -1 no such user, -2 recommendation invalid,
	 * -3 offer expired, -4 not this merchant's, -5 invalid code, -7 same information (or the same code) within 5 minutes.
	 */
	static Result verify(Call c, Account me) {
		Item q = c.first();
		String typed = q.get("prefercode").trim();
		Map<String, String> code = typed.isEmpty() ? null : Cooperation.code(typed);
		if (!typed.isEmpty() && code == null)
			return retyped(typed, me) ? no("-7", "5分钟之内不得重复验证同一信息") : no("-5", "优惠码无效");
		Map<String, String> co = Cooperation.COOPS.get(code != null ? code.get("cooperid") : q.get("cooperid"));
		if (co == null)
			return no("-2", "推荐信息失效");
		if (!co.get("sellerid").equals(Business.uid(me)))
			return no("-4", "非本商家优惠码");
		Map<String, String> t = new LinkedHashMap<>();
		if (code != null) {
			Account owner = Store.DB.byUid(code.get("commenderid"));
			t.put("commendid", code.get("commendid"));
			t.put("commenderid", code.get("commenderid"));
			t.put("recommenderid", "");
			t.put("consumerid", "");
			t.put("consumername", owner == null ? "" : owner.name);
			t.put("prefercode", code.get("code"));
			t.put("key", "code/" + code.get("code"));
		} else {
			Map<String, String> cm = Cooperation.COMMENDS.get(q.get("commendid"));
			if (cm == null || !cm.get("cooperid").equals(co.get("id")) || !cm.get("commenderid").equals(q.get("commenderid")))
				return no("-2", "推荐信息失效");
			Account consumer = Store.DB.byUid(q.get("comsumerid"));
			if (consumer == null)
				return no("-1", "使用人不存在");
			t.put("commendid", q.get("commendid"));
			t.put("commenderid", q.get("commenderid"));
			t.put("recommenderid", q.get("recommenderid"));
			t.put("consumerid", q.get("comsumerid"));
			t.put("consumername", consumer.name);
			t.put("prefercode", "");
			t.put("key", co.get("id") + "/" + q.get("commendid") + "/" + q.get("comsumerid"));
		}
		Map<String, String> offer = Preferential.PUBLISHED.getOrDefault(co.get("preferid"), new LinkedHashMap<>());
		long offerEnd = Business.ms(offer.getOrDefault("endtime", ""));
		if (Cooperation.status(co).equals("-4") || offerEnd > 0 && System.currentTimeMillis() > offerEnd)
			return no("-3", "优惠已经过期");
		if (!Cooperation.status(co).matches("[12]"))
			return no("-2", "推荐信息失效");
		if (repeated(t.get("key"), me))
			return no("-7", "5分钟之内不得重复验证同一信息");
		String consumeid = Business.nextId();
		t.put("consumeid", consumeid);
		t.put("sellerid", Business.uid(me));
		t.put("cooperid", co.get("id"));
		TICKETS.put(consumeid, t);
		Item it = Cooperation.item(co);
		for (String f : new String[] { "prefername", "prefertitle", "description", "agreeterms", "price", "rate", "discount", "address" })
			it.put(f, offer.get(f));
		for (String f : new String[] { "consumerid", "consumername", "consumeid", "prefercode" })
			it.put(f, t.get(f));
		return Result.ok().add(it);
	}

	/** The rebate of one role of the agreement: ratio 2 = value percent of the amount, 3 = value yuan per order, else none. */
	private static BigDecimal rebate(Map<String, String> agreement, String ratio, String value, BigDecimal amount) {
		BigDecimal v = Business.money(agreement.getOrDefault(value, ""));
		if (v == null || v.signum() <= 0)
			return BigDecimal.ZERO;
		String r = agreement.getOrDefault(ratio, "");
		if (r.equals("2"))
			return amount.multiply(v).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		return r.equals("3") ? v : BigDecimal.ZERO;
	}

	/** userconsume_charge: the purchase of a passed check (consumeid), for payamount yuan. */
	static Result charge(Call c, Account me) {
		Item q = c.first();
		Map<String, String> t = TICKETS.get(q.get("consumeid"));
		if (t == null || !t.get("sellerid").equals(Business.uid(me)))
			return no("0", "验证信息无效");
		BigDecimal amount = Business.money(q.get("payamount"));
		if (amount == null)
			return no("0", "金额有误");
		if (amount.signum() <= 0)
			return no("-8", "金额不能小于（等于）0元");
		Map<String, String> co = Cooperation.COOPS.get(t.get("cooperid"));
		if (co == null || !Cooperation.status(co).matches("[12]"))
			return no("-2", "推荐信息失效");
		if (repeated(t.get("key"), me))
			return no("-7", "5分钟之内不得重复验证同一信息");
		Map<String, String> code = t.get("prefercode").isEmpty() ? null : Cooperation.CODES.get(t.get("prefercode"));
		if (code != null && !code.get("used").equals("0"))
			return no("-5", "优惠码无效");
		TICKETS.remove(t.get("consumeid"));
		if (code != null)
			code.put("used", "1");
		Account commender = Store.DB.byUid(t.get("commenderid")), recommender = Store.DB.byUid(t.get("recommenderid")),
				consumer = Store.DB.byUid(t.get("consumerid"));
		long now = System.currentTimeMillis();
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", Business.nextId());
		r.put("key", t.get("key"));
		r.put("sellerid", Business.uid(me));
		r.put("cooperid", co.get("id"));
		r.put("preferid", co.get("preferid"));
		r.put("commendid", t.get("commendid"));
		r.put("consumerid", t.get("consumerid"));
		r.put("consumername", t.get("consumername"));
		r.put("commendername", commender == null ? "" : commender.name);
		r.put("recommendname", recommender == null ? "" : recommender.name);
		r.put("name", q.get("name").isEmpty() ? co.get("title") : q.get("name"));
		r.put("memo", q.get("memo"));
		r.put("price", q.get("price").isEmpty() ? "0" : q.get("price"));
		r.put("consumecount", q.get("consumecount").isEmpty() ? "1" : q.get("consumecount"));
		r.put("discount", q.get("discount"));
		r.put("payamount", Business.text(amount));
		r.put("payway", !q.get("payway").isEmpty() ? q.get("payway") : code != null ? "0" : "1");
		r.put("consumetime", String.valueOf(now));
		r.put("status", "1");
		// The agreement's rebates, paid from the merchant's cash when it covers all of them.
		Map<String, String> agreement = Business.parseJson(co.get("maxicode"));
		Account[] to = { commender, recommender, consumer };
		BigDecimal[] pay = { rebate(agreement, "commenderratio", "masterValue", amount), rebate(agreement, "recommenderratio", "secondlyValue", amount),
				rebate(agreement, "consumerratio", "useValue", amount) };
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < to.length; i++)
			if (to[i] != null && to[i] != me)
				total = total.add(pay[i]);
		boolean settled = Money.balance(me, Money.CASH).compareTo(total) >= 0;
		if (settled)
			for (int i = 0; i < to.length; i++)
				if (to[i] != null && to[i] != me && pay[i].signum() > 0) {
					Money.transfer(me, to[i], "", Money.CASH, pay[i], "推广返利", "3", co.get("title"));
					Store.DB.notice(to[i], "33402", Business.notice("message", "您从" + me.name + "的合作推广获得返利" + Business.text(pay[i]) + "元"));
				}
		r.put("settlestatus", settled ? "0" : "1");
		r.put("settletime", settled ? String.valueOf(now) : "");
		RECORDS.put(r.get("id"), r);
		Preferential.used(t.get("commenderid"), co.get("id"));
		return Result.ok();
	}

	/**
	 * userconsume_list: the caller's charged purchases, optionally of one cooperation/offer and a time span.
	 * As the client reads the rows, "id" carries the cooperation and "consumerid" the purchase's own id, which
	 * BusinessDetailActivity sends back as userconsumeid.
	 */
	static Result list(Call c, Account me) {
		Item q = c.first();
		long start = Business.ms(q.get("starttime")), end = Business.ms(q.get("endtime"));
		Result res = Result.ok();
		for (Map<String, String> r : RECORDS.values()) {
			long t = Long.parseLong(r.get("consumetime"));
			if (!r.get("sellerid").equals(Business.uid(me)) || (start > 0 && t < start) || (end > 0 && t > end))
				continue;
			if (!q.get("cooperid").matches("|0") && !q.get("cooperid").equals(r.get("cooperid"))
					|| !q.get("preferid").matches("|0") && !q.get("preferid").equals(r.get("preferid")))
				continue;
			Item it = Business.item(r, "consumecount", "consumername", "consumetime", "discount", "memo", "name", "payamount", "payway",
					"price", "settlestatus", "settletime", "status");
			res.add(it.put("id", r.get("cooperid")).put("consumerid", r.get("id")));
		}
		return res;
	}

	/** userconsume_detail: one purchase of the caller, by its id (userconsumeid). */
	static Result detail(Call c, Account me) {
		Map<String, String> r = RECORDS.get(c.first().get("userconsumeid"));
		if (r == null || !r.get("sellerid").equals(Business.uid(me)))
			return no("-1", "记录不存在");
		return Result.ok().add(Business.item(r, "commendername", "recommendname", "consumername", "name", "memo", "price", "consumecount",
				"discount", "payamount", "payway", "settletime", "settlestatus", "status"));
	}
}
