/*
 * Collects a cardholder name and card number, regroups the number into blocks of four as it is
 * typed, and submits both through AccountHelper.addBankCard. Submission runs on the UI thread when
 * the XMPP connection is up; otherwise a new thread connects first and then submits. Replies reach
 * handleMessage through the weakly held CustomHandler, which closes the progress dialog and, on
 * code 19, returns the name and the space-free number to the caller before finishing. The
 * netremind_ll banner is shown or hidden in onResume from the connection state, and tapping it
 * opens wireless settings.
 */
package org.evtenix.main.self.cashaccount;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.XMPPException;
import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;

/**
 * 添加银行卡信息的界面
 */
public class AddCardActivity extends YSBaseActivity implements View.OnClickListener {

	/**
	 * Created with the activity on the main thread, so every message posted to it, including the
	 * helper's replies and code 11 from the connect thread, is handled there and may touch views.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private static class CustomHandler extends Handler {

		/**
		 * Held weakly so a message still queued does not keep a destroyed activity reachable.
		 */
		private WeakReference<AddCardActivity> mActivity;

		public CustomHandler(AddCardActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After a message is handled, other queued messages with the same what code are
				// dropped, so duplicate replies such as two 19s are acted on only once.
				mActivity.get().remove(msg);
			}
		}
	}

	private ProgressDialog				progressDialog;
	private LinearLayout				titlebar;
	private TextView				 	back_btn;									//返回按钮
	private TextView				 	addfriend;									//添加按钮
	private TextView				 	title;										//标题
	private ImageView					read_card_number;
	private ImageView					clear_accountname;
	private ImageView					clear_cardnumber;
	private Button						bankcard_add_btn;
	private EditText		 			cardname_text;								//户名输入框
	private EditText		 			cardnumber_text;								//卡号输入框

	private LinearLayout 				netremind_ll;

	/**
	 * Set when Add is pressed; backResult reads both later, so cardnumberString must by then hold
	 * the number with its spaces removed.
	 */
	private String						cardnameString;
	private String						cardnumberString;
	
	private Context 					context;

	/**
	 * titlebar is looked up before loadView because loadView finds the back, add and title views
	 * inside it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_balance_addcard);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}

	@Override
	protected void onResume() {
		// Relies on context, which loadView sets during onCreate, before onResume runs.
		if (XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	private void loadView() {
		context = this;
		getIntent();
		cardname_text = (EditText) findViewById(R.id.cardname_text);
		cardnumber_text = (EditText) findViewById(R.id.cardnumber_text);
		cardnumber_text.getPaint().setFakeBoldText(true);
		// Added before the clear-button watcher in listenerView, so the regrouping watcher runs
		// first on each edit.
		bankCardNumAddSpace(cardnumber_text); //卡号设置空格和格式
		clear_accountname = (ImageView) findViewById(R.id.clear_accountname);
		clear_cardnumber = (ImageView) findViewById(R.id.clear_cardnumber);
		bankcard_add_btn = (Button) findViewById(R.id.bankcard_add_btn);
		read_card_number = (ImageView) findViewById(R.id.read_card_number);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);

		title.setText("添加新银行卡");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		bankcard_add_btn.setOnClickListener(this);
		read_card_number.setOnClickListener(this);
		clear_accountname.setOnClickListener(this);
		clear_cardnumber.setOnClickListener(this);

		netremind_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent;
				// Above API level 10 the public wireless-settings action is used; older releases
				// open the settings component explicitly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});

		cardname_text.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//判断如果输入框中有内容的话就显示删除按钮，如果没有内容的话就不显示删除按钮
				String s2 = cardname_text.getText().toString();
    			// Reads the whole field rather than the changed span, so the clear icon stays
    			// visible while any character remains, including spaces.
    			if(s2.length() > 0){
    				clear_accountname.setVisibility(View.VISIBLE);
    			}else{
    				clear_accountname.setVisibility(View.GONE);
    			}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		cardnumber_text.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//判断如果输入框中有内容的话就显示删除按钮，如果没有内容的话就不显示删除按钮
				String s1 = cardnumber_text.getText().toString();
    			if(s1.length() > 0){
    				clear_cardnumber.setVisibility(View.VISIBLE);
    			}else{
    				clear_cardnumber.setVisibility(View.GONE);
    			}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_accountname:
			cardname_text.setText("");
			break;
		case R.id.clear_cardnumber:
			cardnumber_text.setText("");
			break;
		case R.id.read_card_number:
			Toast.makeText(this, "扫描银行卡", Toast.LENGTH_SHORT).show();
			break;
		case R.id.bankcard_add_btn:
			cardnameString = cardname_text.getText().toString();
			cardnumberString = cardnumber_text.getText().toString();
			// Whitespace-only input counts as empty. The minimum-length test runs on the trimmed
			// text with its grouping spaces still in it, so "1234 5" counts as 6 characters and
			// passes.
			if (cardnameString.trim().length() == 0 || cardnumberString.trim().length() == 0) {
				Toast.makeText(this, "持卡人姓名或卡号不能为空", Toast.LENGTH_SHORT).show();
			} else if (cardnumberString.trim().length() < 5) {
				Toast.makeText(context, "请输入有效的银行卡号",Toast.LENGTH_SHORT).show();
			} else {
				final AccountHelper helper = new AccountHelper(context);
				// Spaces are removed before sending, e.g. "1234 5678 9" becomes "123456789"; the
				// name is sent untrimmed.
				cardnumberString = cardnumberString.trim().replace(" ", "");
				// Shown before the connection check so both branches share it; handleMessage
				// closes it when a reply or code 11 arrives.
				progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
				progressDialog.setCancelable(true);
				if(XmppConnectionManager.getConnection(context).isConnected()){
					helper.addBankCard(cardnameString, cardnumberString,mHandler);
				}else{
					 // Connecting blocks, so it runs off the UI thread. On XMPPException the
					 // helper is never called and the activity posts code 11 to itself.
					 new Thread(new Runnable() { 
			                public void run() {
								try {
									XmppConnectionManager.getConnection(context).connect();
									helper.addBankCard(cardnameString, cardnumberString,mHandler);
								} catch (XMPPException e) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									mHandler.sendEmptyMessage(11);
									e.printStackTrace();
								}
			                } 
			            }).start(); 
				}
			}
			
			break;
		case R.id.reg_back_btn:
			finish();
			break;
		}
		
	}
	
	/**
	 * Codes 19 and -19 are the add-card results and 11 is the connect failure; each closes the
	 * dialog first. Any other code is ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 19:   //添加银行卡成功
			if (progressDialog != null) {
				progressDialog.dismiss();	
			}
			Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
			// Only success returns a result and finishes; on failure the form stays filled so the
			// user can retry.
			backResult();
			break;
		case -19:  //添加银行卡失败
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "添加失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		case 11:   //连接服务器超时
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * 添加成功后，返回银行卡信息
	 */
	private void backResult() {
		// The keys cardmaster and cardno match those BankCardListActivity reads in
		// onActivityResult.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("cardmaster",cardnameString);
		returnIntent.putExtra("cardno",cardnumberString);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	/**
	 * 输入框中自动加入空格
	 */
	private void bankCardNumAddSpace(final EditText mEditText){
		
		// The three callbacks share state: beforeTextChanged records the old length and space
		// count, onTextChanged copies the new text into buffer and decides whether to regroup, and
		// afterTextChanged rebuilds the text and places the cursor.
		mEditText.addTextChangedListener(new TextWatcher() {

			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			// Number of spaces before the edit, compared with the count after regrouping to decide
			// how far the cursor moves.
			int konggeNumberB = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				onTextLength = s.length();

				buffer.append(s.toString());

				// No regrouping when the length is unchanged or the text has 3 characters or
				// fewer. The isChanged test stops recursion: setText in afterTextChanged re-enters
				// this callback while isChanged is true, which resets it and returns, so the
				// nested afterTextChanged does nothing.
				if (onTextLength == beforeTextLength || onTextLength <= 3|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// Cursor position measured in the text as typed, before spaces are stripped
					// and reinserted.
					location = mEditText.getSelectionEnd();
					int index = 0;
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Indices are tested against the buffer as it grows, so the spaces land
						// after every 4 digits: 4, 9, 14 and 19 follow the 4th, 8th, 12th and 16th
						// digits. At most four spaces are added, and digits past the sixteenth
						// stay in one group. Example: "12345" becomes "1234 5".
						if (index == 4 || index == 9 || index == 14 || index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// The cursor moves right by the number of spaces added. Typing a fifth digit
					// into "1234" gives location 5, B 0 and C 1, so the cursor lands at 6, after
					// the new digit. Removed spaces do not move it left; the clamp below handles
					// that.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Keeps the cursor inside the new text for setSelection. Deleting the 5 from
					// "1234 5" leaves "1234" with location 5, which is clamped to 4.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
	}

	/**
	 * Removes only pending messages whose what equals this message's; messages with other codes
	 * stay queued.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		// Cleared after super so that no queued reply reaches handleMessage after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
