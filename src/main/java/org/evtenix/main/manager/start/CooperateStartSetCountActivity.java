/*
 * Edits one recommender's coin-return settings and hands them back to the caller. init reads
 * title, ismaster, backway, backwaytype, backtimetype and resultCode from the "bundle" extra, and
 * setData shows them in three mutually exclusive check boxes (type 1 has no text, types 2 and 3
 * each own a number field) and two radio buttons. Click and check listeners keep backwaytype and
 * backtimetype in step with the UI. pushBack reads the active field into backway and returns
 * backway, backwaytype and backtimetype under the bundle's resultCode; it runs from the back
 * button, the done button, the hardware back key and onDestroy.
 */
package org.evtenix.main.manager.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 商家发币主推荐人设置
 */
public class CooperateStartSetCountActivity extends YSBaseActivity{
	
	private LinearLayout titlebar;
	private boolean ismaster;
	/**
	 * 1 or 2, set by the two radio buttons; setData shows any value other than 1 as the second
	 * option.
	 */
	private int backtimetype;
	private int backwaytype;	//返币方式
	/**
	 * Text of whichever number field matches backwaytype; pushBack sets it to an empty string for
	 * type 1.
	 */
	private String backway;
	private String title;
	private TextView start_cooperate_back,addfriend,provision_master_title;
	private TextView textView4;
	
	private CheckBox provision_master_backway1;
	private CheckBox provision_master_backway2;
	private CheckBox provision_master_backway3;
	private EditText provision_master_backway3_et;
	private EditText provision_master_backway2_et;
	private RadioButton provision_master_backtime1;
	private RadioButton provision_master_backtime2;
	/**
	 * Code passed to setResult; it also decides the label of textView4.
	 */
	private int resultCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_provision_master);
		
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}
	
	private void init() {
		// Callers must supply a "bundle" extra; absent keys read as null, false or 0, so
		// backwaytype 0 checks no box and backtimetype 0 selects the second radio.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		title = bundle.getString("title");
		ismaster = bundle.getBoolean("ismaster");
		backway = bundle.getString("backway");
		backtimetype = bundle.getInt("backtimetype");
		backwaytype = bundle.getInt("backwaytype");
		resultCode = bundle.getInt("resultCode");
	}
	
	private void loadView() {
		provision_master_title = (TextView) titlebar.findViewById(R.id.title);
		start_cooperate_back = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		provision_master_backway1 = (CheckBox) findViewById(R.id.provision_master_backway1);
		provision_master_backway2 = (CheckBox) findViewById(R.id.provision_master_backway2);
		provision_master_backway3 = (CheckBox) findViewById(R.id.provision_master_backway3);
		provision_master_backtime1 = (RadioButton) findViewById(R.id.provision_master_backtime1);
		provision_master_backtime2 = (RadioButton) findViewById(R.id.provision_master_backtime2);
		provision_master_backway3_et = (EditText) findViewById(R.id.provision_master_backway3_et);
		provision_master_backway2_et = (EditText) findViewById(R.id.provision_master_backway2_et);
		TextPaint tp = provision_master_backway2_et.getPaint(); 
		tp.setFakeBoldText(true); 
		TextPaint tp2 = provision_master_backway3_et.getPaint(); 
		tp2.setFakeBoldText(true);
		
		textView4 = (TextView) findViewById(R.id.textView4);
		// With the caller's result code equal to CooperateStartAgreenmentActivity.RESULT_USE, the
		// label reads as a rebate issue time instead of the layout's text.
		if(resultCode==CooperateStartAgreenmentActivity.RESULT_USE){
			textView4.setText("返利发放时间");
		}
		
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);		
		
		provision_master_title.setText("主推荐人设置");
		addfriend.setText("完成");
		start_cooperate_back.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
	}
	
	private void getData(){
	}
	
	private void setData() {
		provision_master_title.setText(title);
		// Only the matching type's field receives backway; backwaytype 3 with backway "5" puts 5
		// in the third field and checks the third box.
		if(backwaytype==1){
			provision_master_backway1.setChecked(true);
		}else if(backwaytype==2){
			provision_master_backway2.setChecked(true);
			provision_master_backway2_et.setText(backway);
		}else if(backwaytype==3){
			provision_master_backway3_et.setText(backway);
			provision_master_backway3.setChecked(true);
		}
		if(backtimetype==1){
			provision_master_backtime1.setChecked(true);
			provision_master_backtime2.setChecked(false);
		}else{
			provision_master_backtime2.setChecked(true);
			provision_master_backtime1.setChecked(false);
		}
	}
	
	private void listenerView() {
		start_cooperate_back.setOnClickListener(new View.OnClickListener() {//返回
					@Override
					public void onClick(View v) {
						pushBack();
					}
				});
		
		// The check boxes act as one choice by hand: each click unchecks the other two and enables
		// only its own field.
		provision_master_backway1.setOnClickListener(new View.OnClickListener() {//无返币
			@Override
			public void onClick(View v) {
				provision_master_backway2.setChecked(false);
				provision_master_backway3.setChecked(false);
				provision_master_backway1.setChecked(true);
				backwaytype = 1;
				provision_master_backway2_et.setEnabled(false);
				provision_master_backway3_et.setEnabled(false);
			}
		});
		
		provision_master_backway2.setOnClickListener(new View.OnClickListener() {//点击多少个赞返币一个
			@Override
			public void onClick(View v) {
				// backway is sampled here, but pushBack rereads the field, so text typed after the
				// click still counts.
				backway = provision_master_backway2_et.getText().toString();
				backwaytype = 2;
				provision_master_backway2.setChecked(true);
				provision_master_backway1.setChecked(false);
				provision_master_backway3.setChecked(false);
				provision_master_backway2_et.setEnabled(true);
				provision_master_backway3_et.setEnabled(false);
			}
		});
		
		provision_master_backway3.setOnClickListener(new View.OnClickListener() {//每获得多少个赞返币一个
			@Override
			public void onClick(View v) {
				provision_master_backway1.setChecked(false);
				provision_master_backway2.setChecked(false);
				backway = provision_master_backway3_et.getText().toString();
				provision_master_backway3.setChecked(true);
				backwaytype = 3;
				provision_master_backway2_et.setEnabled(false);
				provision_master_backway3_et.setEnabled(true);
			}
		});
		
		// Each radio unchecks the other when it becomes checked, keeping one selected; being
		// unchecked alone does not change backtimetype.
		provision_master_backtime1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //延迟兑换
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					backtimetype = 1;
					provision_master_backtime2.setChecked(false);
				}
			}
		});
		
		provision_master_backtime2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //随时兑换
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					backtimetype = 2;
					provision_master_backtime1.setChecked(false);
				}
			}
		});
		
		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushBack();
			}
		});
	}


	private void pushBack(){
		// Type 1 clears backway, types 2 and 3 take their field's current text, and any other type
		// leaves backway as read from the bundle.
		switch(backwaytype){
		case 1:
			backway = "";
			break;
		case 2:
			backway = provision_master_backway2_et.getText().toString();
			break;
		case 3:
			backway = provision_master_backway3_et.getText().toString();
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("backway", backway);
		intent.putExtra("backwaytype", backwaytype);
		intent.putExtra("backtimetype", backtimetype);
		// The result is sent with the code from the bundle rather than RESULT_OK.
		setResult(resultCode, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pushBack is skipped while the activity is being recreated for a configuration change.
		if (!isChangingConfigurations()) {
			pushBack();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// pushBack sets the result and finishes before the default back handling runs.
			pushBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
