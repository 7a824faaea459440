/*
 * Shows one user's profile, identified by the intent extras "friendid" and "friend_name", and lets
 * the viewer open a chat, view the avatar full size or send a friend request. The name is shown at
 * once. updateUserInfo then sends a "get_userinfo" IQ. Its listener stores the parsed UserInfoBean
 * and posts message codes to mHandler: 4 fills the detail views, 5 shows the chat button and 6
 * hides it. View updates therefore happen on the handler's thread, not in the listener. Adding a
 * friend first checks the locally stored contact list, then creates a roster entry and sends a
 * subscribe presence that carries the text typed in the dialog.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.manager.PicPagerActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class SearchFriendInfoActivity extends YSBaseActivity {
    private TextView back_btn, addfriend;
    private TextView share_friend_title, friend_username, signature,
            friend_nickname, friend_district, nametip_tv, friend_sign,
            textFriendlyCount, realnametip_tv, realname_tv;
    private ImageView friend_sex;
    private CircularImage friend_icon;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private UserInfoBean userInfoBean;
    private Context context;
    private String friendid, friendName;
    private Button search_common_chat_friend, search_common_add_friend;
    /**
     * Reset to true each time the add dialog opens; a name match in the local contact list sets it
     * to false and blocks the request.
     */
    private boolean isAdd = true;
    private LinearLayout titlebar, realname_ll, friendlycount_ll;

    /**
     * Messages sent from network callbacks land here and are forwarded through the weak reference
     * below.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Static with a WeakReference, so pending messages do not keep a closed activity alive; if it
     * is gone, the message is ignored.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<SearchFriendInfoActivity> mActivity;

        public CustomHandler(SearchFriendInfoActivity activity) {
            mActivity = new WeakReference<SearchFriendInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // Drops other queued messages with the same code after one is handled, so
                // duplicates do not repeat the same view update.
                mActivity.get().remove(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_searchinfo_friend);
        init();
        loadView();
        listenerView();
        // The views and listeners must exist before the request, because its reply posts messages
        // that update those views.
        getFriendInfo();
    }

    private void init() {
        Intent intent = getIntent();
        // Either extra may be null if the caller did not set it; friendName is used later for
        // display, chat, the duplicate check and the JID.
        friendid = intent.getStringExtra("friendid");
        friendName = intent.getStringExtra("friend_name");
        context = this;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderFactory.getInstance(6);
    }

    private void loadView() {
        friend_username = (TextView) findViewById(R.id.friend_username);
        friend_nickname = (TextView) findViewById(R.id.friend_nickname);
        friend_sex = (ImageView) findViewById(R.id.friend_sex);
        friend_district = (TextView) findViewById(R.id.friend_district);
        friend_sign = (TextView) findViewById(R.id.friend_sign);
        textFriendlyCount = (TextView) findViewById(R.id.textFriendlyCount);
        friend_icon = (CircularImage) findViewById(R.id.friend_icon);
        search_common_chat_friend = (Button) findViewById(R.id.search_common_chat_friend);
        search_common_add_friend = (Button) findViewById(R.id.search_common_add_friend);
        nametip_tv = (TextView) findViewById(R.id.nametip_tv);
        realnametip_tv = (TextView) findViewById(R.id.realnametip_tv);
        realname_tv = (TextView) findViewById(R.id.realname_tv);
        realname_ll = (LinearLayout) findViewById(R.id.realname_ll);
        friendlycount_ll = (LinearLayout) findViewById(R.id.friendlycount_ll);
        signature = (TextView) findViewById(R.id.signature);

        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        share_friend_title = (TextView) titlebar.findViewById(R.id.title);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);

        share_friend_title.setText("朋友详情");
        friend_username.setText(friendName);

        // When StrUtil.isNumStart accepts the name, the page switches to its merchant form: the
        // friendly-count row is hidden, the real-name row is shown, and the label, title and
        // add-button text change.
        if (StrUtil.isNumStart(friendName)) {
            friendlycount_ll.setVisibility(View.GONE);
            realname_ll.setVisibility(View.VISIBLE);
            nametip_tv.setText("简称：");
            share_friend_title.setText("商家详情");
            search_common_add_friend.setText("添加合作商家");

        }
    }

    private void getFriendInfo() {
        // Looks up the profile by friendid, not by the displayed name.
        updateUserInfo(friendid);
    }

    /**
     * Asks the server for "chat_status" of friendid; a first item whose "indirecttalkenable" is
     * "0" posts 5 (show chat), and every other outcome posts 6 (hide chat).
     */
    private void enableToChat() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "chat_status");
        final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@msghub.example");
        // The sender address is built from the logged-in username plus the same domain used in the
        // target address.
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "msghub.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("chatuid", friendid);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {
                    @Override
                    public void onResult(Map<String, Object> resultMap,
                                         List<ReItem> resultItems) {
                        if (StrUtil.onSuccess(resultMap, "chat_status")) {
                            // An empty item list or a failed reply both hide the chat button.
                            if (resultItems.size() != 0) {
                                String indirecttalkenable = (String) resultItems.get(0)
                                        .getMap().get("indirecttalkenable");
                                if (indirecttalkenable.equals("0")) {
                                    mHandler.sendEmptyMessage(5);
                                } else {
                                    mHandler.sendEmptyMessage(6);
                                }
                            } else {
                                mHandler.sendEmptyMessage(6);
                            }
                        } else {
                            mHandler.sendEmptyMessage(6);
                        }
                    }
                });
    }

    private void listenerView() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        search_common_add_friend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                addFriendDialog();
            }
        });

        search_common_chat_friend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChatActivity.class);
                // The chat screen receives only the friend's name, not friendid.
                intent.putExtra("friendname", friendName);
                startActivity(intent);

            }
        });

        friend_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("com.bravitix.merchant.imageloader.IMAGE_POSITION", 0);
                // Fallback image when no profile has loaded yet or the profile has no icon.
                String url = "drawable://2130837683";
                if (userInfoBean != null) {
                    if (!StrUtil.isEmpty(userInfoBean.getIcon())) {
                        // The icon path from the profile is appended to a fixed server base URL;
                        // unlike the thumbnail in handleMessage, it is not passed through
                        // changeToSamllPath.
                        url = "http://msghub.example:8080"
                                + userInfoBean.getIcon();
                    }
                }
                // The pager gets a one-element array and starts at position 0.
                intent.putExtra("com.bravitix.merchant.imageloader.IMAGES", new String[]{url});
                intent.setClass(context, PicPagerActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Called through CustomHandler on the handler's thread; each case only touches views.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                // Code 3 only shows a load-failure toast and changes no views.
                Toast.makeText(context, "加载数据失败", Toast.LENGTH_LONG).show();
                break;
            case 4:
                // Guards against a code 4 arriving without a loaded bean.
                if (userInfoBean != null) {
                    if (!StrUtil.isEmpty(userInfoBean.getName())) {
                        friend_nickname.setText(userInfoBean.getName());
                    } else {
                        friend_nickname.setText("未填写");
                    }
                    if (!StrUtil.isEmpty(userInfoBean.getRealname())) {
                        realname_tv.setText(userInfoBean.getRealname());
                    } else {
                        realname_tv.setText("未填写");
                    }
                    // A sex value of 0 shows the male icon, 2 shows no icon, and any other value
                    // (for example 1) shows the female icon.
                    if (userInfoBean.getSexValue() == 0) {
                        friend_sex.setImageResource(R.drawable.male);
                    } else if (userInfoBean.getSexValue() == 2) {
                        friend_sex.setImageBitmap(null);
                    } else {
                        friend_sex.setImageResource(R.drawable.female);
                    }
                    // Only the address is tested; when present, the city is appended straight
                    // after it with no separator, for example "A" and "B" give "AB".
                    if (!StrUtil.isEmpty(userInfoBean.getAddress())) {
                        friend_district.setText(userInfoBean.getAddress()
                                + userInfoBean.getCity());
                    } else {
                        friend_district.setText("未填写");
                    }
                    if (!StrUtil.isEmpty(userInfoBean.getFriendlycount())) {
                        textFriendlyCount.setText(userInfoBean.getFriendlycount());
                    } else {
                        // An empty friendly count is shown as the fixed value "100".
                        textFriendlyCount.setText("100");
                    }
                    // StrUtil.isCharStart on the profile's username picks the branch; the other
                    // branch also relabels the signature caption for merchants, and both show the
                    // signature or the fill-in placeholder.
                    if (StrUtil.isCharStart(userInfoBean.getUsername())) {
                        if (StrUtil.isEmpty(userInfoBean.getSignature())) {
                            friend_sign.setText("未填写");
                        } else {
                            friend_sign.setText(userInfoBean.getSignature());
                        }
                    } else {
                        signature.setText("商家介绍           ");
                        if (!StrUtil.isEmpty(userInfoBean.getSignature())) {
                            friend_sign.setText(userInfoBean.getSignature());
                        } else {
                            friend_sign.setText("未填写");
                        }
                    }
                    if (StrUtil.isEmpty(userInfoBean.getIcon())) {
                        imageLoader.displayImage("drawable://2130837683", friend_icon,
                                options);
                    } else {
                        // The list view loads a smaller variant of the icon path made by
                        // changeToSamllPath, while a tap opens the unmodified URL.
                        imageLoader.displayImage(StrUtil
                                .changeToSamllPath("http://msghub.example:8080"
                                        + userInfoBean.getIcon()), friend_icon,
                                options);
                    }
                }
                break;
            case 5:
                search_common_chat_friend.setVisibility(View.VISIBLE);
                break;
            case 6:
                search_common_chat_friend.setVisibility(View.GONE);
                break;
        }
    }

    private void updateUserInfo(String uid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "get_userinfo");
        final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@msghub.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", uid);
        reIQ.addItem(new ReItem(itMap));
        // The listener may run off the main thread, so it only stores userInfoBean and posts codes
        // for handleMessage to apply.
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {
                    @Override
                    public void onResult(
                            Map<String, Object> resultMap,
                            List<ReItem> resultItems) {
                        if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
                            List<UserInfoBean> beans = SelfHelper
                                    .getUserInfo(resultItems, resultMap);
                            // Code 4 is posted only when at least one bean was parsed, and
                            // userInfoBean is set before posting so handleMessage sees it.
                            if (beans.size() != 0) {
                                userInfoBean = beans.get(0);
                                mHandler.sendEmptyMessage(4);
                            }
                            // The chat button state comes from the first result item's
                            // "indirectTalkEnable": "0" shows it, any other value hides it, and no
                            // items also hides it.
                            if (resultItems.size() != 0) {
                                String indirecttalkenable = (String) resultItems.get(0)
                                        .getMap().get("indirectTalkEnable");
                                if (indirecttalkenable.equals("0")) {
                                    mHandler.sendEmptyMessage(5);
                                } else {
                                    mHandler.sendEmptyMessage(6);
                                }
                            } else {
                                mHandler.sendEmptyMessage(6);
                            }
                        }
                    }
                });
    }

    private void addFriendDialog() {
        // Cleared before each dialog so that an earlier duplicate hit does not block a later
        // attempt.
        isAdd = true;
        CustomDialogFactory.createAddFriend(SearchFriendInfoActivity.this)
                .show("", friendName, new CustomDialog.listener3() {
                    public void confirm(View arg0, String edit) {
                        KeyBoardUtils.hidden(SearchFriendInfoActivity.this,
                                arg0);
                        KeyBoardUtils.hidden(SearchFriendInfoActivity.this);
                        // Sending needs both an available network and an authenticated XMPP
                        // connection; otherwise only a toast is shown.
                        if (!NetWorkUtils
                                .isNetworkAvailable(SearchFriendInfoActivity.this.context)
                                || !XmppConnectionManager.getConnection(
                                SearchFriendInfoActivity.this.context)
                                .isAuthenticated()) {
                            Toast.makeText(SearchFriendInfoActivity.this.context,
                                    "网络链接失败！", Toast.LENGTH_LONG).show();
                        } else {
                            final Roster roster = XmppConnectionManager
                                    .getConnection(
                                            SearchFriendInfoActivity.this.context)
                                    .getRoster();
                            // The target JID is friendName, then "@", then the connection's
                            // service name, for example "bob" on service "svc" gives "bob@svc".
                            final String username = friendName
                                    + "@"
                                    + XmppConnectionManager.getConnection(
                                    SearchFriendInfoActivity.this.context)
                                    .getServiceName();
                            List<FriendBean> list = new ArrayList<FriendBean>();
                            list = FriendsProvider.getInstance(
                                    SearchFriendInfoActivity.this.context)
                                    .getContactListAll();
                            // Every contact whose friendname equals friendName sets isAdd to false
                            // and shows a toast, so the request is never sent for an existing
                            // contact.
                            if (list != null && !list.isEmpty()) {
                                for (FriendBean friendBean : list) {
                                    if (friendName.equals(friendBean
                                            .getFriendname())) {
                                        isAdd = false;
                                        Toast.makeText(
                                                SearchFriendInfoActivity.this.context,
                                                "你们已经是朋友啦，不需再添加！",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            if (isAdd) {
                                try {
                                    // The roster entry has an empty nickname and no groups; the
                                    // subscribe presence then carries the dialog text under the
                                    // "requesttext" property.
                                    roster.createEntry(username, "", null);
                                    // 发送好友验证
                                    Presence subscription = new Presence(
                                            Presence.Type.subscribe);
                                    subscription.setProperty("requesttext", ""
                                            + edit);
                                    subscription.setTo(username);
                                    XmppConnectionManager
                                            .getConnection(
                                                    SearchFriendInfoActivity.this.context)
                                            .sendPacket(subscription);
                                    KeyBoardUtils.hidden(SearchFriendInfoActivity.this);
                                    Toast.makeText(
                                            SearchFriendInfoActivity.this.context,
                                            "已发送添加请求，请等待对方验证",
                                            Toast.LENGTH_LONG).show();

                                    // The page closes only after the request was sent. On an
                                    // exception it stays open and the user sees a toast.
                                    finish();
                                } catch (Exception e) {
                                    // Any exception from the roster or sendPacket lands here, and
                                    // the user sees the same network-failure toast.
                                    e.printStackTrace();
                                    Toast.makeText(SearchFriendInfoActivity.this.context,
                                            "网络链接失败！", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    // Cancel takes no action in this listener; the typed text is discarded.
                    public void cancel(View arg0, String edit) {

                    }
                });
    }

    public void remove(Message msg) {
        // Clears only the queued messages with this code, leaving the other codes pending.
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空所有消息
        mHandler.removeCallbacksAndMessages(null);
    }
}
