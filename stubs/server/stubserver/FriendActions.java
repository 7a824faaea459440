package stubserver;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The {@code jabber:iq:friend} actions; friendship is the XMPP roster state (Xmpp). */
final class FriendActions {
	private FriendActions() {
	}

	/**
	 * The friend-list state of another user as friends_update tells it: "2" friends (I granted my presence),
	 * "-3" they accepted my request (my client then sends subscribed), "-2" their request awaits me, null none.
	 */
	static String relate(Account me, String other) {
		Account.Contact k = me.roster.get(other);
		if (k != null && k.from)
			return "2";
		if (k != null && k.to)
			return "-3";
		return me.pendingIn.containsKey(other) ? "-2" : null;
	}

	/** The public profile fields of a user. */
	private static Item person(Account f) {
		Item it = new Item();
		for (String k : new String[] { "realname", "address", "icon", "name", "phonenum", "sex", "signature" })
			it.put(k, AccountActions.field(f, k));
		return it.put("usertype", AccountActions.field(f, "typeid"));
	}

	/** Friend item F, as the owner sees the friend. */
	private static Item friend(Account me, Account f, String relate) {
		Account.Contact k = me.roster.get(f.name);
		return person(f).put("uid", f.uid).put("username", f.name).put("talkid", f.uid)
				.put("nick", me.nicks.getOrDefault(f.name, "")).put("relate", relate).put("date", k == null ? "" : k.date)
				.put("group", Store.DB.group.apply(me, f)).put("friendlyvalue", AccountActions.field(f, "friendlyvalue"));
	}

	private static Set<String> known(Account me) {
		Set<String> names = new LinkedHashSet<>(me.roster.keySet());
		names.addAll(me.pendingIn.keySet());
		return names;
	}

	static void register(Map<String, Action> m) {
		m.put("friend/friends_update", c -> {
			Account me = AccountActions.self(c);
			Result r = Result.ok();
			for (String n : known(me)) {
				Account f = Store.DB.byName(n);
				String rel = relate(me, n);
				if (f != null && rel != null)
					r.add(friend(me, f, rel));
			}
			return r;
		});
		m.put("friend/search_friend_count", c -> {
			Account me = AccountActions.self(c);
			int count = 0;
			for (String n : known(me))
				if ("2".equals(relate(me, n)) || "-3".equals(relate(me, n)))
					count++;
			return Result.ok().add(new Item().put("count", count));
		});
		m.put("friend/friend_baseinfo", c -> {
			Account me = AccountActions.self(c), f = Store.DB.byName(c.first().get("friendname"));
			if (f == null)
				return Result.fail("0", "用户不存在");
			String rel = relate(me, f.name);
			Item it = friend(me, f, rel == null ? "" : rel);
			it.attrs.remove("uid");
			it.attrs.remove("username");
			return Result.ok().add(it.put("friendid", f.uid).put("friendname", f.name));
		});
		m.put("friend/search_friend_detail", c -> {
			Account me = AccountActions.self(c), f = Store.DB.byUid(c.first().get("toid"));
			if (f == null)
				return Result.fail("0", "用户不存在");
			return Result.ok().add(friend(me, f, me.relates.getOrDefault(f.name, "4")));
		});
		m.put("friend/friend_changerelate", c -> {
			String fname = c.first().get("fname").toLowerCase(), relate = c.first().get("relate");
			if (Store.DB.byName(fname) == null || !relate.matches("[1-4]"))
				return Result.fail("0", null);
			AccountActions.self(c).relates.put(fname, relate);
			return Result.ok();
		});
		m.put("friend/set_friend_nick", c -> {
			String fname = c.first().get("fname").toLowerCase();
			if (Store.DB.byName(fname) == null)
				return Result.fail("0", "用户不存在");
			AccountActions.self(c).nicks.put(fname, c.first().get("nick"));
			return Result.ok();
		});
		m.put("friend/friend_search", c -> {
			Account me = AccountActions.self(c);
			String type = c.first().get("searchtype"), text = c.first().get("searchcontent").trim();
			Result r = Result.ok();
			for (Account a : Store.DB.accounts.values()) {
				boolean hit;
				if (type.equals("0"))
					hit = text.equals(AccountActions.field(a, "phonenum")) && !AccountActions.field(a, "shouldFindMyPhonenum").equals("1");
				else if (type.equals("1"))
					hit = a.name.equals(text.toLowerCase());
				else {
					// merchants whose name, description or place contains the text
					hit = AccountActions.field(a, "typeid").equals("1") && !text.isEmpty();
					String all = a.name + " " + AccountActions.field(a, "name") + " " + AccountActions.field(a, "realname") + " "
							+ AccountActions.field(a, "signature") + " " + AccountActions.field(a, "address") + " "
							+ AccountActions.field(a, "city") + " " + AccountActions.field(a, "district");
					hit &= all.toLowerCase().contains(text.toLowerCase());
				}
				if (hit)
					r.add(person(a).put("uid", a.uid).put("username", a.name).put("nick", me.nicks.getOrDefault(a.name, "")));
			}
			return r;
		});
		m.put("friend/friends_upload", c -> {
			// the phone numbers of the address book's friends
			AccountActions.self(c).info.put("contacts", c.first().get("friends"));
			return Result.ok();
		});
	}
}
