/*
 * Shows one contact's profile, opened with the "friendname" and "friendid" extras, and lets the
 * user edit the remark name and two sharing switches. onCreate first fills the screen from the
 * local FriendsProvider row, then asks the server over XMPP for fresh details. On success the
 * reply is written back to the database and message 2 on mHandler re-runs setData, so setData
 * always renders from the database. The two CheckBoxes together encode one relate code ("1" to
 * "4"). Each toggle sends that code to the server and also stores it locally. Remark edits go
 * through FriendInfoMarkActivity and come back in onActivityResult.
 */
package org.evtenix.main.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.manager.PicPagerActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Acts as its own click and checked-change listener, so onClick and onCheckedChanged branch on the
 * view id to tell the sources apart.
 */
public class FriendInfoActivity extends YSBaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView title;
    private TextView back_btn;
    private ImageView collect_btn;
    private TextView addfriend;
    private LinearLayout titlebar;
    private TextView friendName_tv;
    private TextView realName_tv;
    private TextView nickName_tv;
    private TextView remarkName_tv;
    private TextView address_text;
    private TextView signature_text;
    private CheckBox islook_cb;
    private CheckBox isreceive_cb;
    private Button sendmessage_btn;
    private String friendName = "";
    private TextView nicknametext;
    private TextView islook_text;
    private TextView isreceive_text;
    private TextView signature;
    private TextView textFriendlyCount;

    private MainApplication application;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LinearLayout ll_addMark;

    private TextView friendlyText;

    private View layout_add;
    private PopupWindow mMenuView;
    private LayoutInflater inflater_add;

    private int friendId;
    private CircularImage friend_icon;
    private Context context;
    private LinearLayout limit_linear;
    private ImageView image_sex;

    /**
     * Holds the contact currently shown. setData reloads it from the database, and the server
     * callback also replaces it. It can be null when no local row exists, which the icon click and
     * remark paths have to tolerate.
     */
    private FriendBean beans;
    private FriendsProvider friendsProvider;
    /**
     * Created during activity construction, so its messages are handled on the main thread. The
     * network callback posts here rather than touching views itself.
     */
    private final Handler mHandler = new CustomHandler(this);
    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity in memory. Messages that arrive after the activity has been collected are
     * dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<FriendInfoActivity> mActivity;
        public CustomHandler(FriendInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // get() is called three times. The null check only guards the first call, because the
            // referent could in principle be cleared between calls.
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // Once a message has been handled, any other queued messages with the same what
                // are removed. A burst of refresh requests therefore collapses into a single
                // setData call.
                mActivity.get().remove(msg);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_friendinfo);

        // The order matters: init reads the extras and providers that loadView and setData rely
        // on, and loadView must bind the views before setData writes into them.
        init();
        loadView();
        setData();
        // Cached data is shown first. This request then refreshes it asynchronously and triggers a
        // second setData through mHandler when it succeeds.
        requestFriendInfo(application.getUserid(), String.valueOf(friendId));

        // Listeners are attached last, after setData has restored the switch states. The initial
        // checks therefore do not send relate-change requests.
        listenerView();
    }
    /**
     * Called by CustomHandler on the main thread. Only what == 2, which the friend-detail reply
     * posts, is acted on, and it re-renders the page from the database.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                setData();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the contact identity from the launching intent and gets the shared singletons. If the
     * contact is the logged-in user, it opens SelfInfoActivity and finishes this screen instead.
     */
    private void init() {
        this.context = this;
        application = MainApplication.getInstance();

        Intent intent = getIntent();
        this.friendName = intent.getStringExtra("friendname");
        // When the "friendid" extra is missing, the id falls back to 1. That id keys the server
        // request and every local relate update.
        this.friendId = intent.getIntExtra("friendid", 1);
        friendsProvider = FriendsProvider.getInstance(context);

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderFactory
                .getInstance(6);

        // The comparison ignores case. Calling finish() does not stop onCreate, so the rest of the
        // setup still runs on this finishing activity.
        if (friendName.equalsIgnoreCase(MainApplication.getUsername())) {
            Intent intent2 = new Intent();
            intent2.setClass(context, SelfInfoActivity.class);
            startActivity(intent2);
            finish();
        }
    }

    /**
     * @Description: 绑定ID
     */
    private void loadView() {
        // Title-bar buttons are looked up inside titlebar rather than the whole layout, so their
        // ids only need to be unique within that bar.
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        friendName_tv = (TextView) findViewById(R.id.friendname);
        remarkName_tv = (TextView) findViewById(R.id.remarkName);
        realName_tv = (TextView) findViewById(R.id.realName);
        nickName_tv = (TextView) findViewById(R.id.nickName);
        address_text = (TextView) findViewById(R.id.address_text);
        signature_text = (TextView) findViewById(R.id.signature_text);
        islook_cb = (CheckBox) findViewById(R.id.islook_cb);
        isreceive_cb = (CheckBox) findViewById(R.id.isreceive_cb);
        sendmessage_btn = (Button) findViewById(R.id.sendmessage_btn);
        friend_icon = (CircularImage) findViewById(R.id.friend_icon);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        collect_btn = (ImageView) titlebar.findViewById(R.id.collect_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        image_sex = (ImageView) findViewById(R.id.image_sex);
        limit_linear = (LinearLayout) findViewById(R.id.limit_linear);
        friendlyText = (TextView) findViewById(R.id.friendlyText);

        textFriendlyCount = (TextView) findViewById(R.id.textFriendlyCount);
        nicknametext = (TextView) findViewById(R.id.nicknametext);
        islook_text = (TextView) findViewById(R.id.islook_text);
        isreceive_text = (TextView) findViewById(R.id.isreceive_text);
        signature = (TextView) findViewById(R.id.signature);

        // The add-friend button is hidden and the more button shown, because this screen is for an
        // existing contact and its only title-bar action is the remark popup.
        title.setText("详细资料");
        collect_btn.setImageResource(R.drawable.more_show);
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        collect_btn.setVisibility(View.VISIBLE);
    }

    /**
     * @Description: 显示朋友资料
     */
    private void setData() {

        // Looks the contact up by name rather than by id, so the refreshed server data only shows
        // here if updateFriendBeanFriendID keeps the name matching.
        beans = friendsProvider.getContactByName(friendName);

        if (beans != null) {
            // Picks one of three layouts. Usertype 0 with a name other than "u" shows the
            // friendliness count. The name "u" hides it. Any other usertype switches to
            // business-style labels and hides the sex icon and count.
            if (
                    (
                            beans.getUsertype().equals(0)
                    ) &&
                    (
                            !friendName
                                    .equals("u")
                    )
                    ) {

                signature.setText("个性签名     ");
                limit_linear.setVisibility(View.GONE);
                textFriendlyCount.setVisibility(View.VISIBLE);
                friendlyText.setVisibility(View.VISIBLE);
            } else if (
                    friendName
                            .equals("u")
                    ) {

                // The "u" branch runs whatever the usertype is, because the first branch already
                // excluded "u" only for usertype 0.
                signature.setText("个性签名     ");
                textFriendlyCount.setVisibility(View.GONE);
                friendlyText.setVisibility(View.GONE);
                limit_linear.setVisibility(View.GONE);

            } else {

                // For non-zero usertypes the signature text gets only a hint, so an empty
                // description shows greyed placeholder text instead of a real value.
                signature.setText("商家介绍     ");
                signature_text.setHint("未填写");
                nicknametext.setText("商号简称:");
                image_sex.setVisibility(View.GONE);
                limit_linear.setVisibility(View.GONE);
                textFriendlyCount.setVisibility(View.GONE);
                friendlyText.setVisibility(View.GONE);

            }

            // A null sex hides the icon before usertype is checked, so the gendered switch labels
            // keep their layout defaults in that case.
            if (beans.getSex() == null) {
                image_sex.setVisibility(View.GONE);
            } else if (beans.getUsertype().equals(0)) {
                image_sex.setVisibility(View.VISIBLE);
                // Sex 0 shows the male icon with "him" wording, 2 clears the image and uses
                // neutral "(TA)" wording, and any other value shows the female icon with "her"
                // wording.
                if (beans.getSex().equals(0)) {
                    image_sex.setImageResource(R.drawable.male);
                    islook_text.setText("不让他看我的分享信息");
                    isreceive_text.setText("不看他的分享信息");
                } else if (beans.getSex().equals(2)) {
                    image_sex.setImageBitmap(null);
                    islook_text.setText("不让(TA)看我的分享信息");
                    isreceive_text.setText("不看(TA)的分享信息");
                } else {
                    image_sex.setImageResource(R.drawable.female);
                    islook_text.setText("不让她看我的分享信息");
                    isreceive_text.setText("不看她的分享信息");
                }
            } else {
                image_sex.setVisibility(View.GONE);
            }

            // The remark label shows whatever UserHelper.ShowFriendName picks for this bean. The
            // raw account name goes in its own view below.
            remarkName_tv.setText(UserHelper.ShowFriendName(beans));
            friendName_tv.setText(beans.getFriendname());

            // The real name is wrapped in parentheses. For example, "Li" shows as "(Li)". When it
            // is empty the view is hidden rather than left blank.
            if (StrUtil.isEmpty(beans.getRealname())) {
                realName_tv.setVisibility(View.GONE);
            } else {
                realName_tv.setText("(" + beans.getRealname() + ")");
            }
            if (StrUtil.isEmpty(beans.getAddress().toString())) {
                address_text.setText("未填写");
            } else {
                address_text.setText(beans.getAddress());
            }
            if (StrUtil.isEmpty(beans.getNickname().toString())) {
                nickName_tv.setText("未填写");
            } else {
                nickName_tv.setText(beans.getNickname());
            }
            // An empty friendliness count is displayed as "100". The stored value is not changed.
            if (StrUtil.isEmpty(beans.getFriendlycount().toString())) {
                textFriendlyCount.setText("100");
            } else {
                textFriendlyCount.setText(beans.getFriendlycount());
            }

            // An empty signature is written as real text for usertype 0 but only as a hint for
            // other types, matching the hint the business branch set earlier.
            if (StrUtil.isEmpty(beans.getSignature())) {
                if (beans.getUsertype().equals(0)) {
                    signature_text.setText("未填写");
                } else {
                    signature_text.setHint("未填写");
                }
            } else {
                signature_text.setText(beans.getSignature());

            }
            // 查看别人与接受别人
            islook_cb.setOnCheckedChangeListener(null);
            isreceive_cb.setOnCheckedChangeListener(null);
            // Relate codes map to switch states: "1" means look off and receive on, "2" both off,
            // "3" look on and receive off, "4" both on. Any other value leaves the switches as
            // they were.
            if (beans.getRelate().equals("1")) {
                islook_cb.setBackgroundResource(R.drawable.switch_off);
                islook_cb.setChecked(false);
                isreceive_cb.setBackgroundResource(R.drawable.switch_on);
                isreceive_cb.setChecked(true);
            } else if (beans.getRelate().equals("2")) {
                islook_cb.setBackgroundResource(R.drawable.switch_off);
                islook_cb.setChecked(false);
                isreceive_cb.setBackgroundResource(R.drawable.switch_off);
                isreceive_cb.setChecked(false);
            } else if (beans.getRelate().equals("3")) {
                islook_cb.setBackgroundResource(R.drawable.switch_on);
                islook_cb.setChecked(true);
                isreceive_cb.setBackgroundResource(R.drawable.switch_off);
                isreceive_cb.setChecked(false);
            } else if (beans.getRelate().equals("4")) {
                islook_cb.setBackgroundResource(R.drawable.switch_on);
                islook_cb.setChecked(true);
                isreceive_cb.setBackgroundResource(R.drawable.switch_on);
                isreceive_cb.setChecked(true);
            }
            // The listeners were detached above so these programmatic setChecked calls would not
            // reach onCheckedChanged and send a change request for a state the server already
            // holds.
            islook_cb.setOnCheckedChangeListener(this);
            isreceive_cb.setOnCheckedChangeListener(this);

            // With no icon path, a bundled drawable URI is shown. Otherwise the server base
            // address is prefixed and StrUtil.changeToSamllPath adjusts the path before
            // ImageLoader loads it with options.
            if (StrUtil.isEmpty(beans.getIcon())) {
                imageLoader.displayImage("drawable://2130837683",
                        friend_icon, options);
            } else {
                imageLoader.displayImage(StrUtil.changeToSamllPath("http://appserver.example:8080" + beans.getIcon()),
                        friend_icon, options);

            }
        }
    }

    /**
     * @Description: 获取朋友个人资料
     */
    private void requestFriendInfo(String userId, String friendId) {

        // Builds a GET IQ with action "search_friend_detail" and a single item carrying fromid
        // (the current user) and toid (the contact id).
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "search_friend_detail");
        ReIQ reIQ = new ReIQ(map, "request",
                ReIQ.ReIQType.friend);
        reIQ.setTo("server@appserver.example");
        reIQ.setType(IQ.Type.GET);

        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("fromid", userId);
        itMap.put("toid", friendId);
        reIQ.addItem(new ReItem(itMap));
        // The listener runs when the reply arrives, possibly off the main thread. That is why it
        // only updates the bean and database, and leaves the views to mHandler.
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {
                    @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {

                // Only a reply that StrUtil.onSuccess accepts for this action is used. Any other
                // reply leaves the screen showing the cached data.
                if (StrUtil.onSuccess(resultMap, "search_friend_detail")) {

                    beans = ContactHelper.getFriendInfo(resultItems, resultMap);

                    if(beans != null){
                        // friendId here is the String parameter, parsed back to the int it came
                        // from, so the server row is saved under the same id the intent supplied.
                        friendsProvider.updateFriendBeanFriendID(Integer.parseInt(friendId), beans);
                    }
                    // Posted even when ContactHelper returned null, so setData re-reads whatever
                    // the database holds.
                    mHandler.sendEmptyMessage(2);
                }
                    }

                });
    }

    /**
     * @Description: 监听事件
     */
    private void listenerView() {

        // Attached here for the first time after setData. Later setData runs detach and reattach
        // these two listeners around their own checks.
        islook_cb.setOnCheckedChangeListener(this);
        isreceive_cb.setOnCheckedChangeListener(this);
        sendmessage_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        collect_btn.setOnClickListener(this);
        remarkName_tv.setOnClickListener(this);
        // Tapping the friendliness count only shows an explanatory dialog. It changes no data.
        textFriendlyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context,R.style.MyDialog);
                dialog.setContentView(R.layout.my_dialog_layout);

                TextView tv = (TextView)dialog.findViewById(R.id.dialog_text);
                tv.setText(R.string.selfinfo_friendlytext);

                dialog.show();

            }
        });

        // Opens PicPagerActivity with a one-element image array at position 0. It uses the full
        // server path (without the small-path change used for the thumbnail), or the bundled
        // drawable when there is no bean or icon.
        friend_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.putExtra("com.bravitix.merchant.imageloader.IMAGE_POSITION", 0);
                String url = "drawable://2130837683";
                if (beans != null && !StrUtil.isEmpty(beans.getIcon())) {
                    url = "http://appserver.example:8080" + beans.getIcon();
                }

                intent.putExtra("com.bravitix.merchant.imageloader.IMAGES",
                        new String[]{url});

                intent.setClass(context, PicPagerActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch change recomputes the full relate code from both switches and sends it. For
        // example, turning look on while receive is on sends "4", and turning receive off while
        // look is on sends "3".
        switch (buttonView.getId()) {
            case R.id.islook_cb:
                if (isChecked) {
                    islook_cb.setBackgroundResource(R.drawable.switch_on);
                    if (isreceive_cb.isChecked()) {
                        // The request is fire-and-forget, and the local row is updated straight
                        // away. The database therefore follows the switch even if the server never
                        // applies the change.
                        requestChangeRelate(MainApplication.getUsername(), friendName, "4");

                        // A database failure is only printed, so the switch stays in its new
                        // position and the server request has already gone out.
                        try {
                            friendsProvider.updateFriendRelateByFriendId(friendId, "4");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!isreceive_cb.isChecked()) {
                        requestChangeRelate(MainApplication.getUsername(), friendName, "3");

                        try {

                            friendsProvider.updateFriendRelateByFriendId(friendId, "3");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    islook_cb.setBackgroundResource(R.drawable.switch_off);
                    if (isreceive_cb.isChecked()) {
                        requestChangeRelate(MainApplication.getUsername(), friendName, "1");

                        try {

                            friendsProvider.updateFriendRelateByFriendId(friendId, "1");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!isreceive_cb.isChecked()) {
                        requestChangeRelate(MainApplication.getUsername(), friendName, "2");

                        try {
                            friendsProvider.updateFriendRelateByFriendId(friendId, "2");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Mirrors the look branch with the roles swapped, producing the same code for the same
            // pair of switch states.
            case R.id.isreceive_cb:
                if (isChecked) {
                    isreceive_cb.setBackgroundResource(R.drawable.switch_on);
                    if (islook_cb.isChecked()) {
                        requestChangeRelate(MainApplication.getUsername(), friendName, "4");

                        try {

                            friendsProvider.updateFriendRelateByFriendId(friendId, "4");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!islook_cb.isChecked()) {
                        requestChangeRelate(MainApplication.getUsername(), friendName, "1");

                        try {

                            friendsProvider.updateFriendRelateByFriendId(friendId, "1");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    isreceive_cb.setBackgroundResource(R.drawable.switch_off);
                    if (islook_cb.isChecked()) {
                        requestChangeRelate(MainApplication.getUsername(), friendName, "3");

                        try {
                            friendsProvider.updateFriendRelateByFriendId(friendId, "3");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!islook_cb.isChecked()) {
                        requestChangeRelate(MainApplication.getUsername(), friendName, "2");

                        try {

                            friendsProvider.updateFriendRelateByFriendId(friendId, "2");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens the remark editor with request code 100. A null display name is sent as an
            // empty string. The popup menu item below builds the same intent.
            case R.id.remarkName:
                Intent remarkIntent = new Intent();
                remarkIntent.setClass(context, FriendInfoMarkActivity.class);
                remarkIntent.putExtra("friendid", friendId);
                if (UserHelper.ShowFriendName(beans) != null) {
                    remarkIntent.putExtra("byname", UserHelper.ShowFriendName(beans));
                } else {
                    remarkIntent.putExtra("byname", "");
                }
                remarkIntent.putExtra("fname", friendName);
                startActivityForResult(remarkIntent, 100);
                break;

            case R.id.sendmessage_btn:
                Intent intent = new Intent();
                intent.setClass(context, ChatActivity.class);
                intent.putExtra("friendname", friendName);
                startActivity(intent);
                // The profile is closed after the chat opens, so going back from the chat does not
                // return here.
                finish();
                break;
            case R.id.reg_back_btn:
                finish();
                break;
            // 添加朋友备注
            case R.id.collect_btn:
                SelectAddPopupWindow();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 20 is handled, and requestCode is not checked. The new remark updates
        // the label and the in-memory bean only, so the next setData shows whatever the database
        // holds.
        if (resultCode == 20) {
            String byname = data.getStringExtra("remark");
            remarkName_tv.setText(byname);
            beans.setByname(byname);
        }
    }


    /**
     * @Description: 接受与查看改变关系请求
     */
    public void requestChangeRelate(String username, String friendjid, String relate) {

        // Builds a GET IQ with action "friend_changerelate", with the user name, contact name and
        // new relate code in one item. It is sent with a null listener, so the reply is ignored.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "friend_changerelate");
        ReIQ reIQ = new ReIQ(map, "request",
                ReIQ.ReIQType.friend);
        reIQ.setTo("server@appserver.example");
        reIQ.setType(IQ.Type.GET);

        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("username", username);
        itMap.put("fname", friendjid);
        itMap.put("relate", relate);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, null);

    }

    public void SelectAddPopupWindow() {
        inflater_add = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_add = inflater_add.inflate(R.layout.main_tab_contact_add_beizhu_layout, null);
        // The screen size is read only to size the popup. The constructor's full-screen size is
        // then overridden by the width and height set below.
        int h = getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        // 实例化PopupWindow
        mMenuView = new PopupWindow(layout_add, w, h);
        // The popup width is half the screen plus 50 px. For example, on a 1080 px wide screen it
        // is 590 px.
        mMenuView.setWidth(w / 2 + 50);
        mMenuView.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置PopuWindow样式
        mMenuView.setFocusable(true);
        mMenuView.setAnimationStyle(R.style.addfriendstyle);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        mMenuView.setBackgroundDrawable(dw);
        // 设置菜单显示的位置
        int xoffInPixels = (mMenuView.getWidth() - collect_btn.getWidth()) + 10;
        // Shifting left by (popupWidth - anchorWidth + 10) puts the popup's right edge 10 px left
        // of the button's right edge. For example, 590 px wide over a 100 px button gives an
        // offset of -500.
        mMenuView.showAsDropDown(collect_btn, -xoffInPixels, 0);
        ll_addMark = (LinearLayout) layout_add.findViewById(R.id.ll_addMark);

        // 设置标签标记的单击事件监听
        ll_addMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same remark-editor launch as the remarkName click, and the popup is then
                // dismissed so it does not stay over the returning screen.
                Intent remarkIntent = new Intent();
                remarkIntent.setClass(context, FriendInfoMarkActivity.class);
                remarkIntent.putExtra("friendid", friendId);
                if (UserHelper.ShowFriendName(beans) != null) {
                    remarkIntent.putExtra("byname", UserHelper.ShowFriendName(beans));
                } else {
                    remarkIntent.putExtra("byname", "");
                }
                remarkIntent.putExtra("fname", friendName);
                startActivityForResult(remarkIntent, 100);
                mMenuView.dismiss();
            }
        });

    }
    /**
     * Removes all queued messages with this what code from mHandler, including any later refresh
     * queued behind the one just handled.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }
@Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message and callback so no queued refresh reaches setData after the
        // views are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

}
