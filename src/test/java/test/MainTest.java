/*
 * Checks the launcher entry. It finds Main among the app's launcher activities and starts Main
 * with that launcher intent. It then clicks each of eight buttons in turn, checking three things
 * for each: the class of the activity started, that the manifest declares that activity, and that
 * it can be built with a content view. buttons and screens are parallel arrays, so index i in one
 * matches index i in the other.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.galvomex.business.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 演示入口 test.Main（清单中的第二个启动项）的八个按钮各打开一个演示界面。 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void opensEachOfItsEightScreens() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Limiting the query to this package keeps other apps' launcher entries out.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Intent start = null;
		// start stays null if Main is not a launcher entry, and the assert below then fails with
		// its message.
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0))
			if (info.activityInfo.name.equals(Main.class.getName()))
				start = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
		assertNotNull("test.Main 不是启动项", start);
		Main main = Robolectric.buildActivity(Main.class, start).setup().get();

		int[] buttons = { R.id.decode_failed, R.id.decode_succeeded, R.id.encode_failed, R.id.encode_succeeded,
				R.id.launch_product_query, R.id.quit, R.id.restart_preview, R.id.return_scan_result };
		Class<?>[] screens = { SlidePageViewDemoActivity.class, PressNavigationBarDemoActivity.class,
				RollNavigationBarDemoActivity.class, UIADemoActivity.class, TabWigetViewpager.class,
				ViewPagerAndIndicator.class, Toach2ChangeActivity.class, ViewPagerForbiddenScrollActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Runs any work posted by the click before the started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the recorded intent, so each pass sees only the one
			// started by its own click.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// resolveActivity returns null when no activity in the manifest matches the intent.
			ResolveInfo declared = pm.resolveActivity(intent, 0);
			assertNotNull(screens[i].getName() + " 未在清单中声明", declared);
			// asSubclass turns the Class<?> entry into an Activity class for buildActivity, and
			// the screen is built from the same intent that was started.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			assertNotNull(screen.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
}
