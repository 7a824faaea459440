/*
 * Adapter for the recent-conversation list. Rows are built in code (circular avatar, name and time
 * line, last message, red unread badge) and reused through a ViewHolder kept in the row's tag. For
 * each bean, getView looks up the friend by friendname to pick the shown name and avatar, turns
 * emoticon codes in the last message into images, shortens the timestamp, and shows or hides the
 * badge. setList replaces the list and refreshes; a null list shows no rows.
 */
package org.evtenix.main.communication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ExpressionUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 最近会话列表：头像、好友显示名、最后一条消息(含表情)、时间、未读条数
 */
public class ChatLastAdapter extends BaseAdapter {
	private Context context;
	private List<CommunicationBean> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ChatLastAdapter(Context context, List<CommunicationBean> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// Type 1 options: default-avatar placeholders, with memory and disk caching.
		options = ImageLoaderFactory.getInstance(1);
	}

	public void setList(List<CommunicationBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int dp(int value) {
		// Converts dp to pixels, rounding down: at density 2.0, dp(48) = 96 and at 1.5, dp(10) =
		// 15.
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	private TextView newText(int sp, int color) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		text.setTextColor(color);
		// Every text is one line and is cut off with an ellipsis at the end.
		text.setSingleLine(true);
		text.setEllipsize(TextUtils.TruncateAt.END);
		return text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(10), dp(8), dp(10), dp(8));
			holder.icon = new CircularImage(context);
			row.addView(holder.icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(10), 0, dp(6), 0);
			LinearLayout top = new LinearLayout(context);
			holder.name = newText(16, Color.BLACK);
			// The name takes the remaining width with weight 1, so the time keeps its natural
			// width at the right end.
			top.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.time = newText(12, Color.GRAY);
			top.addView(holder.time);
			texts.addView(top);
			holder.message = newText(14, Color.GRAY);
			texts.addView(holder.message);
			// The text column takes all free width, which pushes the badge to the right edge.
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			holder.count = newText(12, Color.WHITE);
			holder.count.setGravity(Gravity.CENTER);
			holder.count.setMinWidth(dp(20));
			holder.count.setBackgroundColor(Color.RED);
			row.addView(holder.count);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommunicationBean bean = list.get(position);
		// The friend is looked up in the database on every bind; with no match, the raw friendname
		// is shown.
		FriendBean friend = FriendsProvider.getInstance(context).getContactByName(bean.getFriendname());
		if (friend != null) {
			holder.name.setText(UserHelper.ShowFriendName(friend));
		} else {
			holder.name.setText(bean.getFriendname());
		}
		// 图标为空时也调用加载器，使复用的行显示默认头像
		if (friend == null || StrUtil.isEmpty(friend.getIcon())) {
			imageLoader.displayImage("drawable://2130837683", holder.icon, options);
		} else {
			// The friend's icon path is added to the image server base URL.
			imageLoader.displayImage("http://img-server.example:8080" + friend.getIcon(), holder.icon, options);
		}

		String lastmessage = bean.getLastmessage() == null ? "" : bean.getLastmessage();
		// The plain text is set first, so if the emoticon conversion throws, the row still shows
		// this message and not the text left from a reused row.
		holder.message.setText(lastmessage);
		try {
			int width = (int) context.getResources().getDimension(R.dimen.chat_tab_list_image);
			// The pattern matches codes such as "f012", which become drawables sized to the
			// chat_tab_list_image dimension.
			holder.message.setText(ExpressionUtils.getExpressionString_original(
					R.drawable.class, context, lastmessage, "f0[0-9]{2}", width));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		// updatetime为"yyyy-MM-dd  HH:mm:ss"，显示"MM-dd  HH:mm"
		String updatetime = bean.getUpdatetime();
		// The full timestamp is 20 characters; any value with at least 17 is passed to DateUtils.
		// Shorter values are shown as they are, and null shows empty text.
		if (updatetime != null && updatetime.length() >= 17) {
			holder.time.setText(DateUtils.getMonthTimeDate(updatetime));
		} else {
			holder.time.setText(updatetime);
		}

		Integer count = bean.getNewmsgcount();
		// Null or zero hides the badge. Visibility is set in both branches because a reused row
		// may still show an old count.
		if (count != null && count > 0) {
			holder.count.setText(String.valueOf(count));
			holder.count.setVisibility(View.VISIBLE);
		} else {
			holder.count.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage icon;
		TextView name;
		TextView time;
		TextView message;
		TextView count;
	}
}
