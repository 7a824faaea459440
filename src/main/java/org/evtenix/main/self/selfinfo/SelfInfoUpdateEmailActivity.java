/*
 * Lets the user bind, change or unbind the email on their account through XMPP account requests,
 * switching between three layouts: the unbound prompt, the input box with its send-code and verify
 * buttons, and the bound display. Each request's result listener only posts a numbered message to
 * mHandler, so every view change happens in handleMessage. Binding runs in a fixed order: the
 * address is checked and sent with validation_email, a success reply turns the same edit box into
 * code entry, and the code goes out with email_validationCode together with the address saved
 * earlier. The email and ismodify fields are shared by all of these steps, and backResult hands
 * both to the caller.
 */
package org.evtenix.main.self.selfinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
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

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.ProgressHorBarView;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
* @ClassName: SelfInfoUpdateEmailActivity
* @Description: 绑定邮箱模块
*/
public class SelfInfoUpdateEmailActivity extends YSBaseActivity implements View.OnClickListener {
	/**
	 * Set to this activity in init; used for the toasts in handleMessage and for the unbind
	 * confirmation dialog.
	 */
	private Context context;
	private MainApplication application;
	/* 显示界面部分 */
	private LinearLayout titlebar;
	private TextView back_btn,addfriend,title;
	private EditText emailEditText;
	private ProgressHorBarView progressHorBarView;
	private Intent intent;
	private LinearLayout no_bangding,already_bangding,inputemail_layout;
	private Button check_email_btn,email_authcode_btn;
	private TextView bangding_email,remove_email,change_email,already_email;
	/**
	 * Address that is shown as bound or is being verified: it comes from the intent, is replaced
	 * by the server's value (message 3), is set at the check step and is cleared on unbind.
	 */
	private String email;
	/**
	 * True only after a successful verification (message 2) or unbinding (message 6), telling the
	 * caller to refresh its copy.
	 */
	private boolean ismodify = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_email);
		// init must run first because initView reads the intent, and setView depends on the email
		// read there; getUserInfo may later replace it through message 3.
		init();
		initView();	
		setView();
		getUserInfo();
	}

	private void init(){
		context=this;
		application = MainApplication.getInstance();
		intent=getIntent();
	}	
	
	private void initView(){
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn);
		back_btn.setOnClickListener(this);
		addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
		addfriend.setText("保存");
		addfriend.setOnClickListener(this);
		emailEditText=(EditText)findViewById(R.id.email_edit);
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); //设置输入邮箱类型
		emailEditText.setText(email);  
		bangding_email = (TextView)findViewById(R.id.bangding_email);
		bangding_email.setOnClickListener(this);
		no_bangding = (LinearLayout)findViewById(R.id.no_bangding);
		no_bangding.setVisibility(View.VISIBLE);
		check_email_btn = (Button)findViewById(R.id.check_email_btn);
		check_email_btn.setOnClickListener(this);
		remove_email = (TextView)findViewById(R.id.remove_email);
		remove_email.setOnClickListener(this);
		change_email = (TextView)findViewById(R.id.change_email);
		change_email.setOnClickListener(this);
		already_bangding = (LinearLayout)findViewById(R.id.already_bangding);
		inputemail_layout = (LinearLayout)findViewById(R.id.inputemail_layout);
		email_authcode_btn = (Button)findViewById(R.id.email_authcode_btn);
		email_authcode_btn.setOnClickListener(this);
		already_email = (TextView)findViewById(R.id.already_email);
		title=(TextView)titlebar.findViewById(R.id.title);
		title.setText("绑定邮箱");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		// This value picks the starting layout in setView; an empty address counts as unbound.
		email = intent.getStringExtra("email");
		
	}
	private void setView(){
		if(StrUtil.isEmpty(email)){
			no_bangding.setVisibility(View.VISIBLE);
		}else{
			// A bound address hides both the prompt and the input area and shows the address in
			// already_email.
			no_bangding.setVisibility(View.GONE);
			inputemail_layout.setVisibility(View.GONE);
			already_email.setText(email);
		}
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.bangding_email:
			no_bangding.setVisibility(View.GONE);
			inputemail_layout.setVisibility(View.VISIBLE);
			already_bangding.setVisibility(View.GONE);
			break;
		// The check step validates the address format before anything is sent; a rejected address
		// returns early and leaves the email field unchanged.
		case R.id.check_email_btn:
			//发送邮件验证码
			String editString=emailEditText.getText().toString();
			if(!StrUtil.isEmail(editString)){				
				Toast.makeText(this, "邮箱地址不正确,请输入常用邮箱！", Toast.LENGTH_SHORT).show();
				return;	
			}
			// Saved now so the later verify request sends this same address, even though the edit
			// box is reused for the code.
			email = emailEditText.getText().toString();
			// Created before the request so messages 1, 2 and 4 can dismiss it; once set, it also
			// stops message 3 from resetting the layout.
			progressHorBarView=new ProgressHorBarView(mHandler,this,"正在发送验证码···");
			View view = getWindow().peekDecorView();
			if (view != null) {
                  InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			requestSend();
			break;
		case R.id.email_authcode_btn:
			//进行邮件验证码输入正确性验证
			String code = emailEditText.getText().toString();
			// Only the length is checked: "12345" is rejected, while "123456" or anything longer
			// goes to the server.
			if(code.length()<6){			
				Toast.makeText(this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			requestAuthCode(code);
			break;
		case R.id.remove_email:
			// Unbinding happens only after confirmation; passing type 1 makes a success reply post
			// message 6.
			CustomDialogFactory.create(context)
			.showConfirm("确认解绑",
					"解绑后将收不到邮件，确认不接受邮件通知吗？",
					new CustomDialog.listener() {
						@Override
						public void confirm(View arg0) {
							requestAuthCode(1,application.getUserid(),true);
						}
					});
			break;
		// Changing the address reuses the input layout at the send-code stage; the email field
		// keeps the old address until a new one passes the check step.
		case R.id.change_email:		
			already_bangding.setVisibility(View.GONE);
			inputemail_layout.setVisibility(View.VISIBLE);
			check_email_btn.setVisibility(View.VISIBLE);
			email_authcode_btn.setVisibility(View.GONE);
			title.setText("变更邮箱");
			emailEditText.setText("");
			emailEditText.setHint("请输入新的邮箱地址");
			break;		
		case R.id.reg_back_btn:
			backResult();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server to mail a code to the saved email; success posts 1, which switches to code
	 * entry, and any other reply posts 4, which only dismisses the progress view so the user can
	 * retry.
	 */
	public void requestSend() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "validation_email");
				ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
				reIQ.setTo("server@chat.example");
				reIQ.setType(IQ.Type.GET);
				Map<String, Object> itMap = new HashMap<String, Object>();
				itMap.put("uid", application.getUserid());
				itMap.put("username",MainApplication.getUsername());
				itMap.put("email",email);
				reIQ.addItem(new ReItem(itMap));
				XmppConnectionManager.getInstance().doSend(reIQ,
						new onPacketListener(reIQ) {
							@Override
							public void onResult(Map<String, Object> resultMap,
									List<ReItem> resultItems) {
								if (StrUtil.onSuccess(resultMap,
										"validation_email")) {
									mHandler.sendEmptyMessage(1);

								} else {
									mHandler.sendEmptyMessage(4);
								}
							}
						});
	}
	
	/**
	 * Sends the typed code along with the saved email; success posts 2 to show the address as
	 * bound, and anything else posts 4.
	 */
	public void requestAuthCode(String code) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "email_validationCode");
				ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
				reIQ.setTo("server@chat.example");
				reIQ.setType(IQ.Type.GET);
				Map<String, Object> itMap = new HashMap<String, Object>();
				itMap.put("uid", application.getUserid());
				itMap.put("username",MainApplication.getUsername());
				itMap.put("validationCode",code);
				itMap.put("email",email);
				reIQ.addItem(new ReItem(itMap));
				XmppConnectionManager.getInstance().doSend(reIQ,
						new onPacketListener(reIQ) {
							@Override
							public void onResult(Map<String, Object> resultMap,
									List<ReItem> resultItems) {
								if (StrUtil.onSuccess(resultMap,
										"email_validationCode")) {
									mHandler.sendEmptyMessage(2);
								} else {
									mHandler.sendEmptyMessage(4);
								}
							}
						});
	}
	
/**
 * Unbind request: it carries only uid and the delBinding flag, with no code or address. A success
 * posts 6 only when type is 1, and a failure posts -6, for which handleMessage has no case.
 */
public void requestAuthCode(final int type,String uid, boolean isBind) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "email_validationCode");
				ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
				reIQ.setTo("server@chat.example");
				reIQ.setType(IQ.Type.GET);
				Map<String, Object> itMap = new HashMap<String, Object>();
				itMap.put("uid", uid);
				// 收不到邮件，不接受邮件通知
				itMap.put("delBinding", isBind);
				reIQ.addItem(new ReItem(itMap));
				XmppConnectionManager.getInstance().doSend(reIQ,
						new onPacketListener(reIQ) {
							@Override
							public void onResult(Map<String, Object> resultMap,
									List<ReItem> resultItems) {
								if (StrUtil.onSuccess(resultMap,
										"email_validationCode")) {
									if (type == 1) { // 解绑邮箱
										mHandler.sendEmptyMessage(6);
									}
								} else {
									mHandler.sendEmptyMessage(-6);
								}
							}
						});
	}


	
	/**
	 * Runs on mHandler's thread through CustomHandler. Codes: 1 code sent, 2 verified, 3 server
	 * email, 4 request failed, 5 progress text update, 6 unbound; any other value is ignored.
	 */
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1://发送验证码成功
			Toast.makeText(context, "发送验证码成功，请到邮箱查阅", Toast.LENGTH_SHORT).show();
			// The progress view exists here because the check click creates it before requestSend.
			progressHorBarView.dissmissDialog();
			emailEditText.setText("");
			emailEditText.setHint("请输入6位验证码");
			check_email_btn.setVisibility(View.GONE);
			email_authcode_btn.setVisibility(View.VISIBLE);
			View view = getWindow().peekDecorView();
			if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
			
		case 2://验证成功
			Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
			// The verify click creates no new progress view, so this dismisses the one made at the
			// send step.
			progressHorBarView.dissmissDialog();
			inputemail_layout.setVisibility(View.GONE);
			already_bangding.setVisibility(View.VISIBLE);
			already_email.setText(email);
			ismodify = true;
			View view2 = getWindow().peekDecorView();
			if (view2 != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view2.getWindowToken(), 0);
			}
			break;
			
		case 3:
			// progressHorBarView is set only by the check click, so the server's email is applied
			// only if the user has not started sending a code; otherwise setView would hide the
			// input area in the middle of the flow.
			if (progressHorBarView == null) {
				email = (String) msg.obj;
				setView();
			}
			break;

		case 4://请求失败
			progressHorBarView.dissmissDialog();
			break;
		
		case 5:
			progressHorBarView.updateTextView();
			break;
		case 6:
			no_bangding.setVisibility(View.VISIBLE);
			already_bangding.setVisibility(View.GONE);
			// Clearing email and setting ismodify makes backResult report the unbinding to the
			// caller. Case 2 sets ismodify as well.
			email = "";
			ismodify = true;
			break;
		default:
			break;
		}
	}
	
	private void getUserInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();

		itMap.put("uid", application.getUserid());

		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(
				reIQ,new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
							List<UserInfoBean> list = SelfHelper
									.getUserInfo(resultItems, resultMap);
							if (list.size() != 0) {
								// Message 3 replaces the intent's value with the server's and
								// rebuilds the layout from it, unless a code was already requested.
								mHandler.obtainMessage(3, list.get(0).getEmail()).sendToTarget();
							}
						} else {// 获取用户信息失败
							// -3 has no case in handleMessage, so a failed lookup keeps the
							// intent's email and the current layout.
							mHandler.sendEmptyMessage(-3);
						}

					}
				});
	}	
	/**
	 * Always returns RESULT_OK, even when nothing changed: opening the screen and going back
	 * returns the intent's email with ismodify false, so callers must check ismodify.
	 */
	private void backResult(){
		Intent returnIntent=new Intent();
		returnIntent.putExtra("email", email);
		returnIntent.putExtra("ismodify", ismodify);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// backResult sets the result and calls finish; super still processes the same key
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			backResult();			
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Built during field initialization on the main thread, so queued messages run on the main
	 * looper.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Static, and holds the activity only weakly, so queued messages don't keep a finished
	 * activity alive; once the activity is collected, messages are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<SelfInfoUpdateEmailActivity> mActivity;
		public CustomHandler(SelfInfoUpdateEmailActivity activity) {
			mActivity = new WeakReference<SelfInfoUpdateEmailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, any still-queued messages with the same code are removed, so two
				// quick 1s lead to only one run.
				mActivity.get().remove(msg);
			}
		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages queued at destroy time so handleMessage does not act on them after
		// teardown.
		mHandler.removeCallbacksAndMessages(null);
	}	
}
