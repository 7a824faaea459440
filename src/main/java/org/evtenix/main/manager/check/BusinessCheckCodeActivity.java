/*
 * Screen where a merchant enters an offer code and has it checked over the XMPP connection. A
 * click trims and validates the input, checks that the connection is up, disables the button, and
 * sends a userconsume_verify request. The reply callback opens the result screen with the parsed
 * bean, the result code and the entered code. It then posts a message to mHandler, whose
 * handleMessage re-enables the button and either clears the field or shows a retry toast. UI
 * updates after the reply go through mHandler instead of being done in the callback.
 */
package org.evtenix.main.manager.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.bean.CooperateVerifyBean;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 核对验证码: 商家输入顾客出示的优惠码, 经 userconsume_verify 验证后打开验证结果界面
 */
public class BusinessCheckCodeActivity extends YSBaseActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private EditText manager_check_business_edit;// 验证码输入框
	private Button manager_check_business_result;// 验证按钮

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_check_business_code);
		context = this;
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("核对验证码");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		manager_check_business_edit = (EditText) findViewById(R.id.manager_check_business_edit);
		manager_check_business_result = (Button) findViewById(R.id.manager_check_business_result);
		back_btn.setOnClickListener(this);
		manager_check_business_result.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			// Hides the soft keyboard before leaving the screen.
			KeyBoardUtils.hidden(this);
			finish();
			break;
		case R.id.manager_check_business_result:
			// Trimming makes whitespace-only input count as empty.
			String prefercode = manager_check_business_edit.getText().toString().trim();
			if (prefercode.length() == 0) {
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (!XmppConnectionManager.getConnection(context).isConnected()) {
				Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
			} else {
				// Stays disabled until handleMessage runs, so a second request cannot be sent
				// while one is pending.
				manager_check_business_result.setEnabled(false);
				verify(prefercode);
			}
			break;
		default:
			break;
		}
	}

	/** 向服务器验证优惠码; 每个回复都打开结果界面, 由它按 resultCode 显示结果 */
	private void verify(final String prefercode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "userconsume_verify");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.userconsume);
		reIQ.setTo("server@app-server.example");
		// The sender is the logged-in username on the same domain as the server address.
		reIQ.setFrom(MainApplication.getUsername() + "@" + "app-server.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("prefercode", prefercode);
		// The code is sent as an item, not in the action map.
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> items) {
				CooperateVerifyBean bean = null;
				int resultCode;
				try {
					// String.valueOf turns a missing key into "null", which fails parsing like any
					// other non-numeric value and takes the retry path.
					resultCode = Integer.parseInt(String.valueOf(resultMap.get("resultCode")));
				} catch (NumberFormatException e) {
					mHandler.sendEmptyMessage(0);
					return;
				}
				// A bean is built only for resultCode 1 with at least one item; any other reply
				// passes a null bean along with its code.
				if (resultCode == 1 && items.size() > 0) {
					bean = ManagerHelper.getCooperateVerify(items, resultMap);
				}
				Intent intent = new Intent(context, BusinessCheckResultActivity.class);
				intent.putExtra("cooperateVerifyBean", bean);
				intent.putExtra("resultCode", resultCode);
				intent.putExtra("prefercode", prefercode);
				startActivity(intent);
				// Sent after startActivity, so the field is cleared only once the result screen
				// has been launched.
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	/** 1 已打开结果界面, 0 回复无法识别 */
	public void handleMessage(Message msg) {
		// Re-enabled on both outcomes so the merchant can try again.
		manager_check_business_result.setEnabled(true);
		if (msg.what == 0) {
			Toast.makeText(context, "验证失败,请重试!", Toast.LENGTH_SHORT).show();
		} else {
			manager_check_business_edit.setText("");
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; the WeakReference does not keep a
	 * destroyed activity alive.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<BusinessCheckCodeActivity> mActivity;

		public CustomHandler(BusinessCheckCodeActivity activity) {
			mActivity = new WeakReference<BusinessCheckCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so that none reach a finished activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
