/*
 * Binds parallel nested lists to an ExpandableListView: one map per group in groupData, and
 * per-group lists of maps in childData and childCheckBox that share the same indexes. Group and
 * child rows are built in code the first time and reused afterwards. Each bind reads the current
 * maps, so a changed C_CB value appears the next time that row is bound.
 */
package org.evtenix.main.manager.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.galvomex.business.R;

/**
 * 选择合作联系人的分组列表：组显示G_TEXT，子项显示C_NAME和勾选框(C_CB)。
 * 勾选框不接收点击，由列表的子项点击切换；组不带勾选框，groupCheckBox不使用
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Map<String, String>> groupData;
	private List<List<Map<String, String>>> childData;
	/**
	 * Must have the same shape as childData; getChildView indexes both with the same pair of
	 * positions.
	 */
	private List<List<Map<String, Boolean>>> childCheckBox;

	public ExpandableListAdapter(Context context, List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData, List<Map<String, Boolean>> groupCheckBox,
			List<List<Map<String, Boolean>>> childCheckBox) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
		this.childCheckBox = childCheckBox;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 读取联系人出错时只有组没有子项
		return groupPosition < childData.size() ? childData.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects a group that has child data; getChildrenCount reports 0 for groups beyond
		// childData, so the list does not ask for their children.
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int dp(int value) {
		// Converts dp to pixels and truncates; at density 1.5, dp(12) gives 18 px.
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows are bare TextViews, so a reused view can be cast directly.
		TextView group = (TextView) convertView;
		if (group == null) {
			group = new TextView(context);
			group.setPadding(dp(12), dp(8), dp(12), dp(8));
			group.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Opaque light gray in ARGB form.
			group.setBackgroundColor(0xFFEEEEEE);
		}
		group.setText(groupData.get(groupPosition).get("G_TEXT"));
		return group;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(12), dp(6), dp(12), dp(6));
			TextView name = new TextView(context);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Zero width with weight 1 lets the name fill all space left of the checkbox.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			CheckBox checkBox = new CheckBox(context);
			// The id lets the bind step find the box inside a reused row.
			checkBox.setId(R.id.multiple_checkbox);
			// If the box were clickable or focusable it would take the touch, and the list's child
			// click would not fire.
			checkBox.setClickable(false);
			checkBox.setFocusable(false);
			row.addView(checkBox);
		}
		((TextView) row.getChildAt(0)).setText(childData.get(groupPosition).get(childPosition).get("C_NAME"));
		// A missing C_CB key gives null, which is shown as unchecked.
		Boolean checked = childCheckBox.get(groupPosition).get(childPosition).get("C_CB");
		((CheckBox) row.findViewById(R.id.multiple_checkbox)).setChecked(checked != null && checked);
		return row;
	}
}
