package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * jabber:iq:account money actions and jabber:iq:lottery: balances per user and account type, the trade
 * ledger, bank cards, withdrawals and gift vouchers. A top-up goes through a payment service that is not
 * rebuilt here and answers unpaid, so nothing in the protocol grows a balance; only a test's own call to
 * {@link #credit} does.
 */
final class Money {
	static final String CASH = "1";
	/** Account types: id, name, value of one unit in yuan, currency (AccountHelper: 1 cash, 2 gift vouchers). */
	static final String[][] TYPES = { { "1", "现金账户", "1", "元" }, { "2", "礼券账户", "1", "元" } };
	/** Key of the pay-password hash in Account.info, as set_pay_pwd stores it and get_userinfo returns it. */
	static final String PAYPWD = "paymentpwd";
	static final BigDecimal MIN_WITHDRAW = BigDecimal.TEN;

	/** Balance by "uid/accounttype". */
	private static final Map<String, BigDecimal> BALANCES = new HashMap<>();
	/** Trade rows, oldest first, with the fields account_trade returns. */
	private static final List<Map<String, String>> LEDGER = new ArrayList<>();
	/** Bank cards by uid: holder ("username") and "cardno". */
	private static final Map<String, List<Map<String, String>>> CARDS = new HashMap<>();

	private Money() {
	}

	/** Credits a user's cash balance, as a paid top-up would; for tests only (the payment stand-in answers unpaid). */
	static void credit(String user, String amount) {
		Account a = Store.DB.byName(user);
		BigDecimal v = Business.money(amount);
		if (a == null || v == null || v.signum() <= 0)
			throw new IllegalArgumentException(user + " " + amount);
		synchronized (Business.LOCK) {
			transfer(null, a, "充值", CASH, v, "充值", "1", "账户充值");
		}
	}

	static BigDecimal balance(Account a, String type) {
		return BALANCES.getOrDefault(a.uid + "/" + type, BigDecimal.ZERO);
	}

	private static String[] type(String id) {
		for (String[] t : TYPES)
			if (t[0].equals(id))
				return t;
		return null;
	}

	/** Moves an amount between two users, or from/to the outside (null) named by outside, and writes a ledger row. */
	static void transfer(Account from, Account to, String outside, String type, BigDecimal amount, String tradename, String tradetype, String note) {
		if (from != null)
			BALANCES.merge(from.uid + "/" + type, amount.negate(), BigDecimal::add);
		if (to != null)
			BALANCES.merge(to.uid + "/" + type, amount, BigDecimal::add);
		Map<String, String> r = new HashMap<>();
		r.put("id", Business.nextId());
		r.put("fromid", from == null ? "" : Business.uid(from));
		r.put("fromname", from == null ? outside : from.name);
		r.put("toid", to == null ? "" : Business.uid(to));
		r.put("toname", to == null ? outside : to.name);
		r.put("accounttype", type);
		r.put("accountname", type(type)[1]);
		r.put("tradename", tradename);
		r.put("status", "1");
		r.put("time", String.valueOf(System.currentTimeMillis()));
		r.put("addititional", note);
		r.put("tradecount", Business.text(amount));
		r.put("tradetype", tradetype);
		LEDGER.add(r);
	}

	/** Null when the MD5 the client sends is the stored pay password, else the reason. */
	private static String payFault(Account me, String paypasswd) {
		String stored = me.info.get(PAYPWD);
		if (stored == null || stored.isEmpty())
			return "请先设置支付密码";
		return stored.equals(paypasswd) ? null : "支付密码错误";
	}

	static Result amount(Call c, Account me) {
		String type = c.first().get("accounttype").isEmpty() ? CASH : c.first().get("accounttype");
		if (type(type) == null)
			return Result.fail("0", "账户类型不存在");
		return Result.ok().add(new Item().put("uid", me.uid).put("accounttype", type).put("amount", Business.text(balance(me, type))));
	}

	static Result trade(Call c, Account me) {
		Item q = c.first();
		String uid = Business.uid(me), type = q.get("accounttype").isEmpty() ? CASH : q.get("accounttype");
		long start = Business.ms(q.get("starttime")), end = Business.ms(q.get("endtime"));
		Result r = Result.ok();
		for (int i = LEDGER.size() - 1; i >= 0; i--) {
			Map<String, String> row = LEDGER.get(i);
			long t = Long.parseLong(row.get("time"));
			if ((uid.equals(row.get("fromid")) || uid.equals(row.get("toid"))) && type.equals(row.get("accounttype"))
					&& (start == 0 || t >= start) && (end == 0 || t <= end))
				r.add(Business.item(row, "id", "fromid", "fromname", "toid", "toname", "accounttype", "accountname", "tradename",
						"status", "time", "addititional", "tradecount", "tradetype"));
		}
		return r;
	}

	static Result types(Call c, Account me) {
		Result r = Result.ok();
		for (String[] t : TYPES)
			r.add(new Item().put("id", t[0]).put("typename", t[1]).put("typevalue", t[2]).put("currency", t[3]));
		return r;
	}

	/** The vouchers of the subitems (gifttype, count) with their value in yuan; null when one is not a voucher type or count. */
	private static Map<String[], Integer> vouchers(Item q) {
		Map<String[], Integer> m = new HashMap<>();
		for (Map<String, String> s : q.subitems) {
			String[] t = type(s.get("gifttype"));
			int n;
			try {
				n = Integer.parseInt(s.get("count"));
			} catch (RuntimeException e) {
				return null;
			}
			if (t == null || t[0].equals(CASH) || n < 0)
				return null;
			if (n > 0)
				m.merge(t, n, Integer::sum);
		}
		return m;
	}

	private static BigDecimal value(Map<String[], Integer> vouchers) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map.Entry<String[], Integer> e : vouchers.entrySet())
			sum = sum.add(new BigDecimal(e.getKey()[2]).multiply(BigDecimal.valueOf(e.getValue())));
		return sum;
	}

	/** giftaccount_buy: pays the vouchers' value from cash (exchangeamount must match it). */
	static Result giftBuy(Call c, Account me) {
		Item q = c.first();
		String fault = payFault(me, q.get("paypasswd"));
		if (fault != null)
			return Result.fail("-1", fault);
		Map<String[], Integer> v = vouchers(q);
		if (v == null || v.isEmpty())
			return Result.fail("0", "请选择礼券");
		BigDecimal cost = value(v), asked = Business.money(q.get("exchangeamount"));
		if (asked != null && asked.compareTo(cost) != 0)
			return Result.fail("0", "金额不符");
		if (balance(me, CASH).compareTo(cost) < 0)
			return Result.fail("-2", "余额不足");
		for (Map.Entry<String[], Integer> e : v.entrySet()) {
			BigDecimal n = BigDecimal.valueOf(e.getValue());
			transfer(me, null, "礼券", CASH, n.multiply(new BigDecimal(e.getKey()[2])), "购买礼券", "6", e.getKey()[1]);
			transfer(null, me, "礼券", e.getKey()[0], n, "购买礼券", "6", e.getKey()[1]);
		}
		return Result.ok();
	}

	/** giftaccount_exchange: turns vouchers back into cash at their value (payamount must match it). */
	static Result giftExchange(Call c, Account me) {
		Item q = c.first();
		String fault = payFault(me, q.get("paypasswd"));
		if (fault != null)
			return Result.fail("-1", fault);
		Map<String[], Integer> v = vouchers(q);
		if (v == null || v.isEmpty())
			return Result.fail("0", "请选择礼券");
		BigDecimal worth = value(v), asked = Business.money(q.get("payamount"));
		if (asked != null && asked.compareTo(worth) != 0)
			return Result.fail("0", "金额不符");
		for (Map.Entry<String[], Integer> e : v.entrySet())
			if (balance(me, e.getKey()[0]).compareTo(BigDecimal.valueOf(e.getValue())) < 0)
				return Result.fail("-2", "礼券余额不足");
		for (Map.Entry<String[], Integer> e : v.entrySet()) {
			BigDecimal n = BigDecimal.valueOf(e.getValue());
			transfer(me, null, "礼券", e.getKey()[0], n, "礼券兑换", "6", e.getKey()[1]);
			transfer(null, me, "礼券", CASH, n.multiply(new BigDecimal(e.getKey()[2])), "礼券兑换", "6", e.getKey()[1]);
		}
		return Result.ok();
	}

	/** giftaccount_present (money or vouchers to another user) and consume_payment (cash to a merchant). */
	static Result present(Call c, Account me) {
		Item q = c.first();
		boolean pay = c.action.equals("consume_payment");
		String fault = payFault(me, q.get("paypasswd"));
		if (fault != null)
			return Result.fail("-1", fault);
		String toid = q.get(pay && q.get("toid").isEmpty() ? "sellerid" : "toid");
		Account to = toid.isEmpty() ? Store.DB.byName(q.get("toname")) : Store.DB.byUid(toid);
		if (to == null || to == me)
			return Result.fail("0", "收款人不存在");
		String type = pay || q.get("accounttype").isEmpty() ? CASH : q.get("accounttype");
		BigDecimal amount = Business.money(q.get(pay && q.get("tradecount").isEmpty() ? "payamount" : "tradecount"));
		if (type(type) == null || amount == null || amount.signum() <= 0)
			return Result.fail("0", "金额有误");
		if (balance(me, type).compareTo(amount) < 0)
			return Result.fail("-2", "余额不足");
		String name = q.get("tradename").isEmpty() ? (pay ? "消费" : "转赠") : q.get("tradename");
		transfer(me, to, "", type, amount, name, q.get("tradetype").isEmpty() ? (pay ? "5" : "4") : q.get("tradetype"),
				q.get("addtitional"));
		String msg = q.get("message").isEmpty() ? me.name + name + Business.text(amount) + type(type)[3] + "(" + type(type)[1] + ")"
				: q.get("message");
		Store.DB.notice(to, "33403", Business.notice("message", msg));
		return Result.ok();
	}

	static Result cards(Call c, Account me) {
		Result r = Result.ok();
		for (Map<String, String> card : CARDS.getOrDefault(Business.uid(me), new ArrayList<>()))
			r.add(Business.item(card, "username", "cardno"));
		return r;
	}

	static Result addCard(Call c, Account me) {
		Item q = c.first();
		String holder = q.get("username").trim(), no = q.get("cardno").replace(" ", "");
		if (holder.isEmpty() || !no.matches("\\d{5,30}"))
			return Result.fail("0", "请输入有效的银行卡号和持卡人姓名");
		List<Map<String, String>> list = CARDS.computeIfAbsent(Business.uid(me), k -> new ArrayList<>());
		list.removeIf(card -> card.get("cardno").equals(no));
		Map<String, String> card = new HashMap<>();
		card.put("username", holder);
		card.put("cardno", no);
		list.add(card);
		return Result.ok();
	}

	/** account_withdrawals: whole yuan, at least 10, from the cash balance to a card (the 2 yuan fee is inside the amount). */
	static Result withdraw(Call c, Account me) {
		Item q = c.first();
		String fault = payFault(me, q.get("paypasswd"));
		if (fault != null)
			return Result.fail("-1", fault);
		String holder = q.get("username").trim(), no = q.get("cardno").replace(" ", "");
		if (holder.isEmpty() || !no.matches("\\d{5,30}"))
			return Result.fail("0", "银行卡号或持卡人无效");
		BigDecimal amount = q.get("transamout").matches("\\d{1,9}") ? new BigDecimal(q.get("transamout")) : null;
		if (amount == null || amount.compareTo(MIN_WITHDRAW) < 0)
			return Result.fail("-3", "提现金额不能少于10元");
		if (balance(me, CASH).compareTo(amount) < 0)
			return Result.fail("-2", "余额不足");
		String note = "提现到卡号尾数" + no.substring(no.length() - 4) + (q.get("description").isEmpty() ? "" : " " + q.get("description"));
		transfer(me, null, holder, CASH, amount, "提现", "2", note);
		return Result.ok();
	}

	/** lottery_getbalance: the caller's balance in every account type. */
	static Result lottery(Call c, Account me) {
		Result r = Result.ok();
		for (String[] t : TYPES)
			r.add(new Item().put("uid", me.uid).put("accounttype", t[0]).put("typename", t[1]).put("amount", Business.text(balance(me, t[0]))));
		return r;
	}
}
