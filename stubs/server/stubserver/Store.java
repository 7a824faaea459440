package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/** The stand-in server's state, kept in memory for the life of the process. */
final class Store {
	static final Store DB = new Store();
	static final long CODE_TTL = 5 * 60 * 1000L;

	final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final AtomicInteger nextUid = new AtomicInteger(1000);
	private final Map<String, String[]> codes = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	/** Hands a stanza (XML text) to a user's live sessions, or keeps it offline; set by the XMPP server. */
	volatile BiConsumer<String, String> deliver = (user, xml) -> { };

	Account byName(String name) {
		return name == null ? null : accounts.get(name.toLowerCase());
	}

	Account byUid(String uid) {
		for (Account a : accounts.values())
			if (String.valueOf(a.uid).equals(uid))
				return a;
		return null;
	}

	/** Creates the account, or returns null when the name is taken. */
	Account create(String name, String password) {
		String key = name.toLowerCase();
		Account a = new Account(nextUid.incrementAndGet(), key, password);
		return accounts.putIfAbsent(key, a) == null ? a : null;
	}

	/** Queues a notice (protocol.md 1.11) for the user; the XMPP server pushes it live and answers notify_list with it. */
	void notice(Account to, String typeid, String json) {
		notices.computeIfAbsent(to.name, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(new Item().put("typeid", typeid).put("json", json));
		noticeHook.accept(to, typeid);
	}

	/** Pending notices by user name (protocol.md 1.11). */
	final Map<String, java.util.List<Item>> notices = new ConcurrentHashMap<>();
	/** Called after a notice is queued; set by the XMPP server to push it to a live session. */
	volatile BiConsumer<Account, String> noticeHook = (a, t) -> { };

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
