/*
 * Adapts a list of SortModel items into rows, each a single TextView showing the item's name.
 * updateListView swaps in a new list and redraws the rows. Item ids are simply positions.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表：每行显示名称
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;
	private List<SortModel> list;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 更新列表，null表示清空 */
	public void updateListView(List<SortModel> list) {
		// Replacing null with an empty list keeps getCount and getView working with zero rows.
		this.list = list != null ? list : new ArrayList<SortModel>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are plain TextViews, so a recycled view is cast back directly and only needs new
		// text.
		TextView name = (TextView) convertView;
		if (name == null) {
			name = new TextView(mContext);
			// Padding and text size are set only when a row is created; 12 dp is 24 px at density
			// 2.
			int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			name.setPadding(padding, padding, padding, padding);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		name.setText(list.get(position).getName());
		return name;
	}
}
