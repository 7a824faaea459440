/*
 * Shows one category of the user's friends from the local friend table as an alphabetically
 * indexed list. Launch extra type 1 selects usertype "0" and type 3 selects usertype "1". getData
 * loads the rows, setSorter gives each row a section letter, and setData dedupes, sorts and
 * installs a fresh adapter that the side bar uses to jump to a letter. Tapping a row opens
 * FriendInfoActivity. A long press confirms, then removes the friend from the XMPP roster and
 * local stores and broadcasts b_detele_action. This activity's own receiver turns that broadcast
 * into a reload plus an upload of the remaining friends' phone numbers.
 */
package org.evtenix.main.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.communication.adapter.FriendListAdapter;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomSearchDialog;
import org.evtenix.main.share.view.LetterComparator;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.share.view.SortModel;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.evtenix.xmpp.XmppFriendTask;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class LoadFriendActivity extends YSBaseActivity implements
        AdapterView.OnItemClickListener {

    private LinearLayout titlebar;
    private TextView back_btn;

    private MainApplication application;
    private ListView contact_listviView;
    /**
     * Rows currently shown. setSorter refills it in place, and setData sorts it and hands it to
     * the adapter. The click handlers index into it by list position.
     */
    private List<FriendBean> friendList;
    private FriendListAdapter friendAdapter;

    private FriendsProvider friendsProvider;
    private TextView addfriend;
    private Context context;

    private LinearLayout search_linear;

    private LinearLayout no_message_ll;
    private TextView no_message_show;
    private TextView title;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Comes from the launch extra "type" and defaults to 1. Only 1 and 3 load rows and react to
     * taps.
     */
    private int type = 1;
    private ImageView search_imageview;
    private TextView search_autocompletetextview;
    /**
     * Static handle to the most recently created instance. It is set in init and cleared in
     * onDestroy.
     */
    public static LoadFriendActivity instance = null;

    private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity weakly, so messages arriving after it is collected are dropped. Each
     * dispatch also removes queued messages with the same what.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<LoadFriendActivity> mActivity;

        public CustomHandler(LoadFriendActivity activity) {
            super();
            mActivity = new WeakReference<LoadFriendActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_loadfriend_list);
        init();
        // Registered before the first load and kept until onDestroy, so broadcasts sent by
        // deleteInfo reach this screen.
        registerBroadCast();
        loadView();
        // getData must run before listenerView, because the search dialog is built from friendList
        // as getData fills it.
        getData();
        listenerView();
    }

    private void init() {
        instance = this;
        context = this;
        application = MainApplication.getInstance();
        friendList = new ArrayList<FriendBean>();
        friendAdapter = new FriendListAdapter(context, friendList);
        friendsProvider = FriendsProvider.getInstance(context);
        type = getIntent().getIntExtra("type", 1);
    }

    private void registerBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("b_UpdateFriendList_Aciton");
        filter.addAction("b_detele_action");
        registerReceiver(updateFriendListReceiver, filter);
    }

    private void loadView() {
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        search_linear = (LinearLayout) findViewById(R.id.search_linear);
        contact_listviView = (ListView) findViewById(R.id.contact_list_view);
        no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
        no_message_show = (TextView) findViewById(R.id.no_message_show);
        search_imageview = (ImageView) findViewById(R.id.search_imageview);
        search_autocompletetextview = (TextView) findViewById(R.id.search_autocompletetextview);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
    }

    private void getData() {
        // Starts a friend-count request through XmppFriendTask and then reads the local table; the
        // request's result is not read here.
        XmppFriendTask.getInstance(context).getFriendCount(
                application.getUserid(), MainApplication.getUsername());
        List<FriendBean> tmp = new ArrayList<FriendBean>();
        switch (type) {
            case 1:
                title.setText("合作联系人");
                tmp = friendsProvider.getListByUsertype("0");
                no_message_show.setText("未查询到合作联系人信息");
                break;
            case 3:
                title.setText("合作商家");
                tmp = friendsProvider.getListByUsertype("1");
                no_message_show.setText("未查询到合作商家信息");
                break;
        }
        // Any type other than 1 or 3 leaves tmp empty and the title unchanged, so the empty view
        // is shown. setData still runs on an empty list, which installs an empty adapter and
        // removes earlier rows from view.
        if (tmp == null || tmp.isEmpty()) {
            friendList.clear();
            setData();
            search_linear.setVisibility(View.GONE);
            no_message_ll.setVisibility(View.VISIBLE);
        } else {
            search_linear.setVisibility(View.VISIBLE);
            no_message_ll.setVisibility(View.GONE);
            setSorter((ArrayList<FriendBean>) tmp);
            setData();
        }
    }

    @SuppressLint("DefaultLocale")
    private void setSorter(List<FriendBean> list) {
        friendList.clear();
        for (int i = 0; i < list.size(); i++) {
            FriendBean bean = list.get(i);
            String pinyin;
            if (bean.getFriendname().equals("u")) {
                pinyin = "@";
            } else {
                pinyin = CharacterParser.getInstance().getSelling(
                        UserHelper.ShowFriendName(bean));
            }
            String sortString = pinyin.trim().length() > 0 ? pinyin.trim().substring(0, 1).toUpperCase() : "#";
            if (sortString.matches("[A-Z]")) {
                bean.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("@")) {
                bean.setSortLetters("@");
            } else {
                bean.setSortLetters("#");
            }
            friendList.add(bean);
        }
    }

    private void setData() {
        // Deduping needs at least two rows; zero or one row is just sorted.
        if (friendList.size() > 1)
            friendList = removeDuplicate(friendList);

        Collections.sort(friendList, new LetterComparator());
        // A new adapter is created on every call. The side bar listener reads the friendAdapter
        // field at touch time, so it always uses the latest adapter.
        friendAdapter = new FriendListAdapter(context, friendList);
        friendAdapter.setList(friendList);
        contact_listviView.setAdapter(friendAdapter);
    }

    /**
     * Removes later rows whose friendname equals an earlier one, ignoring case, and keeps the
     * first occurrence. The inner loop runs from the end down to i+1, so a removal never shifts an
     * index still to be checked. Example: [Ann, bob, ANN, Bob] removes ANN when i=0 and Bob when
     * i=1, leaving [Ann, bob]. The list is changed in place and the same object is returned.
     */
    public List<FriendBean> removeDuplicate(List<FriendBean> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getFriendname()
                        .equalsIgnoreCase(list.get(i).getFriendname())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    private void listenerView() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no row has that letter; in that case the
                // list does not scroll.
                int position = friendAdapter
                        .getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contact_listviView.setSelection(position);
                }
            }
        });
        // The search dialog gets its own list of the names present at this moment. Later reloads
        // by getData do not change it.
        List<SortModel> sortModels = new ArrayList<SortModel>();
        for (int i = 0; i < friendList.size(); i++) {
            sortModels.add(new SortModel(friendList.get(i).getFriendname(), ""));
        }
        final CustomSearchDialog customSearchView = CustomDialogFactory.create(context,
                sortModels);
        contact_listviView.setOnItemClickListener(this);
        contact_listviView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View v, final int position, long id) {
                        // The name is read when the long press happens, so confirming deletes the
                        // row that was pressed. Returning true consumes the long press, so
                        // onItemClick does not also fire.
                        final String friendname = friendList.get(position)
                                .getFriendname();
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setMessage("删除该联系人")
                                .setPositiveButton(
                                        getString(R.string.commu_delete_positionbtn),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The boolean returned by removeUser is not used
                                                // here; the user sees its toasts and the list reload
                                                // triggered by its broadcast.
                                                removeUser(friendname);
                                                dialog.cancel();
                                            }
                                        })
                                .setNegativeButton(
                                        getString(R.string.commu_delete_negativebtn),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });
        search_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSearchView.showDialog();
            }
        });
        search_autocompletetextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSearchView.showDialog();
            }
        });
        // A name picked in the search dialog opens a chat with that friend directly, not the info
        // screen.
        customSearchView.addSearchName(new CustomSearchDialog.ISearchName() {
            @Override
            public void searchName(String name) {
                Intent intent = new Intent();
                intent.setClass(LoadFriendActivity.this, ChatActivity.class);
                intent.putExtra("friendname", name);
                startActivity(intent);
            }
        });
        search_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Goes back to MainActivity with extra CURRENT 2 and closes this screen. onKeyDown does
        // the same for the hardware back key.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.putExtra("CURRENT", 2);
                startActivity(intent);
                finish();
            }
        });
        addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new AddPopuWindowActivity(context)
                        .SelectAddPopupWindow(addfriend);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Both handled types open the info screen. position indexes friendList, the list setData
        // passed to the adapter.
        switch (type) {
            case 1:
            case 3:
                FriendBean info = friendList.get(position);
                Intent intent = new Intent();
                intent.setClass(this, FriendInfoActivity.class);
                String friendName = info.getFriendname();
                String nickName = info.getNickname();
                int friendId = info.getFriendid();

                intent.putExtra("friendname", friendName);
                intent.putExtra("usernick", nickName);
                intent.putExtra("friendid", friendId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 从我好友列表中删除联系人
     */
    public boolean removeUser(String friendname) {
        // Requires both a network and a connected XMPP session; otherwise only a toast is shown
        // and nothing is deleted. The roster key is friendname@serviceName, so "alice" on service
        // "host" is looked up as "alice@host".
        boolean flag = false;
        if (NetWorkUtils.isNetworkAvailable(context)
                && XmppConnectionManager.getConnection(context).isConnected()) {
            Roster roster = XmppConnectionManager.getConnection(context)
                    .getRoster();
            RosterEntry entry = roster.getEntry(friendname + "@"
                    + XmppConnectionManager.getConnection(context).getServiceName());
            // Without a roster entry the friend is still deleted locally and the broadcast is
            // sent, but the method returns false.
            if (null == entry) {
                deleteInfo(friendname);
            } else {
                // If removeEntry throws, deleteInfo is skipped, so local data is kept and a
                // failure toast appears. Once an entry exists, flag becomes true whether or not
                // removal threw.
                try {
                    roster.removeEntry(entry);
                    deleteInfo(friendname);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
                }
                flag = true;
            }
        } else {
            Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.putExtra("CURRENT", 2);
            startActivity(intent);
            finish();
        }
        // The back key is still passed on to the superclass after MainActivity has been started.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes this name's conversation entry, chat history, friend row and new-friend row, in that
     * order. Only the new-friend deletion has its exception caught, so a throw from an earlier
     * step ends the method before the broadcast.
     */
    private void deleteInfo(String friendname) {
        CommunicationProvider.getInstance(context).deleteByUsername(
                MainApplication.getUsername(), friendname);
        ChatHistoryProvider.getInstance(context).delete(
                MainApplication.getUsername(), friendname);
        FriendsProvider.getInstance(context).deleteByFriendname(friendname);
        try {
            NewFriendsProvider.getInstance(context).deleteByFriendName(
                    friendname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Caught by this activity's own receiver, which reloads the list and uploads the remaining
        // phone numbers.
        Intent deteleIntent = new Intent();
        deteleIntent.setAction("b_detele_action");
        sendBroadcast(deteleIntent);
    }

    private BroadcastReceiver updateFriendListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions reload the list from the local table through getData.
            if (action.equals("b_UpdateFriendList_Aciton")) {
                getData();
            }
            if (action.equals("b_detele_action")) {
                // Phone numbers come from friendList after getData rebuilds it.
                getData();
                // Each remaining friend contributes getPhonenum as returned, in the sorted list
                // order.
                ArrayList<String> phoneNumList = new ArrayList<String>();
                for (int i = 0; i < friendList.size(); i++) {
                    String phoneNum = friendList.get(i).getPhonenum();
                    phoneNumList.add(phoneNum);
                }
                requestUploadFriends(application.getUserid(), phoneNumList);
                return;
            }
        }
    };

    /**
     * Sends a friend-type ReIQ with the action friends_upload and one item carrying uid and the
     * phone list. A successful reply posts message 2, which handleMessage ignores. Any other reply
     * does nothing.
     */
    public void requestUploadFriends(final String userId,
                                     final ArrayList<String> list) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "friends_upload");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
        reIQ.setTo("server@chatserver.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", userId);
        itMap.put("friends", list);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {
                    @Override
                    public void onResult(Map<String, Object> resultMap,
                                         List<ReItem> resultItems) {
                        if (StrUtil.onSuccess(resultMap, "friends_upload")) {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    /**
     * Receives every message dispatched by CustomHandler; no message changes anything on this
     * screen.
     */
    public void handleMessage(Message msg) {
    }

    /**
     * Called after each dispatch to drop queued messages that share the same what.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(updateFriendListReceiver);
        // Clears the static handle only if it still points to this instance, so a newer instance
        // created before this one is destroyed keeps its handle.
        if (instance == this) {
            instance = null;
        }
    }
}
