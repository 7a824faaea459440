/*
 * Demo activity whose ViewPager pages only through a button, plus a ViewPager subclass that takes
 * no touch input; the pages reuse ViewPagerAndIndicator's adapter.
 */
package test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.galvomex.business.R;

/**
 * 禁止滑动的 ViewPager：手指滑动不翻页，只能用按钮翻到下一页。
 */
public class ViewPagerForbiddenScrollActivity extends Activity {
	private String address[] = { "first", "second", "third" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_view_pager_forbidden_scroll);
		final ViewPager viewpager = (ViewPager) findViewById(R.id.demo_view_pager);
		viewpager.setAdapter(new ViewPagerAndIndicator.TextPagerAdapter(address));
		findViewById(R.id.demo_next_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps around after the last page, e.g. from index 2 of 3 pages (2+1)%3 gives 0.
				viewpager.setCurrentItem((viewpager.getCurrentItem() + 1) % address.length);
			}
		});
	}

	/** 不拦截也不处理触摸事件，因而不能滑动翻页 */
	public static class ForbiddenScrollViewPager extends ViewPager {

		/**
		 * The Context and AttributeSet constructor is the one used when the view is inflated from
		 * a layout.
		 */
		public ForbiddenScrollViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Neither method claims the touch, so swipes never scroll the pager, while
			// setCurrentItem still changes pages.
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return false;
		}
	}
}
