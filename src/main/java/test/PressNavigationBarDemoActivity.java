/*
 * Demo activity that fills a PressNavigationBar with four tabs, each described as a map, and shows
 * the pressed tab's title in a text view.
 */
package test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravitix.widget.PressNavigationBar;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;

/**
 * PressNavigationBar 演示：按下某项即选中，下方显示选中项。
 */
public class PressNavigationBarDemoActivity extends Activity {
	/**
	 * Listener positions index into this array, so its order must match the order in which items
	 * were added.
	 */
	private String title[] = { "tab1", "tab2", "tab3", "tab4" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_press_navigation_bar);
		PressNavigationBar pressNavigationBar = (PressNavigationBar) findViewById(R.id.demo_press_navigation_bar);
		final TextView selected = (TextView) findViewById(R.id.demo_selected_text);

		List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			// Each tab's map holds its label text, text size and text colour, plus two colour
			// resources under photo and imageSelected.
			Map<String, Object> hash_map = new HashMap<String, Object>();
			hash_map.put("text", title[i]);
			hash_map.put("textSize", 14);
			hash_map.put("textColor", Color.WHITE);
			hash_map.put("photo", R.color.demo_tab_normal);
			hash_map.put("imageSelected", R.color.demo_tab_selected);
			list.add(hash_map);
		}
		pressNavigationBar.addChild(list);
		// The label starts on the first title before any touch.
		selected.setText("选中了" + title[0]);
		pressNavigationBar
				.setPressNavigationBarListener(new PressNavigationBar.PressNavigationBarListener() {
					@Override
					public void onNavigationBarClick(int position, View view,
							MotionEvent event) {
						// Only ACTION_DOWN updates the label, so it changes as soon as a finger
						// lands; move and up events leave it alone.
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							selected.setText("选中了" + title[position]);
					}
				});
	}
}
