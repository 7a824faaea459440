/*
 * Shows the management menu, whose four entries each start another activity through toOtherIntent.
 * On the first visit it also seeds a demo offer, a demo introduction and a demo agreement into
 * their providers. A boolean flag in the "evtenix_sp" preferences records that seeding was done.
 * onCreate must call init before insertPreferInfo, since init sets the context and preferences
 * that it uses.
 */
package org.evtenix.main.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.check.BusinessCheckActivity;
import org.evtenix.main.manager.start.StartCooperationActivity;
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.main.sql.dao.core.AgreementProvider;
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.main.sql.dao.core.IntroduceProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;

public class ManagerActivity extends YSBaseActivity {
	private TextView addfriend;
	private TextView back_btn;
	private Context context;
	private LinearLayout titlebar;
	private LinearLayout start_cooperate_btn;//启动合作商业
	private LinearLayout cooperate_manage_btn;//合作商管理
	private LinearLayout check_business_btn;//商业审核
	private LinearLayout search_business_btn;//商业搜索
	private TextView title;
	/**
	 * Private preferences file holding the "prefer_info" flag that guards the one-time demo
	 * inserts.
	 */
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager);
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		init();
		loadView();
		setData();
		insertPreferInfo();
		listenerView();
	}
	private void init(){
		context = this;
		preferences = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
	}
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		start_cooperate_btn = (LinearLayout) findViewById(R.id.start_cooperate_btn);
		cooperate_manage_btn = (LinearLayout) findViewById(R.id.cooperate_manage_btn);
		check_business_btn = (LinearLayout) findViewById(R.id.check_business_btn);
		search_business_btn = (LinearLayout) findViewById(R.id.search_business_btn);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
	}
	/**
	 * 首次进入时插入示范数据（优惠信息、介绍、合作协议）
	 */
	public void insertPreferInfo(){
		// The flag defaults to false, so a fresh install seeds the data once.
		boolean flag = preferences.getBoolean("prefer_info", false);
		if (!flag) {
			MainApplication application = MainApplication.getInstance();
			PreferBean prefer = new PreferBean();
			prefer.setCid(1000000);
			// Integer.valueOf throws NumberFormatException if the stored user id is not numeric,
			// which stops seeding before any insert.
			prefer.setSellerid(Integer.valueOf(application.getUserid()));
			prefer.setSellername(MainApplication.getUsername());
			prefer.setPrefername("范冰冰推荐的客户优惠信息（示范案例，列表显示中长按可删除）");
			prefer.setPrefertitle("范冰冰推荐的客户优惠信息");
			prefer.setDescription("1、持优惠码来店消费直接享受98折优惠；##########2、消费者可以使用现金、银联借记卡及信用卡、福卡预付费卡等方式结账；##########3、友说用户持码消费获得的额外返利直接进入其友说账户；##########4、来本店消费可免费停车3小时；########## 5、使用本店大包厢请提前致电预约。##########（注：本案例为示范案例，列表显示中长按可删除）");
			prefer.setStarttime("0");
			prefer.setEndtime("0");
			prefer.setProvice("广东省");
			prefer.setCity("深圳市");
			prefer.setDistrict("南山区");
			prefer.setAddress("演示路样板大厦BM层");
			prefer.setRegion_id("440305");
			// Server id "0" marks the demo rows with the same value used for the introduction
			// below.
			prefer.setServerid("0");
			
			PreferProvider.getInstance(context).insert(prefer);
			
			IntroduceBean intro = new IntroduceBean();
			intro.setContent(" \t延续粤之王一贯的奢华风格，百盛店在空间上更具气势。########## \t\t 6000平米营业面积，硬环境上的大手笔投入不言而喻。18扇3米高，2米宽的中式大门，与墙壁浑然一体，极尽王府气质。细枝末节处，是暖暖的浪漫。########## \t\t 金箔为“笔墨”，整副墙体为纸张，手绘出国画的山水风景，淡墨青山远，是浓得化不开的中国风。开阔的中庭分为三处空间，空中漂浮着无数条金色小鱼，高高低低，不规则地顺着同一个方向，汇流到中央大厅。将快乐、财富、运气一切美好的东西汇集，成为粤之王最温暖人心的主题。 ########## \t\t网址：www.demo-shop.example########## \t\t联系电话：400-000-0000########## \t\t交通路线：########## \t\t乘公交：乘坐4、52号线百盛站下车，或地铁复兴门站下车########## \t\t驾车：由西二环从月坛南桥转东后第一个红绿灯往右50米即到。");
			intro.setFiledata("");
			intro.setTitle("通用介绍（示范案例，长按可删除）");
			intro.setServerid("0");
			
			IntroduceProvider.getInsatance(context).insert(intro);
			
			AgreementBean agreement = new AgreementBean();
			agreement.setMaxicode(toMaxiCode());
			agreement.setTitle("与黄晓明的合作协议（示范案例，列表显示中长按可删除）");
			agreement.setStarttime(String.valueOf(System.currentTimeMillis()));
			// 31104000000 ms is 360 days at 86400000 ms per day, so the demo agreement ends 360
			// days after it starts.
			agreement.setStoptime(String.valueOf(System.currentTimeMillis()+31104000000L));//360天
			AgreementProvider.getInstance(context).insert(agreement);
			// The flag is written only after all three inserts succeed; if one throws, the next
			// visit runs the seeding again, including inserts that already succeeded.
			preferences.edit().putBoolean("prefer_info", true).commit();
		}
	}
	/**
	 * Builds the demo agreement terms as a JSON object string. Values keep their types: the ratios
	 * and terms are numbers, introduceValue is 0.5, cooperate_isopen is a boolean, sTime is the
	 * current time in milliseconds and eTime is the string "0". Key order in the output follows
	 * the HashMap and is not fixed.
	 */
	private String toMaxiCode() {
		Map<String, Object> itmap = new HashMap<String, Object>();
		itmap.put("commenderratio", 2);
		itmap.put("commenderterms", 1);
		itmap.put("consumerratio", 2);
		itmap.put("consumerterms", 1);
		itmap.put("recommenderratio", 2);
		itmap.put("recommenderterms", 1);
		itmap.put("introducerratio", 2);
		itmap.put("introducerterms", 1);
		itmap.put("masterValue", 2);
		itmap.put("secondlyValue", 3);
		itmap.put("introduceValue", 0.5);
		itmap.put("useValue", 3);
		itmap.put("cooperate_isopen", true);
		itmap.put("sTime", System.currentTimeMillis());
		itmap.put("eTime", "0");
		itmap.put("extra", "无");
		JSONObject maxicode = new JSONObject(itmap);
		return maxicode.toString();
	}
	private void setData() {
		title.setText("管理");
		// This screen hides both the back and add buttons of the shared title bar.
		back_btn.setVisibility(View.GONE);
		addfriend.setVisibility(View.GONE);	
	}

	private void listenerView() {

		start_cooperate_btn.setOnClickListener(new View.OnClickListener() {//启动协作商业
			@Override
			public void onClick(View arg0) {
				toOtherIntent(StartCooperationActivity.class, null);
			}
		});
		cooperate_manage_btn.setOnClickListener(new View.OnClickListener() {//合作商管理
			@Override
			public void onClick(View arg0) {
				toOtherIntent(CooperateManagerAllActivity.class, null);
			}
		});
		check_business_btn.setOnClickListener(new View.OnClickListener() {//审核协作商业信息
			
			@Override
			public void onClick(View arg0) {
				toOtherIntent(BusinessCheckActivity.class, null);
			}
		});
		search_business_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toOtherIntent(BusinessSearchActivity.class, null);
			}
		});
	}
	/**
	 * Starts the given activity from this context. A non-null bundle is nested under the "bundle"
	 * extra; all four callers here pass null, so no extra is added.
	 */
	private void toOtherIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		startActivity(intent);
	}
}
