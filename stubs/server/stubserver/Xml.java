package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A small XML element tree and a reader for an XMPP stream, whose root element never closes. */
final class Xml {
	private Xml() {
	}

	/** One element: name (with its prefix, if any), attributes, children and text. */
	static final class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(String name) {
			this.name = name;
		}

		String attr(String key) {
			return attrs.get(key);
		}

		El set(String key, Object value) {
			if (value == null)
				attrs.remove(key);
			else
				attrs.put(key, String.valueOf(value));
			return this;
		}

		/** Adds and returns a new child. */
		El add(String name) {
			El e = new El(name);
			kids.add(e);
			return e;
		}

		El add(String name, String xmlns) {
			return add(name).set("xmlns", xmlns);
		}

		El text(String s) {
			text.append(s);
			return this;
		}

		/** The first child with this name (and namespace, when given), or null. */
		El kid(String name, String xmlns) {
			for (El e : kids)
				if (e.name.equals(name) && (xmlns == null || xmlns.equals(e.attr("xmlns"))))
					return e;
			return null;
		}

		/** The text of the named child, or null when there is no such child. */
		String kidText(String name) {
			El e = kid(name, null);
			return e == null ? null : e.text.toString();
		}

		/** The first child element, whatever its name (the payload of an IQ). */
		El first() {
			return kids.isEmpty() ? null : kids.get(0);
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			write(b);
			return b.toString();
		}

		private void write(StringBuilder b) {
			b.append('<').append(name);
			for (Map.Entry<String, String> a : attrs.entrySet())
				b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
			boolean blank = text.toString().isBlank() && !kids.isEmpty();
			if (kids.isEmpty() && text.length() == 0) {
				b.append("/>");
				return;
			}
			b.append('>');
			if (!blank)
				b.append(esc(text.toString()));
			for (El k : kids)
				k.write(b);
			b.append("</").append(name).append('>');
		}
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** Reads an XMPP stream: first the opening tag of the root, then one whole stanza at a time. */
	static final class Parser {
		private final Reader in;
		private int back = -1;

		Parser(InputStream s) {
			this(new BufferedReader(new InputStreamReader(s, StandardCharsets.UTF_8)));
		}

		Parser(Reader r) {
			in = r;
		}

		/** The opening tag of the stream root (its attributes only), or null at end of input. */
		El open() throws IOException {
			Object t;
			while ((t = token()) != null)
				if (t instanceof El)
					return (El) t;
			return null;
		}

		/** The next child of the root, or null when the root closes or the input ends. */
		El next() throws IOException {
			Object t;
			while ((t = token()) != null) {
				if (t instanceof El)
					return element((El) t);
				if (t instanceof End)
					return null;
			}
			return null;
		}

		/** Reads the rest of an element whose start tag was just read. */
		El element(El start) throws IOException {
			if (start.attrs.remove("/") != null)
				return start;
			List<El> stack = new ArrayList<>();
			stack.add(start);
			while (!stack.isEmpty()) {
				Object t = token();
				El top = stack.get(stack.size() - 1);
				if (t == null)
					throw new IOException("stream ended inside <" + start.name + ">");
				if (t instanceof String)
					top.text.append((String) t);
				else if (t instanceof End)
					stack.remove(stack.size() - 1);
				else {
					El e = (El) t;
					top.kids.add(e);
					if (e.attrs.remove("/") == null)
						stack.add(e);
				}
			}
			return start;
		}

		private static final class End {
		}

		private static final End END = new End();

		/** A start tag (El, attribute "/" when self-closing), END, text (String), or null at end of input. */
		private Object token() throws IOException {
			int c = read();
			if (c < 0)
				return null;
			if (c != '<') {
				StringBuilder b = new StringBuilder();
				while (c >= 0 && c != '<') {
					b.append((char) c);
					c = read();
				}
				back = c;
				return decode(b.toString());
			}
			c = read();
			if (c == '?') {
				skipPast("?>");
				return token();
			}
			if (c == '!') {
				String head = "" + (char) read() + (char) read();
				if (head.equals("--")) {
					skipPast("-->");
					return token();
				}
				// <![CDATA[ ... ]]>
				for (int i = 0; i < 5; i++)
					read();
				StringBuilder b = new StringBuilder();
				while (!b.toString().endsWith("]]>")) {
					int d = read();
					if (d < 0)
						throw new IOException("eof in CDATA");
					b.append((char) d);
				}
				return b.substring(0, b.length() - 3);
			}
			if (c == '/') {
				while ((c = read()) >= 0 && c != '>')
					;
				return END;
			}
			StringBuilder name = new StringBuilder();
			while (c >= 0 && c != '>' && c != '/' && !Character.isWhitespace(c)) {
				name.append((char) c);
				c = read();
			}
			El e = new El(name.toString());
			while (true) {
				while (c >= 0 && Character.isWhitespace(c))
					c = read();
				if (c < 0)
					throw new IOException("eof in tag");
				if (c == '>')
					return e;
				if (c == '/') {
					read();
					e.attrs.put("/", "");
					return e;
				}
				StringBuilder key = new StringBuilder();
				while (c >= 0 && c != '=' && !Character.isWhitespace(c)) {
					key.append((char) c);
					c = read();
				}
				while (c >= 0 && c != '\'' && c != '"')
					c = read();
				int q = c;
				StringBuilder val = new StringBuilder();
				while ((c = read()) >= 0 && c != q)
					val.append((char) c);
				e.attrs.put(key.toString(), decode(val.toString()));
				c = read();
			}
		}

		private int read() throws IOException {
			if (back >= 0) {
				int c = back;
				back = -1;
				return c;
			}
			return in.read();
		}

		private void skipPast(String end) throws IOException {
			StringBuilder b = new StringBuilder();
			int c;
			while ((c = read()) >= 0) {
				b.append((char) c);
				if (b.length() >= end.length() && b.substring(b.length() - end.length()).equals(end))
					return;
			}
		}
	}

	/** Replaces the five predefined entities and character references, as an XML parser does. */
	static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				b.append(c);
				continue;
			}
			String ent = s.substring(i + 1, semi);
			switch (ent) {
			case "lt": b.append('<'); break;
			case "gt": b.append('>'); break;
			case "amp": b.append('&'); break;
			case "quot": b.append('"'); break;
			case "apos": b.append('\''); break;
			default:
				if (ent.startsWith("#x"))
					b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
				else if (ent.startsWith("#"))
					b.appendCodePoint(Integer.parseInt(ent.substring(1)));
				else {
					b.append(c);
					continue;
				}
			}
			i = semi;
		}
		return b.toString();
	}
}
