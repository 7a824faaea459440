/*
 * Opens six demo activities one after another and checks the visible effect of each widget. The
 * widgets are driven either by advancing the main looper or by synthetic touch events. The effects
 * checked are an automatic page turn, tab selection text, an indicator dot's colour, a pressed
 * image, and a pager that ignores swipes but moves when a button is clicked. touch is borrowed
 * from UIADemoActivityTest, which idles the looper after each tap.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static test.UIADemoActivityTest.touch;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitix.widget.RollNavigationBar;

import java.time.Duration;

import org.galvomex.business.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 其余六个演示界面各自展示其控件。 */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	private static <T extends Activity> T open(Class<T> cls) {
		// setup runs the activity through create, start, resume and visible, so its views are
		// attached before they are touched.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static int color(Drawable drawable) {
		// The cast throws if the background or image is not a plain ColorDrawable, so this
		// comparison only works for colour fills.
		return ((ColorDrawable) drawable).getColor();
	}

	@Test
	public void eachDemoShowsItsWidget() {
		// SlidePageView：3 秒后自动翻到第 2 页
		Activity a = open(SlidePageViewDemoActivity.class);
		// Advances the main looper by three seconds so that the delayed page turn runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("第2页", ((TextView) a.findViewById(R.id.demo_page_title)).getText().toString());

		// PressNavigationBar：按下第 3 项即选中
		a = open(PressNavigationBarDemoActivity.class);
		// Child index 2 is the third item, which the screen reports as tab3.
		touch(((ViewGroup) a.findViewById(R.id.demo_press_navigation_bar)).getChildAt(2));
		assertEquals("选中了tab3", ((TextView) a.findViewById(R.id.demo_selected_text)).getText().toString());

		// RollNavigationBar：点击第 4 项即选中
		a = open(RollNavigationBarDemoActivity.class);
		RollNavigationBar rnb = a.findViewById(R.id.demo_roll_navigation_bar);
		touch(rnb.getChildAt(3));
		// Position is zero-based, so index 3 is reported as 3 while the text shows tab4.
		assertEquals(3, rnb.getSelectedChildPosition());
		assertEquals("选中了tab4", ((TextView) a.findViewById(R.id.demo_selected_text)).getText().toString());

		// ViewPager 加指示器：翻到第 3 页，第 3 个圆点高亮
		a = open(ViewPagerAndIndicator.class);
		((ViewPager) a.findViewById(R.id.demo_view_pager)).setCurrentItem(2);
		// The selected colour is kept and reused below for the pressed-image check.
		int selected = a.getResources().getColor(R.color.demo_tab_selected);
		assertEquals(selected, color(((ViewGroup) a.findViewById(R.id.demo_indicator)).getChildAt(2).getBackground()));

		// 触摸换图：按住时是选中的图
		a = open(Toach2ChangeActivity.class);
		ImageView button = a.findViewById(R.id.demo_press_botton);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent and no UP, so the button is still pressed when its image is
		// checked.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(selected, color(button.getDrawable()));

		// 禁止滑动的 ViewPager：向左滑不翻页，按钮翻页
		a = open(ViewPagerForbiddenScrollActivity.class);
		ViewPager viewpager = a.findViewById(R.id.demo_view_pager);
		float w = viewpager.getWidth();
		t = SystemClock.uptimeMillis();
		// Swipes from 90% to 10% of the width in eight steps, each moving 10% over 10 ms, then
		// lifts at 100 ms. An ordinary pager would turn to page 1.
		viewpager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 50, 0));
		for (int i = 1; i <= 8; i++)
			viewpager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), 50, 0));
		viewpager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, 50, 0));
		// Idling runs any posted settle scroll before the page index is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, viewpager.getCurrentItem());
		// The button moves the pager from page 0 to page 1, even though the swipe did not.
		a.findViewById(R.id.demo_next_page).performClick();
		assertEquals(1, viewpager.getCurrentItem());
	}
}
