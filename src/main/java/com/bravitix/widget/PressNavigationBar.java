/*
 * Horizontal bar of equal-width TextView tabs, each built from one map of optional text, text
 * size, text color and two background resource ids. A touch-down on a tab stores its position as
 * selected and repaints every tab's background from its map: the selected background for the
 * chosen tab and the unselected one for the rest. refreshView depends on the index in childList
 * matching the child view index. Every touch event on a tab, not only the press, is forwarded to
 * the listener with that tab's position.
 */
package com.bravitix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按下即切换的导航条：每个子项由一个 Map 描述
 * （text、textSize、textColor、photo 未选中背景、imageSelected 选中背景）。
 */
public class PressNavigationBar extends LinearLayout {

	private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
	private int selectedChildViewPosition = 0;
	private PressNavigationBarListener pressNavigationBarListener;

	public PressNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public PressNavigationBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	/** 按 list 的顺序添加子项，每项平分宽度 */
	public void addChild(List<Map<String, Object>> list) {
		for (Map<String, Object> map : list) {
			// The position is read before the add, so it equals this map's index in childList and
			// the index of the TextView added below. A second addChild call appends after the
			// existing tabs; for example, 3 existing tabs plus 2 new ones get positions 3 and 4.
			final int position = childList.size();
			childList.add(map);
			TextView child = new TextView(getContext());
			child.setGravity(Gravity.CENTER);
			if (map.get("text") != null)
				child.setText("" + map.get("text"));
			// textSize and textColor must be Integer values, or the casts throw
			// ClassCastException; setTextSize with a bare number treats it as sp.
			if (map.get("textSize") != null)
				child.setTextSize((Integer) map.get("textSize"));
			if (map.get("textColor") != null)
				child.setTextColor((Integer) map.get("textColor"));
			child.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 按下时选中该项
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setSelectedChildViewPosition(position);
						refreshView();
					}
					if (pressNavigationBarListener != null)
						pressNavigationBarListener.onNavigationBarClick(position, v, event);
					// Returning true consumes the DOWN, so this tab keeps receiving the MOVE and
					// UP events of the same gesture, and each of them also reaches the listener.
					return true;
				}
			});
			// Zero width with weight 1 splits the bar's width equally among all tabs.
			addView(child, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Applies the backgrounds to the new tabs; until then they have none.
		refreshView();
	}

	public void setSelectedChildViewPosition(int position) {
		// Only stores the index, with no range check; the caller must call refreshView to repaint.
		// An out-of-range value leaves every tab showing its unselected background.
		selectedChildViewPosition = position;
	}

	/** 按当前选中位置刷新各子项背景 */
	public void refreshView() {
		for (int i = 0; i < childList.size(); i++) {
			// If the map lacks the key, background resource 0 is applied, which clears that tab's
			// background.
			Object image = childList.get(i).get(i == selectedChildViewPosition ? "imageSelected" : "photo");
			getChildAt(i).setBackgroundResource(image == null ? 0 : (Integer) image);
		}
	}

	public void setPressNavigationBarListener(PressNavigationBarListener listener) {
		pressNavigationBarListener = listener;
	}

	public interface PressNavigationBarListener {
		void onNavigationBarClick(int position, View view, MotionEvent event);
	}
}
