/*
 * List adapter over a string array in which at most one position is marked. setSelectedPosition
 * stores the mark and forces a rebind, so that row gets a light gray background and all other rows
 * a transparent one.
 */
package org.evtenix.main.manager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 弹出列表的单选Adapter：选中的一项加底色
 */
public class MyItemAdapter extends BaseAdapter {
	private Context context;
	private String[] array;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public MyItemAdapter(Context context, String[] array) {
		this.context = context;
		this.array = array;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// Rebinding repaints both the previously marked row and the newly marked one.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array.length;
	}

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = (TextView) convertView;
		if (item == null) {
			item = new TextView(context);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			item.setPadding(padding, padding, padding, padding);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		item.setText(array[position]);
		// Set on every bind, because a reused view may still carry another row's highlight.
		item.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
		return item;
	}
}
