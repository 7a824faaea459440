/*
 * Drives UIADemoActivity's two navigation bars and its SlidePageView. Touching a bar item scrolls
 * to that page, any page change updates the roll bar, and the five-second auto-advance moves the
 * page and both bars together. touch is also used by DemoScreensTest.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravitix.widget.PressNavigationBar;
import com.bravitix.widget.RollNavigationBar;
import com.bravitix.widget.SlidePageView;

import java.time.Duration;

import org.galvomex.business.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 导航条按下即切换 SlidePageView 的页面，页面变化（含 5 秒自动轮播）后两个导航条都跟随。 */
@RunWith(RobolectricTestRunner.class)
public class UIADemoActivityTest {

	/**
	 * Sends a DOWN, then an UP 50 ms later, both at 1,1 inside the view. It then idles the main
	 * looper so that posted click and selection work finishes before any assertion.
	 */
	static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void navigationBarsDriveAndFollowTheSlidingPages() {
		UIADemoActivity activity = Robolectric.buildActivity(UIADemoActivity.class).setup().get();
		RollNavigationBar rnb = activity.findViewById(R.id.ivScannerBack);
		PressNavigationBar pnb = activity.findViewById(R.id.search_book_contents_succeeded);
		SlidePageView spv = activity.findViewById(R.id.top_mask);

		touch(rnb.getChildAt(2));
		// Gives the scroll to page 2 one second to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View page = spv.getChildAt(2);
		// The page is centred in the view. For example, with left 400, page width 200 and view
		// width 400, scrollX = 400 + 100 − 200 = 300.
		assertEquals(page.getLeft() + page.getWidth() / 2 - spv.getWidth() / 2, spv.getScrollX());
		assertEquals(2, rnb.getSelectedChildPosition());

		// 另一个导航条按下后，页面切换，RollNavigationBar 随页面变化
		touch(pnb.getChildAt(1));
		// Touching the press bar changes the page, and the roll bar follows it to position 1.
		assertEquals(1, rnb.getSelectedChildPosition());

		// 5 秒后自动轮播到下一页，两个导航条都跟随
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, rnb.getSelectedChildPosition());
		// The press bar shows its selected item through the app_icon_dig background, and
		// getCreatedFromResId reports the resource the drawable was made from.
		assertEquals(R.drawable.app_icon_dig, shadowOf(pnb.getChildAt(2).getBackground()).getCreatedFromResId());
	}
}
