package stubserver;

import java.util.Map;

/** The {@code jabber:iq:account} actions of profile, settings and codes; money is in Business. */
final class AccountActions {
	private AccountActions() {
	}

	/**
	 * Profile item U with the value each field has before the user sets it. Flags: "0" = on.
	 * Recommending my contacts and trade e-mails start off, as the privacy screen's and SysProperty's defaults.
	 */
	private static final String[][] PROFILE = { { "icon", "" }, { "sex", "2" }, { "dimensionFile", "" },
			{ "socalshare", "" }, { "name", null }, { "realname", "" }, { "signature", "" }, { "address", "" },
			{ "city", "" }, { "district", "" }, { "phonenum", "" }, { "email", "" }, { "usercode", null },
			{ "idcardno", "" }, { "friendlyvalue", "0" }, { "typeid", "0" }, { "paymentpwd", "" },
			{ "shouldCommendContacts", "1" }, { "shouldFindMyPhonenum", "0" }, { "indirectTalkEnable", "0" },
			{ "shouldNotifyMessage", "0" }, { "notify_trade", "1" } };

	/** A profile field of the account: the stored value or its default (name = user name, usercode from uid). */
	static String field(Account a, String key) {
		String v = a.info.get(key);
		if (v != null)
			return v;
		if (key.equals("name"))
			return a.name;
		if (key.equals("usercode"))
			return "Y" + a.uid;
		for (String[] p : PROFILE)
			if (p[0].equals(key))
				return p[1];
		return "";
	}

	static Account self(Call c) {
		return Store.DB.byName(c.user);
	}

	/** Copies the item's values of these keys (those it carries) into the account under the paired names. */
	private static void copy(Item from, Account to, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2)
			if (from.attrs.containsKey(pairs[i]))
				to.info.put(pairs[i + 1], from.get(pairs[i]));
	}

	static void register(Map<String, Action> m) {
		Action userinfo = c -> {
			Account a = Store.DB.byUid(c.first().get("uid"));
			if (a == null)
				return Result.fail("0", "用户不存在");
			Item it = new Item().put("uid", a.uid).put("username", a.name);
			for (String[] p : PROFILE)
				it.put(p[0], field(a, p[0]));
			if (!a.name.equals(c.user))
				it.put("paymentpwd", "");
			return Result.ok().add(it);
		};
		m.put("account/get_userinfo", userinfo);
		m.put("account/userinfo_get", userinfo);
		m.put("account/userinfo_add", c -> {
			Account a = self(c);
			Item i = c.first();
			for (String k : new String[] { "icon", "sex", "dimensionFile", "socalshare", "name", "realname", "address",
					"city", "district", "signature", "phonenum" })
				copy(i, a, k, k);
			// the account type is chosen at registration (typeid 1); the profile form always sends "0"
			if (i.attrs.containsKey("typeid"))
				a.info.putIfAbsent("typeid", i.get("typeid"));
			String invite = i.get("invitecode");
			Account inviter = invite.isEmpty() ? null : Store.DB.byName(invite) != null ? Store.DB.byName(invite) : Store.DB.byContact(invite);
			if (inviter != null && inviter != a)
				a.info.put("inviter", String.valueOf(inviter.uid));
			return Result.ok();
		});
		m.put("account/privacy_setting", c -> {
			copy(c.first(), self(c), "commendContacts", "shouldCommendContacts", "findMyPhonenum", "shouldFindMyPhonenum",
					"indirectTalk", "indirectTalkEnable", "indirectAdd", "indirectAdd");
			return Result.ok();
		});
		m.put("account/directaddenable_setting", c -> {
			copy(c.first(), self(c), "directAddEnable", "directAddEnable");
			return Result.ok();
		});
		m.put("account/notify_setting", c -> {
			copy(c.first(), self(c), "notifyMSG", "shouldNotifyMessage", "notify_trade", "notify_trade", "notifyInfo",
					"notifyInfo", "NofityMailedInfo", "NofityMailedInfo", "notify_custom", "notify_custom", "notify_feedback",
					"notify_feedback");
			return Result.ok();
		});
		m.put("account/set_pay_pwd", c -> {
			Account a = self(c);
			Item i = c.first();
			if (i.get("type").equals("1")) {
				if (!Store.DB.checkCode(field(a, "phonenum"), i.get("verifycode")))
					return Result.fail("0", "验证码错误");
			} else if (field(a, "paymentpwd").isEmpty() || !field(a, "paymentpwd").equals(i.get("oldpaypwd")))
				return Result.fail("0", "原支付密码错误");
			if (i.get("newpaypwd").isEmpty())
				return Result.fail("0", "支付密码不能为空");
			a.info.put("paymentpwd", i.get("newpaypwd"));
			return Result.ok();
		});
		m.put("account/send_verification_code", c -> {
			String phone = c.first().get("phonenum");
			if (phone.isEmpty() || !phone.equals(field(self(c), "phonenum")))
				return Result.fail("0", "手机号必须是注册号码");
			Store.DB.issueCode(phone);
			return Result.ok();
		});
		m.put("account/check_verification_code", c -> Store.DB.checkCode(field(self(c), "phonenum"),
				c.first().get("validationCode")) ? Result.ok() : Result.fail("0", "验证码错误"));
		m.put("account/validation_email", c -> {
			String email = c.first().get("email");
			if (!email.contains("@"))
				return Result.fail("0", "邮箱格式错误");
			Store.DB.issueCode(email);
			return Result.ok();
		});
		m.put("account/email_validationCode", c -> {
			Account a = self(c);
			Item i = c.first();
			if (i.get("delBinding").equals("true")) {
				a.info.remove("email");
				return Result.ok();
			}
			if (!Store.DB.checkCode(i.get("email"), i.get("validationCode")))
				return Result.fail("0", "验证码错误");
			a.info.put("email", i.get("email"));
			return Result.ok();
		});
		m.put("account/chat_status", c -> {
			Account a = Store.DB.byUid(c.first().get("chatuid"));
			return a == null ? Result.fail("0", "用户不存在")
					: Result.ok().add(new Item().put("indirecttalkenable", field(a, "indirectTalkEnable")));
		});
	}
}
