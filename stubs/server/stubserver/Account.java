package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A registered user of the stand-in server. */
final class Account {
	final int uid;
	final String name;
	volatile String password;
	/** Profile and settings fields, by the attribute names the client reads and writes. */
	final Map<String, String> info = new ConcurrentHashMap<>();

	Account(int uid, String name, String password) {
		this.uid = uid;
		this.name = name;
		this.password = password;
	}
}
