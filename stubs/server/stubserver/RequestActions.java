package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The {@code jabber:iq:request} actions: user id, notices, feedback and app versions. */
final class RequestActions {
	private RequestActions() {
	}

	/** Published app versions by apptype: versionCode, download URL, update log (lines separated by "|"). */
	private static final Map<String, String[]> VERSIONS = new ConcurrentHashMap<>();

	static void publish(String apptype, int versionCode, String url, String log) {
		VERSIONS.put(apptype, new String[] { String.valueOf(versionCode), url, log });
	}

	static void register(Map<String, Action> m) {
		m.put("request/get_userid", c -> {
			String name = c.first().get("username");
			Account a = Store.DB.byName(name.isEmpty() ? c.user : name);
			return a == null ? Result.fail("0", "用户不存在") : Result.ok().add(new Item().put("userid", a.uid));
		});
		m.put("request/notify_list", c -> {
			Result r = Result.ok();
			r.items.addAll(Store.DB.takeNotices(c.user));
			return r;
		});
		m.put("request/user_advice", c -> {
			String text = c.first().get("content");
			if (text.isBlank())
				return Result.fail("0", "内容为空");
			System.out.println("[advice] " + c.user + ": " + text);
			return Result.ok();
		});
		m.put("request/check_version", c -> {
			String[] v = VERSIONS.get(c.first().get("apptype"));
			if (v == null)
				return Result.ok();
			boolean newer = Integer.parseInt(c.first().get("clientversion")) < Integer.parseInt(v[0]);
			return Result.ok().add(new Item().put("update", newer).put("version", v[0]).put("downloadurl", v[1]).put("updatelog", v[2]));
		});
	}
}
