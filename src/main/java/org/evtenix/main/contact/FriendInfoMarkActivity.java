/*
 * Lets the user edit the remark for one friend. It reads the current remark ("byname") and the
 * friend's name ("fname") from the launching intent and fills the text field with the remark. The
 * done button sends a set_friend_nick request over XMPP. The server reply arrives on a listener
 * callback, which posts message 1 (failure) or message 2 (success) to a handler. On message 2 the
 * local friend table is updated, result code 20 is returned with the new remark, and the screen
 * closes. A clear icon is shown whenever the field is not empty.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class FriendInfoMarkActivity extends YSBaseActivity {

	/**
	 * byname is the incoming remark; it prefills the field and is used to detect "no change".
	 * fname identifies whose remark is changed. Either is null if its extra is absent.
	 */
	private String byname, fname;
	private TextView addfriend;
	private TextView title;
	private TextView back_btn;
	private EditText add_friend_mark;
	private LinearLayout titlebar;
	private ImageView clear_input;
	private Context context;

	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Holds the activity only weakly, so a message that arrives after the activity is collected is
	 * dropped instead of being dispatched. After each dispatch it removes any other queued
	 * messages with the same what.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<FriendInfoMarkActivity> mActivity;

		public CustomHandler(FriendInfoMarkActivity activity) {
			super();
			mActivity = new WeakReference<FriendInfoMarkActivity>(activity);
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
		setContentView(R.layout.main_tab_contact_add_friendmark);
		init();
		loadView();
		setData();
		listenerView();
	}

	private void init() {
		context = this;
		Intent intent = getIntent();
		byname = intent.getStringExtra("byname");
		fname = intent.getStringExtra("fname");
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		add_friend_mark = (EditText) findViewById(R.id.add_friend_mark);
		clear_input = (ImageView) findViewById(R.id.clear_input);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
	}

	private void setData() {
		title.setText("修改备注");
		addfriend.setText("完成");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		// An empty or missing remark leaves the field blank. Otherwise the cursor is placed at the
		// end of the prefilled text.
		if (StrUtil.isEmpty(byname)) {
			add_friend_mark.setText("");
		} else {
			add_friend_mark.setText(byname);
			add_friend_mark.setSelection(add_friend_mark.getText().toString()
					.length());
		}
	}

	private void listenerView() {
		add_friend_mark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Visibility follows the text length after every change. A fresh click listener is
				// attached on each non-empty change. Clearing the text fires this watcher again,
				// which hides the icon.
				if (add_friend_mark.getText().toString().length() > 0) {
					clear_input.setVisibility(View.VISIBLE);
					clear_input.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							add_friend_mark.setText("");
						}
					});
				} else {
					clear_input.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(FriendInfoMarkActivity.this);
				finish();
			}
		});
		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String byName = add_friend_mark.getText().toString();
				// The trimmed input is compared with the original remark. With an original of
				// "Tom", the input " Tom " closes the screen without a request, while "Tom2" is
				// sent exactly as typed, untrimmed. A null original never matches, so any input is
				// sent.
				if (byName.trim().equals(byname)) {
					finish();
				} else {
					changeByName(fname, byName);
				}
				KeyBoardUtils.hidden(FriendInfoMarkActivity.this);
			}
		});
	}

	/**
	 * Builds a friend-type ReIQ with the action set_friend_nick and a single item carrying fname
	 * and nick. The reply is handled later in onResult. If onSuccess rejects the reply, no message
	 * is posted and the screen stays open.
	 */
	private void changeByName(final String fname, final String nick) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "set_friend_nick");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@chatserver.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("fname", fname);
		itMap.put("nick", nick);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "set_friend_nick")) {
							// Only resultCode "1" counts as success. Any other code, including a
							// missing one, posts the failure message.
							if ("1".equals(resultMap.get("resultCode"))) {
								mHandler.sendEmptyMessage(2);
								FriendsProvider.getInstance(context)
										.updateByNameByFriendName(
												add_friend_mark.getText()
														.toString(), fname);
							} else {
								mHandler.sendEmptyMessage(1);
							}
						}
					}
				});
	}

	/**
	 * Called through CustomHandler. Message 2 writes the field text to the local friend table,
	 * returns it under "remark" with result code 20, and finishes the activity.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			FriendsProvider.getInstance(context).updateByNameByFriendName(
					add_friend_mark.getText().toString(), fname);
			Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("remark", add_friend_mark.getText().toString());
			setResult(20, intent);
			finish();
			break;
		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so that no toast or finish runs against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
