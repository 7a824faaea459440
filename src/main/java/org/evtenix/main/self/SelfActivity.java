/*
 * Runs the "self" screen. It has rows that open the profile, cash-account, settings and help
 * screens, plus a row that clears the ys folder on external storage. onCreate finds the title bar,
 * loads the views and wires click handling. onResume then shows or hides a new-version badge from
 * MainApplication.updateStatus, so the badge follows changes made while other screens were open.
 * The back key sends the user to the home screen instead of closing this activity.
 */
package org.evtenix.main.self;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.self.cashaccount.CashAccountActivity;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.self.setting.SettingActivity;
import org.evtenix.main.utils.FileUtils;

/**
 * @description “自己”的界面
 */
public class SelfActivity extends Activity implements View.OnClickListener{
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private LinearLayout titlebar;
	/**自己信息ll*/
	private LinearLayout selfinfo_ll;
	/**我的收款账户界面*/
	private LinearLayout cashaccount_ll;
	/**礼品账户界面*/
	private LinearLayout giftaccount_ll;
	/**设置界面*/
	private LinearLayout setting_ll;
	/**帮助与反馈界面*/
	private LinearLayout help_ll;
	/**删除文件夹界面*/
	private LinearLayout delete_ll;
	private Context context;
	/**新版本提示*/
	private ImageView new_vision_notice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self1);
		// Must be found before loadView, which looks up the back button and title inside this bar.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		
		init();
		loadView();
		loadGridView();
		listenerView();
	}
	private void init() {
		context = this;
	}
	private void loadView() {
		selfinfo_ll = (LinearLayout) findViewById(R.id.selfinfo_ll);
		cashaccount_ll = (LinearLayout) findViewById(R.id.cashaccount_ll);
		giftaccount_ll = (LinearLayout) findViewById(R.id.giftaccount_ll);
		setting_ll = (LinearLayout) findViewById(R.id.setting_ll);
		help_ll = (LinearLayout) findViewById(R.id.help_ll);
		delete_ll = (LinearLayout) findViewById(R.id.delete_ll);
		
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		new_vision_notice = (ImageView) findViewById(R.id.new_vision_notice);
		
		title.setText("自己");
		
		back_btn.setVisibility(View.GONE);
		addfriend.setVisibility(View.GONE);
	}
	
	private void loadGridView() {
	}

	private void listenerView() {
		selfinfo_ll.setOnClickListener(this);
		cashaccount_ll.setOnClickListener(this);
		giftaccount_ll.setOnClickListener(this);
		setting_ll.setOnClickListener(this);
		help_ll.setOnClickListener(this);
		delete_ll.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sendNewRequest();
	}
	
	private void sendNewRequest() {
		// Only a status of 1 shows the badge; any other value hides it.
		if(MainApplication.updateStatus == 1){
			new_vision_notice.setVisibility(View.VISIBLE);
		}else{
			new_vision_notice.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// All rows share this handler and are told apart by view ID; an ID without a case falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.selfinfo_ll:
			startActivity(new Intent(context,SelfInfoActivity.class));
			break;
		case R.id.cashaccount_ll:
			startActivity(new Intent(context,CashAccountActivity.class));
			break;
		case R.id.setting_ll:
			startActivity(new Intent(this,SettingActivity.class));
			break;
		case R.id.help_ll:
			startActivity(new Intent(this,SelfHelpActivity.class));
			break;
		case R.id.delete_ll:
			// Clears the files under the ys folder at the root of external storage; the toast
			// follows once that call returns.
			FileUtils.delAllFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ys");
			Toast.makeText(context, "删除文件成功", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			 // Starts the home launcher in a new task and consumes the key, so Back leaves this
			 // activity running behind the home screen instead of finishing it.
			 Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        startActivity(intent); 
		        return true;
		}
		// Other keys return false without calling super, so the default Activity key handling is
		// not run for them.
		return false;
	}
	
	
}
