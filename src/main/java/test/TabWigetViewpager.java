/*
 * Shows four fragment pages in a ViewPager with a row of buttons in a TabWidget acting as tabs,
 * and keeps the two in step in both directions. onCreate builds one button per entry of address,
 * then hooks up the adapter and the page-change listener. A button click moves the pager. Every
 * page change, whether from a click or a swipe, selects the matching tab, highlights and disables
 * its button, and restores the saved background on the other buttons. The address strings drive
 * both the button captions and the choice of page layout in MyFragment.
 */
package test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import org.galvomex.business.R;

/**
 * 用TabWidget 中动态添加的按钮切换ViewPager 的页面
 * @ClassName: TabWigetViewpager 
 *
 */
public class TabWigetViewpager extends FragmentActivity implements View.OnClickListener {
	
	private ViewPager viewpager;
	private TabWidget tabWidget;
	private PagerAdapter adapter;
	/**
	 * Its length sizes the two arrays below. Field initializers run top to bottom, so this array
	 * must stay declared before them.
	 */
	String []address = {"first","second","third","four"};
	private Button[] b = new Button[address.length];
	/**
	 * Holds each button's original background so that onPageSelected can undo the highlight.
	 */
	private Drawable[] defaultBackgrounds = new Drawable[address.length];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_pager_image);
		viewpager = (ViewPager) findViewById(R.id.titlebar);
		tabWidget = (TabWidget) findViewById(R.id.pager);
		tabWidget.setStripEnabled(false);
		
		
		for (int i = 0; i < address.length; i++) {
			b[i] = new Button(this);
			b[i].setFocusable(true);
			b[i].setText(address[i]);
			// Saved before any highlight is applied; otherwise the drawable restored later would
			// be the highlighted one.
			defaultBackgrounds[i] = b[i].getBackground();
			tabWidget.addView(b[i]);
			b[i].setOnClickListener(this);
		}
		
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		
		viewpager.setOnPageChangeListener(mChangeListener);
		
	}
	
	@Override
	public void onClick(View v) {
		// Compares by identity against the four buttons. The indexes are hard-coded, so adding an
		// entry to address also needs a new branch here.
		if (v == b[0])
			viewpager.setCurrentItem(0);
		else if (v == b[1])
			viewpager.setCurrentItem(1);
		else if (v == b[2])
			viewpager.setCurrentItem(2);
		else if (v == b[3])
			viewpager.setCurrentItem(3);
		
	}
	private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageSelected(int position) {
			// Runs for swipes as well as button clicks, so the tab state follows whichever way the
			// page changed.
			tabWidget.setCurrentTab(position);
			for (int i = 0; i < b.length; i++) {
				if (i == position) {
					b[position].setBackgroundResource(R.drawable.abs__spinner_ab_default_holo_light);
					// The current page's button is disabled so that clicking the tab already shown
					// does nothing. For example, selecting page 2 highlights and disables b[2] and
					// re-enables b[0], b[1] and b[3].
					b[i].setEnabled(false);
				}else {
					b[i].setBackgroundDrawable(defaultBackgrounds[i]);
					b[i].setEnabled(true);
				}
			}	
		}
	};
	
	
	public static class MyFragment extends Fragment{
		
		/**
		 * The address goes through the arguments Bundle rather than a field, so it survives when
		 * the framework recreates the fragment, since arguments are restored with it.
		 */
		public static MyFragment createFragment(String address) {
			MyFragment myFragment = new MyFragment();
			Bundle bundle = new Bundle();
			bundle.putString("address", address);
			myFragment.setArguments(bundle);
			return myFragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view ;
			TextView text;
			new Random(System.currentTimeMillis());
			// getArguments() is null for a fragment not made by createFragment, so onCreateView
			// depends on that factory.
			Bundle bu = getArguments();
			
			
			if (bu.getString("address").equals("first")) {
				view =  inflater.inflate(R.layout.find_password ,null);
				text = (TextView) view.findViewById(R.id.iv_charge_edit_id);
				text.setBackgroundColor(Color.TRANSPARENT);
				text.setText(bu.getString("address"));
				
			}else if(bu.getString("address").equals("second")){
				view =  inflater.inflate(R.layout.main ,null);
				text = (TextView) view.findViewById(R.id.iv_charge_edit_id);
				text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), "ad", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else if(bu.getString("address").equals("four")){
				// No view setup follows for "four". "third", and any other value, reach the final
				// else and get the main layout with no click listener.
				view =  inflater.inflate(R.layout.find_password ,null);
			}
			else
				view = inflater.inflate(R.layout.main,null);
				
			return view;
		}
	}
	/**
	 * 
	 *  A {@link FragmentPagerAdapter} that returns a fragment for each
	 *  entry of address.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Called only when the pager has no fragment yet for that position. Positions run from
			// 0 to getCount()-1, which is 0 to 3 here.
			return MyFragment.createFragment(address[position]);
		}

		@Override
		public int getCount() {
			return address.length;
		}

	}
}
