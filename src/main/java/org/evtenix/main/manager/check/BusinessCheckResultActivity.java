/*
 * Shows the result of a merchant's coupon check and, when the check passed, lets the merchant
 * enter an amount and send a charge request over XMPP. onCreate reads the result code and payload
 * from the launching intent. setData then picks the status text and, for code 1, builds the
 * BusinessChargeBean that the confirm button fills with the amount and passes to settleCount. The
 * server reply only posts numbered messages to a handler, so every view change after sending
 * happens in handleMessage. The settleSuccess flag, shared by handleMessage, the back button and
 * onKeyDown, decides whether leaving asks for confirmation first.
 */
package org.evtenix.main.manager.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.bean.CooperateVerifyBean;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.BusinessChargeBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class BusinessCheckResultActivity extends YSBaseActivity{
	
	
	private TextView business_back;
	private TextView business_status;
	private TextView business_username;
	private EditText business_input_number;
	private Button business_confirm;
	private TextView business_maxicode;
	private LinearLayout linear_auth_fail;
	private LinearLayout titlebar;
	private TextView addfriend;
	private TextView title;
	private TextView prefer_title;



	/**
	 * Set only in the code-1 branch of setData; the confirm handler writes the entered amount into
	 * it before settleCount reads it.
	 */
	private BusinessChargeBean businessChageBean;
	private CooperateVerifyBean cooperateVerifyBean;
	/**
	 * JSON text from the intent; in case 1 its string fields are parsed into the charge bean, and
	 * when it is null an empty bean is used instead.
	 */
	private String jsonString;
	/**
	 * When non-empty, settleCount sends this code with mostly blank fields instead of the bean's
	 * values.
	 */
	private String prefercode;
	
	/**
	 * Selects the branch in setData: 1 means the check passed, 0 and -1 to -8 each show their own
	 * failure text, and any other value only hides the offer title.
	 */
	private int resultCode;
	
	private Context context;
	
	/**
	 * When true, back leaves without asking. setData clears it, and handler messages 1 to 3 set it.
	 */
	private boolean settleSuccess = false;
	
	/**
	 * Created while the activity is constructed, so it runs messages on the main thread's looper,
	 * and it holds the activity only weakly.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_check_business_result);
		// titlebar must be found before loadView, which looks up several views inside it.
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		// Order matters: init fills resultCode and the data that setData reads, and loadView binds
		// the views that setData and listenerView use.
		init();
		loadView();
		setData();
		listenerView();
	}
	
	private void init(){
		context = this;
		// getExtras() is read with no null check, so the launching intent must carry these extras.
		cooperateVerifyBean = (CooperateVerifyBean) getIntent().getExtras().getSerializable("cooperateVerifyBean");
		// If the key is absent, getInt yields 0, which setData shows as the plain failure case.
		resultCode = getIntent().getExtras().getInt("resultCode");
		jsonString = getIntent().getExtras().getString("jsonString");
		prefercode = getIntent().getExtras().getString("prefercode");
	}
	
	private void loadView(){
		business_back = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		business_status = (TextView)findViewById(R.id.business_status);
		business_username = (TextView)findViewById(R.id.business_username);
		business_input_number = (EditText)findViewById(R.id.business_input_number);
		business_maxicode = (TextView)findViewById(R.id.business_maxicode);
		business_confirm = (Button)findViewById(R.id.business_confirm);
		linear_auth_fail = (LinearLayout)findViewById(R.id.linear_auth_fail);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		prefer_title = (TextView)findViewById(R.id.prefer_title);

		title.setText("验证结果");
		business_back.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	
	private void setData(){
		settleSuccess = false;
		switch (resultCode) {
		case 1:
			prefer_title.setVisibility(View.VISIBLE);
			business_status.setText("本次消费使用人友说号：");
			business_username.setText(cooperateVerifyBean.getConsumername());
			business_maxicode.setText(StrUtil.dealXmlString(cooperateVerifyBean.getDescription()));
			if (jsonString != null) {
				JSONObject json;
				try {
					json = new JSONObject(jsonString);
					// These fields must be JSON strings holding integers; the cast and parseInt
					// turn "15" into 15.
					int preferid = Integer.parseInt((String)json.get("preferid"));
					int cooperid = Integer.parseInt((String)json.get("cooperid"));
					String normalprefered = String.valueOf(json.get("normalprefered"));
					int commendid = Integer.parseInt((String)json.get("commendid"));
					int commenderid = Integer.parseInt((String)json.get("commenderid"));
					// An empty recommenderid becomes 0, so "" gives 0 while "42" gives 42.
					int recommenderid = (((String)json.get("recommenderid")).equals("") ? 0 : Integer.parseInt((String)json.get("recommenderid")));
					// The key is read as spelled here, and settleCount sends the value back under
					// the same spelling.
					int consumerid = Integer.parseInt((String)json.get("comsumerid"));
					String consumername = cooperateVerifyBean.getConsumername();
					String name = cooperateVerifyBean.getPrefertitle();
					// Each charge made from this screen counts as one consumption.
					int consumecount = 1;
					businessChageBean = new BusinessChargeBean();
					businessChageBean.setPreferid(preferid);
					businessChageBean.setCooperid(cooperid);
					businessChageBean.setNormalprefered(normalprefered);
					businessChageBean.setCommendid(commendid);
					businessChageBean.setCommenderid(commenderid);
					businessChageBean.setRecommenderid(recommenderid);
					businessChageBean.setConsumerid(consumerid);
					businessChageBean.setConsumername(consumername);
					businessChageBean.setName(name);
					businessChageBean.setConsumecount(consumecount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Without JSON, an empty bean still lets the confirm button store an amount and
				// send.
				businessChageBean = new BusinessChargeBean();
			}
			break;
		case -1:
			// Each failure code shows its own message and hides the amount entry area and the
			// offer title.
			business_status.setText("使用人不存在!");
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			
			break;
		case -2:
			business_status.setText("推荐信息失效!");
			prefer_title.setVisibility(View.GONE);
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			break;
		case -3:
			business_status.setText("优惠已经过期!");
			prefer_title.setVisibility(View.GONE);
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			break;
		case -4:
			business_status.setText("非本商家优惠码,不可验证!");
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			break;
		case 0:
			business_status.setText("验证失败!");
			prefer_title.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			linear_auth_fail.setVisibility(View.GONE);
			break;
		case -5:
			business_status.setText("优惠码无效,不可验证!");
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			break;
		case -6:
			business_status.setText("系统繁忙,请稍候操作!");
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			break;
		case -7:
			business_status.setText("为防止误操作，5分钟之内不得重复验证同一信息!");
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			break;
		case -8:
			business_status.setText("金额不能小于（等于）0元!");
			linear_auth_fail.setVisibility(View.GONE);
			prefer_title.setVisibility(View.GONE);
			break;
		default:
			// Unknown codes leave the status text and the entry area as the layout has them.
			prefer_title.setVisibility(View.GONE);
			break;
		}
		
	}
	
	private void settleCount(BusinessChargeBean bean) {
		// Offline posts message 3 and sends nothing; otherwise message 4 shows the connecting
		// text, the IQ is built and sent, and the listener later posts 1 or 2.
		if (!XmppConnectionManager.getConnection(context).isConnected()){
			mHandler.sendEmptyMessage(3);
		}else{
			mHandler.sendEmptyMessage(4);
			MainApplication application = MainApplication.getInstance();
			Map<String, Object> wMap = new HashMap<String, Object>();
			wMap.put("action", "userconsume_charge");
			final ReIQ reIQ =  new ReIQ(wMap,"request",ReIQ.ReIQType.userconsume);
			reIQ.setTo("server@chat-host.example");
			reIQ.setFrom(MainApplication.getUsername() + "@"+ "chat-host.example");	
			reIQ.setType(IQ.Type.GET);
			Map<String, Object> itMap = new HashMap<String, Object>();
			// With no prefercode the request carries every bean field plus this merchant's user id
			// as sellerid; with a prefercode it carries the code, the consume id and the entered
			// amount, and the other fields are blanks or fixed values.
			if (StrUtil.isEmpty(prefercode)) {
				
				itMap.put("preferid", bean.getPreferid());
				itMap.put("cooperid",bean.getCooperid());
				itMap.put("normalprefered", bean.getNormalprefered());
				itMap.put("commendid", bean.getCommendid());
				itMap.put("commenderid", bean.getCommenderid());
				itMap.put("recommenderid", bean.getRecommenderid());
				itMap.put("comsumerid", bean.getConsumerid());
				itMap.put("consumername", bean.getConsumername());
				itMap.put("sellerid", application.getUserid());
				itMap.put("name", bean.getName());
				itMap.put("memo", bean.getMemo());
				itMap.put("consumeid", cooperateVerifyBean.getConsumeid());
				// An empty price is sent as "0" rather than as empty text.
				if (StrUtil.isEmpty(bean.getPrice())) {
					itMap.put("price", "0");
				}else{
					itMap.put("price", bean.getPrice());					
				}
				itMap.put("consumecount", bean.getConsumecount());
				itMap.put("discount", bean.getDiscount());
				itMap.put("payamount", bean.getPayamount());
				itMap.put("payway", bean.getPayway());
				itMap.put("settletime", bean.getSettletime());
				itMap.put("settlestatus", bean.getSettlestatus());
			
			}else{
				
				itMap.put("prefercode", prefercode);
				itMap.put("consumeid", cooperateVerifyBean.getConsumeid());
				itMap.put("preferid", "");
				itMap.put("cooperid","");
				itMap.put("normalprefered", "");
				itMap.put("commendid", "");
				itMap.put("commenderid", "");
				itMap.put("recommenderid", "");
				itMap.put("comsumerid", "");
				itMap.put("consumername", "");
				itMap.put("sellerid", "");
				itMap.put("name", "");
				itMap.put("memo", "");
				itMap.put("price", "0");
				itMap.put("consumecount", "1");
				itMap.put("discount", "");
				itMap.put("payamount", bean.getPayamount());
				itMap.put("payway", "0");
				// settletime is the current time in milliseconds, sent as text.
				itMap.put("settletime", String.valueOf(System.currentTimeMillis()));
				itMap.put("settlestatus", "1");
			}
			
			ReItem item = new ReItem(itMap);

			reIQ.addItem(item);
			// The callback only posts handler messages, so all view updates for the reply happen
			// in handleMessage on the handler's thread.
			XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
				
				@Override
				public void onResult(Map<String, Object> map, List<ReItem> list) {
					// StrUtil.onSuccess judges from the reply map whether this action succeeded;
					// success posts 1, anything else posts 2.
					if (StrUtil.onSuccess(map, "userconsume_charge")) {
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(2);
					}
					
					
				}
			});
			// Disabling the button stops a second tap from sending another charge request.
			// Message 2 enables it again when the server reports a failure.
			business_confirm.setEnabled(false);
		}
	}
	
	private void listenerView(){
		
		business_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String settleAmount = business_input_number.getText().toString();
				// Input that StrUtil.checkFloat rejects in its "+" mode is cleared, and nothing is
				// sent.
				if (!StrUtil.checkFloat(settleAmount, "+")) {
					Toast.makeText(context, "金额输入有误，请重新输入", Toast.LENGTH_LONG).show();
					business_input_number.setText("");
					return;
				}
				// The amount is stored as the raw typed text, not as a parsed number.
				businessChageBean.setPayamount(settleAmount);
				settleCount(businessChageBean);
			}
		});

		business_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Until settleSuccess is set, the title bar back button asks before leaving, the
				// same as the hardware back key.
				if (!settleSuccess) {
					showToastDialog();
				}else{
					finish();				
				}
			}
		});
	}
	
	
	// 1: settled, 2: server refused, 3: not connected, 4: connecting
	public void handleMessage(Message msg) {
		// Public so the static CustomHandler can call it; message 1 sets the flag before
		// finishing, while message 2 enables the button again for another try.
		switch (msg.what) {
		case 4:
			business_confirm.setText("与服务器连接中...");
			break;
		case 1:{
			business_confirm.setText("验证成功");
			Toast.makeText(context, "验证成功", Toast.LENGTH_LONG).show();
			settleSuccess = true;
			finish();
		}
		break;
	case 2:
		business_confirm.setText("验证失败");
		business_confirm.setEnabled(true);
		settleSuccess = true;
		Toast.makeText(context, "验证失败,请重试!", Toast.LENGTH_LONG).show();
		break;
		
	case 3:
		settleSuccess = true;
		Toast.makeText(context, "网络连接超时", Toast.LENGTH_LONG).show();
		break;
		}
	}
	
	private void showToastDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("交易提示");
		builder.setMessage("您还未完成交易验证,确定要退出吗?");
		// Confirming finishes the activity without sending any charge; cancelling only closes the
		// dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();	
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		});
		// The result of create() is unused; show() builds and shows its own dialog.
		builder.create();
		builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default back handling from finishing the
		// activity while the dialog is shown.
		if(keyCode==KeyEvent.KEYCODE_BACK && !settleSuccess){
			showToastDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Drops any queued messages with the same what, so copies already waiting after one is handled
	 * are discarded.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so none run after destruction; a reply arriving later can still
		// post new ones, and CustomHandler forwards them only while the activity is still
		// referenced.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Static, with a weak reference, so queued messages do not keep a finished activity in memory.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<BusinessCheckResultActivity> mActivity ;
		public CustomHandler(BusinessCheckResultActivity activity) {
			this.mActivity = new WeakReference<BusinessCheckResultActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The null check skips handling once the activity has been collected; get() is called
			// again for each use.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	};
}
