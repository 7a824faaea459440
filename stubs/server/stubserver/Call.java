package stubserver;

import java.util.List;

/** A custom IQ request {@code <request xmlns="jabber:iq:<ns>" action="...">} as the dispatcher hands it on. */
final class Call {
	/** The session's user name (lower case), or null on a stream that has not authenticated. */
	final String user;
	final String action;
	final List<Item> items;

	Call(String user, String action, List<Item> items) {
		this.user = user;
		this.action = action;
		this.items = items;
	}

	/** The first item, or an empty one. */
	Item first() {
		return items.isEmpty() ? new Item() : items.get(0);
	}
}
