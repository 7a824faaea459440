/*
 * Sends the user's feedback text to the server and reports the outcome. The submit click hides the
 * soft keyboard when text is present, then calls commitOpinionToServer with the current user id,
 * which sends a user_advice request. Its callback posts message 1 on success or 2 otherwise to
 * CustomHandler, and handleMessage shows a confirmation dialog or a failure toast. The back button
 * just finishes the page, and onDestroy clears queued messages so a late reply does nothing.
 */
package org.evtenix.main.self.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 
 * 功能：意见反馈
 * 
 */
public class OpinionFeedbackActivity extends YSBaseActivity implements
		View.OnClickListener {
	private TextView back_btn, addfriend, title;
	private LinearLayout titlebar;
	private EditText opinion_content;
	private Button opinion_submit_btn;
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity weakly, so a pending reply does not keep it alive. After each message,
	 * remove drops other queued ones with the same what, so a repeated result is shown once.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<OpinionFeedbackActivity> mActivity;

		public CustomHandler(OpinionFeedbackActivity activity) {
			mActivity = new WeakReference<OpinionFeedbackActivity>(activity);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_about_feedbackopinion);
		loadView();
		listenerView();
	}

	/**
	 * 功能：加载视图
	 */
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		opinion_content = (EditText) findViewById(R.id.opinion_content);
		opinion_submit_btn = (Button) findViewById(R.id.opinion_submit_btn);
		// 自制titlebar
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("反馈意见");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		opinion_submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_submit_btn:
			String contenString = opinion_content.getText().toString();
			// The keyboard is hidden only for non-empty text; commitOpinionToServer below is
			// called for empty text as well.
			if (contenString.length() != 0) {
				//隐藏软键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			commitOpinionToServer(
					MainApplication.getInstance()
							.getUserid(), contenString);
			break;
		case R.id.reg_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// setContentView is applied after show(), so the custom success layout replaces the
			// dialog's default content, and confirm_btn is looked up in that layout.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.main_tab_self_setting_about_success_dialog);
			// 为确认按钮添加事件,关闭对话框并退出当前页面
			Button confirm_btn = (Button) window
					.findViewById(R.id.confirm_btn);
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			break;
		// Any reply that is not a user_advice success ends here, shown as a long toast while the
		// page stays open.
		case 2:
			Toast.makeText(OpinionFeedbackActivity.this, "提交失败！", Toast.LENGTH_LONG)
					.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 功能：提交反馈意见到服务器端
	 */
	public void commitOpinionToServer(String userid, String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "user_advice");
		ReIQ iq = new ReIQ(map, "request", ReIQ.ReIQType.request);
		iq.setTo("server@im.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);
		itMap.put("content", content);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);
		// The callback only posts message numbers; the dialog and toast are built later in
		// handleMessage on the handler's thread.
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "user_advice")) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Called by CustomHandler after each dispatch; removes queued messages with the same what.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Clearing the handler stops a reply that arrives after the page closes from opening a dialog
	 * on it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// handler的消息清空
		mHandler.removeCallbacksAndMessages(null);
	}

}
