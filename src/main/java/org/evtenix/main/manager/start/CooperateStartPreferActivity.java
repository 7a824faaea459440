/*
 * Screen for writing or editing one discount offer: a title, a description and a category chosen
 * from locally stored top-level categories. onCreate runs init, loadView, getCategory, setData and
 * listenerView in that order, because setData selects spinner entries that getCategory must
 * already have loaded. An offer passed in the intent puts the screen in edit mode; otherwise a
 * category-specific template is written in, headed by the seller name resolved by setSeller.
 * Saving always writes the local PreferProvider row first and, on the save button, also sends it
 * through PreferServerDao. The results come back as messages on mHandler, and handleMessage
 * records the server id and closes the screen.
 */
package org.evtenix.main.manager.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.start.serverdao.PreferServerDao;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 创建优惠信息界面
 */
public class CooperateStartPreferActivity extends YSBaseActivity {
	
	/**
	 * Built in init with mHandler, so replies for this screen's save requests can reach
	 * handleMessage.
	 */
	private PreferServerDao dao;
	/**
	 * Categories in the same order as the spinner entries, so a spinner index doubles as an index
	 * here; stays empty when none are stored.
	 */
	private List<CategoryBean> list;
	private Context context;
	
	private LinearLayout titlebar;
	private Spinner prefer_spinner;
	private ArrayAdapter<String> adapter ;
	/**
	 * Current spinner index into list; starts at 0 and is read by saveStatus to pick the category
	 * id.
	 */
	private int position;
	private EditText prefer_title;
	private EditText prefer_content;
	
	private RadioButton valid_rb;
	private RadioGroup date_rg;
	private LinearLayout cooperate_linear_date;
	
	private TextView back;
	private TextView title;
	private TextView addfriend;
	
	/**
	 * Offer being edited; null means a new offer. After the first local insert it is set to that
	 * new bean, so later saves update the row instead of inserting again.
	 */
	private PreferBean intentBean=null;
	/**
	 * Local row id of the saved offer; stays -1 until saveStatus runs, and handleMessage skips the
	 * server-id update while it is -1.
	 */
	private long id=-1;
	/**
	 * Filled by setSellerName; used as the prefix of the default offer title.
	 */
	String sellerName="";
	/**
	 * Static handler holding only a weak reference to this activity, so queued messages do not
	 * keep a finished screen alive.
	 */
	private final Handler mHandler=new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_preferential_add);
		init();
		loadView();
		getCategory();
		// setData is wrapped so a failure while filling the fields does not stop listenerView from
		// attaching the click listeners.
		try{
		setData();
		}catch (Exception e) {
			e.printStackTrace();
		}
		listenerView();
	}
	
	private void init(){
		this.context=this;
		position=0;
		this.list=new ArrayList<CategoryBean>();
		dao=new PreferServerDao(context, mHandler);
		Intent intent = getIntent();
		// An extra named "bean" switches the screen to edit mode.
		if(intent.getExtras()!=null){
			intentBean = (PreferBean)intent.getExtras().getSerializable("bean");
		}
	}
	
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		prefer_spinner = (Spinner) findViewById(R.id.prefer_spinner);
		prefer_title = (EditText) findViewById(R.id.prefer_title);
		prefer_content = (EditText) findViewById(R.id.prefer_content);
		// The back, save and title views are looked up inside the title bar rather than the whole
		// layout.
		back = (TextView) this.titlebar.findViewById(R.id.reg_back_btn);
		date_rg = (RadioGroup) findViewById(R.id.date_rg);
		valid_rb = (RadioButton) findViewById(R.id.valid_rb);
		cooperate_linear_date=(LinearLayout) findViewById(R.id.cooperate_linear_date);
		addfriend = (TextView) this.titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) this.titlebar.findViewById(R.id.title);
		title.setText("编辑优惠信息");
		addfriend.setText("保存");
		back.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
	}
	
	private void getCategory(){
		List<CategoryBean> tmp = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
		// With no categories the spinner gets no adapter and list stays empty; saveStatus then
		// falls back to category id 1000000.
		if(tmp==null||tmp.isEmpty())
			return;
		this.list =tmp;
		String[] category = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			category[i] = list.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,category);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prefer_spinner.setAdapter(adapter);
		prefer_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	}
	
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long rowId) {
			position = pos;
			if(intentBean==null)
				setDefaultPrefer(list.get(position).getCid());
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Name priority is real name, then name, then the application's username, the first non-empty
	 * one winning.
	 */
	private void setSellerName(UserInfoBean userInfoBean){
		if (!StrUtil.isEmpty(userInfoBean.getRealname())) {
			sellerName=userInfoBean.getRealname();
		} else if (!StrUtil.isEmpty(userInfoBean.getName())) {
			sellerName=userInfoBean.getName();
		}else{
			sellerName=MainApplication.getUsername();
		}
	}
	
	/**
	 * Asks the server for the user's profile with a GET request whose action is get_userinfo and
	 * whose single item carries the uid. On success the first returned profile updates the stored
	 * usercode (an empty string when none is given) and sets the seller name. It also caches the
	 * profile as JSON under name userinfobean and code selfinfo, which is what setSeller reads on
	 * later visits.
	 */
	private void updateUserInfo(String uid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map, "request",ReIQ.ReIQType.account);
		reIQ.setTo("server@im-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> items) {
						if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
							List<UserInfoBean> beans = SelfHelper.getUserInfo(
									items, resultMap);
							// An empty result leaves sellerName and the cache unchanged.
							if (beans.size() == 0)
								return;
							UserInfoBean userInfoBean = beans.get(0);
							LoginBean userLoginBean = new LoginBean();
							userLoginBean.setUsername(userInfoBean.getUsername());
							if (!userInfoBean.getUsercode().equals("")) {
								userLoginBean.setUsercode(userInfoBean
										.getUsercode());
								LoginRecordProvider.getInstance(context)
										.updateUsercode(userLoginBean);
							} else {
								userLoginBean.setUsercode("");
								LoginRecordProvider.getInstance(context)
										.updateUsercode(userLoginBean);
							}
							setSellerName(userInfoBean);
							SettingBean tmp = new SettingBean();
							tmp.setName("userinfobean");
							tmp.setCode("selfinfo");
							tmp.setData(UserInfoBean.toJson(userInfoBean));
							tmp.setUptime(DateUtils.getDate());
							SettingProvider.getInstance(context).insert(tmp);
						}
					}
				});
	}
	
	/**
	 * Takes the seller name from the cached profile when one exists. Otherwise it starts the
	 * server request and returns, so sellerName keeps its initial value until the reply arrives,
	 * and any template written before then has an empty name prefix.
	 */
	private void setSeller(){
		try{
			List<SettingBean> tmpInfo = SettingProvider.getInstance(context).getSettingByCodeBeanAll("selfinfo");
			if(tmpInfo.size()==0){
				updateUserInfo(MainApplication.getInstance().getUserid());
				return;
			}
			for (int i = 0; i < tmpInfo.size(); i++) {
				String name = tmpInfo.get(i).getName();
				String data = tmpInfo.get(i).getData();
				if ("userinfobean".equals(name)) {
					UserInfoBean userInfoBean = UserInfoBean.analyseMsgBody(data);
					setSellerName(userInfoBean);
					return;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the title as the seller name plus a fixed suffix, and the content with the template
	 * for the given category id. Ids 1000000, 2000000 and 3000000 have their own texts; any other
	 * id gets the generic template.
	 */
	private void setDefaultPrefer(int cid){
		prefer_title.setText(sellerName + "的优惠券");
		switch(cid){
		case 1000000 :
			prefer_content.setText("（请按实际要求修改本优惠信息模板！）\n1、凭友说优惠码到本店消费享受如下优惠：工作日午市：9折优惠，晚市或非工作日：85折优惠，以上优惠海鲜、酒水及特价除外；\n2、友说优惠码不得与本店会员卡及其他优惠同时使用；\n3、友说用户的额外返利会直接进入其友说账户；");
			break;
		case 2000000 :
			prefer_content.setText("（请按实际要求修改本优惠信息模板！）\n1、凭友说优惠码到本店消费享受门市价5折优惠（特殊情况除外）；\n2、\t重大活动或节日期间房源可能紧张须凭友说优惠码提前预定（电话：12345678），敬请谅解；\n3、友说用户的额外返利会直接进入其友说账户；");
			break;
		case 3000000 :
			prefer_content.setText("（请按实际要求修改本优惠信息模板！）\n1、凭友说优惠码在本店（网址：http：//）购买商品直接享受95折优惠，请下单后等待或通知客服改价（或者：凭友说优惠码在本店购买商品享受小礼品一份）;\n2、\t活动特价商品不享受上述优惠（请与客服联系您所需商品是否是活动特价商品）；\n3、\t友说用户的额外返利会直接进入其友说账户（本店将在免费退货期满后确认此次购买的消费金额）；");
			break;
		default:
			prefer_content.setText("（请按实际要求修改本优惠信息模板！）\n1、凭友说优惠码进行*****可以享受**折优惠（或者额外赠送礼品）；\n2、友说优惠码不得与其他优惠同时使用；\n3、友说优惠码在如下情况下不再有效：******\n4、友说用户的额外返利会直接进入其友说账户（如果商家设定有额外返利）。");
			break;
		}
	}
	
	/**
	 * Edit mode copies the stored title and description and selects the spinner entry whose
	 * category id matches the offer. If no entry matches, the spinner keeps its first entry.
	 * Create mode writes the 1000000 template.
	 */
	private void setData() throws Exception {
		setSeller();
		if(intentBean != null){
			prefer_title.setText(StrUtil.dealXmlString(intentBean.getPrefertitle()));
			prefer_content.setText(StrUtil.dealXmlString(intentBean.getDescription()));
			for (int i = 0; i < list.size(); i++) {
				if(intentBean.getCid().equals(list.get(i).getCid())){
					prefer_spinner.setSelection(i);
					break;
				}
			}
		}else{
			setDefaultPrefer(1000000);
		}
	}
	
	/**
	 * Saves the form locally and, when isserver is true, also to the server. An empty title only
	 * produces a toast when isserver is true; either way nothing is saved.
	 */
	private void saveStatus(boolean isserver){
		if(StrUtil.isEmpty(prefer_title.getText().toString())){
			if(isserver){
			   Toast.makeText(context, "优惠标题不能为空!", Toast.LENGTH_LONG).show();
			}
		}else{
			if(isserver)
				addfriend.setEnabled(false);
			String p_title="";
			List<PreferBean> tmpAll = PreferProvider.getInstance(context).getAllList();
			// A new offer's title is passed with all existing local titles to
			// StrUtil.changeSameTitle. An edited offer, or one saved when no offers exist yet,
			// keeps the typed title unchanged.
			if((tmpAll==null||tmpAll.isEmpty())||intentBean!=null){
				p_title=prefer_title.getText().toString();
			}else{
				List<String> srcs=new ArrayList<String>();
				for(int i=0;i<tmpAll.size();i++){
					srcs.add(tmpAll.get(i).getPrefertitle());
				}
				p_title=StrUtil.changeSameTitle(srcs, prefer_title.getText().toString());
			}
		    MainApplication application =MainApplication.getInstance();
		    PreferBean tmp=new PreferBean();
		    tmp.setCid(list.size()==0?1000000:list.get(position).getCid().intValue());
		    tmp.setSellerid(Integer.valueOf(application.getUserid()));
		    tmp.setSellername(MainApplication.getUsername());
		    tmp.setPrefername(StrUtil.dealString(p_title));
		    tmp.setPrefertitle(StrUtil.dealString(p_title));
		    tmp.setDescription(StrUtil.dealString(prefer_content.getText().toString()));
		    // Edit mode keeps the local id and server id. A server id that is neither null nor "0"
		    // means the server already has the offer, so it is updated; for example "57" goes to
		    // dao.update, while "0" goes to insert2Server.
		    if(intentBean!=null){
		    	id=intentBean.getId();
		    	tmp.setId(intentBean.getId());
		    	tmp.setServerid(intentBean.getServerid());
		    	PreferProvider.getInstance(context).updateById(tmp);
		    	if(isserver){
		    		if(intentBean.getServerid()!=null&&!intentBean.getServerid().equals("0"))
					  dao.update(tmp);
		    		else
		    		  dao.insert2Server(tmp);
		    	}
		    }else{
		    	// The id is kept so that handleMessage can attach the server id to this row.
		    	id=PreferProvider.getInstance(context).insert(tmp);
		    	tmp.setId(id);
		    	intentBean=tmp;
		    	if(isserver)
		    	    dao.insert2Server(tmp);
		    }
		}
	}
	
	private void listenerView() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the back button saves locally only, without a server request.
				KeyBoardUtils.hidden(CooperateStartPreferActivity.this);
				saveStatus(false);
				finish();
			}
		});
		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(CooperateStartPreferActivity.this);
				// With both fields empty nothing is saved and the screen closes.
				if(StrUtil.isEmpty(prefer_title.getText().toString())&&StrUtil.isEmpty(prefer_content.getText().toString())){
					Toast.makeText(context, "没有保存任何信息", Toast.LENGTH_LONG).show();
					finish();
				}else{
					saveStatus(true);
					// Without an authenticated XMPP connection the screen closes after the local
					// save. Otherwise it stays open until handleMessage reports the server result.
					if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
						Toast.makeText(context, "保存到服务器失败，暂存到本地!", Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}
		});
		
		date_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The date panel is shown only while the valid_rb option is checked.
				if(checkedId==valid_rb.getId()){
					cooperate_linear_date.setVisibility(View.VISIBLE);
				}else{
					cooperate_linear_date.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private static class CustomHandler extends Handler {

		private WeakReference<CooperateStartPreferActivity> mActivity;

		public CustomHandler(CooperateStartPreferActivity activity) {
			mActivity = new WeakReference<CooperateStartPreferActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// After handling, any other queued messages with the same what are dropped, so each
			// result code is acted on once.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	
	public void handleMessage(Message msg) {
		// Codes 2 and 3 are failures and re-enable the save button. Code 4 carries the new server
		// id in obj; it is written to the local row and the edit bean before closing. Code 5
		// reports a finished update and closes the screen.
		switch (msg.what) {
		case 2:
		case 3:
			addfriend.setEnabled(true);
			Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
			break;
		case 4:
			String serverid = (String) msg.obj;
			if(id!=-1)
			   PreferProvider.getInstance(context).updateID(serverid, id);
			if(intentBean!=null)
		       intentBean.setServerid(serverid);
			LogUtils.d("Cooper",PreferProvider.getInstance(context).getAllList().toString());
			Toast.makeText(context, "添加成功!", Toast.LENGTH_LONG).show();
			finish();
		break;
		case 5:
			Toast.makeText(context, "修改成功!", Toast.LENGTH_LONG).show();
			finish();
		break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key also saves locally before the default handling finishes the
			// activity.
			saveStatus(false);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every pending message so none is delivered after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
