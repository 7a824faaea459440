/*
 * Robolectric tests for the launch routing, MainApplication's setup and the default
 * uncaught-exception handler. Each test first calls StandIn.start(), so the stub server is up and
 * the app's ip points at localhost.
 */
package org.evtenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.TabHost;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.security.Permission;

import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.start.LoginActivity;
import org.evtenix.main.start.Welcome;
import org.evtenix.main.utils.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** 启动路由，应用初始化，未捕获异常的处理。 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void welcomeRoutesFirstRunToLoginAndARecordedLoginToTheFourTabs() throws Exception {
		// With no login record, the launcher screen is Welcome and it forwards to LoginActivity.
		Activity welcome = StandIn.launch();
		assertTrue(welcome instanceof Welcome);
		StandIn.next(welcome, LoginActivity.class);

		LoginBean bean = new LoginBean();
		bean.setUsername("10001");
		bean.setPassword("123456");
		bean.setIslogin(1);
		bean.setUsertype(1);
		bean.setNum(0);
		bean.setLastlogintime(System.currentTimeMillis());
		bean.setModifytime(System.currentTimeMillis());
		// A record with islogin 1, together with the matching "username" in "evtenix_sp", makes
		// the second launch go straight to MainActivity.
		LoginRecordProvider.getInstance(welcome).insert(bean);
		welcome.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).edit().putString("username", "10001").commit();
		MainActivity main = StandIn.next(StandIn.launch(), MainActivity.class);
		TabHost host = main.getTabHost();
		for (String tag : new String[] { "SHARE", "COMMUNICATION", "CONTACT", "SELF" })
			assertNotNull(tag, shadowOf(host).getSpecByTag(tag));
		// The four tabs exist and SHARE is the one selected after login.
		assertEquals("SHARE", host.getCurrentTabTag());
	}

	@Test
	public void applicationOpensItsDatabasesImageLoaderAndCrashHandler() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MainApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(MainApplication.getCommonDaoSession(app).getRegionBeanDao().count() > 0);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof YXUnExceptionHandler);
	}

	@Test
	public void anUncaughtExceptionIsLoggedAndLoginIsScheduledAgain() throws Exception {
		File logs = new File(FileUtils.getInstance(RuntimeEnvironment.getApplication()).getlog_root_path("ysb"));
		SecurityManager old = System.getSecurityManager();
		// This SecurityManager allows everything except System.exit, which it turns into a
		// SecurityException. The handler's exit then unwinds instead of stopping the test JVM, and
		// finally restores the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The handler is called directly, so no thread has to actually crash.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("崩溃"));
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		// The handler has to leave at least one file in the "ysb" log directory.
		StandIn.await("日志写入 " + logs, 5000, () -> logs.list() != null && logs.list().length > 0);
		// The next scheduled alarm's PendingIntent must target LoginActivity.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}
}
