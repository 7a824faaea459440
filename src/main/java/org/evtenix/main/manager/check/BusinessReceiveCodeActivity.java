/*
 * Shows a seller's list of pending codes fetched over XMPP and lets the user verify one by tapping
 * its row. onResume checks the connection and, if it is up, calls the no-argument getData. That
 * sends a "sendpreferential_list" IQ carrying the seller id, rebuilds the shared list from the
 * reply items and posts message 1 to mHandler, after which handleMessage rebinds the list view.
 * Tapping a row passes that row's maxicode string to getData(String), which parses it as JSON and
 * sends it as a "userconsume_verify" item; on success it opens BusinessCheckResultActivity with
 * the outcome. The static toMap, fromJson and toList helpers turn that JSON into nested maps and
 * lists for the request item.
 */
package org.evtenix.main.manager.check;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.bean.CooperateVerifyBean;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class BusinessReceiveCodeActivity extends YSBaseActivity {
    
    private Context context;
    private LinearLayout titlebar;
    private LinearLayout netremind_ll;
    private TextView title,back_btn,addfriend;
    
    private LinearLayout progress_bar1_linear;
    private ListView check_code_list;
    private CheckCodeAdapter adapter;
    /**
     * Shared by the list reply callback, which clears and refills it, by the adapter, which reads
     * it, and by the row click listener, which indexes it by position; the adapter holds this same
     * list object rather than a copy.
     */
    private List<PreferCodeBean> list;

    /**
     * Reply callbacks post their results here by what code: 1 means the list was refilled, 2 means
     * a request was refused, and 3 means a verification finished.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Reads rows straight from the list it was given, so getCount and getView reflect that list's
     * current contents; item ids are simply positions.
     */
    private class CheckCodeAdapter extends BaseAdapter
    {
        private List<PreferCodeBean> beans;
        private LayoutInflater inflater;
        private Context context;

        public CheckCodeAdapter(List<PreferCodeBean> list, Context context)
        {
            this.beans = list;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return beans.size();
        }

        @Override
        public Object getItem(int position)
        {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Row recycling: a null convertView means a new row is inflated and its two text views
            // are cached in a ViewHolder tag; a recycled row reuses the holder from its tag and
            // skips the lookups.
            ViewHolder holder = null;
            if (null == convertView)
            {
                holder = new ViewHolder();
                this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = this.inflater.inflate(R.layout.main_tab_manager_check_code_item, null);
                holder.check_code_username = (TextView)convertView.findViewById(R.id.check_code_username);
                holder.check_code_createtime = (TextView)convertView.findViewById(R.id.check_code_createtime);

                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            // createtime is kept as a String and turned into display text by
            // DateUtils.TimeStamp2Date; a field missing from the reply arrives here as the text
            // "null".
            holder.check_code_username.setText("友说用户【" + beans.get(position).getUsername() + "】");
            holder.check_code_createtime.setText(DateUtils.TimeStamp2Date(beans.get(position).getCreatetime()));

            return convertView;
        }

        private class ViewHolder
        {
            private TextView check_code_username;
            private TextView check_code_createtime;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_manager_check_code);
        // The activity itself serves as the context for toasts, the adapter, intents and the
        // connection lookup.
        context = BusinessReceiveCodeActivity.this;
        list = new ArrayList<PreferCodeBean>();
        adapter =  new CheckCodeAdapter(list, context);
        titlebar=(LinearLayout)findViewById(R.id.titlebar);
        netremind_ll = (LinearLayout)findViewById(R.id.netremind_ll);
        back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn);
        addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
        title=(TextView)titlebar.findViewById(R.id.title);
        check_code_list = (ListView)findViewById(R.id.check_code_list);
        progress_bar1_linear = (LinearLayout)findViewById(R.id.progress_bar1_linear);
        title.setText("查询主动送码");
        addfriend.setText("刷新");

        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);
        // Tapping the network reminder bar opens the wireless settings: above API level 10 through
        // the settings action, otherwise by naming the settings app's WirelessSettings component
        // directly with a VIEW action.
        netremind_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = null;
                // 判断手机系统的版本  即API大于10 就是3.0或以上版本
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                BusinessReceiveCodeActivity.this.finish();
            }
        });
        
        // The refresh button repeats the list request that onResume also makes.
        addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getData();
            }
        });


        // The tapped row's maxicode is sent for verification. getData(String) shows the progress
        // bar before parsing the string, so when the text is not a JSON object the exception lands
        // here and the bar must be hidden again.
        check_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    getData(list.get(position).getMaxicode());
                } catch (Exception e) {
                    e.printStackTrace();
                    progress_bar1_linear.setVisibility(View.GONE);
                }
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, for example coming back from the
        // result screen. When disconnected it shows the reminder bar and sends nothing; otherwise
        // it reloads the list.
        if (!XmppConnectionManager.getConnection(context).isConnected() ) {
            netremind_ll.setVisibility(View.VISIBLE);
            progress_bar1_linear.setVisibility(View.GONE);
        } else {
            netremind_ll.setVisibility(View.GONE);
            getData();
        }
    }

    
    
    /**
     * synchronized on the activity covers only building and sending the request; the reply is
     * handled later in the listener callback.
     */
    private synchronized void getData(){
        

        MainApplication application = MainApplication.getInstance();
        if (!XmppConnectionManager.getConnection(context).isConnected() ) {
            netremind_ll.setVisibility(View.VISIBLE);
            Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
        } else {
            netremind_ll.setVisibility(View.GONE);
            progress_bar1_linear.setVisibility(View.VISIBLE);
            // The request is a GET whose action map names the list query and whose single item
            // carries the seller id from the application instance.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "sendpreferential_list");
            ReIQ reiq = new ReIQ(map, "request",
                    ReIQ.ReIQType.preferential);
            reiq.setTo("server@chat.example");
            reiq.setFrom(MainApplication.getUsername() + "@" + "chat.example");
            reiq.setType(IQ.Type.GET);
            Map<String, Object> itmap = new HashMap<String, Object>();
            itmap.put("sellerid", application.getUserid());
            ReItem reItem = new ReItem(itmap);
            reiq.addItem(reItem);
            XmppConnectionManager.getInstance().doSend(reiq,
                    new onPacketListener(reiq) {

                        @Override
                        public void onResult(Map<String, Object> RMap,
                                            List<ReItem> reItems) {
                            // Only a reply that StrUtil.onSuccess accepts for this action refills
                            // the list; any other reply posts message 2 and leaves the old rows in
                            // place.
                            if (StrUtil.onSuccess(RMap, "sendpreferential_list")) {
                                // The old rows are cleared on every successful reply, so an empty
                                // reply empties the list.
                                list.clear();
                                for (int i = 0; i < reItems.size(); i++) {
                                    Map<String, Object> map = reItems.get(i).getMap();

                                    PreferCodeBean bean = new PreferCodeBean();  

                                    // String.valueOf on an absent key yields the text "null"
                                    // rather than a null reference, so every bean field is
                                    // non-null.
                                    bean.setId(String.valueOf((map.get("id"))));
                                    
                                    bean.setSellerid(String.valueOf((map.get("sellerid"))));
                                    bean.setUid(String.valueOf((map.get("uid"))));
                                    bean.setUsername(String.valueOf((map.get("username"))));
                                    bean.setMaxicode(String.valueOf((map.get("maxicode"))));
                                    bean.setCooperid(String.valueOf((map.get("cooperid"))));
                                    bean.setCreatetime(String.valueOf((map.get("createtime"))));
                                    list.add(bean);
                                }
                                // Posted only after the list has been refilled, so handleMessage
                                // binds the complete set of rows.
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
        }
    
    }
    
    
    
    
    
    //JSON 对象转 map
    public  static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // Converts recursively by sending each value through fromJson. For example,
        // {"a":1,"b":{"c":[2,null]}} becomes a map a=1, b={c=[2, null]}, with the JSON null turned
        // into a Java null.
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);
            
            map.put(key, fromJson(value));
        }
        return map;
    }
    
    /**
     * JSONObject.NULL is a sentinel distinct from Java null, so it is checked first; strings,
     * numbers and booleans are returned unchanged.
     */
    public  static Object fromJson(Object json) throws JSONException {
        if(json == JSONObject.NULL) {
            return null;
        } else if(json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if(json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }
    
    
    public static List<Object> toList(JSONArray array) throws JSONException {
        // Elements are converted by index, so the list keeps the array's order; an empty array
        // gives an empty list.
        List<Object> map = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            map.add(fromJson(array.get(i)));
        }
        return map;
    }
    
    /**
     * jsonString must be the text of a JSON object whose top-level keys become the request item's
     * fields. It is also forwarded unchanged to the result screen.
     */
    private void getData(final String jsonString) throws Exception{
        if (!XmppConnectionManager.getConnection(context).isConnected() ) {
            netremind_ll.setVisibility(View.VISIBLE);
            Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
        } else {
            netremind_ll.setVisibility(View.GONE);
            progress_bar1_linear.setVisibility(View.VISIBLE);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "userconsume_verify");
            ReIQ reiq = new ReIQ(map, "request",
                    ReIQ.ReIQType.userconsume);
            reiq.setTo("server@chat.example");
            reiq.setFrom(MainApplication.getUsername() + "@" + "chat.example");
            reiq.setType(IQ.Type.GET);

            // Parsing happens after the progress bar is shown, and a JSONException propagates to
            // the caller.
            JSONObject object = new JSONObject(jsonString);

            ReItem reItem = new ReItem(toMap(object));
            reiq.addItem(reItem);
            XmppConnectionManager.getInstance().doSend(reiq,
                    new onPacketListener(reiq) {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResult(Map<String, Object> RMap,
                                            List<ReItem> reItems) {
                            if (StrUtil.onSuccess(RMap, "userconsume_verify")) {
                                
                                CooperateVerifyBean cooperateVerifyBean = null;
                                
                                // An empty item list leaves the bean null, so the result screen
                                // receives a null cooperateVerifyBean extra.
                                if(reItems.size() > 0){
                                    cooperateVerifyBean =  ManagerHelper.getCooperateVerify(reItems, RMap);
                                }
                                Intent intent = new Intent();
                                intent.setClass(context, BusinessCheckResultActivity.class);
                                intent.putExtra("cooperateVerifyBean", cooperateVerifyBean);
                                intent.putExtra("jsonString", jsonString);
                                // resultCode has to be present in the reply map as numeric text,
                                // such as "0", for Integer.valueOf to produce the extra.
                                intent.putExtra("resultCode", Integer.valueOf(RMap.get("resultCode").toString()));
                                startActivity(intent);
                                // Message 3 only hides the progress bar; the list itself is left
                                // unchanged.
                                Message msg = new Message();
                                msg.what = 3;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
        }
    }

    /**
     * Holds the activity weakly so that a queued message does not keep a closed activity
     * reachable; messages arriving after the activity has been collected are dropped.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<BusinessReceiveCodeActivity> mActivity;

        public CustomHandler(BusinessReceiveCodeActivity activity) {
            mActivity = new WeakReference<BusinessReceiveCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, any other queued messages with the same what code are removed,
                // so several pending results of one kind are handled once.
                mActivity.get().remove(msg);
            }
        }
    }

    /**
     * 负责处理UI
     *
     * @param msg
     */
    public void handleMessage(Message msg) {
        // Every message ends a request, so the progress bar is hidden before the case is chosen.
        progress_bar1_linear.setVisibility(View.GONE);
        switch (msg.what) {
            case 1:
                check_code_list.setVisibility(View.VISIBLE);
                // A new adapter over the same list object is bound on each refresh, which makes
                // the list view redraw from the list's current contents.
                adapter =  new CheckCodeAdapter(list, context);
                check_code_list.setAdapter(adapter);
                break;
            case 2:
                Toast.makeText(context, "没有查询到数据!",
                        Toast.LENGTH_LONG).show();
                break;
            case 3:

                break;
        }
    }

    /**
     * 移除指定消息的方法
     *
     * @param msg
     */
    public void remove(Message msg) {
        // Removes queued messages with this what code from mHandler, so it affects only messages
        // not yet delivered.
        mHandler.removeMessages(msg.what);
    }

    /**
     * One row of the list reply, with all fields kept as strings. The screen reads only username,
     * maxicode and createtime; the other fields appear only in toString.
     */
    private class PreferCodeBean{
        

        private String id;
        private String sellerid;
        private String uid;
        private String username;
        private String maxicode;
        private String createtime;
        private String cooperid;

        public void setId(String id) {
            this.id = id;
        }

        public void setSellerid(String sellerid) {
            this.sellerid = sellerid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMaxicode() {
            return maxicode;
        }

        public void setMaxicode(String maxicode) {
            this.maxicode = maxicode;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setCooperid(String cooperid) {
            this.cooperid = cooperid;
        }

        @Override
        public String toString() {
            return "PreferCodeBean [id=" + id + ", sellerid="
                    + sellerid + ", uid=" + uid + ", username="
                    + username + ", maxicode=" + maxicode + ", createtime="
                    + createtime + ", cooperid=" + cooperid + "]";
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token makes the handler drop every pending message and callback, so no queued
        // result updates views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
