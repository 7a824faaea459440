/*
 * Collects a bank card number, card holder, amount and remark for a cash withdrawal, checks them,
 * and passes a summary to GiftPayActivity to obtain a payment password. When that screen returns
 * OK, the saved fields and the password go to AccountHelper.withdrawals together with mHandler,
 * whose message codes lead either to a failure toast or to the success screen. A card can also be
 * picked in BankCardListActivity. As the user types, the card field is grouped into fours with
 * spaces, and these spaces are stripped again before validation.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;

public class GetCashActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar;

	private TextView back_btn, addfriend, title;

	private ImageView clear_cardnumber, chose_card;

	private EditText cardnumber_text, cash_money, card_master_text, remark_txt;

	private Context context;

	List<?> list;

	private Button confirm_btn;

	LayoutInflater inflater;

	private static final int PAYRETURN = 111;

	/**
	 * These are set when confirm passes validation and reused for the withdrawal call and the
	 * success screen, so edits made to the inputs afterwards are not sent.
	 */
	private String cardno, cardmaster, cash, remark;
	
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_get_cash);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		ListenerView();
	}

	/**
	 * 加载View
	 */
	private void loadView() {
		context = GetCashActivity.this;
		cardnumber_text = (EditText) findViewById(R.id.cardnumber_text);
		cardnumber_text.getPaint().setFakeBoldText(true);
		bankCardNumAddSpace(cardnumber_text);
		clear_cardnumber = (ImageView) findViewById(R.id.clear_cardnumber);
		chose_card = (ImageView) findViewById(R.id.chose_card);
		cash_money = (EditText) findViewById(R.id.cash_money);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		card_master_text = (EditText) findViewById(R.id.card_master);
		remark_txt = (EditText) findViewById(R.id.remark_txt);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("提现");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		list = new ArrayList();
		inflater = getLayoutInflater();

	}

	/**
	 * 监听事件
	 */
	private void ListenerView() {
		back_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
		chose_card.setOnClickListener(this);
		clear_cardnumber.setOnClickListener(this);
		// This watcher only toggles the clear icon; the spacing is done by the separate watcher
		// added in loadView.
		cardnumber_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (cardnumber_text.getText().toString().length() > 0) {
					clear_cardnumber.setVisibility(View.VISIBLE);
				} else {
					clear_cardnumber.setVisibility(View.GONE);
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
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.clear_cardnumber:
			cardnumber_text.setText("");
			break;
		case R.id.chose_card:
			intent = new Intent();
			intent.setClass(GetCashActivity.this, BankCardListActivity.class);
			bundle = new Bundle();
			bundle.putString("my_card", "请选择银行卡");
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.confirm_btn:
			cardmaster = card_master_text.getText().toString().trim();
			// Displayed text such as "1234 5678 9012" becomes "123456789012". At least 5 digits
			// are required, which also keeps the last-four substring below in range.
			cardno = cardnumber_text.getText().toString().trim()
					.replace(" ", ""); // 去掉空格

			// 判断银行卡号输入长度
			if (cardno.length() < 5 || cardmaster.length() < 1) {
				Toast.makeText(context, "请输入有效的银行卡号和持卡人姓名",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 判断金额，10元以上
			cash = cash_money.getText().toString();
			try {
				// The empty check runs first, so an empty field gets the amount message rather
				// than a parse exception. Non-numeric or out-of-int-range text falls to the catch,
				// which also empties the field.
				if ("".equals(cash) || Integer.parseInt(cash) < 10) {
					Toast.makeText(context, "请输入提现金额，10元以上",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(context, "金额输入有误,请重新输入",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				cash_money.setText("");
				break;
			}
			// 备注
			remark = remark_txt.getText().toString();
			intent = new Intent();
			// Builds the summary with a fixed fee of 2 subtracted: an amount of 50 shows 48 as
			// received. Since cash is at least 10, the result is at least 8.
			String descString = "提现\n持卡人：" + cardmaster + "    " + "卡号尾数（"
					+ cardno.substring(cardno.length() - 4, cardno.length())
					+ "）\n备注：" + remark + "\n金额：" + cash + "元    手续费2元\n实际到账金额："
					+ (Integer.parseInt(cash) - 2) + "元";
			intent.putExtra("tradeDesc", descString);
			intent.putExtra("get_cash_btn", "立即提现");
			intent.setClass(context, GiftPayActivity.class);
			startActivityForResult(intent, PAYRETURN);
			break;
		case R.id.reg_back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called through CustomHandler. Code -20 shows the "message" entry of the Map in msg.obj, or a
	 * fallback text. Code 20 opens GetCashSuccessActivity with the holder, last four digits and
	 * amount, then finishes this screen.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 1.提现失败
		case -20:
			Map<String, Object> data = (Map<String, Object>) msg.obj;
			Toast.makeText(
					context,
					"提现失败："
							+ (data.get("message") == null ? "异常" : data
									.get("message")), Toast.LENGTH_SHORT)
					.show();
			break;
		// 2.提现成功
		case 20:
			Intent paySuccessIntent = new Intent();
			paySuccessIntent
					.putExtra("carddesc", cardmaster + "（尾号 "
							+ cardno.substring(cardno.length() - 4, cardno.length())
							+ "）");
			paySuccessIntent.putExtra("cash", cash + "元");
			paySuccessIntent.setClass(context, GetCashSuccessActivity.class);
			startActivity(paySuccessIntent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled returns change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				cardnumber_text.setText(data.getStringExtra("cardno"));
				card_master_text.setText(data.getStringExtra("cardmaster"));
				break;
			case PAYRETURN:
				// 提现
				String paypwd = data.getStringExtra("paypwd");
				AccountHelper helper = new AccountHelper(context);
				helper.withdrawals(remark, cash, paypwd, cardno, cardmaster,
						mHandler);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inserts a space after every four digits. beforeTextChanged records the old length and its
	 * space count. onTextChanged copies the new text into buffer and flags a change, unless the
	 * length is unchanged, the text has at most 3 characters, or the call comes from this
	 * watcher's own setText.
	 */
	private void bankCardNumAddSpace(final EditText mEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;// 记录文本框字符串里的空格数

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// The isChanged test catches the nested callback caused by setText in
				// afterTextChanged. There isChanged is still true, so it is reset and the nested
				// afterTextChanged does nothing.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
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
					// Positions 4, 9, 14 and 19 are counted in the growing buffer, so each insert
					// shifts the later digits. For example, "123456789012" becomes "1234 5678
					// 9012", and at most four spaces are added.
					while (index < buffer.length()) {
						// 四个数字添加一个空格
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Moves the cursor right by the number of newly added spaces so it stays after
					// the typed digit. When spaces were removed it stays put, and the clamp below
					// keeps it within the new text.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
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
	 * Holds the activity only through a weak reference, so a pending message does not keep a
	 * closed screen reachable; once the activity is gone, messages are dropped. After handling,
	 * queued messages with the same code are removed.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<GetCashActivity> mActivity;
		public CustomHandler(GetCashActivity activity) {
			mActivity = new WeakReference<GetCashActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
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
		// Clears every pending callback and message so none is delivered after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
}
