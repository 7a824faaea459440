/*
 * Shows the phone number the caller passed in and lets the user enter a new one. On save the entry
 * must pass the mobile-number check; only a number that differs from the current one is returned,
 * as the phoneNo extra with ismodify true. Tapping back or the title bar closes the screen without
 * a result. Nothing is sent to a server here, so the caller applies the change.
 */
package org.evtenix.main.self.selfinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.yx.common.lib.core.utils.StrUtil;

/**
* @ClassName: SelfInfoUpdatePhoneNumberActivity
* @Description: 修改手机号码
*/
public class SelfInfoUpdatePhoneNumberActivity extends Activity implements View.OnClickListener {
	
	/*显示界面部分*/
	private LinearLayout titlebar;
	private TextView back_btn,addfriend,title;
	private TextView phoneNumberTextView;
	private EditText phoneNumberEditText;
	private Intent intent;	
	/**
	 * Read from the "phoneNumber" extra; displayed, and compared with the entry on save.
	 */
	private String phoneNumber;
	/*显示界面部分*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_phone);
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		intent=getIntent();
		// Must run before initView, which displays phoneNumber.
		getDate();
		initView();	
	}

	private void initView(){
		phoneNumberTextView=(TextView)findViewById(R.id.phone_number_text);
		phoneNumberEditText=(EditText)findViewById(R.id.phone_number_edit);
		phoneNumberTextView.setText(phoneNumber);
		// The whole title bar acts as a back button: tapping it finishes the screen just as
		// reg_back_btn does.
		titlebar.setOnClickListener(this);
		back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend=(TextView)findViewById(R.id.addfriend_btn);
		title=(TextView)titlebar.findViewById(R.id.title);
		title.setText("解绑手机");
		addfriend.setText("保存");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
	}
	
	private void getDate(){
		phoneNumber=intent.getStringExtra("phoneNumber");
	}
	

	@Override
	public void onClick(View v){
		switch (v.getId()) {	
		case R.id.titlebar:
			finish();
			break;	
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.addfriend_btn://都要先判断手机号码是否是手机格式
			String phoneString=phoneNumberEditText.getText().toString();
			if(StrUtil.isMobileNO(phoneString)){
				// A number equal to the current one finishes without setResult, so the caller
				// receives Android's default RESULT_CANCELED.
				if(!phoneNumber.equals(phoneString)){
					Intent returnIntent=new Intent();
					returnIntent.putExtra("phoneNo", phoneString);
					returnIntent.putExtra("ismodify", true);
					setResult(RESULT_OK, returnIntent);
				}				
				finish();
			}else{
				// An invalid entry keeps the screen open; the dialog's button only closes the
				// dialog.
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("手机号不正确，请重新输入")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
			}			
			break;
		default:
			break;
		}
	}
}
