package org.evtenix.main.contact;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;

/**
 * Lists the four special service accounts and shows an unread badge beside each one.
 */
public class SpecialContactActivity extends YSBaseActivity implements View.OnClickListener {
	private Context context;
	private RelativeLayout systemtips_rl;// 系统消息
	private RelativeLayout tradetips_rl;// 交易信息
	private RelativeLayout userhelp_rl;// 客服反馈
	private RelativeLayout recommend_rl;// 找货信息
	private TextView back_btn, title, addfriend;
	private ImageView systemnotify_image,tradenotify_image,helpnotify_image,recommendnotify_image;
	private LinearLayout titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_special);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		listenerView();
		// The same check runs again in onResume, so badges refresh after returning from a notice
		// list.
		checkUnReadMsg();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkUnReadMsg();
	}

	/**
	 * 初始化
	 */
	private void init() {
		context = this;

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears notification id 1 when this screen opens.
		nm.cancel(1);
	}

	/**
	 * 加载视图
	 */
	private void loadView() {
		systemtips_rl = (RelativeLayout) findViewById(R.id.systemtips_rl);
		tradetips_rl = (RelativeLayout) findViewById(R.id.tradetips_rl);
		userhelp_rl = (RelativeLayout) findViewById(R.id.userhelp_rl);
		recommend_rl = (RelativeLayout) findViewById(R.id.recommend_rl);
		systemnotify_image = (ImageView) findViewById(R.id.systemnotify_image);
		tradenotify_image = (ImageView) findViewById(R.id.tradenotify_image);
		helpnotify_image = (ImageView) findViewById(R.id.helpnotify_image);
		recommendnotify_image = (ImageView) findViewById(R.id.recommendnotify_image);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		title.setText("特服号");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	/**
	 * 监听
	 */
	private void listenerView() {
		systemtips_rl.setOnClickListener(this);
		tradetips_rl.setOnClickListener(this); 
		userhelp_rl.setOnClickListener(this); 
		recommend_rl.setOnClickListener(this); 
		back_btn.setOnClickListener(this);
	}
	
	private void checkUnReadMsg(){
		List<MainItemBean> mainItemBeans = MainItemProvider.getInstance(context).getMainItemBeanListByTabidandItem2(302);
		if(mainItemBeans.size()!=0){
			for(int i=0;i<mainItemBeans.size();i++){
				// The remainder mod 10000000 picks the badge: 1 system, 2 trade, 3 help, 4
				// recommend. For example, 10000002 gives 2, which shows the trade badge.
				if(mainItemBeans.get(i).getItem2().intValue()%10000000==1){
					systemnotify_image.setVisibility(View.VISIBLE);
				}
				if(mainItemBeans.get(i).getItem2().intValue()%10000000==2){
					tradenotify_image.setVisibility(View.VISIBLE);
				}
				if(mainItemBeans.get(i).getItem2().intValue()%10000000==3){
					helpnotify_image.setVisibility(View.VISIBLE);
				}
				if(mainItemBeans.get(i).getItem2().intValue()%10000000==4){
					recommendnotify_image.setVisibility(View.VISIBLE);
				}
			}
		}else{
			systemnotify_image.setVisibility(View.INVISIBLE);
			tradenotify_image.setVisibility(View.INVISIBLE);
			helpnotify_image.setVisibility(View.INVISIBLE);
			recommendnotify_image.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.systemtips_rl:// 系统消息
			Intent system_intent = new Intent();
			system_intent.setClass(context, NotifyListActivity.class);
			// The type values 1 to 4 match the remainders used in checkUnReadMsg.
			system_intent.putExtra("type",1);
			startActivity(system_intent);
			break;
		case R.id.tradetips_rl:// 交易消息
			Intent trade_intent = new Intent();
			trade_intent.setClass(context, NotifyListActivity.class);
			trade_intent.putExtra("type",2);
			startActivity(trade_intent);
			break;
		case R.id.userhelp_rl:// 服务反馈
			Intent help_intent = new Intent();
			help_intent.setClass(context, NotifyListActivity.class);
			help_intent.putExtra("type",3);
			startActivity(help_intent);
			break;
		case R.id.recommend_rl:// 找货消息
			Intent recommend_intent = new Intent();
			recommend_intent.setClass(context, NotifyListActivity.class);
			recommend_intent.putExtra("type",4);
			startActivity(recommend_intent);
			break;
		case R.id.reg_back_btn:
			// Goes back to MainActivity with CURRENT set to 2, then finishes so this screen is not
			// left on the stack.
			intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.putExtra("CURRENT", 2);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
