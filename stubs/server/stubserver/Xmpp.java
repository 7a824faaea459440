/*
 * Runs an XMPP server on the loopback interface, with one thread per client socket. Each thread
 * reads the stream with Xml.Parser and hands every stanza to its Session, which handles it while
 * holding LOCK. Sessions keep user state (roster, pending requests, queued presences, offline
 * messages) in Store accounts and keep live connections in the sessions map by user name. Custom
 * request IQs run through the actions map, and a notice queued in Store is pushed at once as a
 * notify_list IQ to the user's open sessions.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The XMPP side of the stand-in, as a Smack 3.2.1 client configured by XmppConnectionManager expects it: no TLS,
 * no SASL (jabber:iq:auth), in-band registration, roster and subscriptions, presence, message routing with
 * XEP-0013 offline messages, MUC invitations, IQ routing between full JIDs (file transfer) and the custom
 * {@code <request xmlns="jabber:iq:*">} IQs. Every domain is this server's domain: only a JID's user part counts.
 * All stanzas are handled one at a time under LOCK.
 */
final class Xmpp {
	static final String DOMAIN = "xmpp.example";
	static final Object LOCK = new Object();
	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	private static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
	private static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	private static final String OFFLINE = "http://jabber.org/protocol/offline";
	private static final String MUC_USER = "http://jabber.org/protocol/muc#user";
	private static final String JIVE = "http://www.jivesoftware.com/xmlns/xmpp/properties";

	private final Map<String, List<Session>> sessions = new HashMap<>();
	private final Map<String, Action> actions;
	private final SecureRandom random = new SecureRandom();
	private int pushId;

	Xmpp(Map<String, Action> actions) {
		this.actions = actions;
		Store.DB.noticeHook = (a, typeid) -> {
			synchronized (LOCK) {
				pushNotices(a);
			}
		};
	}

	void listen(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(new Session(s), "xmpp " + s.getPort()).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "xmpp accept");
		t.start();
		System.out.println("[xmpp] listening on 127.0.0.1:" + port + ", domain " + DOMAIN);
	}

	// ---- JIDs ----

	/** The user part of a JID, lower case, or null for a server JID. */
	static String node(String jid) {
		if (jid == null || jid.indexOf('@') < 0)
			return null;
		return jid.substring(0, jid.indexOf('@')).toLowerCase();
	}

	static String resource(String jid) {
		int i = jid == null ? -1 : jid.indexOf('/');
		return i < 0 ? null : jid.substring(i + 1);
	}

	static String domain(String jid) {
		String d = jid.substring(jid.indexOf('@') + 1);
		return d.indexOf('/') < 0 ? d : d.substring(0, d.indexOf('/'));
	}

	private static String bare(String name) {
		return name + "@" + DOMAIN;
	}

	private List<Session> sessions(String name) {
		return new ArrayList<>(sessions.getOrDefault(name, List.of()));
	}

	private List<Session> available(String name) {
		List<Session> list = sessions(name);
		list.removeIf(s -> !s.available);
		return list;
	}

	// ---- roster and subscriptions (RFC 6121) ----

	private static Account.Contact contact(Account owner, String name) {
		return owner.roster.computeIfAbsent(name, k -> new Account.Contact());
	}

	private static Xml.El item(String name, Account.Contact c) {
		Xml.El it = new Xml.El("item").set("jid", bare(name));
		if (c == null)
			return it.set("subscription", "remove");
		it.set("name", c.name).set("subscription", c.subscription());
		if (c.ask)
			it.set("ask", "subscribe");
		for (String g : c.groups)
			it.add("group").text(g);
		return it;
	}

	/** Sends a roster push for one item to every session of the owner. */
	private void push(Account owner, String name) {
		for (Session s : sessions(owner.name)) {
			Xml.El iq = new Xml.El("iq").set("type", "set").set("id", "push" + (++pushId)).set("to", s.jid());
			iq.add("query", "jabber:iq:roster").kids.add(item(name, owner.roster.get(name)));
			s.send(iq);
		}
	}

	/** The value of a Jive property of a stanza, or null. */
	private static String property(Xml.El p, String name) {
		Xml.El props = p.kid("properties", JIVE);
		if (props != null)
			for (Xml.El prop : props.kids)
				if (name.equals(prop.kidText("name")))
					return prop.kidText("value");
		return null;
	}

	/**
	 * An outbound subscription presence of user u to contact c: updates both rosters, then routes the stanza
	 * (its properties child untouched) or keeps it until c is online. A redundant subscribed is dropped.
	 */
	private void subscription(Account u, String type, Account c, Xml.El p) {
		Account.Contact mine = u.roster.get(c.name), theirs = c.roster.get(u.name);
		switch (type) {
		case "subscribe":
			mine = contact(u, c.name);
			if (theirs != null && theirs.from) {
				// already approved: the server answers for the contact
				mine.to = true;
				mine.ask = false;
				push(u, c.name);
				deliverPresence(u, new Xml.El("presence").set("type", "subscribed").set("from", bare(c.name)).set("to", bare(u.name)));
				return;
			}
			mine.ask = true;
			push(u, c.name);
			String text = property(p, "requesttext");
			if (text != null || !c.pendingIn.containsKey(u.name))
				c.pendingIn.put(u.name, text == null ? "" : text);
			break;
		case "subscribed":
			if (mine != null && mine.from)
				return;
			mine = contact(u, c.name);
			mine.from = true;
			push(u, c.name);
			u.pendingIn.remove(c.name);
			theirs = contact(c, u.name);
			theirs.to = true;
			theirs.ask = false;
			push(c, u.name);
			break;
		case "unsubscribe":
			if (mine != null) {
				mine.to = false;
				mine.ask = false;
				push(u, c.name);
			}
			c.pendingIn.remove(u.name);
			// it also turns down the contact's own pending request (a refused friend request)
			boolean refused = u.pendingIn.remove(c.name) != null;
			if (theirs != null) {
				theirs.from = false;
				if (refused)
					theirs.ask = false;
				push(c, u.name);
			}
			break;
		case "unsubscribed":
			if (mine != null) {
				mine.from = false;
				push(u, c.name);
			}
			u.pendingIn.remove(c.name);
			if (theirs != null) {
				theirs.to = false;
				theirs.ask = false;
				push(c, u.name);
			}
			break;
		default:
			return;
		}
		p.set("from", bare(u.name)).set("to", bare(c.name));
		deliverPresence(c, p);
		for (Session s : available(u.name))
			if (type.equals("subscribed"))
				for (Session t : available(c.name))
					t.send(s.presence);
	}

	/** A subscription presence goes to the available sessions, or waits for the next log-in. */
	private void deliverPresence(Account to, Xml.El p) {
		List<Session> list = available(to.name);
		if (list.isEmpty())
			to.queued.add(p);
		for (Session s : list)
			s.send(p);
	}

	/** A message goes to the addressed session, else to the user's sessions, else into offline storage. */
	private void deliverMessage(Account to, Xml.El m, String res) {
		List<Session> list = available(to.name);
		if (list.isEmpty())
			list = sessions(to.name);
		if (res != null)
			for (Session s : list)
				if (res.equals(s.resource))
					list = List.of(s);
		for (Session s : list)
			s.send(m);
		String type = m.attr("type");
		if (list.isEmpty() && m.kid("body", null) != null && (type == null || type.equals("chat") || type.equals("normal")))
			to.offline.add(m);
	}

	private void pushNotices(Account a) {
		List<Session> list = sessions(a.name);
		if (list.isEmpty())
			return;
		List<Item> items = Store.DB.takeNotices(a.name);
		if (items.isEmpty())
			return;
		Result r = Result.ok();
		r.items.addAll(items);
		for (Session s : list) {
			Xml.El iq = new Xml.El("iq").set("type", "set").set("id", "push" + (++pushId)).set("to", s.jid());
			iq.kids.add(result("jabber:iq:request", "notify_list", r));
			s.send(iq);
		}
	}

	/** The {@code <result>} element of a custom IQ answer. */
	private static Xml.El result(String xmlns, String action, Result r) {
		Xml.El res = new Xml.El("result").set("xmlns", xmlns).set("action", action).set("resultCode", r.code).set("message", r.message);
		for (Item it : r.items) {
			Xml.El e = res.add("item");
			e.attrs.putAll(it.attrs);
			for (Map<String, String> sub : it.subitems)
				e.add("subitem").attrs.putAll(sub);
		}
		return res;
	}

	/**
	 * Reverses the client's second escaping of some fields (StrUtil.dealString, and maxicode/filedata's
	 * {@code "}→{@code &quot;}). The XML reader has already undone the first.
	 */
	static String undo(String v) {
		if (v.indexOf('&') < 0 && !v.contains("##########"))
			return v;
		return v.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"")
				.replace("&#160;", " ").replace("##########", "\n").replace("&amp;", "&");
	}

	private static Xml.El copy(Xml.El e) {
		Xml.El c = new Xml.El(e.name);
		c.attrs.putAll(e.attrs);
		c.kids.addAll(e.kids);
		c.text.append(e.text);
		return c;
	}

	static String sha1(String s) throws IOException {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** One client connection. */
	final class Session implements Runnable {
		private final Socket socket;
		private final Writer out;
		private final String id = Long.toHexString(random.nextLong());
		Account user;
		String resource;
		boolean available;
		/** The client used XEP-0013, so offline messages are not flooded at its first presence. */
		boolean offlineUsed;
		Xml.El presence;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		String jid() {
			return bare(user.name) + "/" + resource;
		}

		/**
		 * The sender of this session's presence: ChatActivity looks a friend's presence up in the roster as
		 * friend@chat.example, and Smack keys presences by the bare JID they came from.
		 */
		String presenceJid() {
			return user.name + "@chat.example/" + resource;
		}

		void send(Object xml) {
			synchronized (out) {
				try {
					out.write(xml.toString());
					out.flush();
				} catch (IOException e) {
					closeSocket();
				}
			}
		}

		private void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try {
				Xml.Parser in = new Xml.Parser(socket.getInputStream());
				if (in.open() == null)
					return;
				send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
						+ id + "\" from=\"" + DOMAIN + "\" version=\"1.0\"><stream:features>"
						+ "<auth xmlns=\"http://jabber.org/features/iq-auth\"/><register xmlns=\"http://jabber.org/features/iq-register\"/>"
						+ "</stream:features>");
				Xml.El st;
				while ((st = in.next()) != null)
					synchronized (LOCK) {
						handle(st);
					}
				send("</stream:stream>");
			} catch (Exception e) {
				if (!socket.isClosed())
					System.out.println("[xmpp] " + (user == null ? "" : user.name + ": ") + e);
			} finally {
				closeSocket();
				synchronized (LOCK) {
					leave();
				}
			}
		}

		/** Takes the session off the user's list; contacts see it go offline. */
		private void leave() {
			if (user == null || !sessions(user.name).contains(this))
				return;
			sessions.get(user.name).remove(this);
			if (available)
				broadcast(new Xml.El("presence").set("type", "unavailable").set("from", presenceJid()));
			available = false;
			System.out.println("[xmpp] " + jid() + " left");
		}

		/** The same user logged in elsewhere: a conflict stream error, without text. */
		private void conflict() {
			leave();
			send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
			closeSocket();
		}

		private void handle(Xml.El st) throws IOException {
			if (st.name.equals("iq"))
				iq(st);
			else if (user != null && st.name.equals("presence"))
				presence(st);
			else if (user != null && st.name.equals("message"))
				message(st);
		}

		private void reply(Xml.El st, Xml.El payload) {
			Xml.El r = new Xml.El("iq").set("type", "result").set("id", st.attr("id")).set("from", st.attr("to"));
			if (user != null)
				r.set("to", jid());
			if (payload != null)
				r.kids.add(payload);
			send(r);
		}

		private void error(Xml.El st, String code, String type, String condition) {
			Xml.El r = new Xml.El("iq").set("type", "error").set("id", st.attr("id")).set("from", st.attr("to"));
			if (user != null)
				r.set("to", jid());
			r.add("error").set("code", code).set("type", type).add(condition, STANZAS);
			send(r);
		}

		private void iq(Xml.El st) throws IOException {
			String type = st.attr("type"), to = st.attr("to");
			boolean ask = "get".equals(type) || "set".equals(type);
			Xml.El q = st.first();
			String ns = q == null || q.attr("xmlns") == null ? "" : q.attr("xmlns");
			if (q != null && q.name.equals("request") && ns.startsWith("jabber:iq:") && ask) {
				custom(st, q);
				return;
			}
			if (ns.equals("jabber:iq:auth") && ask) {
				auth(st, q);
				return;
			}
			if (ns.equals("jabber:iq:register") && ask) {
				register(st, q);
				return;
			}
			if (user == null) {
				if (ask)
					error(st, "401", "auth", "not-authorized");
				return;
			}
			String peer = node(to);
			if (peer != null && !peer.equals("server") && !(peer.equals(user.name) && resource(to) == null)) {
				// to another user's session: SI file transfer, bytestreams, disco between clients
				for (Session s : sessions(peer))
					if (s.resource.equals(resource(to))) {
						st.set("from", jid()).set("to", s.jid());
						s.send(st);
						return;
					}
				if (ask)
					error(st, "503", "cancel", "service-unavailable");
				return;
			}
			if (!ask)
				return;
			switch (ns) {
			case "jabber:iq:roster":
				roster(st, q);
				break;
			case DISCO_INFO:
				discoInfo(st, q);
				break;
			case DISCO_ITEMS:
				reply(st, new Xml.El("query").set("xmlns", DISCO_ITEMS).set("node", q.attr("node")));
				break;
			case OFFLINE:
				offlineMessages(st, q);
				break;
			case "urn:xmpp:ping":
			case "urn:ietf:params:xml:ns:xmpp-session":
				reply(st, null);
				break;
			default:
				error(st, "501", "cancel", "feature-not-implemented");
			}
		}

		/** XEP-0078: the get lists plain and digest; the set checks either (digest = sha1(stream id + password)). */
		private void auth(Xml.El st, Xml.El q) throws IOException {
			if (st.attr("type").equals("get")) {
				Xml.El r = new Xml.El("query").set("xmlns", "jabber:iq:auth");
				r.add("username").text(q.kidText("username") == null ? "" : q.kidText("username"));
				r.add("password");
				r.add("digest");
				r.add("resource");
				reply(st, r);
				return;
			}
			Account a = Store.DB.byName(q.kidText("username"));
			String password = q.kidText("password"), digest = q.kidText("digest");
			boolean ok = a != null && (password != null ? password.equals(a.password)
					: digest != null && digest.equalsIgnoreCase(sha1(id + a.password)));
			if (!ok) {
				System.out.println("[xmpp] log-in refused: " + q.kidText("username"));
				error(st, "401", "auth", "not-authorized");
				return;
			}
			String res = q.kidText("resource");
			// Every earlier session of the user is closed with a conflict error, whatever its
			// resource. RFC 6120 lets one user hold sessions under several resources, and a
			// conflict arises only for the same resource.
			for (Session old : sessions(a.name))
				old.conflict();
			user = a;
			// A missing or empty resource is taken as "Smack" here. XEP-0078 instead refuses a
			// log-in set that has no resource, with a not-acceptable error.
			resource = res == null || res.isEmpty() ? "Smack" : res;
			sessions.computeIfAbsent(a.name, k -> new ArrayList<>()).add(this);
			System.out.println("[xmpp] " + jid() + " logged in");
			reply(st, null);
		}

		/** XEP-0077: account creation before log-in (extra fields go to Account.info), password change after. */
		private void register(Xml.El st, Xml.El q) {
			if (st.attr("type").equals("get")) {
				Xml.El r = new Xml.El("query").set("xmlns", "jabber:iq:register");
				if (user != null)
					r.add("registered");
				r.add("instructions").text("username, password, name, phonenum or email");
				for (String f : new String[] { "username", "password", "name", "phonenum", "email" })
					r.add(f).text(user == null ? "" : f.equals("username") ? user.name : f.equals("password") ? "" : AccountActions.field(user, f));
				reply(st, r);
				return;
			}
			String name = q.kidText("username"), password = q.kidText("password");
			if (password == null || password.isEmpty() || (user == null && (name == null || name.isEmpty()))) {
				error(st, "406", "modify", "not-acceptable");
				return;
			}
			if (user != null) {
				if (name != null && !name.equalsIgnoreCase(user.name)) {
					error(st, "403", "auth", "forbidden");
					return;
				}
				user.password = password;
				System.out.println("[xmpp] " + user.name + " changed the password");
				reply(st, null);
				return;
			}
			Account a = Store.DB.create(name, password);
			if (a == null) {
				error(st, "409", "cancel", "conflict");
				return;
			}
			for (Xml.El k : q.kids)
				if (!k.name.equals("username") && !k.name.equals("password") && k.text.length() > 0)
					a.info.put(k.name, k.text.toString());
			System.out.println("[xmpp] registered " + a.name + " uid " + a.uid + " " + a.info);
			reply(st, null);
		}

		private void roster(Xml.El st, Xml.El q) {
			Xml.El r = new Xml.El("query").set("xmlns", "jabber:iq:roster");
			if (st.attr("type").equals("get")) {
				for (Map.Entry<String, Account.Contact> e : user.roster.entrySet())
					r.kids.add(item(e.getKey(), e.getValue()));
				reply(st, r);
				return;
			}
			Xml.El it = q.kid("item", null);
			String name = it == null ? null : node(it.attr("jid"));
			if (name == null || name.equals(user.name)) {
				error(st, "400", "modify", "bad-request");
				return;
			}
			Account.Contact c = user.roster.get(name);
			Account other = Store.DB.byName(name);
			if ("remove".equals(it.attr("subscription"))) {
				if (c != null && other != null) {
					// the contact is told: unsubscribe (its client then deletes the friend) and unsubscribed
					if (c.to || c.ask)
						subscription(user, "unsubscribe", other, new Xml.El("presence").set("type", "unsubscribe"));
					if (c.from || user.pendingIn.containsKey(name))
						subscription(user, "unsubscribed", other, new Xml.El("presence").set("type", "unsubscribed"));
				}
				user.roster.remove(name);
				user.pendingIn.remove(name);
			} else {
				c = contact(user, name);
				c.name = it.attr("name") == null ? "" : it.attr("name");
				c.groups.clear();
				for (Xml.El g : it.kids)
					if (g.name.equals("group"))
						c.groups.add(g.text.toString());
			}
			push(user, name);
			reply(st, null);
		}

		private void discoInfo(Xml.El st, Xml.El q) {
			String node = q.attr("node");
			Xml.El r = new Xml.El("query").set("xmlns", DISCO_INFO).set("node", node);
			if (OFFLINE.equals(node)) {
				offlineUsed = true;
				r.add("identity").set("category", "automation").set("type", "message-list");
				r.add("feature").set("var", OFFLINE);
				Xml.El x = r.add("x", "jabber:x:data").set("type", "result");
				x.add("field").set("var", "FORM_TYPE").set("type", "hidden").add("value").text(OFFLINE);
				x.add("field").set("var", "number_of_messages").add("value").text(String.valueOf(user.offline.size()));
			} else {
				r.add("identity").set("category", "server").set("type", "im").set("name", "stand-in");
				for (String f : new String[] { DISCO_INFO, DISCO_ITEMS, OFFLINE, "msgoffline", "jabber:iq:auth",
						"jabber:iq:register", "jabber:iq:roster", "urn:xmpp:ping" })
					r.add("feature").set("var", f);
			}
			reply(st, r);
		}

		/** XEP-0013 fetch (each message carries its offline item, before the result) and purge. */
		private void offlineMessages(Xml.El st, Xml.El q) {
			offlineUsed = true;
			if (q.kid("fetch", null) != null)
				for (int i = 0; i < user.offline.size(); i++) {
					Xml.El m = copy(user.offline.get(i));
					m.set("to", jid());
					m.add("offline", OFFLINE).add("item").set("node", String.valueOf(i + 1));
					send(m);
				}
			if (q.kid("purge", null) != null)
				user.offline.clear();
			reply(st, null);
		}

		private void broadcast(Xml.El p) {
			for (Map.Entry<String, Account.Contact> e : user.roster.entrySet())
				if (e.getValue().from)
					for (Session s : available(e.getKey()))
						s.send(p);
		}

		private void presence(Xml.El st) {
			String type = st.attr("type"), to = st.attr("to");
			Account peer = Store.DB.byName(node(to));
			if (type == null || type.equals("available") || type.equals("unavailable")) {
				st.set("from", presenceJid());
				if (peer != null) {
					// directed presence
					for (Session s : available(peer.name))
						s.send(st);
					return;
				}
				st.attrs.remove("to");
				boolean initial = !"unavailable".equals(type) && !available;
				available = !"unavailable".equals(type);
				presence = available ? st : null;
				broadcast(st);
				if (!initial)
					return;
				// the contacts' presence (probe), then what waited for this log-in
				for (Map.Entry<String, Account.Contact> e : user.roster.entrySet())
					if (e.getValue().to)
						for (Session s : available(e.getKey()))
							send(s.presence);
				for (Xml.El p : user.queued)
					send(p);
				user.queued.clear();
				if (!offlineUsed) {
					for (Xml.El m : user.offline)
						send(m.set("to", jid()));
					user.offline.clear();
				}
				return;
			}
			if (peer != null && peer != user)
				subscription(user, type, peer, st);
		}

		private void message(Xml.El st) {
			String to = st.attr("to");
			if (to == null || to.indexOf('@') < 0)
				return;
			if (domain(to).startsWith("conference.")) {
				invitation(st);
				return;
			}
			Account peer = Store.DB.byName(node(to));
			if (peer == null)
				return;
			String res = resource(to);
			st.set("from", jid()).set("to", bare(peer.name) + (res == null ? "" : "/" + res));
			deliverMessage(peer, st, res);
		}

		/** A mediated MUC invitation (XEP-0045) to a room: handed on to the invitee from the room. */
		private void invitation(Xml.El st) {
			Xml.El x = st.kid("x", MUC_USER), invite = x == null ? null : x.kid("invite", null);
			Account invitee = invite == null ? null : Store.DB.byName(node(invite.attr("to")));
			if (invitee == null)
				return;
			String room = st.attr("to");
			Xml.El m = new Xml.El("message").set("from", room.indexOf('/') < 0 ? room : room.substring(0, room.indexOf('/')))
					.set("to", bare(invitee.name));
			Xml.El x2 = m.add("x", MUC_USER);
			Xml.El inv = x2.add("invite").set("from", jid());
			if (invite.kidText("reason") != null)
				inv.add("reason").text(invite.kidText("reason"));
			if (x.kidText("password") != null)
				x2.add("password").text(x.kidText("password"));
			deliverMessage(invitee, m, null);
		}

		/** A custom IQ: dispatched to the action "ns/action"; always answered with a result, never an IQ error. */
		private void custom(Xml.El st, Xml.El q) {
			String xmlns = q.attr("xmlns"), ns = xmlns.substring("jabber:iq:".length());
			String action = q.attr("action") == null ? "" : q.attr("action");
			List<Item> items = new ArrayList<>();
			for (Xml.El k : q.kids)
				if (k.name.equals("item")) {
					Item it = new Item();
					k.attrs.forEach((a, v) -> it.put(a, undo(v)));
					for (Xml.El sub : k.kids) {
						Map<String, String> m = new LinkedHashMap<>();
						sub.attrs.forEach((a, v) -> m.put(a, undo(v)));
						it.subitems.add(m);
					}
					items.add(it);
				}
			Action a = actions.get(ns + "/" + action);
			Result r;
			if (user == null && !ns.equals("ysreg"))
				r = Result.fail("0", "未登录");
			else if (a == null)
				r = Result.fail("0", "未知操作");
			else
				try {
					r = a.run(new Call(user == null ? null : user.name, action, items));
				} catch (Exception e) {
					e.printStackTrace();
					r = Result.fail("0", String.valueOf(e.getMessage()));
				}
			if (r == null)
				r = Result.fail("0", null);
			System.out.println("[iq] " + (user == null ? "-" : user.name) + " " + ns + "/" + action + " " + items.size()
					+ " item(s) -> " + r.code + " " + r.items.size() + " item(s)");
			Xml.El iq = new Xml.El("iq").set("type", "result").set("id", st.attr("id")).set("from", st.attr("to"));
			if (user != null)
				iq.set("to", jid());
			iq.kids.add(result(xmlns, action, r));
			send(iq);
		}
	}
}
