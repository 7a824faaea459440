package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/** The {@code jabber:iq:ysreg} actions, answered before log-in: registration checks and codes. */
final class YsregActions {
	private YsregActions() {
	}

	private static Result fail(String message) {
		return Result.fail("-1", message).add(new Item().put("result", false).put("message", message));
	}

	static void register(Map<String, Action> m) {
		m.put("ysreg/registing_verify", c -> {
			Item i = c.first();
			String type = i.get("type"), value = i.get("value");
			boolean result;
			switch (type) {
			case "12": // mobile or e-mail not registered yet
				result = Store.DB.byContact(value) == null;
				break;
			case "1": // user name free
				result = Store.DB.byName(value) == null;
				break;
			case "3": // the inviter exists
				result = Store.DB.byName(value) != null || Store.DB.byContact(value) != null;
				break;
			case "4": // send an SMS code
			case "7": // send an e-mail code
				result = !value.isEmpty();
				if (result)
					Store.DB.issueCode(value);
				break;
			case "5": // check a code sent to a mobile (or e-mail)
			case "8": // check a code sent to an e-mail
				result = Store.DB.checkCode(i.get("phonume"), value);
				break;
			default:
				return Result.fail("0", "未知类型");
			}
			return Result.ok().add(new Item().put("type", type).put("result", result));
		});
		m.put("ysreg/retrieve_password", c -> {
			Item i = c.first();
			Account a = Store.DB.byContact(i.get("phonum"));
			if (a == null)
				return fail("该账号不存在");
			if (!Store.DB.checkCode(i.get("phonum"), i.get("verificationCode")))
				return fail("验证码错误或已过期");
			String password;
			try {
				password = new String(Base64.getMimeDecoder().decode(i.get("securityCode")), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return fail("密码格式错误");
			}
			if (password.isEmpty())
				return fail("密码不能为空");
			a.password = password;
			System.out.println("[ysreg] password of " + a.name + " reset");
			return Result.ok().add(new Item().put("result", true));
		});
	}
}
