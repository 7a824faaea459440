package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTTP file service of the stand-in: multipart uploads to /fileUploadDown/upload (and the
 * other upload paths), answered {@code true[>-_-<]<path>[>-_-<]}; a GET of a stored path returns the file. A
 * thumbnail name ({@code _s} before the extension) returns the stored file itself. Files are kept in memory.
 */
final class Http {
	static final String MARK = "[>-_-<]";
	private static final List<String> UPLOADS = List.of("/fileUploadDown/upload", "/fileUploadDown/androidupload");
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	void put(String path, byte[] data) {
		files.put(path, data);
	}

	void listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("[http] listening on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST") && UPLOADS.contains(path)) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				String stored = upload(ex.getRequestBody().readAllBytes(), type == null ? "" : type);
				System.out.println("[http] upload " + path + " -> " + stored);
				answer(ex, 200, "text/plain; charset=UTF-8",
						(stored == null ? "false" : "true" + MARK + stored + MARK).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] data = files.get(path);
			int dot = path.lastIndexOf('.');
			if (data == null && dot > 2 && path.startsWith("_s", dot - 2))
				data = files.get(path.substring(0, dot - 2) + path.substring(dot));
			if (data == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String mime = URLConnection.guessContentTypeFromName(path);
			answer(ex, 200, mime == null ? "application/octet-stream" : mime, data);
		} finally {
			ex.close();
		}
	}

	private static void answer(HttpExchange ex, int code, String mime, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", mime);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	/** Stores the file part of a multipart/form-data body; returns its path, or null when there is none. */
	private String upload(byte[] body, String contentType) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find())
			return null;
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (f.find()) {
					String name = f.group(1);
					int dot = name.lastIndexOf('.');
					String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
					String path = "/fileUploadDown/files/" + UUID.randomUUID().toString().replace("-", "") + ext;
					byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
					System.arraycopy(body, headEnd + 4, data, 0, data.length);
					files.put(path, data);
					return path;
				}
			}
			at = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
