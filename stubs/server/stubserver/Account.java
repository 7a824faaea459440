package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A registered user of the stand-in server. */
final class Account {
	final int uid;
	final String name;
	volatile String password;
	/** Profile and settings fields, by the attribute names the client reads and writes. */
	final Map<String, String> info = new ConcurrentHashMap<>();
	/** The XMPP roster, by contact user name (friendship state: both/from = friends, see FriendActions). */
	final Map<String, Contact> roster = new LinkedHashMap<>();
	/** Subscription requests received and not yet answered: requester's name -> request text. */
	final Map<String, String> pendingIn = new LinkedHashMap<>();
	/** Per-friend remark (set_friend_nick) and sharing flags 1-4 (friend_changerelate), by friend name. */
	final Map<String, String> nicks = new ConcurrentHashMap<>();
	final Map<String, String> relates = new ConcurrentHashMap<>();
	/** Messages kept while the user was offline (XEP-0013), and subscription presences awaiting delivery. */
	final List<Xml.El> offline = new ArrayList<>();
	final List<Xml.El> queued = new ArrayList<>();

	/** One roster item: the subscription states of RFC 6121. */
	static final class Contact {
		String name = "";
		final List<String> groups = new ArrayList<>();
		boolean to, from, ask;
		final long date = System.currentTimeMillis();

		String subscription() {
			return to && from ? "both" : to ? "to" : from ? "from" : "none";
		}
	}

	Account(int uid, String name, String password) {
		this.uid = uid;
		this.name = name;
		this.password = password;
	}
}
