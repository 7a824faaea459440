/*
 * Screen for changing a payment password, either by entering the old one or by proving ownership
 * of a phone number with an SMS code. Creation asks the server whether a payment password already
 * exists, and the reply chooses which inputs are shown. Every network reply, countdown tick and
 * layout switch is posted to one handler that forwards to handleMessage, which changes the views.
 * A timer drives the resend countdown on the code button. A content observer on the SMS store
 * copies a matching code from a recent message into the code field.
 */
package org.evtenix.main.self.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.MD5AndKL;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 账户安全修改支付密码
 */
@SuppressLint("ResourceAsColor") public class AccountSafetyUpdatePayPwdActivity extends YSBaseActivity implements
        View.OnClickListener {

    private EditText        checkcode_edit;
    private TextView        back_btn;
    private EditText        phonenum_edit;
    private Button          checkcode_btn;
    /**
     * Seconds left before another code may be requested. It is static, so every instance of this
     * screen shares it, and it is changed under a lock on the class. The first countdown starts
     * from 120, but stopTimer sets it to 60 for later ones.
     */
    private static int      count         = 120;
    private EditText        newPayPwdEditText;
    private EditText        confirmPayPwdEditText;
    private Context         context;
    private LinearLayout    updateLayout1;

    private Button          change_paypass_btn;
    private EditText        oldpaypwd_edit;
    private MainApplication application;
    private LinearLayout    titlebar;
    private TextView        title;
    private TextView        addfriend;
    private LinearLayout    oldpwd_layout;
    private TextView        forget_oldpass_text;
    private LinearLayout    phonetext_ll;
    private LinearLayout    check_ll;
    /**
     * True when the server reports an existing payment password, which selects the old-password
     * path in onClick. It starts false, so the code path applies until the reply arrives, and the
     * forget link sets it back to false.
     */
    private boolean         status;

    private Timer           timer         = null;
    private TimerTask       task          = null;
    /**
     * While true, the timer task keeps sleeping in one-second steps before it decrements count,
     * which holds the countdown at its current value.
     */
    private boolean         isPause       = false;
    private SmsObserver     smsObserver;   // 短信变化监听器
    private Uri             SMS_INBOX     = Uri.parse("content://sms/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_self_setting_account_safety_paypwd);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        init();
        getPayPwdStatus();
    }

    private void init() {
        application = MainApplication.getInstance();
        context = this;
        newPayPwdEditText = (EditText) findViewById(R.id.new_paypwd_text);
        confirmPayPwdEditText = (EditText) findViewById(R.id.confirm_new_paypwd_text);

        change_paypass_btn = (Button) findViewById(R.id.change_paypass_btn);
        checkcode_btn = (Button) findViewById(R.id.checkcode_btn);
        checkcode_btn.setOnClickListener(this);

        updateLayout1 = (LinearLayout) findViewById(R.id.update_pwd_layout1);
        oldpwd_layout = (LinearLayout) findViewById(R.id.forget_pass_ll);

        oldpaypwd_edit = (EditText) findViewById(R.id.oldpaypwd_edit);
        checkcode_edit = (EditText) findViewById(R.id.checkcode_edit);
        phonenum_edit = (EditText) findViewById(R.id.edit_pho_number);

        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("修改支付密码");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        back_btn.setOnClickListener(this);

        change_paypass_btn.setOnClickListener(this);
        oldpwd_layout.setVisibility(View.GONE);
        forget_oldpass_text = (TextView) findViewById(R.id.forget_oldpass_text);
        forget_oldpass_text.setOnClickListener(this);
        phonetext_ll = (LinearLayout) findViewById(R.id.phonetext_ll);
        check_ll = (LinearLayout) findViewById(R.id.check_ll);
        smsObserver = new SmsObserver(this, mHandler);
        // Registered with notifyForDescendants set to true, so changes under any child of the SMS
        // URI reach the observer. onDestroy unregisters it.
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
    }

    private void getPayPwdStatus() {
        AccountHelper helper = new AccountHelper(context);
        // The reply is expected as message 15, carrying a Boolean that says whether a payment
        // password is already set.
        helper.getUserPayPwd(mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checkcode_btn:
            String phonenum = StrUtil.replaceBlank(phonenum_edit.getText().toString());
            // Spaces are stripped before the number is checked, so a number typed in groups still
            // passes. The countdown starts as soon as the request is sent, before the server
            // answers; a failure reply (-16) stops it again.
            if (StrUtil.isMobileNO(phonenum)) {
                AccountHelper helper = new AccountHelper(context);
                helper.sendSMSVerifyCode(phonenum, mHandler);
                startTimer();
            } else {
                Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.forget_oldpass_text:
            // Switches the layout to the phone and code inputs through the same handler path that
            // the status reply uses.
            mHandler.sendEmptyMessage(7);
            status = false;
            break;
        case R.id.change_paypass_btn:
            String newPayPwd = newPayPwdEditText.getText().toString();
            String confirmPayPwd = confirmPayPwdEditText.getText().toString();
            if (status) {
                String oldPayPwd = oldpaypwd_edit.getText().toString();
                // On the old-password path all three fields must be non-blank. Type 0 is sent with
                // a null verify code.
                if (oldPayPwd.trim().length() != 0 && newPayPwd.trim().length() != 0 && confirmPayPwd.trim().length() != 0) {
                    if (newPayPwd.equals(confirmPayPwd)) {
                        try {
                            postUserPayPwd(newPayPwd, oldPayPwd, null, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "支付密码修改失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "新支付密码不一致，请重新输入", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
                }
            } else {
                String verifyCode = checkcode_edit.getText().toString();
                if (verifyCode.length() != 0) {
                    if (newPayPwd.trim().length() != 0 && confirmPayPwd.trim().length() != 0) {
                        if (newPayPwd.equals(confirmPayPwd)) {
                            try {
                                // On the code path the old password is sent as an empty string,
                                // which postUserPayPwd still hashes, together with type 1.
                                postUserPayPwd(newPayPwd, "", verifyCode, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, "支付密码修改失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "新支付密码不一致，请重新输入", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
                }
            }

            // The keyboard is hidden after every press of the change button, whatever the
            // validation result, as long as the window already has a decor view.
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            break;
        case R.id.reg_back_btn:
            finish();
            break;
        }
    }

    /**
     * Runs on the handler's thread for every message posted to mHandler. Negative codes are
     * failures, 1 to 7 switch layouts or report results, 8 is a countdown tick, and 15 and 16 are
     * server replies.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case -16: // 验证码发送失败
            Toast.makeText(context, "验证码发送失败，手机号必须是注册号码", Toast.LENGTH_LONG).show();
            stopTimer();
            // Pending ticks are dropped so that a queued 8 cannot overwrite the restored button
            // text with a countdown.
            mHandler.removeMessages(8);
            checkcode_btn.setClickable(true);
            checkcode_btn.setText("获取验证码");
            checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
            break;
        case -5: // 请求失败，显示服务器返回的信息
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) msg.obj;
            String str = String.valueOf(map.get("message"));
            // String.valueOf turns a missing "message" entry into the text "null", which is
            // replaced by a generic error word.
            if (str.equals("null")) {
                str = "异常";
            }
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            break;
        case 1:
            updateLayout1.setVisibility(View.VISIBLE);
            titlebar.setVisibility(View.GONE);
            break;
        case 2:
            updateLayout1.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(com.yx.common.lib.R.string.login_activity_wrong), Toast.LENGTH_LONG).show();
            break;
        case 3:
            updateLayout1.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(com.yx.common.lib.R.string.login_activity_connect_fail), Toast.LENGTH_SHORT).show();
            break;
        case 4:
            updateLayout1.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);

            Toast.makeText(this, getString(com.yx.common.lib.R.string.login_activity_null), Toast.LENGTH_SHORT).show();
            break;
        case 5: // 修改成功
            new AlertDialog.Builder(context).setTitle("密码").setMessage("支付密码修改成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AccountSafetyUpdatePayPwdActivity.this.finish();
                }
            }).show();
            break;
        case 6: // 已设置支付密码，显示旧密码输入
            phonetext_ll.setVisibility(View.GONE);
            check_ll.setVisibility(View.GONE);
            oldpwd_layout.setVisibility(View.VISIBLE);
            break;
        case 7: // 通过手机验证码修改
            phonetext_ll.setVisibility(View.VISIBLE);
            check_ll.setVisibility(View.VISIBLE);
            oldpwd_layout.setVisibility(View.GONE);
            break;
        case 8: // 倒计时刷新
            updateTextView();
            break;
        case 15: // 支付密码状态
            // The unboxing cast throws if the reply carries anything other than a Boolean. The
            // result is turned into message 6 or 7 rather than into a direct view change.
            status = (Boolean) msg.obj;
            if (status) {
                mHandler.sendEmptyMessage(6);
            } else {
                mHandler.sendEmptyMessage(7);
            }
            break;
        case 16: // 验证码发送成功
            Toast.makeText(context, "验证码已经发送", Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

    /**
     * Builds an account IQ with action set_pay_pwd and one item holding the user id, the type,
     * both passwords as MD5 hashes and the verify code, then sends it over the shared XMPP
     * connection. The result is posted to mHandler as 5 on success or as -5 with the whole result
     * map, so the view changes run on the handler's thread.
     */
    public void postUserPayPwd(String newPayPwd, String oldPayPwd, String verifyCode, int type) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "set_pay_pwd");
        final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", application.getUserid());
        itMap.put("type", type);
        itMap.put("oldpaypwd", MD5AndKL.MD5(oldPayPwd));
        itMap.put("newpaypwd", MD5AndKL.MD5(newPayPwd));
        itMap.put("verifycode", verifyCode);

        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if (StrUtil.onSuccess(resultMap, "set_pay_pwd")) {
                    mHandler.sendEmptyMessage(5);
                } else {
                    Message message = new Message();
                    message.what = -5;
                    message.obj = resultMap;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Only one task is allowed at a time: a second call while a countdown runs returns at once, so
     * repeated presses do not speed up the countdown.
     */
    private void startTimer() {
        if (task != null) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // The tick is posted before the decrement, so the first display shows the full
                    // count (120 on the first run) and the next tick shows one less.
                    sendMessage(8);
                    do {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    } while (isPause);
                    synchronized (AccountSafetyUpdatePayPwdActivity.class) {
                        // A task that stopTimer has already replaced or cleared does not change
                        // count, even if its run had started before the cancel.
                        if (task == this) {
                            count--;
                        }
                    }
                }
            };
        }
        if (timer != null && task != null)
            timer.schedule(task, 1000, 1000);
    }

    /**
     * Called for every tick. At count > 0 it disables the button and shows, for example,
     * "119秒可重发". At 0 it restores the button and stops the timer, which also resets count for the
     * next request.
     */
    private void updateTextView() {
        checkcode_btn.setText(String.valueOf(count));
        if (count > 0) {
            checkcode_btn.setClickable(false);
            checkcode_btn.setText(count + "秒可重发");
            checkcode_btn.setBackgroundColor(getResources().getColor(R.color.gray3));
        } else {
            checkcode_btn.setClickable(true);
            checkcode_btn.setText("获取验证码");
            checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
            stopTimer();
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is discarded, and startTimer creates
            // a new one.
            timer.cancel();
            timer = null;
        }
        synchronized (AccountSafetyUpdatePayPwdActivity.class) {
            if (task != null) {
                task.cancel();
                task = null;
            }
            count = 60;
        }
    }

    public void sendMessage(int v) {
        if (mHandler != null) {
            // Message.obtain reuses a pooled message and sets mHandler as its target. The null
            // check covers a call made before the field initializer has run.
            Message message = Message.obtain(mHandler, v);
            mHandler.sendMessage(message);
        }
    }

    /**
     * 获取手机的短信
     * 
     * @throws Exception
     */
    public void getSmsFromPhone() throws Exception {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body", "address", "person"};// 读取person：发件人，address：手机号，body：短信内容
        // The SMS date column is in epoch milliseconds, so this keeps rows from the last 600,000
        // ms, which is ten minutes.
        String where = " date >  " + (System.currentTimeMillis() - (10 * 60 * 1000));//最近十分钟的短信
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (null == cur) {
            return;
        }
        try {
            // Only the newest row in that window is checked. It must contain both fixed keywords
            // before StrUtil.isMobileVerify extracts the code into the input field.
            if (cur.moveToNext()) {
                String body = cur.getString(cur.getColumnIndex("body"));
                if (null != body && body.contains("友说") && body.contains("验证码")) {
                    checkcode_edit.setText(StrUtil.isMobileVerify(body));
                }
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so it is bound to the main
     * looper. The SMS observer and every network callback post to it.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive.
     * Messages that arrive after the activity is collected are ignored.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<AccountSafetyUpdatePayPwdActivity> mActivity;

        public CustomHandler(AccountSafetyUpdatePayPwdActivity activity) {
            this.mActivity = new WeakReference<AccountSafetyUpdatePayPwdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After each message is handled, any still-queued messages with the same code are
                // removed, which drops duplicate ticks or layout switches that were posted in a
                // burst.
                mActivity.get().remove(msg);
            }
        }
    }

    /**remove 删除消息*/
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped and queued messages are cleared before the observer is
        // unregistered, so no tick or reply reaches the torn-down views.
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    /**
     * Inner class, so it can call getSmsFromPhone on the owning activity. The context argument is
     * not stored.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            // Passing mHandler makes onChange run on the main thread, which lets getSmsFromPhone
            // set the code field directly.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A failing query or parse is caught here, so an SMS change never ends the screen.
            try {
                getSmsFromPhone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
