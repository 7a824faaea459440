/*
 * Builds the rows of a friend list in which each friend has a checkbox for being picked. A letter
 * header appears above the first friend of each sort-letter group. The friend list and the
 * check-state list are parallel and are supplied by the caller, through the constructor or the
 * setters. getView reads the check states but never writes them. For each row, getView looks up
 * the stored contact by friend name to get the display name and avatar, and falls back to the raw
 * friend name when no contact is found.
 */
package org.evtenix.main.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.yx.common.lib.core.utils.StrUtil;

public class GroupChatFriendListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater mInflater;
    /**
     * Row order decides the headers: each letter group must be contiguous (for example, sorted by
     * sort letters), or a letter that turns up again later gets no header of its own.
     */
    private ArrayList<FriendBean> friendList;
    /**
     * Index i holds the check state of friend i under the key "cb_status". The list must be at
     * least as long as friendList, and every map needs that key, because getView unboxes the
     * value.
     */
    private List<Map<String, Boolean>> cbList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public GroupChatFriendListAdapter(Context context, ArrayList<FriendBean> friendList, List<Map<String, Boolean>> cbList) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderFactory.getInstance(4);
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.friendList = friendList;
        this.cbList = cbList;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter, so "B" gives 66. An empty sort string
        // throws.
        return friendList.get(position).getSortLetters()
                .charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // This is a linear scan that compares the upper-cased first character with the section
        // code. For sort letters A, A, B and section 66, it returns 2. It returns -1 when no row
        // matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friendList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only the reference is swapped. Keep cbList the same length, and call notifyDataSetChanged so
     * the list redraws.
     */
    public void setList(ArrayList<FriendBean> friendList) {
        this.friendList = friendList;
    }

    public ArrayList<FriendBean> getList() {
        return friendList;
    }

    public void setcbList(List<Map<String, Boolean>> cbList) {
        this.cbList = cbList;
    }

    public List<Map<String, Boolean>> getcbList() {
        return cbList;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of throwing.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // New rows are inflated once and their child views cached in a ViewHolder. Recycled rows
        // reuse that holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.main_tab_contact_add_groupchat_loadfriend_item, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView
                    .findViewById(R.id.friend_icon);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.friend_nickname);
            holder.choice_cb = (CheckBox) convertView.findViewById(R.id.choice_cb);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int section = getSectionForPosition(position);
        // The header shows only on the first row of its group. With A, B, B: row 1 gives section
        // 66, getPositionForSection(66) returns 1, so the header is visible; row 2 gets 1 ≠ 2, so
        // it is hidden. GONE is set explicitly because recycled rows keep their old visibility.
        if (position == getPositionForSection(section)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(friendList.get(position).getSortLetters());
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        // The database lookup runs on every bind. A hit supplies the nick-or-friendname display
        // name and the icon.
        FriendBean beans = FriendsProvider.getInstance(context).getContactByName(friendList.get(position).getFriendname());

        if (beans != null) {
            holder.userName.setText(UserHelper.ShowFriendName(beans));

            // An empty icon loads the bundled placeholder drawable. Any other icon path is
            // appended to the image server base address.
            if (StrUtil.isEmpty(beans.getIcon())) {
                imageLoader.displayImage("drawable://2130837683", holder.headImage, options);
            } else {
                // 头像
                imageLoader.displayImage("http://imageserver.example:8080" + beans.getIcon(), holder.headImage, options);
            }
        } else {
            holder.userName.setText(friendList.get(position).getFriendname());
        }

        // Both branches set the checkbox so that a recycled row never shows the previous friend's
        // state. A missing "cb_status" key makes the unboxing throw.
        if (cbList.get(position).get("cb_status")) {
            holder.choice_cb.setChecked(true);
        } else {
            holder.choice_cb.setChecked(false);
        }
        return convertView;
    }

    /**
     * Caches the header, avatar, name and checkbox views of one row so findViewById runs only at
     * inflation.
     */
    private class ViewHolder {
        TextView alpha;
        ImageView headImage;
        TextView userName;
        CheckBox choice_cb;
    }

}
