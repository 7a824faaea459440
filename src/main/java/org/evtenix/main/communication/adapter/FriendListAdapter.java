/*
 * Binds a list of FriendBean rows to list item views that show an avatar, a display name with the
 * friend name in parentheses, and a sort-letter header. getView reuses inflated rows through a
 * ViewHolder kept in the view tag and loads avatars with the shared ImageLoader. It shows the
 * header only on the first row of each letter, found by matching getSectionForPosition against
 * getPositionForSection. setList only swaps the list reference and sends no change notification.
 */
package org.evtenix.main.communication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.yx.common.lib.core.utils.StrUtil;

public class FriendListAdapter extends BaseAdapter {

  private Context context;
  private LayoutInflater mInflater;
  private List<FriendBean> friendList;
  private ImageLoader imageLoader;
  private DisplayImageOptions options;

  public FriendListAdapter(Context ctx, List<FriendBean> frienlist) {
    this.context = ctx;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.friendList = frienlist;
    imageLoader = ImageLoader.getInstance();
    options = ImageLoaderFactory.getInstance(1);// 配置图片加载器
  }

  public void setList(List<FriendBean> list) {
    this.friendList = list;
  }

  public List<FriendBean> getList() {
    return friendList;
  }

  @Override
  public int getCount() {
    // A null list is reported as zero rows, so no row is requested before a list is supplied.
    return friendList == null ? 0 : friendList.size();
  }

  @Override
  public Object getItem(int position) {
    return friendList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Returns the raw char code of the first sort letter, e.g. "A..." gives 65; the sort letters
   * must be non-empty or charAt throws.
   */
  public int getSectionForPosition(int position) {
    return friendList.get(position).getSortLetters().charAt(0);
  }

  /**
   * Scans rows in order and returns the first index whose upper-cased first sort letter equals
   * section, or -1 when none does; this runs once for each bound row.
   */
  public int getPositionForSection(int section) {
    for (int i = 0; i < getCount(); i++) {
      String sortStr = friendList.get(i).getSortLetters();
      char firstChar = sortStr.toUpperCase().charAt(0);
      if (firstChar == section) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder viewHolder;
    // Only a fresh view is inflated and has its children looked up; recycled views reuse the
    // holder from their tag.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.main_tab_contact_loadfriend_list_item, null);
      viewHolder = new ViewHolder();
      viewHolder.headImage = (ImageView) convertView.findViewById(R.id.friend_icon);
      viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_nickname);
      viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // An empty icon path falls back to a bundled drawable URI; otherwise the path is appended to
    // the image server prefix.
    if (StrUtil.isEmpty(friendList.get(position).getIcon())) {
      imageLoader.displayImage("drawable://2130837683",
          viewHolder.headImage, options);
    } else {
      imageLoader.displayImage("http://img-server.example:8080"
          + friendList.get(position).getIcon(), viewHolder.headImage, options);
    }
    int section = getSectionForPosition(position);
    // The header shows only on the first row of its letter, e.g. rows A, A, B get headers on rows
    // 0 and 2. The else branch is needed because a recycled view may still show a header, and GONE
    // removes its space.
    if (position == getPositionForSection(section)) {
      viewHolder.alpha.setVisibility(View.VISIBLE);
      viewHolder.alpha.setText(friendList.get(position).getSortLetters());
    } else {
      viewHolder.alpha.setVisibility(View.GONE);
    }
    // The label is the helper's display name followed by the friend name in parentheses.
    viewHolder.userName.setText(UserHelper.ShowFriendName(this.friendList.get(position)) + "("
        + friendList.get(position).getFriendname() + ")");
    return convertView;
  }

  class ViewHolder {
    ImageView headImage;
    TextView userName;
    TextView alpha;
  }

}
