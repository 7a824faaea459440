package stubserver;

import java.util.ArrayList;
import java.util.List;

/** The {@code <result resultCode=".." message="..">} answer to a custom IQ, with its items. */
final class Result {
	String code;
	String message;
	final List<Item> items = new ArrayList<>();

	Result(String code, String message) {
		this.code = code;
		this.message = message;
	}

	static Result ok() {
		return new Result("1", null);
	}

	static Result fail(String code, String message) {
		return new Result(code, message);
	}

	Result add(Item item) {
		items.add(item);
		return this;
	}
}
