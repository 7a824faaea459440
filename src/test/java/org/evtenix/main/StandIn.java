/*
 * Starts one stub server child process per test JVM and drives the app's screens under
 * Robolectric, from the launcher entry through login, tabs and child screens. start() must run
 * before the other helpers. It takes a machine-wide file lock, launches the server, waits for
 * ports 5222 and 8080 to answer, and points the app's "ip" preference at 127.0.0.1. The server's
 * Process is kept in the JVM system properties under KEY and its merged output goes to LOG;
 * credit() writes commands to the process's stdin, while credit() and code() search LOG for
 * results. Screens are reached through await() and next(), which pump the main looper while
 * network threads keep running, and show() prints every screen it returns.
 */
package org.evtenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evtenix.main.start.LoginActivity;
import org.galvomex.business.R;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 测试支撑：在子 JVM 中启动一次替身服务器，并从启动项起驱动界面。 */
public final class StandIn {
	/**
	 * Used in two ways: as the system property that holds the server Process, and with ".lock"
	 * appended for the FileLock. System properties are shared by every class loader in the JVM, so
	 * both values survive even if this class is loaded more than once.
	 */
	private static final String KEY = "stub.server.process";
	/**
	 * Receives the server's stdout and stderr together. start() prints it when startup fails, and
	 * credit() and code() search it.
	 */
	private static final File LOG = new File("target/stub-server.log");
	/**
	 * Seeded from the last five decimal digits of the clock, 0 to 99999, so runs started at
	 * different times rarely produce the same user name. newUser() increments it before each use.
	 */
	private static int serial = (int) (System.currentTimeMillis() % 100000);

	private StandIn() {
	}

	/** 启动替身服务器（整个测试 JVM 只启动一次，退出时停止），并把 ip 设置指向本机。 */
	public static void start() throws Exception {
		Properties jvm = System.getProperties();
		// Locking the shared Properties object stops two test threads from both launching a
		// server.
		synchronized (jvm) {
			// 本机上同时只有一个测试 JVM 使用替身服务器（端口固定）：锁一直持有到 JVM 退出
			if (jvm.get(KEY + ".lock") == null)
				jvm.put(KEY + ".lock", FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "stub-server.lock").toPath(),
						StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock());
			// A server that already answers on 5222 is reused, and no new process is started.
			if (jvm.get(KEY) == null && !listening(5222)) {
				String java = System.getProperty("java.home") + "/bin/java";
				// The child runs stubserver.Server from the classpath in the stub.server.classes
				// property. It receives the same jdk.net.hosts.file setting as this JVM.
				Process p = new ProcessBuilder(java, "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
						"-cp", System.getProperty("stub.server.classes"), "stubserver.Server")
						.redirectErrorStream(true).redirectOutput(LOG).start();
				// The hook kills the child and waits for it, so it does not outlive the test JVM.
				// An interrupt during the wait is ignored.
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					p.destroy();
					try {
						p.waitFor();
					} catch (InterruptedException e) {
					}
				}));
				jvm.put(KEY, p);
				// Polls every 50 ms until both the XMPP port 5222 and the HTTP port 8080 accept
				// connections. It fails with the full log after more than 200 tries (about 10 s),
				// or as soon as the child has exited.
				for (int i = 0; !listening(5222) || !listening(8080); i++) {
					if (i > 200 || !p.isAlive())
						fail("替身服务器未能启动: " + new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
					Thread.sleep(50);
				}
			}
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("username", Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1").commit();
	}

	/**
	 * A successful connect means something is listening. try-with-resources closes the probe
	 * socket at once, and a refused or failed connect returns false.
	 */
	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 测试自己的付款：让替身服务器给用户的现金账户入账。 */
	public static void credit(String user, String amount) throws Exception {
		// The log line that marks a finished credit. The same credit may have been logged before,
		// so the occurrences are counted first and the wait is for that count to rise.
		String done = "[credit] " + user + " " + amount + "\n";
		int before = count(done);
		// This is the server's stdin. It needs the Process that start() stored under KEY.
		OutputStream in = ((Process) System.getProperties().get(KEY)).getOutputStream();
		in.write(("credit " + user + " " + amount + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
		await("入账 " + user, 5000, () -> count(done) > before);
	}

	/**
	 * Re-reads the whole log on each call and counts every occurrence by searching again from one
	 * character past each hit.
	 */
	private static int count(String line) throws IOException {
		String log = new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
		int n = 0;
		for (int i = log.indexOf(line); i >= 0; i = log.indexOf(line, i + 1))
			n++;
		return n;
	}

	/** 服务器日志里发给手机号或邮箱的最后一个验证码。 */
	public static String code(String target) throws Exception {
		String found = null;
		// Re-reads the log every 50 ms, up to 100 times (about 5 s), until any match appears.
		// Pattern.quote makes a target such as an e-mail address match literally.
		for (int i = 0; found == null && i < 100; i++, Thread.sleep(50)) {
			Matcher m = Pattern.compile("\\[code\\] " + Pattern.quote(target) + " <- (\\d+)")
					.matcher(new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
			// Keeps the last match in a single read, so the newest code wins. For example, "<-
			// 1111" followed later by "<- 2222" returns 2222.
			while (m.find())
				found = m.group(1);
		}
		assertNotNull("没有发给 " + target + " 的验证码", found);
		return found;
	}

	/** 用测试自己的 Smack 客户端（“另一部手机”）在替身服务器上开一个新账号，返回用户名。 */
	public static String account(String password) throws Exception {
		String user = newUser();
		// An anonymous connection is enough for in-band registration. It is disconnected right
		// after the account is created.
		XMPPConnection c = other(null, null);
		new AccountManager(c).createAccount(user, password);
		quit(c);
		return user;
	}

	/** 测试客户端下线（smack 3.2.1 的 disconnect 偶尔卡住，所以在守护线程里做，最多等 3 秒）。 */
	public static void quit(XMPPConnection c) throws InterruptedException {
		// The daemon thread cannot keep the JVM alive. join(3000) returns after 3 s even if
		// disconnect is still blocked.
		Thread t = new Thread(c::disconnect);
		t.setDaemon(true);
		t.start();
		t.join(3000);
	}

	/** 测试自己的第二个 Smack 客户端；user 不为 null 时登录。 */
	public static XMPPConnection other(String user, String password) throws Exception {
		// Connects to the local stub on 5222 with the service name "xmpp.example". Turning SASL
		// off makes login() use non-SASL authentication.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "xmpp.example");
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		if (user != null)
			c.login(user, password, "Smack");
		return c;
	}

	/** 从启动项登录（经由登录界面），返回登录后打开的主界面。 */
	public static MainActivity login(String user, String password) throws Exception {
		// launch() builds the launcher screen, and next() waits up to 10 s for it to start
		// LoginActivity.
		Activity login = next(launch(), LoginActivity.class);
		((EditText) login.findViewById(R.id.formlogin_userid)).setText(user);
		((EditText) login.findViewById(R.id.formlogin_pwd)).setText(password);
		// The submit click must lead to MainActivity starting within next()'s 10 s wait.
		login.findViewById(R.id.formlogin_btsubmit).performClick();
		return next(login, MainActivity.class);
	}

	/** 主界面的一个标签页（SHARE、COMMUNICATION、CONTACT、SELF）：按 initTab 给它的 Intent 创建其界面。 */
	public static Activity tab(MainActivity main, String tag) throws Exception {
		main.getTabHost().setCurrentTabByTag(tag);
		// The tab spec's intent is read back so a separate activity can be built from exactly the
		// intent the tab was given.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return show(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** 一个新的、合乎登录规则的用户名（数字开头，5~12 位）。 */
	public static String newUser() {
		// The leading "1" makes the name start with a digit. For example, nanoTime%1000 = 42 and
		// serial 12346 give "14212346".
		return "1" + (System.nanoTime() % 1000) + (++serial);
	}

	/** 让主线程处理消息，直到条件成立（最多等 timeoutMs 毫秒，期间网络线程继续工作）。 */
	public static void await(String what, long timeoutMs, Callable<Boolean> cond) throws Exception {
		// The looper is idled before each check, so work already queued on the main thread counts
		// without a sleep. The deadline is checked only after the condition, so the condition is
		// always tried at least once.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call()))
				return;
			if (System.currentTimeMillis() > end)
				fail("等待超时: " + what);
			// The 20 ms sleep lets background (network) threads make progress between checks.
			Thread.sleep(20);
		}
	}

	/** 等 from 启动下一个界面，断言它是 type，并按清单创建它。 */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so the lambda saves the one it
		// took in this one-element array.
		Intent[] started = new Intent[1];
		await("启动 " + type.getSimpleName(), 10000, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// setup() takes the new activity through create, start and resume.
		return show(Robolectric.buildActivity(type, started[0]).setup().get());
	}

	/** 打印界面上看得见的文字（README 的启动命令靠它显示所到的每个界面）。 */
	public static <T extends Activity> T show(T screen) {
		// Output looks like "== Name: [text] [text]", in depth-first view order.
		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + ":");
		collect(screen.getWindow().getDecorView(), out);
		System.out.println(out);
		return screen;
	}

	private static void collect(View v, StringBuilder out) {
		// An invisible view is skipped with its whole subtree, even if some children are marked
		// visible.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** 按清单的（第一个）启动项启动应用：返回启动界面。 */
	public static Activity launch() {
		// This launcher query is limited to the app's own package. get(0) throws if nothing
		// matches.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		try {
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// setClassName puts the explicit component into the intent, as a real launcher would.
			return show(Robolectric.buildActivity(type, main.setClassName(info.activityInfo.packageName, info.activityInfo.name))
					.setup().get());
		} catch (ClassNotFoundException e) {
			// Turning this into an AssertionError means callers do not have to handle a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * 让 a、b 成为好友：两个测试客户端按应用期待的方式互相 subscribe / subscribed（登录后 friends_update 给出 relate 2），
	 * 返回已登录、在线的 b（“另一部手机”）；a 的测试客户端随后下线，以便应用登录 a。
	 */
	public static XMPPConnection friends(String a, String pa, String b, String pb) throws Exception {
		XMPPConnection ca = other(a, pa), cb = other(b, pb);
		// The four presences run in order: a asks b, b accepts, b asks a, a accepts. This gives a
		// mutual subscription.
		for (Object[] step : new Object[][] { { ca, b, "subscribe" }, { cb, a, "subscribed" }, { cb, a, "subscribe" },
				{ ca, b, "subscribed" } }) {
			org.jivesoftware.smack.packet.Presence p = new org.jivesoftware.smack.packet.Presence(
					org.jivesoftware.smack.packet.Presence.Type.valueOf((String) step[2]));
			p.setTo(step[1] + "@xmpp.example");
			((XMPPConnection) step[0]).sendPacket(p);
		}
		for (XMPPConnection c : new XMPPConnection[] { ca, cb }) {
			String peer = (c == ca ? b : a) + "@xmpp.example";
			// Both rosters must list the peer with type both before the clients are used further.
			await("好友 " + peer, 10000, () -> c.getRoster().getEntry(peer) != null
					&& c.getRoster().getEntry(peer).getType() == org.jivesoftware.smack.packet.RosterPacket.ItemType.both);
		}
		quit(ca);
		return cb;
	}

	/** 点击 parent 的 view，它以 startActivityForResult 打开 type：断言其类，按其 Intent 创建它。 */
	public static <T extends Activity> T forResult(Activity parent, int view, Class<T> type) {
		parent.findViewById(view).performClick();
		// No waiting here: the click must start the activity synchronously, otherwise started is
		// null.
		Intent started = shadowOf(parent).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return show(Robolectric.buildActivity(type, started).setup().get());
	}

	/** 把已结束的 child（forResult 打开的）的结果交回 parent 的 onActivityResult。 */
	public static void result(Activity parent, Activity child) {
		// The child must already have called finish().
		if (!child.isFinishing())
			fail(child.getClass().getSimpleName() + " 没有结束");
		// getNextStartedActivityForResult removes the parent's pending request, so each child
		// result can be delivered only once.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
