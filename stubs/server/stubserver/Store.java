package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/** The stand-in server's state, kept in memory for the life of the process. */
final class Store {
	static final Store DB = new Store();
	static final long CODE_TTL = 5 * 60 * 1000L;

	final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final AtomicInteger nextUid = new AtomicInteger(1000);
	private final Map<String, String[]> codes = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	Account byName(String name) {
		return name == null ? null : accounts.get(name.toLowerCase());
	}

	Account byUid(String uid) {
		for (Account a : accounts.values())
			if (String.valueOf(a.uid).equals(uid))
				return a;
		return null;
	}

	/** The account bound to this mobile number or e-mail address, or null. */
	Account byContact(String phoneOrEmail) {
		if (phoneOrEmail == null || phoneOrEmail.isEmpty())
			return null;
		for (Account a : accounts.values())
			if (phoneOrEmail.equals(a.info.get("phonenum")) || phoneOrEmail.equalsIgnoreCase(a.info.get("email")))
				return a;
		return null;
	}

	/** Creates the account, or returns null when the name is taken. */
	Account create(String name, String password) {
		String key = name.toLowerCase();
		Account a = new Account(nextUid.incrementAndGet(), key, password);
		return accounts.putIfAbsent(key, a) == null ? a : null;
	}

	/** Queues a notice for the user; the XMPP server pushes it live and answers notify_list with it. */
	void notice(Account to, String typeid, String json) {
		notices.computeIfAbsent(to.name, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(new Item().put("typeid", typeid).put("json", json));
		noticeHook.accept(to, typeid);
	}

	/** Pending notices by user name. */
	final Map<String, java.util.List<Item>> notices = new ConcurrentHashMap<>();
	/** Called after a notice is queued; set by the XMPP server to push it to a live session. */
	volatile BiConsumer<Account, String> noticeHook = (a, t) -> { };

	/** Removes and returns the user's pending notices; each is delivered once. */
	java.util.List<Item> takeNotices(String name) {
		java.util.List<Item> taken = new java.util.ArrayList<>();
		java.util.List<Item> list = notices.get(name);
		if (list != null)
			for (Item it : list)
				if (list.remove(it))
					taken.add(it);
		return taken;
	}

	/** The friend list's "group" of a friend: "0" = not cooperating with me, else cooperating; the business actions may set it. */
	volatile BiFunction<Account, Account, String> group = (me, friend) -> "0";

	/** Issues a random 6-digit code for a phone number or e-mail address; the "sending" is a log line. */
	String issueCode(String target) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(target, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("[code] " + target + " <- " + code);
		return code;
	}

	/** True when the code is the last one issued for the target and is still valid. */
	boolean checkCode(String target, String code) {
		String[] c = codes.get(target);
		return c != null && c[0].equals(code) && System.currentTimeMillis() - Long.parseLong(c[1]) < CODE_TTL;
	}
}
