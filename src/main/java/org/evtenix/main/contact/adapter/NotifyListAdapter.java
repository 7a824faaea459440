/*
 * Turns a list of NotifyBean entries into ListView rows built in code, each a vertical pair of
 * small gray time text above larger black content text. A new row is built only when the ListView
 * has no view to reuse; after that the ViewHolder stored in the row's tag is fetched and only the
 * two texts are rebound for the position. The adapter keeps the caller's list by reference, so the
 * count and row contents follow whatever that list holds at bind time.
 */
package org.evtenix.main.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import org.evtenix.main.sql.dao.core.NotifyBean;

/**
 * 系统、交易、帮助、推荐通知列表：每行显示时间和内容
 */
public class NotifyListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's own list object; getCount, getItem and getView all read it directly.
	 */
	private LinkedList<NotifyBean> notifyList;

	public NotifyListAdapter(Context context, LinkedList<NotifyBean> notifyList) {
		this.context = context;
		this.notifyList = notifyList;
	}

	@Override
	public int getCount() {
		return notifyList.size();
	}

	@Override
	public Object getItem(int position) {
		return notifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when entries before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			// 10 dp in pixels; at density 2.0 this gives 20 px on every side.
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding, padding, padding);
			holder.time = new TextView(context);
			holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.time.setTextColor(Color.GRAY);
			row.addView(holder.time);
			holder.content = new TextView(context);
			holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.content.setTextColor(Color.BLACK);
			row.addView(holder.content);
			// Keeping the holder in the tag lets a recycled row skip construction and view lookup.
			row.setTag(holder);
			convertView = row;
		} else {
			// Reused rows always come from the branch above, so the tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		NotifyBean bean = notifyList.get(position);
		holder.time.setText(bean.getTime());
		holder.content.setText(bean.getContent());
		return convertView;
	}

	/**
	 * Cached references to the two text views of one row.
	 */
	class ViewHolder {
		TextView time;
		TextView content;
	}
}
