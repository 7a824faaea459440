/*
 * Shows a list of cooperation records fetched from the server over XMPP, for one of two sides
 * chosen by the "isSelf" intent extra, and lets the user open or delete a record. onCreate reads
 * the extra, binds the views and sends a cooperation_list request. Server replies are posted to a
 * Handler and applied on the main thread by handleMessage: what 1 installs a loaded list, what 2
 * removes a deleted row by its cooperid, and what 3 shows a delete failure. Tapping a row opens a
 * detail screen for a result, long-pressing asks for confirmation before sending
 * cooperation_delete, and the list field is shared by the handler, the adapter and the click
 * listeners.
 */
package org.evtenix.main.manager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class CooperateManagerForSelfActivity extends YSBaseActivity implements
        View.OnClickListener {
    /**
     * Index of the row last tapped or long-pressed; onActivityResult writes the returned bean back
     * at this index.
     */
    private int position;
    private Context context;
    private CooperateListAdapter adapter;
    private List<CooperateBean> cooperateListBeans;
    /**
     * Defaults to true when the extra is absent; it chooses the title, the "type" value of the
     * list request and the flag passed on to the detail screen.
     */
    private boolean isSelf = true;
    private ListView manager_cooperate_list;
    private LinearLayout no_message_ll;
    private TextView no_message_show, back_btn, addfriend, title;
    private LinearLayout titlebar;
    /**
     * Request code used when opening the detail screen; onActivityResult only handles results that
     * carry it.
     */
    private static int REQUESTCODE = 112;
    /**
     * Network reminder bar, shown when a request cannot be sent because the XMPP connection is
     * down; tapping it opens the wireless settings.
     */
    private LinearLayout netremind_ll;

    /**
     * Created with the activity on the main thread, so messages posted from the packet listeners
     * are handled on that thread.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a finished
     * activity alive; if it has been collected, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<CooperateManagerForSelfActivity> mActivity;

        public CustomHandler(CooperateManagerForSelfActivity activity) {
            mActivity = new WeakReference<CooperateManagerForSelfActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, any still-queued messages with the same what and object are discarded, so a
                // burst of identical results is applied once.
                mActivity.get().remove(msg);
            }
        }
    }

    /**
     * Applies server results on the main thread. msg.obj holds a List of CooperateBean for what 1,
     * an Integer cooperid for what 2, and an optional String for what 3.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The adapter made next is given this same list object, so later removals and
                // replacements on cooperateListBeans are what the ListView shows after
                // notifyDataSetChanged.
                cooperateListBeans = (List<CooperateBean>) msg.obj;
                if (cooperateListBeans.size() == 0) {
                    no_message_ll.setVisibility(View.VISIBLE);
                    no_message_show.setText("不好意思，还没有查到你的交易信息哦");
                }
                adapter = new CooperateListAdapter(context, cooperateListBeans);
                manager_cooperate_list.setAdapter(adapter);
                break;
            case 2:
                Toast.makeText(context, "删除成功!", Toast.LENGTH_LONG).show();
                // Removes the row whose cooperid matches the one sent with the delete request, so
                // later taps that change the saved index do not affect which row goes.
                int deletedId = (Integer) msg.obj;
                for (int i = 0; i < cooperateListBeans.size(); i++) {
                    if (cooperateListBeans.get(i).getCooperid() == deletedId) {
                        cooperateListBeans.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 3:
                String str = "删除失败!";
                // A null obj means the server sent no "message" key, so the default failure text
                // is kept.
                if (msg.obj != null) {
                    str = (String) msg.obj;
                }
                ToastUtils.showShort(context, str);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_manager_cooperative_control);
        this.init();
        this.loadView();
        this.getData();
        this.setData();
        this.listenerView();
    }

    private void init() {
        context = this;
        cooperateListBeans = new ArrayList<CooperateBean>();
        isSelf = this.getIntent().getBooleanExtra("isSelf", true);
        position = 0;
    }

    private void loadView() {
        manager_cooperate_list = (ListView) findViewById(R.id.manager_cooperate_list);
        no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
        no_message_show = (TextView) findViewById(R.id.no_message_show);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        netremind_ll = (LinearLayout) this.findViewById(R.id.netremind_ll);
        if (isSelf) {
            title.setText("别人帮我推广");
        } else {
            title.setText("我帮别人推广");
        }
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        addfriend.setVisibility(View.GONE);
    }

    /**
     * Sends a cooperation_delete request for one cooperid and posts what 2 with that id on
     * success, or what 3 with the server's message on failure.
     */
    private void deleteData(final int cooperid) {
        // When offline, the reminder bar and a toast are shown and nothing is sent, so the row
        // stays in the list.
        if (XmppConnectionManager.getConnection(context).isConnected() == false) {
            netremind_ll.setVisibility(View.VISIBLE);
            Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            netremind_ll.setVisibility(View.GONE);
        }
        Map<String, Object> par = new HashMap<String, Object>();
        par.put("action", "cooperation_delete");
        ReIQ riq = new ReIQ(par, "request", ReIQ.ReIQType.cooperation);
        riq.setTo("server@im.example");
        riq.setFrom(MainApplication.getUsername() + "@"
                + "im.example");
        // The request carries the action name in its parameters and the cooperid as its single
        // item.
        riq.setType(IQ.Type.GET);
        Map<String, Object> mp = new HashMap<String, Object>();
        mp.put("cooperid", cooperid);
        ReItem ri = new ReItem(mp);
        riq.addItem(ri);
        XmppConnectionManager.getInstance().doSend(riq,
                new onPacketListener(riq) {
                    @Override
                    public void onResult(Map<String, Object> resultMap,
                                         List<ReItem> dataList) {
                        if (StrUtil.onSuccess(resultMap,
                                "cooperation_delete")) {
                            // The int cooperid is boxed into an Integer here, and case 2 of
                            // handleMessage casts it back to match the row to remove.
                            mHandler.sendMessage(mHandler.obtainMessage(2, cooperid));
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = 3;
                            // The message text is attached only when the server supplied one;
                            // otherwise obj stays null and the default text is used.
                            if (resultMap.containsKey("message")) {
                                String msg = (String) resultMap
                                        .get("message");
                                message.obj = msg;
                            }
                            mHandler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Wires the reminder bar, row taps and row long-presses; it is called last in onCreate, after
     * the views are bound.
     */
    private void listenerView() {
        netremind_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // GINGERBREAD_MR1 is API level 10, so from API 11 onward the standard
                // wireless-settings action is used, and older releases name the settings component
                // directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName comp = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });
        manager_cooperate_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int clickedPosition, long id) {
                        // Saved so the bean returned by the detail screen replaces this row.
                        position = clickedPosition;
                        Intent intent = new Intent();
                        intent.setClass(context,
                                CooperateManagerDetailActivity.class);
                        intent.putExtra("isQuery", true);// 表示是查询
                        intent.putExtra("isSelf", isSelf);
                        intent.putExtra("topic", "2");
                        // cooperid and preferid are passed as strings, and status is passed as its
                        // own value.
                        intent.putExtra("cooperid", String
                                .valueOf(cooperateListBeans.get(position).getCooperid()));
                        intent.putExtra("preferid", String.valueOf(
                                cooperateListBeans.get(position).getPreferid()));
                        intent.putExtra("status", cooperateListBeans.get(position).getStatus());
                        startActivityForResult(intent, REQUESTCODE);
                    }
                });
        manager_cooperate_list
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // remember the pressed item's index
                        CooperateManagerForSelfActivity.this.position = position;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The bean is captured now, so confirming deletes the record that was
                        // pressed even if the list changes while the dialog is open.
                        final CooperateBean bean = cooperateListBeans
                                .get(position);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // The custom layout is set after show(), because showing an AlertDialog
                        // installs its default content and would replace a layout set earlier.
                        Window window = dialog.getWindow();
                        window.setContentView(R.layout.main_tab_confirm_dialog);
                        Button confirm_yes = (Button) window
                                .findViewById(R.id.confirm_yes);
                        Button confirm_no = (Button) window
                                .findViewById(R.id.confirm_no);
                        confirm_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                deleteData(bean.getCooperid());
                            }
                        });
                        confirm_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Returns true, so the long press is reported as consumed.
                        return true;
                    }
                });
    }

    /**
     * Requests the cooperation list for the current user id. The "type" item is 0 when isSelf is
     * true and 1 otherwise.
     */
    private void getData() {
        MainApplication application = MainApplication.getInstance();
        // With no connection, the reminder bar is shown and no request is sent, so the list stays
        // as the empty list made in init.
        if (XmppConnectionManager.getConnection(context).isConnected() == false) {
            netremind_ll.setVisibility(View.VISIBLE);
            Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            netremind_ll.setVisibility(View.GONE);
        }
        Map<String, Object> par = new HashMap<String, Object>();
        par.put("action", "cooperation_list");
        ReIQ riq = new ReIQ(par, "request", ReIQ.ReIQType.cooperation);
        riq.setTo("server@im.example");
        riq.setFrom(MainApplication.getUsername() + "@"
                + "im.example");
        riq.setType(IQ.Type.GET);
        Map<String, Object> mp = new HashMap<String, Object>();
        mp.put("sellerid", application.getUserid());
        if(isSelf == false) {
            mp.put("type", 1);
        } else {
            mp.put("type", 0);
        }
        ReItem ri = new ReItem(mp);
        riq.addItem(ri);
        XmppConnectionManager.getInstance().doSend(riq,
                new onPacketListener(riq) {
                    @Override
                    public void onResult(Map<String, Object> resultMap,
                                         List<ReItem> dataList) {
                        // Only a successful reply posts a message; on failure nothing reaches the
                        // handler and the view is left unchanged.
                        if (StrUtil
                                .onSuccess(resultMap, "cooperation_list")) {
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            // ManagerHelper builds the bean list from the reply items and result
                            // map; handleMessage receives it as obj of what 1.
                            message.obj = ManagerHelper
                                    .getCooperateManagerList(dataList,
                                            resultMap);
                            mHandler.sendMessage(message);
                        }
                    }
                });
    }

    private void setData() {

    }

    /**
     * Adapter over the activity's own list object; it keeps no copy, so changes made through
     * cooperateListBeans appear after notifyDataSetChanged.
     */
    private class CooperateListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<CooperateBean> beans;

        public CooperateListAdapter(Context context, List<CooperateBean> list) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.beans = list;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows instead of failing.
            return beans == null ? 0 : beans.size();
        }

        @Override
        public Object getItem(int position) {
            return this.beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index is used as the id, so ids are not stable across removals.
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            // Reuses recycled rows: a new row is inflated and its four TextViews are cached in a
            // ViewHolder tag, while a recycled row reads them back from the tag.
            ViewHolder viewHolder = null;
            if (converView == null) {
                converView = inflater.inflate(
                        R.layout.main_tab_manager_cooperative_control_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.cooperate_title = (TextView) converView
                        .findViewById(R.id.cooperate_title);
                viewHolder.cooperate_name = (TextView) converView
                        .findViewById(R.id.cooperate_name);
                viewHolder.cooperate_date = (TextView) converView
                        .findViewById(R.id.cooperate_date);
                viewHolder.cooperate_status = (TextView) converView
                        .findViewById(R.id.cooperate_status);
                converView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) converView.getTag();
            }
            viewHolder.cooperate_title.setText(beans.get(position).getTitle());
            viewHolder.cooperate_name.setText(beans.get(position).getCommendername());
            String starttime = DateUtils.TimeStamp2DateYMD(beans.get(position).getStarttime());
            String stoptime = DateUtils.TimeStamp2DateYMD(beans.get(position).getEndtime());
            // An empty formatted end date is shown as the no-fixed-term text; otherwise the start
            // and end dates are shown as a range.
            if (stoptime.equals("")) {
                viewHolder.cooperate_date.setText("无固定期限");
            } else {
                viewHolder.cooperate_date.setText(starttime + " 至  "
                        + stoptime);
            }
            // The status is compared as a string against seven codes from -4 to 2. For example,
            // status -1 becomes "-1" and sets the pending-invitation label, while a code outside
            // these seven sets no status text.
            if (String.valueOf(beans.get(position).getStatus()).equals("-4")) {
                viewHolder.cooperate_status.setText("已结束");
            } else if (String.valueOf(beans.get(position).getStatus())
                    .equals("-3")) {
                viewHolder.cooperate_status.setText("已关闭");
            } else if (String.valueOf(beans.get(position).getStatus())
                    .equals("-2")) {
                viewHolder.cooperate_status.setText("冻结中");
            } else if (String.valueOf(beans.get(position).getStatus())
                    .equals("-1")) {
                viewHolder.cooperate_status.setText("待邀请");
            } else if (String.valueOf(beans.get(position).getStatus())
                    .equals("1")) {
                viewHolder.cooperate_status.setText("已确认");
            } else if (String.valueOf(beans.get(position).getStatus())
                    .equals("2")) {
                viewHolder.cooperate_status.setText("合作中");
            } else if (String.valueOf(beans.get(position).getStatus())
                    .equals("0")) {
                viewHolder.cooperate_status.setText("待确认");
            }
            return converView;
        }

        private class ViewHolder {
            private TextView cooperate_title;
            private TextView cooperate_name;
            private TextView cooperate_date;
            private TextView cooperate_status;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for the detail request and only when result data came back; resultCode is not
        // checked, so any result carrying a "cooperateListBean" extra replaces the row.
        if (requestCode == REQUESTCODE && data != null) {// 回调修改
            CooperateBean cooperateListBean = (CooperateBean) data
                    .getSerializableExtra("cooperateListBean");
            if (cooperateListBean != null) {
                // Replaces the row at the saved position, which is the last row tapped or
                // long-pressed, in the list the adapter shares.
                cooperateListBeans.set(position, cooperateListBean);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is handled here, and it closes the screen.
            case R.id.reg_back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handler matches obj by reference, so only messages carrying this same object are dropped.
     * When obj is null, as with a what 3 that has no server text, every pending message with that
     * what is removed.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what, msg.obj);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token clears every pending message and callback, so no server result is applied
        // to views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
