/*
 * Shows the stored notifications of one category, picked by the intent's "type" extra (1 to 4),
 * and refreshes them after asking the server for the notification list. onCreate runs init,
 * loadView, setData and then notifyListRequest, in that order: loadView needs type from init, and
 * setData needs the views from loadView. The server reply never touches views directly. On success
 * it posts message 2 to mHandler, which reloads the list from the local NotifyProvider and again
 * deletes the main-list entry for this type. mHandler holds the activity only weakly, and
 * onDestroy drops any queued messages.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.NotifyListAdapter;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NotifyBean;
import org.evtenix.main.sql.dao.core.NotifyProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class NotifyListActivity extends YSBaseActivity {
    private LinearLayout titlebar;
    private TextView back_btn, addfriend;
    private TextView title, message_show;
    private LinearLayout message_ll;
    private LinkedList<NotifyBean> notifyList;
    private ListView notifyListView;
    private NotifyListAdapter adapter;
    private NotifyProvider notifyListProvider;
    private MainItemProvider mainItemProvider;
    private Context context;
    private int type;
    /**
     * Built when the activity object is constructed, so the no-argument Handler binds to that
     * thread's looper, and handleMessage runs there.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Static, and holding only a WeakReference, so queued messages do not keep a finished activity
     * in memory; if the activity is gone, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<NotifyListActivity> mActivity;

        public CustomHandler(NotifyListActivity activity) {
            mActivity = new WeakReference<NotifyListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After one message is handled, other queued messages with the same code are
                // removed, so a burst of identical replies causes one reload.
                mActivity.get().remove(msg);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab_contact_special_notifylist);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        init();
        loadView();
        setData();

        // The cached list is already on screen; this request only triggers a reload from local
        // storage once the server reports success.
        notifyListRequest(MainApplication.getInstance().getUserid());

        listenerView();
    }

    private void init() {
        context = this;
        mainItemProvider = MainItemProvider.getInstance(context);
        notifyList = new LinkedList<NotifyBean>();
        notifyListProvider = NotifyProvider.getInstance(context);

        // Defaults to 0 when the extra is missing; 0 or any value outside 1 to 4 leaves the title
        // unchanged and deletes no entry.
        type = getIntent().getIntExtra("type", 0);
        deleteTabid(type);

    }

    private void loadView() {
        notifyListView = (ListView) findViewById(R.id.notify_list);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        message_ll = (LinearLayout) findViewById(R.id.message_ll);
        message_show = (TextView) findViewById(R.id.message_show);
        title = (TextView) titlebar.findViewById(R.id.title);
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);

        // Each type 1 to 4 gets its own fixed Chinese title.
        if (type == 1) {
            title.setText("系统提示");
        }
        if (type == 2) {
            title.setText("交易提示");
        }
        if (type == 3) {
            title.setText("用户帮助");
        }
        if (type == 4) {
            title.setText("友说推荐");
        }
    }

    // 通知消息
    public void notifyListRequest(String uid) {
        // When disconnected, nothing is sent and only a toast shows, so the screen keeps the
        // cached list.
        if (XmppConnectionManager.getConnection(context).isConnected()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "notify_list");
            final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
            reIQ.setTo("server@msghub.example");
            reIQ.setType(IQ.Type.GET);
            Map<String, Object> itMap = new HashMap<String, Object>();
            itMap.put("uid", uid);
            reIQ.addItem(new ReItem(itMap));
            XmppConnectionManager.getInstance().doSend(reIQ,
                    new onPacketListener(reIQ) {
                        @Override
                        public void onResult(
                                Map<String, Object> resultMap,
                                List<ReItem> resultItems) {
                            // A failed reply posts nothing, so the list is left as loaded in
                            // onCreate.
                            if (StrUtil.onSuccess(resultMap, "notify_list")) {
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    });
        } else {
            Toast.makeText(context, "网络连接已断开!", Toast.LENGTH_LONG).show();
        }
    }

    private void listenerView() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void setData() {
        notifyList.clear();
        ArrayList<NotifyBean> list = (ArrayList<NotifyBean>) notifyListProvider.getListByType(type);
        for (int i = 0; i < list.size(); i++) {
            // addFirst reverses the provider's order: a provider list [a, b, c] is shown as [c, b,
            // a].
            notifyList.addFirst(list.get(i));
        }

        // An empty result hides the list and shows the message area with placeholder text instead.
        if (notifyList.size() == 0) {
            notifyListView.setVisibility(View.GONE);
            message_ll.setVisibility(View.VISIBLE);
            message_show.setText("无数据");
        } else {
            notifyListView.setVisibility(View.VISIBLE);
            message_ll.setVisibility(View.GONE);
        }

        // A fresh adapter is built on each call over the same notifyList instance, which was just
        // cleared and refilled.
        adapter = new NotifyListAdapter(context, notifyList);
        notifyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // 删除通知
    private void deleteTabid(int type) {
        if (type == 1) {
            // Every type uses tab id 302, and the item value is 10000000 plus the type, for
            // example type 3 gives 10000003.
            mainItemProvider.deleteByTabidAndItem2(302, 10000001);
        }
        if (type == 2) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000002);
        }
        if (type == 3) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000003);
        }
        if (type == 4) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000004);
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Redraws the existing rows without reading storage again.
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // Reloads from storage, then deletes this type's main-list entry again after the
                // server confirmed the list.
                setData();
                deleteTabid(type);
                break;
        }

    }

    public void remove(Message msg) {
        // Removes only queued messages with this code; messages with other codes stay queued.
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空所有消息
        mHandler.removeCallbacksAndMessages(null);
    }
}
