/*
 * Demo activity with a ViewPager of three text pages and a row of dots below it; the page listener
 * calls selectDot, so the dot for the current page gets the selected colour. The nested
 * TextPagerAdapter is also used by the forbidden-scroll demo.
 */
package test;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;

/**
 * ViewPager 加指示器：页面下方每页一个小圆点，当前页的圆点高亮。
 */
public class ViewPagerAndIndicator extends Activity {
	private String address[] = { "first", "second", "third" };
	/**
	 * Sized from address, which works only because address is declared and initialised first;
	 * there is one dot per page.
	 */
	private View[] dots = new View[address.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_view_pager_indicator);
		ViewPager viewpager = (ViewPager) findViewById(R.id.demo_view_pager);
		LinearLayout indicator = (LinearLayout) findViewById(R.id.demo_indicator);
		// 10 dp converted to pixels, e.g. density 2.0 gives 20 px dots with 10 px side margins and
		// 20 px above and below.
		int size = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size, size / 2, size);
			indicator.addView(dots[i], lp);
		}
		// Lights the first dot for the page shown first, before any page change.
		selectDot(0);
		viewpager.setAdapter(new TextPagerAdapter(address));
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * Every dot is reset on each call, so exactly one dot is selected when position is in range
	 * and none when it is not.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < dots.length; i++)
			dots[i].setBackgroundResource(i == position ? R.color.demo_tab_selected : R.color.demo_tab_normal);
	}

	/** 每页一个显示文字的 TextView */
	static class TextPagerAdapter extends PagerAdapter {
		private String[] texts;

		TextPagerAdapter(String[] texts) {
			this.texts = texts;
		}

		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page view to the container and returns the view itself as the page key,
			// which isViewFromObject compares by identity and destroyItem removes.
			TextView text = new TextView(container.getContext());
			text.setGravity(Gravity.CENTER);
			text.setText(texts[position]);
			container.addView(text);
			return text;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
