/*
 * Shows a cooperation agreement screen whose title-bar back and close controls both finish the
 * activity, with a confirm button that the caller can hide. Pressing confirm builds an XMPP IQ
 * request with the stored "preferid" and the agreement text from resources, then sends it through
 * the shared connection manager. The reply callback does not touch the UI itself. It posts message
 * 1 (success) or 2 (failure) to a handler, which shows the matching toast. The handler holds the
 * activity only weakly, and onDestroy drops any messages still queued.
 */
package org.evtenix.main.manager.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 合作协议页面
 * 
 * 
 */
public class CooperateStartCommenAgreenActivity extends YSBaseActivity {
	private LinearLayout titlebar;
	private TextView textView1,addfriend,title;
	private Context context;
	private Button cooperate_agreement_confirm;
	private boolean isVisible;
	private SharedPreferences preferences;
	/**
	 * Created as the activity is constructed, so it uses the looper of the thread building the
	 * activity; postData's reply callback only posts codes to it.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_manager_agreement);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		// Order matters: init must set isVisible before loadView reads it, and titlebar must
		// already be found because loadView looks its children up inside it.
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}
	
	
	private void init() {
		context = this;
		// Read later in postData for the "preferid" value sent to the server.
		preferences = CooperateStartCommenAgreenActivity.this.getSharedPreferences("evtenix_sp", MODE_PRIVATE);
		Intent intent=getIntent();
		// A missing extra counts as true, so the confirm button is hidden only when the caller
		// explicitly passes false.
		isVisible=intent.getBooleanExtra("isVisible", true);
	}

	private void loadView() {
		textView1 = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		cooperate_agreement_confirm = (Button)findViewById(R.id.cooperate_agreement_confirm);
		cooperate_agreement_confirm.setVisibility(View.VISIBLE);
		if(!isVisible){
			cooperate_agreement_confirm.setVisibility(View.GONE);
		}
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);

		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("合作协议");
		addfriend.setText("关闭");
		textView1.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);

	}

	private void getData() {
	}

	private void setData() {
	}
	private void listenerView() {
		
		addfriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cooperate_agreement_confirm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				postData();
			}
			
		});
	}
	
	private void postData() {
		//准备数据
		Map<String,Object> map = new HashMap<String, Object>();
		// The same action string is the key that onResult checks with StrUtil.onSuccess, so both
		// must stay in step.
		map.put("action", "preferential_addagreeterms");
		

		ReIQ iq = new ReIQ(map, "request",ReIQ.ReIQType.preferential);
		//准备IQ服务器节点信息
		iq.setTo("server@chat.example");
		iq.setFrom(MainApplication.getUsername()+"@"+"chat.example");
		iq.setType(IQ.Type.GET);
		
		Map<String, Object> itmap = new HashMap<String, Object>();
		// Falls back to "0" when no preferid has been stored.
		itmap.put("preferid", preferences.getString("preferid", "0"));
		itmap.put("agreeterms", getString(R.string.cooperate_agreement_content));
		
		ReItem ite = new ReItem(itmap);
		iq.addItem(ite);
		
		// Any reply that StrUtil.onSuccess does not accept for this action, including a failure
		// result, becomes message 2.
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if(StrUtil.onSuccess(map, "preferential_addagreeterms")){
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}
	

	/**
	 * Static and holding a WeakReference, so a queued message does not keep a finished activity
	 * reachable; once the activity is gone, messages are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<CooperateStartCommenAgreenActivity> mActivity;

		public CustomHandler(CooperateStartCommenAgreenActivity activity) {
			this.mActivity = new WeakReference<CooperateStartCommenAgreenActivity>(
					activity);
		}

		@Override		
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, removes any further queued messages with the same code.
				mActivity.get().remove(msg);
			}
		}
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 同步成功，提示用户
			Toast.makeText(context, "同步成功", Toast.LENGTH_LONG).show();
			break;
		case 2: // 同步失败，提示用户
			Toast.makeText(context, "同步失败", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, so no toast appears after the
		// screen is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

}
