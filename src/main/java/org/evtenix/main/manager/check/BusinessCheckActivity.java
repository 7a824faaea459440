/*
 * Screen offering three ways to verify a customer's purchase: scanning a QR code here, or opening
 * the check-code and receive-code screens. A scan launches the ZBar capture screen for a result;
 * the returned text is parsed as JSON, turned into plain maps and lists by toMap, and sent over
 * XMPP as a userconsume_verify request. The reply either opens the result screen with the
 * verification bean, the raw scan text and the result code, or shows a failure toast. The raw scan
 * text waits in jsonString between the scan and the reply.
 */
package org.evtenix.main.manager.check;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.ZbarCaptureActivity;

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
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class BusinessCheckActivity extends YSBaseActivity implements View.OnClickListener {

	//扫描二维码
	public static final int REQUEST_QRCODE = 0xff;
	/**
	 * Result code the capture screen must return for a scan to be processed; any other result code
	 * is ignored without a message.
	 */
	public static final int RESULT_QRCODE = 0x0f;
	private LinearLayout titlebar;
	private Context context;
	private TextView back_btn;// 回退按钮
	private LinearLayout check_code_ll;// 核对验证码
	private LinearLayout receive_code_ll;// 接收验证码
	private TextView addfriend;// 添加联系人
	private TextView title;
	private LinearLayout netremind_ll;// 没有网络提醒
	// 扫描二维码
	private LinearLayout manager_check_business_checkqrcode_ll;// 扫描二维码按钮
	/**
	 * Holds the last scanned text so the asynchronous reply handler can forward it; a second scan
	 * before the reply arrives overwrites it.
	 */
	private String jsonString = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_check_business);
		// titlebar must be found before loadView, which looks up the back, add-friend and title
		// views inside it.
		titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
		// init must run first because the click listeners and getData use context.
		init();
		loadView();
		listenerView();
	}
	

	private void init() {
		context = this;
	}

	private void loadView() {
		manager_check_business_checkqrcode_ll = (LinearLayout) this.findViewById(R.id.manager_check_business_checkqrcode_ll);// 二维码验证
		check_code_ll = (LinearLayout) this.findViewById(R.id.check_code_ll);// 核对验证码
		receive_code_ll = (LinearLayout) this.findViewById(R.id.receive_code_ll);// 接收验证码
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		netremind_ll = (LinearLayout) this.findViewById(R.id.netremind_ll);
		title.setText("交易验证");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {

		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Above API 10 the generic wireless-settings action is used; older versions
				// address the settings component directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});

		manager_check_business_checkqrcode_ll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, ZbarCaptureActivity.class);
						startActivityForResult(intent, REQUEST_QRCODE);
					}
				});

		receive_code_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,BusinessReceiveCodeActivity.class);
				startActivity(intent);
			}
		});

		check_code_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,BusinessCheckCodeActivity.class);
				startActivity(intent);
			}
		});

	}
	
	
	//处理扫码返回的数据
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_QRCODE) {
			if (resultCode == RESULT_QRCODE) {
				// Whitespace-only scan text counts as a failed scan.
				if(data != null && !data.getStringExtra("result").toString().trim().equals("")){
					try {
						jsonString = data.getStringExtra("result");
						JSONObject jsonObject = new JSONObject(jsonString);//解析json串
						getData(jsonObject);//请求服务器验证消费信息
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "数据丢失，获取数据失败", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, "扫码失败！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	
	//请求服务器获取数据
	private void getData(JSONObject jsonObject) throws Exception{
		// Without a live XMPP connection the network reminder bar is shown, whose tap opens
		// wireless settings, and nothing is sent.
		if (!XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.VISIBLE);
			Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
		} else {
			netremind_ll.setVisibility(View.GONE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "userconsume_verify");
			// The action goes in the header map and the scanned fields in a single item; the
			// request is sent as an IQ GET.
			ReIQ resIQ = new ReIQ(map, "request", ReIQ.ReIQType.userconsume);
			resIQ.setTo("server@app-server.example");// 账户
			resIQ.setFrom(MainApplication.getUsername() + "@"
					+ "app-server.example");
			resIQ.setType(IQ.Type.GET);
			ReItem item = new ReItem(toMap(jsonObject));
			resIQ.addItem(item);
			XmppConnectionManager.getInstance().doSend(resIQ, new onPacketListener(resIQ) {
						
						@Override
						public void onResult(Map<String, Object> resultSet,
								List<ReItem> itemlist) {
							// Only a successful "userconsume_verify" reply opens the result
							// screen; otherwise a toast reports the failure. If the reply has no
							// items, bean stays null and null is passed as the extra.
							if (StrUtil.onSuccess(resultSet,"userconsume_verify")) {
								CooperateVerifyBean bean = null;
								if(itemlist.size()>0){
									bean = ManagerHelper.getCooperateVerify(itemlist, resultSet);
								}
								Intent intent = new Intent();
								intent.setClass(context, BusinessCheckResultActivity.class);
								intent.putExtra("cooperateVerifyBean",bean);
								intent.putExtra("jsonString", jsonString);	
								// Expects resultCode in the reply as integer text, e.g. "0"
								// becomes 0 in the extra.
								intent.putExtra("resultCode",Integer.valueOf(resultSet.get("resultCode").toString()));
								startActivity(intent);
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "验证失败,请重试!", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
		}
	}
	
	
	
	 /**
	  * Walks every key and converts each value through fromJson, so nested objects and arrays
	  * become Maps and Lists, e.g. {"a":[1,{"b":null}]} becomes a=[1,{b=null}].
	  */
	 public static Map<String,Object> toMap(JSONObject object) throws JSONException {
	        Map<String,Object> map = new HashMap<String,Object>();

	        Iterator<?> keysItr = object.keys();
	        while(keysItr.hasNext()) {
	            String key = (String) keysItr.next();
	            map.put(key, fromJson(object.get(key)));
	        }
	        return map;
	    }

	    /**
	     * Keeps element order, converting each element the same way as a map value.
	     */
	    public static List<Object> toList(JSONArray array) throws JSONException {
	        List<Object> list = new ArrayList<Object>();
	        for(int i = 0; i < array.length(); i++) {
	            list.add(fromJson(array.get(i)));
	        }
	        return list;
	    }
	    
	    /**
	     * JSONObject.NULL becomes Java null; strings, numbers and booleans pass through unchanged.
	     */
	    public static Object fromJson(Object json) throws JSONException {
	        if (json == JSONObject.NULL) {
	            return null;
	        } else if (json instanceof JSONObject) {
	            return toMap((JSONObject) json);
	        } else if (json instanceof JSONArray) {
	            return toList((JSONArray) json);
	        } else {
	            return json;
	        }
	    }
	
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the title-bar back button is registered with this handler, and it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
