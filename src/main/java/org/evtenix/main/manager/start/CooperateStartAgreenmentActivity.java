/*
 * Backs a screen where the user creates or edits a cooperation agreement made of four commission
 * sections (master, secondly, introduce, use) plus a validity period, an open flag, a title and
 * extra text. Setup runs in a fixed order: init sets defaults and reads the optional "bean" extra,
 * loadView binds widgets, setData fills them from the bean's JSON, and listenerView wires clicks.
 * Each section and the period are edited in child screens whose results come back through
 * onActivityResult into the shared fields. Saving writes the record to the local AgreementProvider
 * and, for the save button, uploads it through AgreementServerDao. The upload outcome returns as a
 * Message on mHandler and is handled in handleMessage.
 */
package org.evtenix.main.manager.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.start.serverdao.AgreementServerDao;
import org.evtenix.main.share.view.ToastDialogFactory;
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.main.sql.dao.core.AgreementProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * Request codes pick which section onActivityResult updates; result codes are passed to the child
 * in the bundle under "resultCode".
 */
public class CooperateStartAgreenmentActivity extends YSBaseActivity {

    public static final int REQUEST_MASTER = 11;
    public static final int REQUEST_SECONDLY = 22;
    public static final int REQUEST_INTRODUCE = 33;
    public static final int REQUEST_USE = 44;
    public static final int REQUEST_DATE = 55;
    public static final int RESULT_MASTER = 1234;
    public static final int RESULT_SECONDLY = 1100;
    public static final int RESULT_INTRODUCE = 2200;
    public static final int RESULT_USE = 3300;
    public static final int RESULT_DATE = 5500;

    private LinearLayout titlebar;
    private TextView addfriend, start_cooperate_back, title;
    private Context context;
    /**
     * A backway value of 1 means no amount, 2 a percentage of the actual paid amount and 3 a fixed
     * amount per order, going by the labels setCountValue shows; the backtime values only have a
     * label for 1.
     */
    private int masterbackway, masterbacktime;
    private int secondlybackway, secondlybacktime;
    private int introducebackway, introducebacktime;
    private int usebackway, usebacktime;
    // 时间段控制
    private int timetype;
    private Time sTime, eTime;
    /**
     * Null when creating a new agreement; after the first local insert it holds the saved bean, so
     * later saves update that row instead of inserting again.
     */
    private AgreementBean intentBean = null;
    private AgreementServerDao dao;
    /**
     * Local row id of the record being saved; handleMessage uses it to attach the server id
     * returned by an upload.
     */
    private long id = -1;

    private LinearLayout cooperate_master_linear, cooperate_secondly_linear,
            cooperate_introduce_linear, cooperate_use_linear,
            cooperate_limit_linear;
    private TextView cooperate_master_time, cooperate_master_backway_pre,
            cooperate_master_backway_next, cooperate_master_backway,
            cooperate_secondly_time, cooperate_secondly_backway_pre,
            cooperate_secondly_backway_next, cooperate_secondly_backway,
            cooperate_introduce_time, cooperate_introduce_backway_pre,
            cooperate_introduce_backway_next, cooperate_introduce_backway,
            cooperate_use_time, cooperate_use_backway_pre,
            cooperate_use_backway_next, cooperate_use_backway,
            cooperate_start_time, cooperate_introduce_title, cooperate_use_title;
    private TextView provision_title_faq, public_faq, cooper_date_faq,
            base_agree_faq;
    private EditText cooperate_extra, cooperate_agree_title;
    private CheckBox cooperate_isopen;
    private RelativeLayout general_agreement_rv;
    /**
     * Amount text shown for each section, as returned by the child screen and written back into
     * the JSON.
     */
    private String masterValue, secondlyValue, introduceValue, useValue;

    private TextView cooperate_master_title, cooperate_secondly_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_manager_provision_add);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        // Order matters: setData writes into widgets that loadView binds, and uses the defaults
        // and bean that init prepares.
        init();
        loadView();
        setData();
        listenerView();
    }

    private void init() {
        // Each section starts with type 1 for both its time and its amount, so a new agreement
        // shows no amounts.
        context = this;
        masterbacktime = 1;
        masterbackway = 1;
        secondlybacktime = 1;
        secondlybackway = 1;
        introducebacktime = 1;
        introducebackway = 1;
        usebacktime = 1;
        usebackway = 1;
        long st = System.currentTimeMillis();
        // One day is 86,400,000 ms and a year is 365 days, so the default period runs from this
        // moment tomorrow to this moment 365 days from now.
        long aday = 24 * 60 * 60 * 1000;
        long ayear = 365 * aday;
        // Both times are built in the GMT+8 zone, so the year, month and day fields used for the
        // date label are read in that zone.
        sTime = new Time("GMT+8");
        eTime = new Time("GMT+8");
        sTime.set(st + aday);
        eTime.set(st + ayear);
        // Default is a fixed period, but setData switches a new agreement to no fixed term.
        timetype = 2;
        intentBean = (AgreementBean) getIntent().getSerializableExtra("bean");
        // The DAO reports its results as messages on mHandler, which reach handleMessage.
        dao = new AgreementServerDao(context, mHandler);
    }

    private void loadView() {
        start_cooperate_back = (TextView) titlebar
                .findViewById(R.id.reg_back_btn);
        provision_title_faq = (TextView) findViewById(R.id.provision_title_faq);
        public_faq = (TextView) findViewById(R.id.public_faq);
        cooper_date_faq = (TextView) findViewById(R.id.cooper_date_faq);
        base_agree_faq = (TextView) findViewById(R.id.base_agree_faq);
        cooperate_master_linear = (LinearLayout) findViewById(R.id.cooperate_master_linear);
        cooperate_master_time = (TextView) findViewById(R.id.cooperate_master_time);
        cooperate_master_backway_pre = (TextView) findViewById(R.id.cooperate_master_backway_pre);
        cooperate_master_backway_next = (TextView) findViewById(R.id.cooperate_master_backway_next);
        cooperate_master_backway = (TextView) findViewById(R.id.cooperate_master_backway);
        cooperate_secondly_linear = (LinearLayout) findViewById(R.id.cooperate_secondly_linear);
        cooperate_secondly_time = (TextView) findViewById(R.id.cooperate_secondly_time);
        cooperate_secondly_backway_pre = (TextView) findViewById(R.id.cooperate_secondly_backway_pre);
        cooperate_secondly_backway_next = (TextView) findViewById(R.id.cooperate_secondly_backway_next);
        cooperate_secondly_backway = (TextView) findViewById(R.id.cooperate_secondly_backway);
        cooperate_introduce_linear = (LinearLayout) findViewById(R.id.cooperate_introduce_linear);
        cooperate_introduce_time = (TextView) findViewById(R.id.cooperate_introduce_time);
        cooperate_introduce_backway_pre = (TextView) findViewById(R.id.cooperate_introduce_backway_pre);
        cooperate_introduce_backway_next = (TextView) findViewById(R.id.cooperate_introduce_backway_next);
        cooperate_introduce_backway = (TextView) findViewById(R.id.cooperate_introduce_backway);
        cooperate_use_linear = (LinearLayout) findViewById(R.id.cooperate_use_linear);
        cooperate_use_time = (TextView) findViewById(R.id.cooperate_use_time);
        cooperate_use_backway_pre = (TextView) findViewById(R.id.cooperate_use_backway_pre);
        cooperate_use_backway_next = (TextView) findViewById(R.id.cooperate_use_backway_next);
        cooperate_use_backway = (TextView) findViewById(R.id.cooperate_use_backway);
        cooperate_extra = (EditText) findViewById(R.id.cooperate_extra);
        cooperate_agree_title = (EditText) findViewById(R.id.cooperate_agree_title);
        cooperate_isopen = (CheckBox) findViewById(R.id.cooperate_isopen);
        cooperate_limit_linear = (LinearLayout) findViewById(R.id.cooperate_limit_linear);
        cooperate_start_time = (TextView) findViewById(R.id.cooperate_start_time);
        cooperate_master_title = (TextView) findViewById(R.id.cooperate_master_title);
        cooperate_secondly_title = (TextView) findViewById(R.id.cooperate_secondly_title);
        cooperate_introduce_title = (TextView) findViewById(R.id.cooperate_introduce_title);
        cooperate_use_title = (TextView) findViewById(R.id.cooperate_use_title);
        general_agreement_rv = (RelativeLayout) findViewById(R.id.general_agreement_rv);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        // Sets the title to "set cooperation agreement" and the right title bar button to "save";
        // that button is the addfriend view.
        title.setText("设定合作协议");
        addfriend.setText("保存");
        start_cooperate_back.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setData() {
        JSONObject object;
        // When editing, every setting is read back from the JSON that toMaxiCode stored in the
        // bean's maxicode.
        if (intentBean != null) {
            try {
                // JSON keys map to sections this way: commender is master, recommender is
                // secondly, introducer is introduce and consumer is use.
                object = new JSONObject(intentBean.getMaxicode());
                masterbackway = object.getInt("commenderratio");
                usebackway = object.getInt("consumerratio");
                secondlybackway = object.getInt("recommenderratio");
                introducebackway = object.getInt("introducerratio");
                masterbacktime = object.getInt("commenderterms");
                secondlybacktime = object.getInt("recommenderterms");
                usebacktime = object.getInt("consumerterms");
                introducebacktime = object.getInt("introducerterms");

                // Any missing key throws JSONException, which skips everything after it, so
                // widgets below keep their layout text.
                masterValue = object.getString("masterValue");
                secondlyValue = object.getString("secondlyValue");
                introduceValue = object.getString("introduceValue");
                useValue = object.getString("useValue");

                sTime.set(object.getLong("sTime"));
                // A stored end time of 0 is how toMaxiCode records no fixed term; otherwise the
                // label shows the start date, "至" and the end date.
                if (object.getLong("eTime") == 0) {
                    timetype = 1;
                    eTime.set(0);
                    cooperate_start_time.setText("无固定期限");
                } else {
                    timetype = 2;
                    eTime.set(object.getLong("eTime"));
                    cooperate_start_time
                            .setText(StrUtil.updateDateDisplay(sTime.year,
                                    sTime.month, sTime.monthDay)
                                    + "至"
                                    + StrUtil.updateDateDisplay(eTime.year,
                                    eTime.month, eTime.monthDay));
                }
                cooperate_extra.setText(StrUtil.dealXmlString(object.getString("extra")));
                // The title comes from the bean itself, not from the JSON.
                cooperate_agree_title.setText(intentBean.getTitle());
                if (object.getBoolean("cooperate_isopen")) {
                    cooperate_isopen.setChecked(true);
                } else {
                    cooperate_isopen.setChecked(false);
                }

                setTimeValue(masterbacktime, cooperate_master_time);
                setCountValue(masterbackway, cooperate_master_backway,
                        cooperate_master_backway_pre,
                        cooperate_master_backway_next, masterValue);
                setTimeValue(secondlybacktime, cooperate_secondly_time);
                setCountValue(secondlybackway, cooperate_secondly_backway,
                        cooperate_secondly_backway_pre,
                        cooperate_secondly_backway_next, secondlyValue);
                setTimeValue(introducebacktime, cooperate_introduce_time);
                setCountValue(introducebackway, cooperate_introduce_backway,
                        cooperate_introduce_backway_pre,
                        cooperate_introduce_backway_next, introduceValue);
                setTimeValue(usebacktime, cooperate_use_time);
                setCountValue(usebackway, cooperate_use_backway,
                        cooperate_use_backway_pre,
                        cooperate_use_backway_next, useValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A new agreement starts with no fixed term and empty amounts.
            timetype = 1;
            setTimeValue(masterbacktime, cooperate_master_time);
            setCountValue(masterbackway, cooperate_master_backway,
                    cooperate_master_backway_pre,
                    cooperate_master_backway_next, "");
            setTimeValue(secondlybacktime, cooperate_secondly_time);
            setCountValue(secondlybackway, cooperate_secondly_backway,
                    cooperate_secondly_backway_pre,
                    cooperate_secondly_backway_next, "");
            setTimeValue(introducebacktime, cooperate_introduce_time);
            setCountValue(introducebackway, cooperate_introduce_backway,
                    cooperate_introduce_backway_pre,
                    cooperate_introduce_backway_next, "");
            setTimeValue(usebacktime, cooperate_use_time);
            setCountValue(usebackway, cooperate_use_backway,
                    cooperate_use_backway_pre,
                    cooperate_use_backway_next, "");
            // This label text is what saveStatus and toMaxiCode test to decide whether dates are
            // stored.
            cooperate_start_time.setText("无固定期限");
        }
    }

    private void listenerView() {
        // The four help labels each open a dialog with an explanatory string resource.
        provision_title_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context, R.string._fenli_toast);
            }
        });
        public_faq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context, R.string._gongkaituijian);
            }
        });
        cooper_date_faq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context,
                        R.string._hezuoqixian);
            }
        });
        base_agree_faq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context,
                        R.string._jichuxieyi);
            }
        });

        start_cooperate_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back saves locally without uploading; with a blank title nothing is saved
                // and no message is shown.
                KeyBoardUtils.hidden(CooperateStartAgreenmentActivity.this);
                saveStatus(false);
                finish();
            }
        });

        addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hidden(CooperateStartAgreenmentActivity.this);
                // Saves locally and starts an upload; if the connection is authenticated, the
                // screen stays open until handleMessage gets the result.
                saveStatus(true);
                // When the connection is not authenticated, the user is told the data was saved
                // locally and the screen closes.
                if (!XmppConnectionManager.getConnection(context)
                        .isAuthenticated()) {
                    Toast.makeText(context, "网络连接失败，已经保存到本地!",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        general_agreement_rv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CooperateStartCommenAgreenActivity.class);
                startActivity(intent);
            }
        });

        // Sends the section's title, current amount text, time and amount types to the count
        // screen; ismaster is true only for this section.
        cooperate_master_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",
                        cooperate_master_title.getText().toString());
                bundle.putBoolean("ismaster", true);
                bundle.putString("backway", cooperate_master_backway.getText()
                        .toString());
                bundle.putInt("backtimetype", masterbacktime);
                bundle.putInt("backwaytype", masterbackway);
                bundle.putInt("resultCode", RESULT_MASTER);
                toOtherActivity(CooperateStartSetCountActivity.class, bundle,
                        REQUEST_MASTER);
            }
        });
        cooperate_secondly_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",
                        cooperate_secondly_title.getText().toString());
                bundle.putBoolean("ismaster", false);
                bundle.putString("backway",
                        cooperate_secondly_backway.getText().toString());
                bundle.putInt("backtimetype", secondlybacktime);
                bundle.putInt("backwaytype", secondlybackway);
                bundle.putInt("resultCode", RESULT_SECONDLY);
                toOtherActivity(CooperateStartSetCountActivity.class, bundle,
                        REQUEST_SECONDLY);
            }
        });
        cooperate_introduce_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",
                        cooperate_introduce_title.getText().toString());
                bundle.putBoolean("ismaster", false);
                bundle.putString("backway",
                        cooperate_introduce_backway.getText().toString());
                bundle.putInt("backtimetype", introducebacktime);
                bundle.putInt("backwaytype", introducebackway);
                bundle.putInt("resultCode", RESULT_INTRODUCE);
                toOtherActivity(CooperateStartSetCountActivity.class, bundle,
                        REQUEST_INTRODUCE);
            }
        });
        cooperate_use_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", cooperate_use_title.getText()
                        .toString());
                bundle.putBoolean("ismaster", false);
                bundle.putString("backway", cooperate_use_backway.getText()
                        .toString());
                bundle.putInt("backtimetype", usebacktime);
                bundle.putInt("backwaytype", usebackway);
                bundle.putInt("resultCode", RESULT_USE);
                toOtherActivity(CooperateStartSetCountActivity.class, bundle,
                        REQUEST_USE);
            }
        });
        // Passes the current period to the date screen as milliseconds plus the period type; its
        // result comes back under REQUEST_DATE.
        cooperate_limit_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("stime", sTime.toMillis(true));
                bundle.putLong("etime", eTime.toMillis(true));
                bundle.putInt("timetype", timetype);
                toOtherActivity(CooperateStartSetDateActivity.class, bundle,
                        REQUEST_DATE);
            }
        });

        cooperate_isopen
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Sets the checkbox to the state it already reports; the saved value is
                        // read from isChecked in toMaxiCode.
                        if (!isChecked) {
                            cooperate_isopen.setChecked(false);
                        } else {
                            cooperate_isopen.setChecked(true);
                        }
                    }
                });
    }

    /**
     * Saves the form as an AgreementBean; isserver true also uploads it and shows the blank-title
     * warning, false only saves locally.
     */
    private void saveStatus(boolean isserver) {
        // A title that is empty after trimming stops the save; only the save button shows "please
        // enter the agreement title".
        if (cooperate_agree_title.getText().toString().trim().equals("")) {
            if (isserver) {
                Toast.makeText(context, "请输入协议标题", Toast.LENGTH_SHORT).show();
            }
        } else {
            String agree_title;
            List<AgreementBean> tmp = AgreementProvider.getInstance(context).getAllList();
            // A new title is passed through StrUtil.changeSameTitle against every stored title
            // only when creating and when local records exist; edits keep the typed title.
            if(tmp == null || tmp.isEmpty() || intentBean != null){
                agree_title = cooperate_agree_title.getText().toString();
            }else{
                List<String> srcs = new ArrayList<String>();
                for(int i = 0; i < tmp.size(); i ++){
                    srcs.add(tmp.get(i).getTitle());
                }
                agree_title = StrUtil.changeSameTitle(srcs, cooperate_agree_title.getText().toString());
            }
            AgreementBean agreeBean = new AgreementBean();
            agreeBean.setTitle(agree_title);
            // No fixed term is stored as start and stop time "0"; otherwise both are the
            // millisecond values of sTime and eTime.
            if (cooperate_start_time.getText().toString()
                    .contains("无固定期限")) {
                agreeBean.setMaxicode(toMaxiCode());
                agreeBean.setStarttime("0");
                agreeBean.setStoptime("0");
            } else {
                agreeBean.setMaxicode(toMaxiCode());
                agreeBean.setStarttime(String.valueOf(sTime.toMillis(true)));
                agreeBean.setStoptime(String.valueOf(eTime.toMillis(true)));
            }
            // Editing keeps the local id and server id of the original bean and updates that row.
            if (intentBean != null) {// 判断是否为修改
                id = intentBean.getId();
                agreeBean.setId(intentBean.getId());
                agreeBean.setServerid(intentBean.getServerid());
                AgreementProvider.getInstance(context).updateById(agreeBean);
                if (isserver) {
                    // The save button stays disabled until handleMessage gets a failure code,
                    // which turns it back on.
                    addfriend.setEnabled(false);
                    // A bean with a null server id, or one equal to 0, has no server record yet,
                    // so it is inserted instead of updated.
                    if (intentBean.getServerid() == null
                            || intentBean.getServerid().equals(0)) {
                        dao.insert2Server(agreeBean);
                    } else {
                        dao.update(agreeBean);
                    }
                }
            } else {
                // The new row id is kept in id and on the bean, and the bean becomes intentBean so
                // that a second save updates this row.
                id = AgreementProvider.getInstance(context).insert(agreeBean);
                agreeBean.setId(id);
                intentBean = agreeBean;
                if (isserver) {
                    addfriend.setEnabled(false);
                    dao.insert2Server(agreeBean);
                }
            }
        }
    }

    /**
     * Handles DAO results: 2 and 3 are failures that turn the save button back on, 4 is a
     * successful insert carrying the server id as a string, and 5 is a successful update.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
            case 3:
                addfriend.setEnabled(true);
                Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
                break;
            case 4:
                String serverid = (String) msg.obj;
                // Integer.parseInt throws if the server id string is not a decimal integer; the
                // parsed id is stored on the local row saved in id.
                AgreementProvider.getInstance(context).updateServerIdById(
                        Integer.parseInt(serverid), id);
                Toast.makeText(context, "添加成功!", Toast.LENGTH_LONG).show();
                finish();
                break;
            case 5:
                Toast.makeText(context, "修改成功!", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serializes the form to the JSON string that setData reads back when editing.
     */
    private String toMaxiCode() {
        Map<String, Object> itmap = new HashMap<String, Object>();
        itmap.put("commenderratio", masterbackway);
        // Every terms key is written as 1, whatever the section's backtime field holds.
        itmap.put("commenderterms", 1);
        itmap.put("consumerratio", usebackway);
        itmap.put("consumerterms", 1);
        itmap.put("recommenderratio", secondlybackway);
        itmap.put("recommenderterms", 1);
        itmap.put("introducerratio", introducebackway);
        itmap.put("introducerterms", 1);
        itmap.put("masterValue", masterValue);
        itmap.put("secondlyValue", secondlyValue);
        itmap.put("introduceValue", introduceValue);
        itmap.put("useValue", useValue);
        itmap.put("cooperate_isopen", cooperate_isopen.isChecked());
        // With no fixed term both times are written as the string "0", which setData reads as an
        // end time of 0.
        if (cooperate_start_time.getText().toString().contains("无固定期限")) {
            itmap.put("sTime", "0");
            itmap.put("eTime", "0");
        } else {
            itmap.put("sTime", sTime.toMillis(true));
            itmap.put("eTime", eTime.toMillis(true));
        }
        // Extra text goes through StrUtil.dealString here and StrUtil.dealXmlString when read back
        // in setData.
        itmap.put("extra", StrUtil.dealString(cooperate_extra.getText().toString()));
        JSONObject object = new JSONObject(itmap);
        return object.toString();
    }

    /**
     * 页面跳转
     */
    private void toOtherActivity(Class<?> cls, Bundle bundle, int REQUEST_CODE) {
        // The bundle travels as one extra named "bundle"; the request code tells onActivityResult
        // which field set to update.
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a missing result Intent is ignored; resultCode is never checked, so any returned
        // data is applied.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_MASTER) {
            // A missing type extra falls back to 1, which clears the section's amount display.
            masterValue = data.getStringExtra("backway");
            masterbackway = data.getIntExtra("backwaytype", 1);
            masterbacktime = data.getIntExtra("backtimetype", 1);
            setTimeValue(masterbacktime, cooperate_master_time);
            setCountValue(masterbackway, cooperate_master_backway,
                    cooperate_master_backway_pre,
                    cooperate_master_backway_next, masterValue);
        } else if (requestCode == REQUEST_SECONDLY) {
            secondlyValue = data.getStringExtra("backway");
            secondlybackway = data.getIntExtra("backwaytype", 1);
            secondlybacktime = data.getIntExtra("backtimetype", 1);
            setTimeValue(secondlybacktime, cooperate_secondly_time);
            setCountValue(secondlybackway, cooperate_secondly_backway,
                    cooperate_secondly_backway_pre,
                    cooperate_secondly_backway_next, secondlyValue);
        } else if (requestCode == REQUEST_INTRODUCE) {
            introduceValue = data.getStringExtra("backway");
            introducebackway = data.getIntExtra("backwaytype", 1);
            introducebacktime = data.getIntExtra("backtimetype", 1);
            setTimeValue(introducebacktime, cooperate_introduce_time);
            setCountValue(introducebackway, cooperate_introduce_backway,
                    cooperate_introduce_backway_pre,
                    cooperate_introduce_backway_next, introduceValue);
        } else if (requestCode == REQUEST_USE) {
            useValue = data.getStringExtra("backway");
            usebackway = data.getIntExtra("backwaytype", 1);
            usebacktime = data.getIntExtra("backtimetype", 1);
            setTimeValue(usebacktime, cooperate_use_time);
            setCountValue(usebackway, cooperate_use_backway,
                    cooperate_use_backway_pre,
                    cooperate_use_backway_next, useValue);
        } else if (requestCode == REQUEST_DATE) {
            // A missing time extra becomes 0 ms, and a missing type becomes 1 (no fixed term).
            long st = data.getLongExtra("stime", 0);
            long et = data.getLongExtra("etime", 0);
            timetype = data.getIntExtra("timetype", 1);
            sTime.set(st);
            eTime.set(et);
            StrUtil.updateDateDisplay(cooperate_start_time, sTime.year,
                    sTime.month, sTime.monthDay);
            // Type 1 sets the label to "no fixed term", so later saves drop the dates; otherwise
            // it shows "start 至 end".
            if (timetype == 1) {
                cooperate_start_time.setText("无固定期限");
            } else {
                cooperate_start_time
                        .setText(StrUtil.updateDateDisplay(sTime.year,
                                sTime.month, sTime.monthDay)
                                + "至"
                                + StrUtil.updateDateDisplay(eTime.year,
                                eTime.month, eTime.monthDay));
            }

        }
    }

    /**
     * 提成时间段显示
     */
    private void setTimeValue(int backtimetype, TextView view) {
        // Only type 1 sets a label; other values leave the view's current text.
        if (backtimetype == 1) {
            view.setText(getString(R.string.provision_master_chose_one));
        }
    }

    private void setCountValue(int backwaytype, TextView view, TextView preView, TextView nextView, String backway) {
        // Type 1 clears the amount and unit, type 2 shows the amount as a percentage of the actual
        // paid amount, type 3 as an amount in yuan per order; other values change nothing.
        if (backwaytype == 1) {
            view.setText("");
            nextView.setText("");
        } else if (backwaytype == 2) {
            preView.setText("按实际支付金额的");
            view.setText(backway);
            nextView.setText("%");
        } else if (backwaytype == 3) {
            preView.setText("按每单");
            view.setText(backway);
            nextView.setText("元");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves locally without uploading, the same as the title bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveStatus(false);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drops queued messages with the same what so one DAO result is not handled twice.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed screen alive; messages
     * arriving after it is collected are dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<CooperateStartAgreenmentActivity> mActivity;

        public CustomHandler(CooperateStartAgreenmentActivity activity) {
            mActivity = new WeakReference<>(activity);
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
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages so no DAO result reaches handleMessage after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
