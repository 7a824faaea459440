package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One {@code <item>} of a custom IQ: its attributes and its {@code <subitem>} children. */
final class Item {
	final Map<String, String> attrs = new LinkedHashMap<>();
	final List<Map<String, String>> subitems = new ArrayList<>();

	/** The attribute, or "" when the client did not send it. */
	String get(String key) {
		String v = attrs.get(key);
		return v == null ? "" : v;
	}

	Item put(String key, Object value) {
		attrs.put(key, value == null ? "" : String.valueOf(value));
		return this;
	}
}
