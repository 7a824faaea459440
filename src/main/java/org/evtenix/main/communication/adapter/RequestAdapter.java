/*
 * Renders friend-request rows from NewFreindBean objects and reports button taps to a Handler
 * supplied by the owner. For each row, getView picks the name, message text, button label, colour
 * and background from the row's status code. It then loads the avatar and attaches a click
 * listener that posts a message whose what depends on that status and whose arg1 is the row
 * position. The owner calls setList before any rows appear and can read the same list back through
 * list() to resolve a posted position.
 */
package org.evtenix.main.communication.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.ViewCompat;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 通讯录 新的朋友列表　适配器
 */
public class RequestAdapter extends BaseAdapter {
  /**
   * Null until setList is called; getCount then reports zero rows.
   */
  private ArrayList<NewFreindBean> list;
  private LayoutInflater inflater;
  private Context context;
  private ImageLoader imageLoader;
  private DisplayImageOptions options;
  /**
   * Receives one Message per button tap; the listener in getView sets the codes.
   */
  private Handler handler;

  public RequestAdapter(Context ctx, Handler mHandler) {
    // The application context is kept for colour and drawable lookups, while the inflater comes
    // from the context passed in.
    this.context = ctx.getApplicationContext();
    this.handler = mHandler;
    inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader = ImageLoader.getInstance();
    options = ImageLoaderFactory.getInstance(6);// 配置图片加载器
  }

  public void setList(ArrayList<NewFreindBean> lis) {
    this.list = lis;
  }

  public ArrayList<NewFreindBean> list() {
    return list;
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

  @SuppressLint({"NewApi", "ResourceAsColor"})
  @Override
  public View getView(final int position, View converView, ViewGroup partent) {
    ViewHolder viewHolder;
    if (converView == null) {
      viewHolder = new ViewHolder();
      converView =
          inflater.inflate(R.layout.main_tab_communication_request_item, null);
      viewHolder.friendname_text = (TextView) converView.findViewById(R.id.friendname_text);
      viewHolder.requestmsg_text = (TextView) converView.findViewById(R.id.requestmsg_text);
      viewHolder.request_date = (TextView) converView.findViewById(R.id.request_date);
      viewHolder.request_status = (Button) converView.findViewById(R.id.request_status);
      viewHolder.friend_icon = (CircularImage) converView.findViewById(R.id.friend_icon);
      converView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) converView.getTag();
    }

    // The real name is preferred; an empty one falls back to the friend name.
    if (StrUtil.isEmpty(list.get(position).getRealname())) {
      viewHolder.friendname_text.setText(list.get(position).getFriendname());
    } else {
      viewHolder.friendname_text.setText(list.get(position).getRealname());
    }

    // An empty description gets a generated introduction built from the helper's display name. A
    // description containing the @_@ marker shows only the part before it, e.g. "hi there@_@extra"
    // shows "hi there". Statuses 0, 4 and 5 below overwrite this text.
    if (StrUtil.isEmpty(list.get(position).getDescription())) {
      viewHolder.requestmsg_text.setText("我是【" + UserHelper.ShowNewFriendsName(list.get(position))
          + "】");
    } else {
      if (list.get(position).getDescription().contains("@_@")) {
        viewHolder.requestmsg_text
            .setText(list.get(position).getDescription().split("@_@")[0]);
      } else {
        viewHolder.requestmsg_text.setText(list.get(position).getDescription());
      }
    }

    // Resets the icon on every bind so a recycled row does not keep the previous row's picture
    // before the image loader sets one.
    viewHolder.friend_icon.setImageResource(R.drawable.img_head_out);
    viewHolder.request_date.setText(list.get(position).getCreatetime());
    // recycled rows may have hidden the button
    viewHolder.request_status.setVisibility(View.VISIBLE);
    // Status selects the button text, colour and background; a value outside 0 to 5 leaves
    // whatever styling the recycled view already had.
    final int status = list.get(position).getStatus();
    if (status == 0) {
      // For status 0, a phone number of "reply" marks a reply from the other side and shows its
      // description. Any other number shows a registration notice with the name and number. The
      // phone number must be non-null here.
      if (list.get(position).getPhonenum().equals("reply")) {
        viewHolder.requestmsg_text.setText("对方回复您："
            + list.get(position).getDescription());
      } else {
        viewHolder.requestmsg_text.setText("友说提示："
            + list.get(position).getRealname() + "("
            + list.get(position).getPhonenum() + ") 已注册为友说用户");
      }
      viewHolder.request_status.setText("添加");
      viewHolder.request_status.setTextColor(context.getApplicationContext()
          .getResources().getColor(R.color.black1));
      ViewCompat.setBackground(viewHolder.request_status, context.getResources()
          .getDrawable(R.drawable.home_checked));
    } else if (status == 3) {// 被添加，需要同意
      viewHolder.request_status.setText("接受");
      viewHolder.request_status.setTextColor(context.getApplicationContext()
          .getResources().getColor(R.color.white));
      ViewCompat.setBackground(viewHolder.request_status,
          context.getApplicationContext().getResources()
              .getDrawable(R.drawable.im_chatroom_send_btn_normal));
    } else if (status == 1) { // 申请添加好友
      viewHolder.request_status.setText("等待验证");
      ViewCompat.setBackground(viewHolder.request_status, null);
      viewHolder.request_status.setTextColor(context.getApplicationContext()
          .getResources().getColor(R.color.black1));
    } else if (status == 4) {
      viewHolder.request_status.setVisibility(View.GONE);
      viewHolder.requestmsg_text.setText("已拒绝");
    } else if (status == 2) { // 请求添加好友已经被接受
      viewHolder.request_status.setText("已添加");
      ViewCompat.setBackground(viewHolder.request_status, null);
      viewHolder.request_status.setTextColor(context.getApplicationContext()
          .getResources().getColor(R.color.mutual_color));
    } else if (status == 5) {
      viewHolder.request_status.setVisibility(View.GONE);
      viewHolder.friendname_text.setText(list.get(position).getRealname()
          + " " + list.get(position).getPhonenum());
      viewHolder.requestmsg_text.setText(list.get(position).getFriendname()
          + "已经预通过您为朋友，请您到“添加手机联系人”里同意添加或者直接添加其号码成为朋友！");
    }

    // Empty avatar paths use a bundled drawable URI; other paths are prefixed with the image
    // server address and passed through StrUtil.changeToSamllPath.
    if (StrUtil.isEmpty(list.get(position).getFriendicon())) {
      imageLoader.displayImage("drawable://2130837683",
          viewHolder.friend_icon, options);
    } else {
      imageLoader.displayImage(StrUtil.changeToSamllPath("http://img-server.example:8080"
          + list.get(position).getFriendicon()), viewHolder.friend_icon, options);
    }

    // A new listener is attached on each bind, replacing the one from the row's previous item, and
    // it captures status and position as they were at bind time. Status 3 posts what 1, status 0
    // posts what 4, and every other status posts what 3, each with the position in arg1. Statuses
    // 4 and 5 hide the button, so what 3 comes from statuses 1, 2 or unlisted values.
    viewHolder.request_status.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // 同意
        if (status == 3) {
          Message msg = handler.obtainMessage();
          msg.what = 1;
          msg.arg1 = position;
          handler.sendMessage(msg);
        } else if (status == 0) {// 重新添加
          Message msg = handler.obtainMessage();
          msg.what = 4;
          msg.arg1 = position;
          handler.sendMessage(msg);
        } else {
          Message msg = handler.obtainMessage();
          msg.what = 3;
          msg.arg1 = position;
          handler.sendMessage(msg);
        }
      }
    });
    return converView;
  }

  /**
   * Caches the row's child views in the view tag so recycled rows skip findViewById.
   */
  private class ViewHolder {
    private CircularImage friend_icon;
    private Button request_status;
    private TextView requestmsg_text, friendname_text, request_date;
  }

}
