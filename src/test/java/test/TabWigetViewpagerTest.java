/*
 * Clicks tabs in the TabWidget and checks that the ViewPager follows. The view of the current
 * page's tab must be disabled, and enabled again once another tab is chosen.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;

import org.galvomex.business.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TabWidget 中的按钮切换 ViewPager 的页面，当前页的按钮不可用。 */
@RunWith(RobolectricTestRunner.class)
public class TabWigetViewpagerTest {

	@Test
	public void tabButtonsDriveTheViewPager() {
		TabWigetViewpager activity = Robolectric.buildActivity(TabWigetViewpager.class).setup().get();
		// The views are looked up by the ids the layout assigns to them.
		ViewPager viewpager = activity.findViewById(R.id.titlebar);
		TabWidget tabWidget = activity.findViewById(R.id.pager);

		tabWidget.getChildTabViewAt(2).performClick();
		// Idles the looper so the page change and the tab enabling run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, viewpager.getCurrentItem());
		// Selecting page 2 disables its own tab, so it cannot be clicked again.
		assertFalse(tabWidget.getChildTabViewAt(2).isEnabled());

		tabWidget.getChildTabViewAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, viewpager.getCurrentItem());
		// Leaving page 2 enables its tab again.
		assertTrue(tabWidget.getChildTabViewAt(2).isEnabled());
	}
}
