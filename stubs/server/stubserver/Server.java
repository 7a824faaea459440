package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend, which can't be had here: one small program on loopback with XMPP on
 * 127.0.0.1:5222 (Xmpp: accounts, roster, presence, messages, offline messages, file-transfer routing and the
 * custom jabber:iq:* actions) and HTTP on 127.0.0.1:8080 (Http: the /fileUploadDown/ file service). Every host
 * name and XMPP domain the client names (stubs/hosts) means this one server. State lives in
 * memory (Store) for the life of the process. SMS and e-mail codes are not sent: each is printed to the log.
 * A payment (top-up) service is not rebuilt.
 * The ports can be changed with -Dstub.xmpp.port and -Dstub.http.port.
 */
public final class Server {
	private Server() {
	}

	public static void main(String[] args) throws IOException {
		Map<String, Action> actions = new HashMap<>();
		RequestActions.register(actions);
		FriendActions.register(actions);
		YsregActions.register(actions);
		AccountActions.register(actions);
		Business.register(actions);

		Http http = new Http();
		// the version check_version offers: a real (small) package file to download
		String apk = "/fileUploadDown/app/update-2.apk";
		http.put(apk, updatePackage());
		RequestActions.publish("2", 2, "http://files.example:8080" + apk, "修复已知问题|优化聊天和文件传输");

		new Xmpp(actions).listen(Integer.getInteger("stub.xmpp.port", 5222));
		http.listen(Integer.getInteger("stub.http.port", 8080));
		System.out.println("[server] stand-in ready, " + actions.size() + " custom actions");
		// 只有测试自己能让付款成功：标准输入上的 "credit <用户名> <金额>" 给该用户的现金账户入账
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 3 && w[0].equals("credit")) {
				Money.credit(w[1], w[2]);
				System.out.println("[credit] " + w[1] + " " + w[2]);
			}
			// 平台运营发给用户的通知："notice <用户名> <typeid> <内容>"
			if (w.length >= 4 && w[0].equals("notice") && Store.DB.byName(w[1]) != null)
				Store.DB.notice(Store.DB.byName(w[1]), w[2], Business.notice("message", line.trim().split("\\s+", 4)[3]));
		}
	}

	/** A small zip archive standing for the update package. */
	private static byte[] updatePackage() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("update package of the stand-in server, versionCode 2\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
