/*
 * Demo screen that links a sliding page view to two kinds of navigation bar from the com.bravitix
 * widget library and keeps their selections in step. onCreate shows one bar and hides the other
 * according to isRnb, builds one attribute map per tab from the title and image arrays, and feeds
 * the list to both bars. Pressing a bar entry scrolls the page view to that position. Each page
 * change pushes the new position back into both bars and refreshes them. MyNavigationBarAdapter
 * draws each RollNavigationBar entry from the same maps.
 */
package test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitix.widget.PressNavigationBar;
import com.bravitix.widget.RollNavigationBar;
import com.bravitix.widget.RollNavigationBarAdapter;
import com.bravitix.widget.SlidePageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;

/**
 * @defgroup UIADemo 
 * @ingroup Demo 
 */
public class UIADemoActivity extends Activity {
	private String tag = "UIADemoActivity";
	/**
	 * title, photo and photoSelected are read with the same index in onCreate, so they must keep
	 * equal lengths (four here).
	 */
	private String title[] = { "tab1", "tab2", "tab3", "tab4" };
	private int photo[] = { R.drawable.app_icon_down, R.drawable.background_login,
			R.drawable.app_icon, R.drawable.bg_selectphoto_selectedamount };
	private int photoSelected[] = { R.drawable.arrow_right, R.drawable.background_login_div_bg,
			R.drawable.app_icon_dig, R.drawable.blue_button};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		// isRnb 决定显示 RollNavigationBar 还是 PressNavigationBar
		boolean isRnb = true;
		final RollNavigationBar rnb = (RollNavigationBar) findViewById(R.id.ivScannerBack);
		final SlidePageView spv = (SlidePageView) findViewById(R.id.top_mask);
		final PressNavigationBar pressNavigationBar = (PressNavigationBar) findViewById(R.id.search_book_contents_succeeded);
		
		spv.setDelaytime(5000);
		//给显示text的view设置点击事件
		TextView textView= (TextView) findViewById(R.id.iv_charge_edit_id);		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击时输出内容
				Log.e("Demo:", "点击了txt1");
				Toast.makeText(getApplicationContext(), "点击了txt", Toast.LENGTH_SHORT).show();
			}
		});

		if (!isRnb) {
			pressNavigationBar.setVisibility(View.VISIBLE);
			rnb.setVisibility(View.GONE);
		} else {
			pressNavigationBar.setVisibility(View.GONE);
			rnb.setVisibility(View.VISIBLE);
		}
		// One map per tab. The roll-bar adapter reads title, photo and photoSelected; the
		// remaining keys go only to the press bar through addChild.
		List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			Map<String, Object> hash_map = new HashMap<String, Object>();
			hash_map.put("title", title[i]);
			hash_map.put("photo", photo[i]);
			hash_map.put("photoSelected", photoSelected[i]);

			hash_map.put("text", title[i]);
			hash_map.put("textSize", 14);
			hash_map.put("textColor", Color.WHITE);
			hash_map.put("imageSelected", photoSelected[i]);

			list.add(hash_map);
		}

		pressNavigationBar.addChild(list);
		pressNavigationBar
				.setPressNavigationBarListener(new PressNavigationBar.PressNavigationBarListener() {
					@Override
					public void onNavigationBarClick(int position, View view,
							MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Only touch-down moves the page; ACTION_UP and all other actions are
							// ignored.
							spv.setCurrPagePosition(position);
							spv.CurrPageScrollToScreenCenter();
							break;
						case MotionEvent.ACTION_UP:
							break;
						}
					}
					
				});

		 rnb.setSelecterMoveContinueTime(0.1f);
		 rnb.setSelecterDrawableSource(R.drawable.already_person);
		 // Position 0 starts selected, so the first tab draws with its selected image until the
		 // page view reports a change.
		 rnb.setSelectedChildPosition(0);
		final MyNavigationBarAdapter adapter = new MyNavigationBarAdapter(
				UIADemoActivity.this, list);
		rnb.setAdapter(adapter);

		// 点击导航条时切换到对应页面
		rnb.setNavigationBarListener(new RollNavigationBar.NavigationBarListener() {
			@Override
			public void onNavigationBarClick(int position, View view,
					MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					spv.setCurrPagePosition(position);
					spv.CurrPageScrollToScreenCenter();
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
			}

		});
		

		// Closes the loop: a bar press changes the page, and this callback marks the new page in
		// both bars, so swipes and presses end in the same state.
		spv.setOnPageViewChangedListener(new SlidePageView.OnPageViewChangedListener() {
			@Override
			public void OnPageViewChanged(int currPagePosition, View currPageView) {
				rnb.setSelectedChildPosition(currPagePosition);
				rnb.refreshView(adapter);
				pressNavigationBar.setSelectedChildViewPosition(currPagePosition);
				pressNavigationBar.refreshView();
			}
		});
	}

	class MyNavigationBarAdapter extends RollNavigationBarAdapter {

		private LayoutInflater mInflater;
		private List<Map<String, Object>> list;

		public MyNavigationBarAdapter(Activity activity,
				List<Map<String, Object>> list) {
			this.mInflater = LayoutInflater.from(activity);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public View getView(int position, View contentView, ViewGroup parent) {
				// Inflating with contentView as root attaches the custom_dialog layout to it. That
				// is why the image and text views are looked up inside contentView and contentView
				// itself is returned.
				mInflater.inflate(R.layout.custom_dialog, (ViewGroup) contentView);

			RollNavigationBar rollNavigationBar = (RollNavigationBar) parent;
			ImageView imageView = (ImageView) contentView.findViewById(R.id.auto_focus);
			TextView title = (TextView) contentView.findViewById(R.id.decode);

			// Concatenating with "" turns a missing title into the text "null" instead of
			// throwing.
			String titleText = "" + list.get(position).get("title");
			int photo = (Integer) list.get(position).get("photo");
			int photoSelected = (Integer) list.get(position).get("photoSelected");

			// For example, with selected position 0, position 0 uses arrow_right
			// (photoSelected[0]) and position 1 uses background_login (photo[1]).
			if (position == rollNavigationBar.getSelectedChildPosition()) {
				contentView.findViewById(R.id.auto_focus).setBackgroundResource(photoSelected);
			} else {
				contentView.findViewById(R.id.auto_focus).setBackgroundResource(photo);
			}
			title.setText(titleText);
			return contentView;
		}

	}
}
