/*
 * Shows the results of a friend search as list rows, each with an avatar, the username, and
 * optional nickname and real-name lines. The caller hands over results with setList, and the list
 * reference is used as given. Every field is read from the FriendBean at the row's position. The
 * nickname and real-name lines, each a label plus a value, are hidden when their value is empty.
 */
package org.evtenix.main.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 功 能: 添加好友---查询界面
 */
public class SearchFriendListAdapter extends BaseAdapter {

    /**
     * This stays null until setList is called; getCount reports zero rows meanwhile, so no other
     * method is reached.
     */
    private ArrayList<FriendBean> searchFriendList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SearchFriendListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderFactory.getInstance(1);

    }

    /**
     * Only the reference is replaced, so call notifyDataSetChanged afterwards to refresh the list.
     */
    public void setList(ArrayList<FriendBean> list) {
        this.searchFriendList = list;
    }

    public ArrayList<FriendBean> getList() {
        return searchFriendList;
    }

    @Override
    public int getCount() {
        return searchFriendList == null ? 0 : searchFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the row and caches its seven child views on the first use. Later binds reuse
        // the holder stored in the tag.
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = inflater.inflate(
                    R.layout.contact_add_search_friend_view_item, null);
            viewHolder.username_tv = (TextView) converView
                    .findViewById(R.id.username_tv);
            viewHolder.usernametip_tv = (TextView) converView
                    .findViewById(R.id.usernametip_tv);
            viewHolder.name_tv = (TextView) converView
                    .findViewById(R.id.name_tv);
            viewHolder.nametip_tv = (TextView) converView
                    .findViewById(R.id.nametip_tv);
            viewHolder.realnametip_tv = (TextView) converView
                    .findViewById(R.id.realnametip_tv);
            viewHolder.realname_tv = (TextView) converView
                    .findViewById(R.id.realname_tv);
            viewHolder.friend_icon = (CircularImage) converView
                    .findViewById(R.id.friend_icon);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }

        // An empty icon loads the bundled placeholder drawable. Otherwise the server base address
        // plus the icon path is passed through StrUtil.changeToSamllPath before loading.
        if (StrUtil.isEmpty(searchFriendList.get(position).getIcon())) {
            imageLoader.displayImage("drawable://2130837683", viewHolder.friend_icon, options);
        } else {
            imageLoader.displayImage(StrUtil.changeToSamllPath("http://imageserver.example:8080" + searchFriendList.get(position).getIcon()), viewHolder.friend_icon, options);
        }

        // The username is always shown, whatever its value.
        viewHolder.username_tv.setText(searchFriendList.get(position).getFriendname());


        // The tip label and its value are toggled together. VISIBLE is restored explicitly because
        // a recycled row may have hidden them for an earlier result. For example, nickname ""
        // hides both views, and nickname "Tom" shows both with "Tom".
        if (StrUtil.isEmpty(searchFriendList.get(position).getNickname())) {
            viewHolder.nametip_tv.setVisibility(View.GONE);
            viewHolder.name_tv.setVisibility(View.GONE);
        } else {
            viewHolder.nametip_tv.setVisibility(View.VISIBLE);
            viewHolder.name_tv.setVisibility(View.VISIBLE);
            viewHolder.name_tv.setText(searchFriendList.get(position).getNickname());
        }

        // Same rule as the nickname block, applied to the real-name label and value.
        if (StrUtil.isEmpty(searchFriendList.get(position).getRealname())) {
            viewHolder.realnametip_tv.setVisibility(View.GONE);
            viewHolder.realname_tv.setVisibility(View.GONE);
        } else {
            viewHolder.realnametip_tv.setVisibility(View.VISIBLE);
            viewHolder.realname_tv.setVisibility(View.VISIBLE);
            viewHolder.realname_tv.setText(searchFriendList.get(position).getRealname());
        }
        return converView;
    }

    /**
     * Holds the six text views and the circular avatar of one row, looked up once at inflation.
     */
    private class ViewHolder {
        private TextView username_tv;
        private TextView usernametip_tv;
        private TextView name_tv;
        private TextView nametip_tv;
        private TextView realname_tv;
        private TextView realnametip_tv;
        private CircularImage friend_icon;
    }
}
