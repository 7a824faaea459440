/*
 * Lets a seller pick contacts and send them a cooperation agreement built from locally stored
 * agreement, offer and introduction records. onCreate wires the views, loads friends into two
 * groups (already cooperating, not yet) with a checkbox map per child, and fills three spinners,
 * preselecting titles passed in the Intent. The invite button validates the choices and postData
 * sends one cooperation IQ to the server. The reply comes back through a weak-referenced Handler
 * to handleMessage, which stores the returned items and marks those friends as cooperating. The
 * custom button instead sends the offer as a JSON chat message straight to each selected contact.
 */
package org.evtenix.main.manager.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.manager.adapter.ExpandableListAdapter;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.main.sql.dao.core.AgreementProvider;
import org.evtenix.main.sql.dao.core.CooperateItemBean;
import org.evtenix.main.sql.dao.core.CooperateItemProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.main.sql.dao.core.IntroduceProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/**
 * 选择联系人发起协议
 */
public class CooperateStartSelectCooperateActivity extends YSBaseActivity implements View.OnClickListener {

    private ExpandableListView choose_cooperate_list;
    /**
     * Map keys shared with ExpandableListAdapter: G_TEXT holds a group label, C_TITLE the friend
     * name (also used as the chat user name), C_ID the friend id, C_NAME the display name and C_CB
     * the checked flag.
     */
    private static final String G_TEXT = "G_TEXT";
    private static final String C_TITLE = "C_TITLE";
    private static final String C_ID = "C_ID";
    private static final String C_NAME = "C_NAME";
    private static final String C_CB = "C_CB";
    private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    /**
     * Indexed as childData[group][child], with group 0 for already cooperating and group 1 for not
     * yet; childCheckBox must keep exactly the same shape, because selection is read by index from
     * one and data from the other.
     */
    private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
    private List<Map<String, Boolean>> groupCheckBox = new ArrayList<Map<String, Boolean>>();
    private List<List<Map<String, Boolean>>> childCheckBox = new ArrayList<List<Map<String, Boolean>>>();
    private ExpandableListAdapter adapter;
    private Context context;
    private Button choose_cooperate_invite, choose_cooperate_custom;
    private Spinner previson_spinner, prefer_spinner, makings_spinner;
    /**
     * Each bean list stays null when its table has no rows, and its matching position then stays
     * -1.
     */
    private List<AgreementBean> agreementBeans = null;
    private List<PreferBean> preferBeans = null;
    private List<IntroduceBean> introduceBeans = null;
    private String prefertitle, agreetitle, introducetitle;
    /**
     * A value of -1 means nothing can be chosen. Agreement and offer are required by both send
     * buttons, while introduction is optional and -1 just sends empty contactfile and memo.
     */
    private int agreeposition = -1, preferposition = -1, introduceposition = -1;
    private CheckBox check_agree_cb;
    private FriendsProvider provider;
    private CooperateItemProvider cooperateItemProvider;
    private TextView back_btn, addfriend, title;
    private LinearLayout titlebar;
    /**
     * Created while the activity is being constructed, so messages are handled on that thread's
     * looper; it holds the activity only weakly.
     */
    private final Handler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titlebar must be found before loadView, which looks up the back button, add-friend
        // button and title inside it.
        setContentView(R.layout.main_tab_manager_chose_people);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        init();
        loadView();
        // Needs the provider set in init and the list view found in loadView, so this call order
        // must be kept.
        getDataFromSqlite();
        setSpinnerValue();
        listenerView();

    }

    private void init() {
        context = this;
        provider = FriendsProvider.getInstance(context);
        cooperateItemProvider = CooperateItemProvider.getInstance(context);

        Intent intent = getIntent();

        // A missing extra becomes an empty string, so the equals checks in setSpinnerValue compare
        // against a non-null value.
        prefertitle = intent.getStringExtra("prefertitle") == null ? "" : intent.getStringExtra("prefertitle");
        agreetitle = intent.getStringExtra("agreetitle") == null ? "" : intent.getStringExtra("agreetitle");
        introducetitle = intent.getStringExtra("introducetitle") == null ? "" : intent.getStringExtra("introducetitle");
    }

    private void loadView() {
        choose_cooperate_list = (ExpandableListView) findViewById(R.id.choose_cooperate_list);
        choose_cooperate_invite = (Button) findViewById(R.id.choose_cooperate_invite);
        choose_cooperate_custom = (Button) findViewById(R.id.choose_cooperate_custom);
        previson_spinner = (Spinner) findViewById(R.id.previson_spinner);
        prefer_spinner = (Spinner) findViewById(R.id.prefer_spinner);
        makings_spinner = (Spinner) findViewById(R.id.makings_spinner);
        check_agree_cb = (CheckBox) findViewById(R.id.check_agree_cb);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("签署协议");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        addfriend.setVisibility(View.GONE);
    }

    private void setSpinnerValue() {
        List<IntroduceBean> introduceTmp = IntroduceProvider.getInsatance(context).getAllList();
        // With no introduction rows the spinner is disabled, and introduceBeans and
        // introduceposition keep their null and -1 defaults.
        if (introduceTmp == null || introduceTmp.isEmpty()) {
            makings_spinner.setEnabled(false);
        } else {
            makings_spinner.setEnabled(true);
            introduceBeans = introduceTmp;
            // Starts at 0, then each row whose title equals the passed title overwrites it. The
            // loop does not stop at the first match, so titles [A, B, A] with "A" requested select
            // index 2.
            introduceposition = 0;
            String prefers[] = new String[introduceBeans.size()];
            for (int i = 0; i < introduceBeans.size(); i++) {
                prefers[i] = introduceBeans.get(i).getTitle();
                if (introduceBeans.get(i).getTitle().equals(introducetitle)) {
                    introduceposition = i;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, prefers);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            makings_spinner.setAdapter(adapter);

            makings_spinner.setSelection(introduceposition);
            // The listener only mirrors the spinner's current index into introduceposition, which
            // is later read when building the message.
            makings_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    introduceposition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        List<AgreementBean> agreenTmp = AgreementProvider.getInstance(context).getAllList();
        if (agreenTmp == null || agreenTmp.isEmpty()) {
            previson_spinner.setEnabled(false);
        } else {
            previson_spinner.setEnabled(true);
            agreementBeans = agreenTmp;
            // Same pattern as the introduction spinner: default to the first agreement, and the
            // last row whose title matches agreetitle wins.
            agreeposition = 0;
            String agreements[] = new String[agreementBeans.size()];
            for (int i = 0; i < agreementBeans.size(); i++) {
                agreements[i] = agreementBeans.get(i).getTitle();
                if (agreementBeans.get(i).getTitle().equals(agreetitle)) {
                    agreeposition = i;
                }
            }
            ArrayAdapter<String> agreementadapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, agreements);
            agreementadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            previson_spinner.setAdapter(agreementadapter);
            previson_spinner.setSelection(agreeposition);
            previson_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    agreeposition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        List<PreferBean> preferTmp = PreferProvider.getInstance(context).getAllList();
        if (preferTmp == null || preferTmp.isEmpty()) {
            prefer_spinner.setEnabled(false);
        } else {
            prefer_spinner.setEnabled(true);
            preferBeans = preferTmp;
            // Same pattern for offers, matched on getPrefertitle instead of getTitle.
            preferposition = 0;
            String prefers[] = new String[preferBeans.size()];
            for (int i = 0; i < preferBeans.size(); i++) {
                prefers[i] = preferBeans.get(i).getPrefertitle();
                if (preferBeans.get(i).getPrefertitle().equals(prefertitle)) {
                    preferposition = i;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, prefers);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            prefer_spinner.setAdapter(adapter);

            prefer_spinner.setSelection(preferposition);
            prefer_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    preferposition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }


    }

    @SuppressWarnings("unchecked")
    private void listenerView() {
        choose_cooperate_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Flips both the visible checkbox and the model flag in childCheckBox; the send
                // handlers read only the model flag, so the two have to change together. Returning
                // false lets the list carry on with its default click handling.
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.multiple_checkbox);
                checkBox.toggle();
                boolean cb = childCheckBox.get(groupPosition).get(childPosition).get(C_CB);
                if (cb) {
                    childCheckBox.get(groupPosition).get(childPosition).put(C_CB, false);
                } else {
                    childCheckBox.get(groupPosition).get(childPosition).put(C_CB, true);
                }
                return false;
            }
        });

        // 发送邀请通知
        choose_cooperate_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: agreement, then offer, then at least one contact,
                // then the confirm checkbox. The first failing check shows its toast and stops.
                if (agreeposition == -1) {
                    Toast.makeText(context, "您还未选择合作协议", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (preferposition == -1) {
                        Toast.makeText(context, "您还未选择优惠信息", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        int commenderid = 0;
                        // Counts checked children across both groups; the count is used only to
                        // tell whether any contact was picked.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                                if (childCheckBox.get(i).get(j).get(C_CB)) {
                                    commenderid++;
                                }
                            }
                        }

                        if (commenderid == 0) {
                            Toast.makeText(context, "请先选择合作联系人", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if (!check_agree_cb.isChecked()) {
                                Toast.makeText(context, "请先同意并核对信息！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            postData();
                        }
                    }
                }
            }
        });


        // 自定义协议发送
        choose_cooperate_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeposition == -1) {
                    Toast.makeText(context, "您还未选择合作协议", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (preferposition == -1) {
                        Toast.makeText(context, "您还未选择优惠信息", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        int commenderid = 0;
                        // Friend names go into a set, so two checked entries with the same name
                        // get a single message.
                        Set<String> userNameSet = new HashSet<String>();
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                                if (childCheckBox.get(i).get(j).get(C_CB)) {
                                    commenderid++;
                                    userNameSet.add(childData.get(i).get(j).get(C_TITLE));
                                }
                            }
                        }

                        if (commenderid == 0) {
                            Toast.makeText(context, "请先选择合作联系人", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if (!check_agree_cb.isChecked()) {
                                Toast.makeText(context, "请先同意并核对信息！", Toast.LENGTH_LONG).show();
                                return;
                            }


                            MainApplication application = MainApplication.getInstance();
                            // Sending stops before the payload is built if the XMPP connection is
                            // down.
                            if(!XmppConnectionManager.getConnection(context).isConnected()){
                                Toast.makeText(context, "服务器连接失败", Toast.LENGTH_LONG).show();
                                return;
                            }

                            Map<String, Object> itmap = new HashMap<String, Object>();
                            int cid = preferBeans.get(preferposition).getCid();
                            String prefername = preferBeans.get(preferposition).getPrefername();
                            String prefertitle = preferBeans.get(preferposition).getPrefertitle();
                            String description = preferBeans.get(preferposition).getDescription();
                            String address = preferBeans.get(preferposition).getAddress();
                            String price = preferBeans.get(preferposition).getPrice();
                            String rate = preferBeans.get(preferposition).getRate();
                            String discount = preferBeans.get(preferposition).getDiscount();
                            String agreesstime = agreementBeans.get(agreeposition).getStarttime();
                            String agreesetime = agreementBeans.get(agreeposition).getStoptime();
                            String maxicode = agreementBeans.get(agreeposition).getMaxicode();
                            String preferstime=preferBeans.get(preferposition).getStarttime();
                            String preferetime=preferBeans.get(preferposition).getEndtime();
                            // The + "" concatenations turn each value into a String, and a null
                            // one into the text "null".
                            itmap.put("cid", cid+"");
                            itmap.put("preferid", "0");
                            itmap.put("sellerid",application.getUserid());
                            itmap.put("sellername", MainApplication.getUsername());
                            itmap.put("prefername", prefername + "");
                            itmap.put("prefertitle", prefertitle + "");
                            itmap.put("description", description + "");
                            // Offer start and end times are sent only when both are non-empty;
                            // otherwise both keys are sent as empty strings.
                            if(!StrUtil.isEmpty(preferstime) && !StrUtil.isEmpty(preferetime)){
                                itmap.put("pstarttime", preferstime);
                                itmap.put("pendtime", preferetime+"");
                            }else{
                                itmap.put("pstarttime", "");
                                itmap.put("pendtime", "");
                            }
                            itmap.put("starttime", agreesstime);
                            itmap.put("endtime", agreesetime);
                            itmap.put("normalprefered", "1");// 是否为正常推广

                            String provice= preferBeans.get(preferposition).getProvice();
                            String city= preferBeans.get(preferposition).getCity();
                            String district= preferBeans.get(preferposition).getDistrict();
                            // A null province, or one holding the online marker, gives a fixed
                            // online address and region 0. Otherwise province, city and district
                            // are checked one by one, skipping online or "不限" values, before the
                            // street address. For example, province P, city "不限", district D and
                            // address X give "PDX".
                            if (provice == null||provice.contains("线上(无地址)")) {
                                itmap.put("address", "线上(无地址)");
                                itmap.put("regionid", "0");
                            } else {
                                itmap.put("regionid", preferBeans.get(preferposition).getRegion_id());
                                StringBuilder sb=new StringBuilder();
                                if(!provice.contains("线上(无地址)")){
                                    sb.append(provice);
                                }
                                if(!city.contains("线上(无地址)") && !city.equals("不限")){
                                    sb.append(city);
                                }
                                if(!district.contains("线上(无地址)") && !district.equals("不限")){
                                    sb.append(district);
                                }
                                sb.append(address + "");
                                itmap.put("address", sb.toString());
                            }
                            itmap.put("agreeterms", getString(R.string.cooperate_agreement_content));
                            itmap.put("price", price + "");
                            itmap.put("rate", rate + "");
                            itmap.put("discount", discount + "");
                            itmap.put("maxicode", maxicode + "");
                            // With no introduction chosen (position -1), the attachment and memo
                            // go out as empty strings.
                            itmap.put("contactfile", introduceposition == -1 ? "" : introduceBeans.get(introduceposition).getFiledata() + "");
                            itmap.put("memo", introduceposition == -1 ? "" : introduceBeans.get(introduceposition).getContent() + "");

                            // One JSONObject is built from itmap and reused. Its prefertitle is
                            // overwritten before each send, so each message carries that
                            // recipient's name and the current date.
                            JSONObject object = new JSONObject(itmap);
                            for (String username : userNameSet) {
                                // Opens a Smack chat to the contact's JID (name plus the chat
                                // domain) with no message listener, so replies are not handled
                                // here.
                                Chat newChat = XmppConnectionManager.getConnection(context).getChatManager().createChat(username + "@" + "im.example", null);
                                try {
                                    object.put("prefertitle", MainApplication.getUsername() + "与" + username + "的合作推广协议" + DateUtils.TimeStamp2DateYMDNew(String.valueOf(System.currentTimeMillis())));
                                    JSONObject json = new JSONObject();
                                    json.put("userid", MainApplication.getUsername());
                                    json.put("msg", object);
                                    json.put("date", DateUtils.getDate());
                                    // The from and type values are taken from fixed indices of
                                    // MsgBean's arrays.
                                    json.put("from", MsgBean.FROM_TYPE[1]);
                                    json.put("type", MsgBean.TYPE[6]);
                                    json.put("receive", username);
                                    json.put("time", "time");
                                    json.put("filePath", "filePath");
                                    json.put("muc", "_");
                                    json.put("msgstatus", "1");
                                    json.put("remarkmuc", "");
                                    json.put("filesize", "");
                                    json.put("filestatus", "");
                                    // The JSON text goes through StrUtil.dealXmlNewString before
                                    // being sent as the chat body.
                                    String tempfilepath = StrUtil.dealXmlNewString(json.toString());
                                    newChat.sendMessage(tempfilepath);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Shown after the loop no matter whether any send threw. Unlike the
                            // invite path, the activity stays open and nothing is saved locally.
                            Toast.makeText(context, "发送成功!", Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }
        });

    }

    private void postData() {

        // preferBeans is null when no offer rows exist, and the IQ is not built in that case
        // either.
        if(!XmppConnectionManager.getConnection(context).isConnected() || preferBeans == null){
            Toast.makeText(context, "服务器连接失败", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String ,Object> map = new HashMap<String, Object>();
        map.put("action","cooperation_invite_new");//协议发起

        // The request carries the action name in its attribute map; the server's reply is matched
        // on the same action in onResult.
        ReIQ reIQ = new ReIQ(map,"request", ReIQ.ReIQType.cooperation);
        reIQ.setTo("server@im.example");
        reIQ.setFrom(MainApplication.getUsername()+"@"+"im.example");
        reIQ.setType(IQ.Type.GET);

        int cid=preferBeans.get(preferposition).getCid();
        String prefername = preferBeans.get(preferposition).getPrefername();
        String prefertitle = preferBeans.get(preferposition).getPrefertitle();
        String description = preferBeans.get(preferposition).getDescription();
        String address = preferBeans.get(preferposition).getAddress();
        String price = preferBeans.get(preferposition).getPrice();
        String rate = preferBeans.get(preferposition).getRate();
        String discount = preferBeans.get(preferposition).getDiscount();
        String agreesstime = agreementBeans.get(agreeposition).getStarttime();
        String agreesetime = agreementBeans.get(agreeposition).getStoptime();
        String maxicode = agreementBeans.get(agreeposition).getMaxicode();

        Map<String ,Object> itmap = new HashMap<String, Object>();
        // cid is put as an int here, while the custom chat path sends it as a string.
        itmap.put("cid", cid);
        itmap.put("preferid", "0");
        itmap.put("normalprefered", "1");// 正常推广
        //用户id
        itmap.put("sellerid", MainApplication.getInstance().getUserid());
        itmap.put("sellername", MainApplication.getUsername());
        itmap.put("prefername", prefername);
        // Free-text fields go through StrUtil.dealString before being added to the IQ.
        itmap.put("prefertitle", StrUtil.dealString(prefertitle));
        itmap.put("description", StrUtil.dealString(description));
        itmap.put("starttime", agreesstime);
        itmap.put("endtime", agreesetime);

        String provice= preferBeans.get(preferposition).getProvice();
        String city= preferBeans.get(preferposition).getCity();
        String district= preferBeans.get(preferposition).getDistrict();
        // Matches any province containing the shorter online word, while the custom path tests for
        // the full marker.
        if (provice == null||provice.contains("线上")) {
            itmap.put("address", "线上(无地址)");
            itmap.put("regionid", "0");
        } else {
            itmap.put("regionid", preferBeans.get(preferposition).getRegion_id());
            StringBuilder sb=new StringBuilder();
            // Unlike the custom path, these checks are nested: city is added only after province,
            // and district only after city. So province P, city "不限", district D and address X
            // give "PX".
            if(!provice.contains("线上(无地址)")){
                sb.append(provice);
                if(!city.contains("线上(无地址)") && !city.equals("不限")){
                    sb.append(city);
                    if(!district.contains("线上(无地址)") && !district.equals("不限")){
                        sb.append(district);
                    }
                }
            }
            // Any online marker inside the street address is removed before the address is
            // appended.
            sb.append(address.replace("线上(无地址)", ""));
            itmap.put("address", StrUtil.dealString(sb.toString()));
        }

        itmap.put("agreeterms", getString(R.string.cooperate_agreement_content));
        //优惠信息
        itmap.put("price", price);
        itmap.put("rate", rate);
        itmap.put("discount", discount);

        itmap.put("maxicode",StrUtil.dealString(maxicode));
        itmap.put("contactfile", introduceposition == -1 ? "" : StrUtil.dealString(introduceBeans.get(introduceposition).getFiledata())+"");
        itmap.put("memo", introduceposition == -1 ? "" : StrUtil.dealString(introduceBeans.get(introduceposition).getContent())+"");

        // 联系人
        List<ReSubItem> subItems =new ArrayList<ReSubItem>();
        // Adds one sub-item for each checked contact, pairing childCheckBox[i][j] with
        // childData[i][j]. The friend id and name are sent along with the agreement's start and
        // end times.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                String id=childData.get(i).get(j).get("C_ID");
                String name=childData.get(i).get(j).get("C_TITLE");
                if (childCheckBox.get(i).get(j).get(C_CB)) {
                    Map<String ,Object>  subMap =new HashMap<String, Object>();
                    subMap.put("sellerid", MainApplication.getInstance().getUserid());// 商家id
                    subMap.put("commenderid", id);// 购买者id
                    subMap.put("commendername", name);// 购买者名称
                    subMap.put("normalprefered", "1");// 正常推广
                    subMap.put("maxicode","");
                    subMap.put("starttime",agreesstime);// 协议开始时间
                    subMap.put("endtime",agreesetime);// 协议结束时间
                    subItems.add(new ReSubItem(subMap));
                }
            }
        }
        ReItem reItem = new ReItem(itmap);
        reItem.addSubItem(subItems);

        reIQ.addItem(reItem);


        // The listener's result becomes a Handler message, so the UI work runs in handleMessage on
        // the handler's thread.
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                // Posts what=1 with the items built by ManagerHelper.getCooperateItem, what=4 when
                // the reply matches code "-2", and what=2 for any other failure.
                if (StrUtil.onSuccess(resultMap,"cooperation_invite_new")) {
                    Message m = mHandler.obtainMessage();
                    m.what = 1;
                    m.obj= ManagerHelper.getCooperateItem(resultItems,resultMap);
                    mHandler.sendMessage(m);
                } else{
                    if(StrUtil.onSuccess(resultMap,"cooperation_invite_new", "-2")){
                        mHandler.sendEmptyMessage(4);
                    }else{
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }


    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
                List<CooperateItemBean> list= (List<CooperateItemBean>) msg.obj;
                changeCooperateStatus(list);
                finish();
                break;
            case 2:
                Toast.makeText(this, "发送失败",Toast.LENGTH_LONG).show();
                break;

            case 4:
                Toast.makeText(this, "您的余额不足10元，请先充值！",Toast.LENGTH_LONG).show();
                break;
        }
    }
    private void changeCooperateStatus(List<CooperateItemBean> list){
        // Reads the offer title from the current preferposition when the reply arrives, so every
        // stored item gets the title of the offer selected at that moment.
        String prefertitle = preferBeans.get(preferposition).getPrefertitle();
        for(int i=0;i<list.size();i++){
            CooperateItemBean itemBean= list.get(i);
            itemBean.setPrefertitle(prefertitle);
            // Each returned item is inserted, then its commender is marked cooperating with "1". A
            // failed friend update is printed and the loop goes on to the next item.
            cooperateItemProvider.insert(itemBean);
            try {
                provider.updateFriendCooperByFriendID(list.get(i).getCommenderid(),"1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getDataFromSqlite() {
        List<FriendBean> unCooperBeans = new ArrayList<FriendBean>();
        List<Map<String, String>> alreadyList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> unList = new ArrayList<Map<String, String>>();
        List<Map<String, Boolean>> alreadyCB = new ArrayList<Map<String, Boolean>>();
        List<Map<String, Boolean>> unCB = new ArrayList<Map<String, Boolean>>();

        try {
            unCooperBeans = provider.getContactListAll();
            // Group order is fixed: index 0 is already cooperating and index 1 is not; childData
            // and childCheckBox are appended below in the same order.
            String[] group = {"已合作联系人", "未合作联系人"};
            for (int i = 0; i < group.length; i++) {
                Map<String, String> curGroupMap = new HashMap<String, String>();
                groupData.add(curGroupMap);
                curGroupMap.put(G_TEXT, group[i]);
            }
            for (int i = 0; i < unCooperBeans.size(); i++) {
                Map<String, String> curChildMap = new HashMap<String, String>();
                Map<String, Boolean> curCB = new HashMap<String, Boolean>();
                curChildMap.put(C_TITLE, unCooperBeans.get(i).getFriendname());
                curChildMap.put(C_NAME, UserHelper.ShowFriendName(unCooperBeans.get(i)));
                curChildMap.put(C_ID, unCooperBeans.get(i).getFriendid()+"");
                curCB.put(C_CB, false);
                // Friends whose groups value prints as "0" go to the not-yet group, and any other
                // value goes to the already group. Each child map and its checkbox map are added
                // together so their indexes match.
                if (unCooperBeans.get(i).getGroups().toString().equals("0")) {
                    unList.add(curChildMap);
                    unCB.add(curCB);
                } else {
                    alreadyList.add(curChildMap);
                    alreadyCB.add(curCB);
                }
            }

            childData.add(alreadyList);
            childData.add(unList);
            childCheckBox.add(alreadyCB);
            childCheckBox.add(unCB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new ExpandableListAdapter(context, groupData, childData, groupCheckBox, childCheckBox);
        choose_cooperate_list.setAdapter(adapter);
        choose_cooperate_list.setGroupIndicator(null);
        choose_cooperate_list.setDivider(null);
        // Every group is expanded so all contacts are visible without tapping a group header.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            choose_cooperate_list.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_back_btn:
                finish();
                break;
        }
    }


    public void remove(Message msg){
        // Drops any messages still queued with the same what, so a repeated result is not handled
        // a second time.
        mHandler.removeMessages(msg.what);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message so none is delivered after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Holding the activity through a WeakReference keeps queued messages from keeping it in
     * memory; once it is collected, messages are simply ignored.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<CooperateStartSelectCooperateActivity> mActivity;

        public CustomHandler(CooperateStartSelectCooperateActivity activity) {
            mActivity = new WeakReference<CooperateStartSelectCooperateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }
    }

}
