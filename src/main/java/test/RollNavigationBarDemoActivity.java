/*
 * Demo activity for RollNavigationBar: the selector's move time, drawable and starting position
 * are set, an adapter supplies one titled view per tab, and a listener shows the touched tab's
 * title.
 */
package test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitix.widget.RollNavigationBar;
import com.bravitix.widget.RollNavigationBarAdapter;

import org.galvomex.business.R;

/**
 * RollNavigationBar 演示：点击某项后选择条滑到该项，下方显示选中项。
 */
public class RollNavigationBarDemoActivity extends Activity {
	private String title[] = { "tab1", "tab2", "tab3", "tab4" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_roll_navigation_bar);
		RollNavigationBar rnb = (RollNavigationBar) findViewById(R.id.demo_roll_navigation_bar);
		final TextView selected = (TextView) findViewById(R.id.demo_selected_text);

		rnb.setSelecterMoveContinueTime(0.3f);
		rnb.setSelecterDrawableSource(R.color.demo_tab_selected);
		// Position 0 is selected before the adapter is set, matching the initial label shown
		// below.
		rnb.setSelectedChildPosition(0);
		rnb.setAdapter(new RollNavigationBarAdapter() {
			@Override
			public int getCount() {
				return title.length;
			}

			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
				// 选中项文字为白色，其余为灰色
				LayoutInflater.from(RollNavigationBarDemoActivity.this)
						.inflate(R.layout.demo_roll_navigation_bar_item, (ViewGroup) contentView);
				// The title is looked up in contentView, which the item layout was inflated into,
				// so the cast above requires the bar to pass a ViewGroup there.
				TextView text = (TextView) contentView.findViewById(R.id.demo_item_title);
				text.setText(title[position]);
				// The colour follows the bar's selected position at the time getView runs, e.g.
				// with position 0 selected, tab1 is white and tab2 to tab4 are gray.
				text.setTextColor(position == ((RollNavigationBar) parent).getSelectedChildPosition()
						? Color.WHITE : Color.GRAY);
				return contentView;
			}
		});
		selected.setText("选中了" + title[0]);
		rnb.setNavigationBarListener(new RollNavigationBar.NavigationBarListener() {
			@Override
			public void onNavigationBarClick(int position, View view, MotionEvent event) {
				// As in the press demo, only ACTION_DOWN changes the label.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					selected.setText("选中了" + title[position]);
			}
		});
	}
}
