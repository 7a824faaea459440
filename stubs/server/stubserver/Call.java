package stubserver;

import java.util.List;

/** A custom IQ request {@code <request xmlns="jabber:iq:<ns>" action="...">} as the dispatcher hands it on. */
final class Call {
	/** The session's user name (lower case), or null on a stream that has not authenticated. */
	final String user;
	/** The part after "jabber:iq:", e.g. "account". */
	final String ns;
	final String action;
	final List<Item> items;

	Call(String user, String ns, String action, List<Item> items) {
		this.user = user;
		this.ns = ns;
		this.action = action;
		this.items = items;
	}

	/** The first item, or an empty one. */
	Item first() {
		return items.isEmpty() ? new Item() : items.get(0);
	}
}
