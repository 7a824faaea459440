/*
 * A screen for starting a cooperation. The user picks a discount entry, an agreement and
 * introduction material on three picker screens, ticks a consent box, and then either generates a
 * sign code or invites friends. Each pick comes back through onActivityResult into preferBean,
 * agreementBean or introduceBean, and its title replaces the placeholder label. The sign-code path
 * first queries the account balance and opens GeneralSignCodeActivity only if the balance is at
 * least 10. The invite path opens a friend picker and, on its return, sends a
 * cooperation_invite_new IQ built from the three beans and the friend list. Asynchronous results
 * reach the UI through a Handler that dispatches on the message's what value.
 */
package org.evtenix.main.manager.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.share.view.ToastDialogFactory;
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/**
 * Keeps the three picked beans across round trips to the picker screens; both action buttons need
 * all three before they go on.
 */
public class StartCooperationActivity extends YSBaseActivity {

    private Context context;
    private LinearLayout titlebar;
    private TextView title;
    private TextView more;
    private TextView back;
    private Button choose_cooperate_invite, generate_sign_code;
    /**
     * Starts empty in init and is replaced as a whole by the friend picker's result; postData adds
     * one sub-item per entry.
     */
    private List<FriendBean> friendBeans;
    private CheckBox check_agree_cb;
    private TextView introduce_faq, prefer_faq, agreement_faq;
    private ImageView check_faq;
    /**
     * Stays null until the matching picker returns RESULT_OK with a non-null extra; the button
     * checks test this as well as the label text.
     */
    private PreferBean preferBean;
    private AgreementBean agreementBean;

    private IntroduceBean introduceBean;
    private TextView tv_introduce_title, tv_agreement_title, tv_prefer_title;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to know which
     * bean the returned Intent carries.
     */
    private final int REQUEST_PREFER = 110;
    private final int REQUEST_AGREEMENT =111;
    private final int REQUEST_INTRODUCE = 112;
    private final int REQUEST_USER = 113;


    /**
     * A static handler that holds the activity only weakly, so queued messages do not keep a
     * finished activity alive; if the activity has been collected, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<StartCooperationActivity> mActivity;

        public CustomHandler(StartCooperationActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, it removes any other queued messages with the same what, so a
                // burst of identical results is handled only once.
                mActivity.get().remove(msg);
            }
        }
    }

    /**
     * Shared by the balance query and the invite send, so both hand their results to handleMessage
     * on the thread that created this handler.
     */
    private final Handler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_manager_start);
        // init runs first so context and friendBeans are set, and loadView must come before
        // listenerView because the listeners attach to the views it looks up.
        init();
        loadView();
        loadData();
        listenerView();
    }

    private void init() {
        this.context = this;
        this.friendBeans = new ArrayList<FriendBean>();
    }

    private void loadView() {
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        back = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        more = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        introduce_faq = (TextView) findViewById(R.id.introduce_faq);
        agreement_faq = (TextView) findViewById(R.id.agreement_faq);
        prefer_faq = (TextView) findViewById(R.id.prefer_faq);

        tv_prefer_title = (TextView) findViewById(R.id.tv_prefer_title);
        tv_agreement_title = (TextView) findViewById(R.id.tv_agreement_title);
        tv_introduce_title = (TextView) findViewById(R.id.tv_introduce_title);

        check_agree_cb = (CheckBox) findViewById(R.id.check_agree_cb);
        choose_cooperate_invite = (Button) findViewById(R.id.choose_cooperate_invite);
        generate_sign_code = (Button) findViewById(R.id.generate_sign_code);
        check_faq = (ImageView) findViewById(R.id.check_faq);
        back.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        title.setText("开始合作");
    }

    private void loadData() {
    }

    private void listenerView() {

        introduce_faq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context, R.string.introduce_faq);
            }
        });

        agreement_faq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context, R.string.agreement_faq);
            }
        });
        prefer_faq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context, R.string.prefer_faq);
            }
        });

        check_faq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastDialogFactory.showToastDialog(context, R.string.pay_money_faq);
            }
        });

        generate_sign_code.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each pick is checked two ways: the label must no longer show the _choose
                // placeholder, and the bean must be non-null. Only the first missing item, in
                // prefer, agreement, introduce order, is reported.
                if (tv_prefer_title.getText().toString().equals(getString(R.string._choose))
                        || preferBean == null) {
                    ToastUtils.showShort(context, "您还未选择优惠信息");
                    return;
                }
                if (tv_agreement_title.getText().toString().equals(getString(R.string._choose))
                        || agreementBean == null) {
                    ToastUtils.showShort(context, "您还未选择合作协议");
                    return;
                }
                if (tv_introduce_title.getText().toString().equals(getString(R.string._choose))
                        || introduceBean == null) {
                    ToastUtils.showShort(context, "您还未选择介绍材料");
                    return;
                }
                // The consent checkbox is checked last, so it is only reported once all three
                // picks are present.
                if (!check_agree_cb.isChecked()) {
                    ToastUtils.showShort(context, "请先同意并核对信息！");
                    return;
                }
                // This does not open the sign-code screen directly; that screen is opened only
                // from handleMessage case 10, based on the amount it reads.
                checkCount();
            }
        });

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_prefer_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CooperateStartPreferListActivity.class);
                startActivityForResult(intent, REQUEST_PREFER);
            }
        });

        tv_agreement_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CooperateStartAgreenmentListActivity.class);
                startActivityForResult(intent, REQUEST_AGREEMENT);

            }
        });

        tv_introduce_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CooperateStartIntroduceListActivity.class);
                startActivityForResult(intent, REQUEST_INTRODUCE);
            }
        });

        choose_cooperate_invite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the same four checks as the sign-code button. The friend picker opens only
                // when all of them pass, and the invite itself is sent from onActivityResult once
                // friends are chosen.
                if (tv_prefer_title.getText().toString().equals(getString(R.string._choose))
                        || preferBean == null) {
                    ToastUtils.showShort(context, "您还未选择优惠信息");
                    return;
                }
                if (tv_agreement_title.getText().toString().equals(getString(R.string._choose))
                        || agreementBean == null) {
                    ToastUtils.showShort(context, "您还未选择合作协议");
                    return;
                }
                if (tv_introduce_title.getText().toString().equals(getString(R.string._choose))
                        || introduceBean == null) {
                    ToastUtils.showShort(context, "您还未选择介绍材料");
                    return;
                }
                if (!check_agree_cb.isChecked()) {
                    ToastUtils.showShort(context, "请先同意并核对信息！");
                    return;
                }
                Intent intent = new Intent(context, CooperateStartFriendsListActivity.class);
                startActivityForResult(intent, REQUEST_USER);
            }
        });
    }

    /**
     * 查询账户余额
     */
    private void checkCount() {
        // Gives up with a toast when the XMPP connection is down instead of queuing the request.
        if (!XmppConnectionManager.getConnection(context).isConnected()) {
            Toast.makeText(context, "服务器连接失败", Toast.LENGTH_LONG).show();
            return;
        }
        AccountHelper helper = new AccountHelper(context);
        // Passes mHandler so the reply can come back through handleMessage; the first argument is
        // passed as the literal "1".
        helper.getBalance("1", mHandler);
    }

    /**
     * 发送数据
     */
    private void postData() {
        // Reached only from onActivityResult after a non-empty friend list comes back. It relies
        // on all three beans being non-null, which the invite button checked before opening the
        // picker.
        if (!XmppConnectionManager.getConnection(context).isConnected()) {
            Toast.makeText(context, "服务器连接失败", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("action", "cooperation_invite_new");
        // A GET IQ of the cooperation type whose action is cooperation_invite_new; onResult checks
        // the reply against that same action name.
        final ReIQ send = new ReIQ(m, "request", ReIQ.ReIQType.cooperation);
        send.setTo("server@chat.example");
        send.setFrom(MainApplication.getUsername() + "@" + "chat.example");
        send.setType(IQ.Type.GET);
        int cid = preferBean.getCid();
        String prefername = preferBean.getPrefername();
        String prefertitle = preferBean.getPrefertitle();
        String description = preferBean.getDescription();
        String address = preferBean.getAddress();
        String price = preferBean.getPrice();
        String rate = preferBean.getRate();
        String discount = preferBean.getDiscount();

        String agreesstime = agreementBean.getStarttime();
        String agreesetime = agreementBean.getStoptime();
        String maxicode = agreementBean.getMaxicode();
        Map<String, Object> itmap = new HashMap<String, Object>();
        // The main item carries the prefer and agreement fields; preferid is always sent as "0"
        // and normalprefered as "1".
        itmap.put("cid", cid);
        itmap.put("preferid", "0");
        itmap.put("normalprefered", "1");
        itmap.put("sellerid", MainApplication.getInstance().getUserid()); // 发送者ID
        itmap.put("sellername", MainApplication.getUsername()); // 发送者账号
        itmap.put("prefername", prefername);
        itmap.put("prefertitle", StrUtil.dealString(prefertitle));
        itmap.put("description", StrUtil.dealString(description));
        itmap.put("starttime", agreesstime); // 协议开始时间
        itmap.put("endtime", agreesetime);// 协议结束时间
        String provice = preferBean.getProvice();
        String area = preferBean.getCity();
        String district = preferBean.getDistrict();
        
        // A province containing the online marker, or a null province, gets the fixed online
        // address and regionid "0". Otherwise the address is built from the province, then the
        // city unless it is online or "不限", then the district under the same rule (added only if
        // the city was), then the street address. For example, province P, city C, district "不限"
        // and address A give "PCA".
        if(provice!=null && !provice.contains("线上")){
            itmap.put("regionid", preferBean.getRegion_id());
            StringBuilder sb = new StringBuilder();
            
            if(!provice.contains("线上(无地址)")){
                sb.append(provice);
                if(!area.contains("线上(无地址)") && !area.equals("不限")){
                    sb.append(area);
                    if(!district.contains("线上(无地址)") && !district.equals("不限")){
                        sb.append(district);
                    }
                }
            }
            // Removes the online-no-address marker from the street part so it cannot appear inside
            // the built address.
            address = address.replace("线上(无地址)", "");
            sb.append(address);
            itmap.put("address", StrUtil.dealString(sb.toString()));
            
        }else{
            itmap.put("address", "线上(无地址)");
            itmap.put("regionid", "0");
        }

        // The agreement terms come from a string resource, not from agreementBean; only the
        // agreement's start time, end time and maxicode are taken from the bean.
        itmap.put("agreeterms", getString(R.string.cooperate_agreement_content));
        itmap.put("price", price);
        itmap.put("rate", rate);
        itmap.put("discount", discount);
        itmap.put("maxicode", StrUtil.dealString(maxicode));
        itmap.put("contactfile", StrUtil.dealString(introduceBean.getFiledata()) + "");
        itmap.put("memo", StrUtil.dealString(introduceBean.getContent()) + "");

        List<ReSubItem> subItems = new ArrayList<ReSubItem>();
        // Builds one sub-item per chosen friend, each repeating the seller id and the agreement
        // period. maxicode is sent empty here while the main item carries the real one.
        for (int i = 0; i < friendBeans.size(); i++) {
            Map<String, Object> subMap = new HashMap<String, Object>();
            subMap.put("sellerid", MainApplication.getInstance().getUserid());
            subMap.put("commenderid", friendBeans.get(i).getFriendid());
            subMap.put("commendername", friendBeans.get(i).getFriendname());
            subMap.put("normalprefered", "1");
            subMap.put("maxicode", "");
            subMap.put("starttime", agreesstime); // 协议开始时间
            subMap.put("endtime", agreesetime);// 协议结束时间
            subItems.add(new ReSubItem(subMap));
        }
        ReItem reItem = new ReItem(itmap);
        reItem.addSubItem(subItems);
        send.addItem(reItem);
        // The listener is bound to send. On success it posts what 1 with the parsed cooperate
        // item; when the three-argument onSuccess matches "-2" it posts 4, shown as a low balance;
        // any other outcome posts 2.
        XmppConnectionManager.getInstance().doSend(send, new onPacketListener(send) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> items) {
                if (StrUtil.onSuccess(map, "cooperation_invite_new")) {
                    Message m = mHandler.obtainMessage();
                    m.what = 1;
                    m.obj = ManagerHelper.getCooperateItem(items, map);
                    mHandler.sendMessage(m);
                } else {
                    if (StrUtil.onSuccess(map, "cooperation_invite_new", "-2")) {
                        mHandler.sendEmptyMessage(4);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message and callback so no result is delivered after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches on what: 10 carries balance items, 1 and 2 the invite outcome, and 4 a
     * low-balance refusal. Any other value is ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                List<ReItem> items = (List<ReItem>) msg.obj;
                // Only the first item of the list is read, and its map must hold an amount entry.
                ReItem item = items.get(0);
                try {
                    // An amount below 10 blocks the sign-code screen. For example, "9.5" shows the
                    // recharge toast, while "10" or "12.3" opens GeneralSignCodeActivity with the
                    // three picked beans as extras.
                    float price = Float.parseFloat(item.getMap().get("amount").toString());
                    if (price < 10) {
                        ToastUtils.showShort(context, "您的余额不足10元，请先充值！");
                    } else {
                        Intent intent = new Intent(context, GeneralSignCodeActivity.class);
                        intent.putExtra("prefer", preferBean);
                        intent.putExtra("agreement", agreementBean);
                        intent.putExtra("introduce", introduceBean);
                        startActivity(intent);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, "您的余额不足10元，请先充值！");
                }
                break;
            case 1:
                ToastUtils.showShort(context, "发送成功");
                // Success closes the screen; failure keeps it open so the user can send again.
                finish();
                break;
            case 2:
                ToastUtils.showShort(context, "发送失败");
                break;
            case 4:
                ToastUtils.showShort(context, "您的余额不足10元，请先充值！");
                break;
        }
    }

    /**
     * Clears any still-queued messages whose what matches the message just handled.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are applied, so a cancelled picker leaves the previous choice and
        // label in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PREFER:
                    if (data != null) {
                        // A result without the expected extra leaves the bean null and the label
                        // unchanged, so the button checks still fail for that item.
                        preferBean = (PreferBean) data.getSerializableExtra("prefer");
                        if (preferBean != null) {
                            tv_prefer_title.setText(preferBean.getPrefertitle());
                        }
                    }
                    break;
                case REQUEST_AGREEMENT:
                    if (data != null) {
                        agreementBean = (AgreementBean) data.getSerializableExtra("agreement");
                        if (agreementBean != null) {
                            tv_agreement_title.setText(agreementBean.getTitle());
                        }
                    }
                    break;
                case REQUEST_INTRODUCE:
                    if (data != null) {
                        introduceBean = (IntroduceBean) data.getSerializableExtra("introduce");
                        if (introduceBean != null) {
                            tv_introduce_title.setText(introduceBean.getTitle());
                        }
                    }
                    break;
                case REQUEST_USER:
                    // friendBeans is replaced, not merged. An empty or missing list stops here
                    // with a toast, and a missing extras bundle skips silently without sending.
                    if (data != null && data.getExtras() != null) {
                        friendBeans = data.getExtras().getParcelableArrayList("friends");
                        if (friendBeans == null || friendBeans.isEmpty()) {
                            ToastUtils.showShort(context, "您还未选择合作联系人");
                            return;
                        }
                        // The invite is sent as soon as the friend picker returns, using whatever
                        // beans are currently chosen.
                        postData();
                    }
                    break;
            }
        }
    }

}
