/*
 * Demo activity that sets a SlidePageView's auto-advance delay and keeps a title text in step with
 * the current page.
 */
package test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitix.widget.SlidePageView;

import org.galvomex.business.R;

/**
 * SlidePageView 演示：三页自动轮播，也可手指拖动翻页，标题显示当前页。
 */
public class SlidePageViewDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_slide_page_view);
		final TextView title = (TextView) findViewById(R.id.demo_page_title);
		SlidePageView spv = (SlidePageView) findViewById(R.id.demo_slide_page_view);
		// The title shows page 1 until the first change callback.
		title.setText("第1页");
		// 每 3 秒切到下一页
		spv.setDelaytime(3000);
		spv.setOnPageViewChangedListener(new SlidePageView.OnPageViewChangedListener() {
			@Override
			public void OnPageViewChanged(int currPagePosition, View currPageView) {
				// Page positions start at 0, so one is added for display, e.g. position 2 shows
				// 第3页.
				title.setText("第" + (currPagePosition + 1) + "页");
			}
		});
	}
}
