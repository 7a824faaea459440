/*
 * Lets the user pick a cooperation period and hands it back to the calling screen as a result.
 * onCreate runs init, which reads the incoming "bundle" extra into sTime, eTime and timetype, then
 * loadView, which shows those values, and then listenerView. The radio buttons and the radio group
 * share timetype and the visibility of the date row. The two date buttons share one
 * DatePickerDialog listener, and isEnd tells it which Time to update. The save button and the back
 * key both finish with CooperateStartAgreenmentActivity.RESULT_DATE and put stime, etime and
 * timetype in the result Intent.
 */
package org.evtenix.main.manager.start;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.yx.common.lib.core.utils.StrUtil;

public class CooperateStartSetDateActivity extends YSBaseActivity{

	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private RadioGroup cooperate_setdate_group;
	private RadioButton cooperate_setdate_long;
	private RadioButton cooperate_setdate_short;
	private LinearLayout cooperate_linear_date;
	private Button start_time_btn;
	private Button stop_time_btn;
	private TextView start_time_tv;
	private TextView stop_time_tv;
	/**
	 * sTime and eTime hold the start and end of the period. After init, only year, month and
	 * monthDay are changed, so the time of day set in init stays in both values and is part of
	 * every before/after comparison.
	 */
	private Time sTime;
	private Time eTime;
	private Context context;
	/**
	 * Tells the shared date listener whether to write into eTime (true) or sTime (false). Each
	 * date button sets it just before it opens its dialog.
	 */
	private boolean isEnd;
	/**
	 * A value of 1 means the long button is checked and the date row is hidden. Any other value
	 * from the caller shows the dates, and the listeners only ever set 1 or 2.
	 */
	private int timetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_cooperate_date);
		// titlebar must be found before loadView, because the back, save and title views are
		// looked up inside it.
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		// init must run before loadView, because loadView displays sTime, eTime and timetype, and
		// listenerView needs the views that loadView finds.
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}
	
	private void init(){
		// The caller must supply a "bundle" extra, otherwise the getLong calls below are made on
		// null.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		sTime = new Time();
		eTime = new Time();
		long st = bundle.getLong("stime");
		long et = bundle.getLong("etime");
		timetype = bundle.getInt("timetype");
		long today = System.currentTimeMillis();
		// aday is a long, so 365*aday is computed in long arithmetic: 86,400,000 ms per day gives
		// 31,536,000,000 ms for ayear, which would not fit in an int.
		long aday = 1000*60*60*24;
		long ayear = 365*aday;
		/*当传递过来的时间没有用户自己填写时，默认从今天开始，到一年后结束*/
		if(st<=1406822400000L)sTime.set(today); else sTime.set(st);
		if(et<=1406822400000L)eTime.set(today+ayear); else eTime.set(et);
		isEnd = true;
		context = this;
	}
	
	private void loadView(){
		cooperate_setdate_group = (RadioGroup)findViewById(R.id.cooperate_setdate_group);
		cooperate_setdate_long = (RadioButton)findViewById(R.id.cooperate_setdate_long);
		cooperate_setdate_short = (RadioButton)findViewById(R.id.cooperate_setdate_short);
		cooperate_linear_date = (LinearLayout)findViewById(R.id.cooperate_linear_date);
		start_time_btn = (Button)findViewById(R.id.start_time_btn);
		stop_time_btn = (Button)findViewById(R.id.stop_time_btn);
		start_time_tv = (TextView)findViewById(R.id.start_time_tv);
		stop_time_tv = (TextView)findViewById(R.id.stop_time_tv);
		StrUtil.updateDateDisplay(start_time_tv,sTime.year,sTime.month,sTime.monthDay);
		StrUtil.updateDateDisplay(stop_time_tv,eTime.year,eTime.month,eTime.monthDay);
		// Puts the radio buttons and the date row in the state given by timetype before any
		// listeners are attached, so this setup fires none of them.
		if(timetype==1){
			cooperate_linear_date.setVisibility(View.GONE);
			cooperate_setdate_long.setChecked(true);
			cooperate_setdate_short.setChecked(false);
		}else{
			cooperate_linear_date.setVisibility(View.VISIBLE);
			cooperate_setdate_long.setChecked(false);
			cooperate_setdate_short.setChecked(true);
		}
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("合作日期");
		addfriend.setText("保存");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
	}
	
	private void listenerView(){
		/*返回按钮*/
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*将无限期和期限选择的点击事件进行绑定*/
		cooperate_setdate_long.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// These per-button listeners call setChecked on each other. setChecked on a button
				// that is already in the requested state does not call its listener again, so the
				// mutual updates stop after one round and all paths leave the same timetype.
				if(isChecked){
					cooperate_linear_date.setVisibility(View.GONE);
					cooperate_setdate_long.setChecked(true);
					cooperate_setdate_short.setChecked(false);
					timetype = 1;
				}else{
					cooperate_linear_date.setVisibility(View.VISIBLE);
					cooperate_setdate_long.setChecked(false);
					cooperate_setdate_short.setChecked(true);
					timetype = 2;
				}
			}
		});
		cooperate_setdate_short.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cooperate_linear_date.setVisibility(View.VISIBLE);
					cooperate_setdate_long.setChecked(false);
					cooperate_setdate_short.setChecked(true);
					timetype = 2;
				}else{
					cooperate_linear_date.setVisibility(View.GONE);
					cooperate_setdate_long.setChecked(true);
					cooperate_setdate_short.setChecked(false);
					timetype = 1;
				}
			}
		});
		// The group listener repeats the same state change by checked id. An id that matches
		// neither button leaves timetype and visibility as they are.
		cooperate_setdate_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==cooperate_setdate_long.getId()){
					cooperate_linear_date.setVisibility(View.GONE);
					cooperate_setdate_long.setChecked(true);
					cooperate_setdate_short.setChecked(false);
					timetype = 1;
				}else if(checkedId==cooperate_setdate_short.getId()){
					cooperate_linear_date.setVisibility(View.VISIBLE);
					cooperate_setdate_long.setChecked(false);
					cooperate_setdate_short.setChecked(true);
					timetype = 2;
				}
			}
		});
		/*开始日期和截止日期的切换*/
		start_time_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isEnd has to be set before the dialog is shown, because the shared listener
				// reads it when a date is picked.
				isEnd=false;
				new DatePickerDialog(context, mDateSetListener2, sTime.year, sTime.month, sTime.monthDay).show();
			}
		});
		stop_time_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isEnd=true;
				new DatePickerDialog(context, mDateSetListener2, eTime.year, eTime.month, eTime.monthDay).show();
			}
		});
		/*保存主要按钮*/
		addfriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.putExtra("timetype", timetype);
				// With the long button checked, both times are returned as 0 and the dates the
				// user picked are dropped.
				if(cooperate_setdate_long.isChecked()){
					intent.putExtra("stime", 0);
					intent.putExtra("etime",0);
				}else{
					// Time.before is strict, so equal start and end pass this check even though
					// the date listener marks that case in red.
					if(eTime.before(sTime)){
						Toast.makeText(context, "结束时间大于开始时间", Toast.LENGTH_LONG).show();
						return;
					}
					// toMillis(true) ignores daylight-saving time when it converts the picked
					// dates.
					intent.putExtra("stime", sTime.toMillis(true));
					intent.putExtra("etime", eTime.toMillis(true));
				}
				setResult(CooperateStartAgreenmentActivity.RESULT_DATE, intent);
				finish();
			}
		});
	}
	private void getData(){
		
	}
	private void setData(){
		
	}
	/**
	 * 时间控件选中监听器
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener2=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only the side selected by isEnd is overwritten. Both labels are redrawn in normal
			// style when the order holds; otherwise only the edited label gets the extra
			// 0xffff0000 argument and a toast, and the invalid value stays stored.
			if(isEnd){
				eTime.year = year;
				eTime.month = monthOfYear;
				eTime.monthDay = dayOfMonth;
				if(eTime.after(sTime)){
					StrUtil.updateDateDisplay(start_time_tv,sTime.year,sTime.month,sTime.monthDay);
					StrUtil.updateDateDisplay(stop_time_tv,eTime.year,eTime.month,eTime.monthDay);
				}else{
					StrUtil.updateDateDisplay(stop_time_tv,eTime.year,eTime.month,eTime.monthDay,0xffff0000);
					Toast.makeText(context, "结束时间大于开始时间", Toast.LENGTH_LONG).show();
				}
			}else{
				sTime.year = year;
				sTime.month = monthOfYear;
				sTime.monthDay = dayOfMonth;
				if(sTime.before(eTime)){
					StrUtil.updateDateDisplay(start_time_tv,sTime.year,sTime.month,sTime.monthDay);
					StrUtil.updateDateDisplay(stop_time_tv,eTime.year,eTime.month,eTime.monthDay);
				}else{
					StrUtil.updateDateDisplay(start_time_tv,sTime.year,sTime.month,sTime.monthDay,0xffff0000);
					Toast.makeText(context, "开始时间大于结束时间", Toast.LENGTH_LONG).show();
				}
				
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key returns the current sTime and eTime without the order check or the zeroing
		// for timetype 1 that the save button applies, and with the same result code.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			intent.putExtra("stime", sTime.toMillis(true));
			intent.putExtra("etime", eTime.toMillis(true));
			intent.putExtra("timetype", timetype);
			setResult(CooperateStartAgreenmentActivity.RESULT_DATE, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);   
	}
}
