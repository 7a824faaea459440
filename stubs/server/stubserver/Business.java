package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The business actions of the stand-in (money, commend, preferential, cooperation, userconsume, lottery),
 * and the small helpers they share. All of them run under one lock, so their state needs no finer locking.
 */
final class Business {
	/** Held while any business action runs or a test credits a balance. */
	static final Object LOCK = new Object();
	private static final AtomicInteger IDS = new AtomicInteger(100);
	/** Five minutes: the life of a sent code, the gap between two sends, the guard against a repeated check. */
	static final long FIVE_MIN = 5 * 60 * 1000L;

	private Business() {
	}

	/** A business action, handed the caller's account. */
	interface Act {
		Result run(Call call, Account me) throws Exception;
	}

	/** Puts each action under its key "ns/action", e.g. "account/account_amount". */
	static void register(Map<String, Action> actions) {
		on(actions, "account/account_amount", Money::amount);
		on(actions, "account/account_trade", Money::trade);
		on(actions, "account/getaccounttype", Money::types);
		on(actions, "account/giftaccount_buy", Money::giftBuy);
		on(actions, "account/giftaccount_exchange", Money::giftExchange);
		on(actions, "account/giftaccount_present", Money::present);
		on(actions, "account/consume_payment", Money::present);
		on(actions, "account/get_BankCard", Money::cards);
		on(actions, "account/add_BankCard", Money::addCard);
		on(actions, "account/account_withdrawals", Money::withdraw);
		on(actions, "lottery/lottery_getbalance", Money::lottery);
		on(actions, "commend/merchant_commend_add", Cooperation::commendAdd);
		on(actions, "preferential/add_prefer", (c, me) -> Preferential.add(Preferential.PREFERS, c, me));
		on(actions, "preferential/update_prefer", (c, me) -> Preferential.update(Preferential.PREFERS, c, me));
		on(actions, "preferential/update_prefer_status", (c, me) -> Preferential.status(Preferential.PREFERS, c, me));
		on(actions, "preferential/prefer_list", (c, me) -> Preferential.list(Preferential.PREFERS, me));
		on(actions, "preferential/add_agreement", (c, me) -> Preferential.add(Preferential.AGREEMENTS, c, me));
		on(actions, "preferential/update_agreement", (c, me) -> Preferential.update(Preferential.AGREEMENTS, c, me));
		on(actions, "preferential/update_agreement_status", (c, me) -> Preferential.status(Preferential.AGREEMENTS, c, me));
		on(actions, "preferential/agreement_list", (c, me) -> Preferential.list(Preferential.AGREEMENTS, me));
		on(actions, "preferential/add_introduce", (c, me) -> Preferential.add(Preferential.INTRODUCES, c, me));
		on(actions, "preferential/update_introduce", (c, me) -> Preferential.update(Preferential.INTRODUCES, c, me));
		on(actions, "preferential/update_introduce_status", (c, me) -> Preferential.status(Preferential.INTRODUCES, c, me));
		on(actions, "preferential/introduce_list", (c, me) -> Preferential.list(Preferential.INTRODUCES, me));
		on(actions, "preferential/preferential_publicity", Preferential::publicity);
		on(actions, "preferential/preferential_addagreeterms", Preferential::addAgreeterms);
		on(actions, "preferential/add_sendpreferential", Preferential::send);
		on(actions, "preferential/sendpreferential_list", Preferential::sentList);
		on(actions, "cooperation/cooperation_invite_new", Cooperation::invite);
		on(actions, "cooperation/cooperation_list", Cooperation::list);
		on(actions, "cooperation/cooperation_records", Cooperation::records);
		on(actions, "cooperation/cooperation_detail", Cooperation::detail);
		on(actions, "cooperation/cooperation_confirm", Cooperation::confirm);
		on(actions, "cooperation/cooperation_delete", Cooperation::delete);
		on(actions, "cooperation/get_prefercode", Cooperation::prefercode);
		on(actions, "userconsume/userconsume_verify", Userconsume::verify);
		on(actions, "userconsume/userconsume_charge", Userconsume::charge);
		on(actions, "userconsume/userconsume_list", Userconsume::list);
		on(actions, "userconsume/userconsume_detail", Userconsume::detail);
	}

	private static void on(Map<String, Action> actions, String key, Act act) {
		actions.put(key, call -> {
			Account me = Store.DB.byName(call.user);
			if (me == null)
				return Result.fail("0", "未登录");
			synchronized (LOCK) {
				return act.run(call, me);
			}
		});
	}

	static String nextId() {
		return String.valueOf(IDS.incrementAndGet());
	}

	static String uid(Account a) {
		return String.valueOf(a.uid);
	}

	/** Epoch milliseconds in the text, or 0 when it holds none ("", "0", "null"). */
	static long ms(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A decimal amount, or null when the text is not one. */
	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String text(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Undoes the client's StrUtil.dealString (and its plain {@code "}→{@code &quot;}) so stored JSON parses again. */
	static String unescape(String s) {
		return s.replace("&quot;", "\"").replace("&apos;", "'").replace("&gt;", ">").replace("&lt;", "<")
				.replace("&#160;", " ").replace("##########", "\n").replace("&amp;", "&");
	}

	/** An item of the given fields of a record, "" for those it lacks. */
	static Item item(Map<String, String> rec, String... keys) {
		Item it = new Item();
		for (String k : keys)
			it.put(k, rec.get(k));
		return it;
	}

	/** The first-level members of a JSON object, as text (nested values as their raw JSON); empty when it is none. */
	static Map<String, String> parseJson(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		int[] p = { 0 };
		try {
			skip(s, p);
			if (s.charAt(p[0]++) != '{')
				return m;
			skip(s, p);
			while (s.charAt(p[0]) != '}') {
				String k = string(s, p);
				skip(s, p);
				p[0]++; // ':'
				skip(s, p);
				m.put(k, value(s, p));
				skip(s, p);
				if (s.charAt(p[0]) == ',') {
					p[0]++;
					skip(s, p);
				}
			}
		} catch (RuntimeException e) {
			m.clear();
		}
		return m;
	}

	private static void skip(String s, int[] p) {
		while (Character.isWhitespace(s.charAt(p[0])))
			p[0]++;
	}

	private static String value(String s, int[] p) {
		char c = s.charAt(p[0]);
		if (c == '"')
			return string(s, p);
		int start = p[0], depth = 0;
		boolean quoted = false;
		for (;; p[0]++) {
			c = s.charAt(p[0]);
			if (quoted) {
				if (c == '\\')
					p[0]++;
				else if (c == '"')
					quoted = false;
			} else if (c == '"')
				quoted = true;
			else if (c == '{' || c == '[')
				depth++;
			else if (c == '}' || c == ']') {
				if (depth == 0)
					break;
				if (--depth == 0) {
					p[0]++;
					break;
				}
			} else if (c == ',' && depth == 0)
				break;
		}
		String v = s.substring(start, p[0]).trim();
		return v.equals("null") ? "" : v;
	}

	private static String string(String s, int[] p) {
		StringBuilder b = new StringBuilder();
		p[0]++; // opening quote
		for (char c; (c = s.charAt(p[0]++)) != '"';) {
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = s.charAt(p[0]++);
			if (c == 'u') {
				b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16));
				p[0] += 4;
			} else
				b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
		}
		return b.toString();
	}

	/** A JSON array of one object whose members are the given key/value pairs, all as strings. */
	static String notice(String... kv) {
		StringBuilder b = new StringBuilder("[{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				b.append(',');
			quote(b, kv[i]).append(':');
			quote(b, kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return b.append("}]").toString();
	}

	private static StringBuilder quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"');
	}
}
