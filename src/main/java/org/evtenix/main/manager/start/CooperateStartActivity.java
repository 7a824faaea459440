/*
 * Entry screen for starting a cooperation. Three buttons open the source, agreement-list and
 * select-cooperation screens through explicit intents. The title-bar back button closes the
 * screen, and the question icon opens a help page through an ACTION_VIEW intent. onCreate must
 * look up the title bar before loadView runs, because the back, add and title views are found
 * inside it. When the screen is destroyed, it resets several shared-preference values.
 */
package org.evtenix.main.manager.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 开始合作界面
 * 
 */
public class CooperateStartActivity extends YSBaseActivity {
	/**
	 * Set in init and used by toOtherActivity as the source of the intents it builds.
	 */
	private Context context;
	
	private LinearLayout titlebar; // 标题栏

	private LinearLayout source_manager_btn; // 货源管理
	private LinearLayout cooperate_protocol_btn; // 合作资料
	private LinearLayout choose_cooperate_btn; // 选择合作

	private ImageView question_image;
	private TextView start_cooperate_back; // 返回
	private TextView addfriend; // 添加
	private TextView title; // 标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_start_cooperate);
		// This must run before loadView, which calls titlebar.findViewById; if titlebar were still
		// null, that call would throw.
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		// Order matters: listenerView attaches click handlers to views that loadView must already
		// have found.
		init();
		loadView();
		setData();
		listenerView();
	}

	/** 初始化 */
	private void init() {
		context = this;
	}

	/** 装载控件 */
	private void loadView() {
		source_manager_btn = (LinearLayout)findViewById(R.id.source_manager_btn);
		cooperate_protocol_btn = (LinearLayout)findViewById(R.id.cooperate_protocol_btn);
		choose_cooperate_btn = (LinearLayout)findViewById(R.id.choose_cooperate_btn);
		question_image = (ImageView)findViewById(R.id.question_image);

		start_cooperate_back = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("开始合作");
		// The title bar layout is shared, so this screen shows its back button and hides its add
		// button.
		start_cooperate_back.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	/** 给控件添加数据 */
	private void setData() {
	}

	/** 监听事件 */
	private void listenerView() {
		source_manager_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toOtherActivity(CooperateStartSourceActivity.class);
			}
		});
		cooperate_protocol_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toOtherActivity(CooperateStartAgreenmentListActivity.class);
			}
		});
		choose_cooperate_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toOtherActivity(CooperateStartSelectCooperateActivity.class);
			}
		});
		start_cooperate_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CooperateStartActivity.this.finish();
			}
		});
		question_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://www.helpsite.example/wap/help/use_process.html");
	    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    		startActivity(intent);
			}
		});
	}

	/**
	 * Starts the given activity with an explicit intent that carries no extras.
	 */
	private void toOtherActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On leaving, the stored prefer, advert and provision values in "evtenix_sp" are
		// overwritten with "" and 0. commit writes them synchronously before onDestroy returns.
		SharedPreferences mPreferences = getSharedPreferences("evtenix_sp", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString("preferid", "");
		mEditor.putString("advertJson","");
		mEditor.putString("prefertitle", "");
		mEditor.putString("provisionJson", "");
		mEditor.putInt("prefer_cid", 0);
		mEditor.commit();
	}
}
