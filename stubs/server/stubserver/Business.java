package stubserver;

import java.util.Map;

/** The business actions of the stand-in (money, commend, preferential, cooperation, userconsume, lottery). */
final class Business {
	private Business() {
	}

	/** Puts each action under its key "ns/action", e.g. "account/account_amount". */
	static void register(Map<String, Action> actions) {
	}
}
