/*
 * Shows one cooperation agreement and lets the other party confirm it, getting its data by one of
 * two routes chosen in getData. With topic "2" it asks the server for the cooperation by cooperid,
 * then for the linked preference by preferid, and setData fills the screen only after both replies
 * arrive. Any other topic makes it parse a JSON message body from the intent into both beans at
 * once. Network callbacks only store results in fields and post numbered messages to mHandler,
 * whose handleMessage does the view work. The back button and the back key return the current
 * CooperateBean to the caller with result code 1.
 */
package org.evtenix.main.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.manager.helper.ShareParseHelper;
import org.evtenix.main.manager.start.CooperateStartCommenAgreenActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * cooperateListBean and preferBean are shared by the request callbacks, the handler and the click
 * handlers; both stay null until one of the two data routes fills them.
 */
public class CooperateManagerDetailActivity extends YSBaseActivity implements View.OnClickListener{
	private LinearLayout titlebar;
	private TextView reg_back_btn;
	private TextView title;
	private TextView addfriend;
	private CooperateBean cooperateListBean;
	private TextView cooperate_detail_title;
	private TextView cooperate_detail_seller;
	private TextView cooperate_detail_commendernme;
	private TextView cooperate_detail_status;
	private TextView cooperate_master_time;
	private TextView cooperate_master_backway;
	private TextView cooperate_secondly_time;
	private TextView cooperate_secondly_backway;
	private TextView cooperate_introduce_time;
	private TextView cooperate_introduce_backway;
	private TextView cooperate_use_time;
	private TextView cooperate_use_backway;
	private Button change_cofirm;
	private TextView other_acontract;
	private TextView recommend_status;
	private TextView cooperate_detail_time;
	/**
	 * Holds the status code as a string, e.g. "2", because updateStatus compares strings; init
	 * sets "0", and setData and message 4 overwrite it.
	 */
	private String cooperate_status;
	private int status;
	private LinearLayout cooperation_clause_ll;
	private Context context;
	private LinearLayout special_cooperate_ll;
	private ImageView load_special_cooperate;
	private LinearLayout special_cooperate_content;
	private LinearLayout discount_msg_ll;
	private LinearLayout detail_msg_ll;
	private String _id;
	/**
	 * Read from the intent with a default of true; together with the status it decides whether the
	 * confirm button or the QR code button is offered, and true hides both.
	 */
	private boolean isSelf = true;
	private String cooperdetailmsg;
	private TextView cooperate_detail_usersigntime;
	/**
	 * Created while the activity is constructed, so its messages run on the main thread; the codes
	 * handled are 4 for confirm success, 5 for failure, 6 for preference loaded and 7 for
	 * cooperation loaded.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Static, but reset to collapsed in init, so each instance of this screen starts collapsed
	 * like its layout. 1 means collapsed, 2 means expanded.
	 */
	private static int SPECIAL_MSTATE = 1;//1收起状态，2是展开状态
    private static  final int SPECIAL_UP_STATE = 1;//1收起状态
    private static final int SPECIAL_STATE = 2;//2是展开状态
    private String preferid;
    private PreferBean preferBean;
    private Button general_code;
    private String cooperid;
    private String topic;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_cooperative_detail);
		init();
		// loadView must run after setContentView and before getData, because the local route in
		// getData hides change_cofirm and calls setData, which writes to the views found here.
		loadView();
		getData();
		listenerView();		
	}
	
	private void init() {
		cooperate_status = "0";
		context = this;
		SPECIAL_MSTATE = SPECIAL_UP_STATE;
		
	}

	private void getData(){
		Intent intent = getIntent();
		isSelf = intent.getBooleanExtra("isSelf", true);
		 topic = intent.getStringExtra("topic");
		_id = intent.getStringExtra("_id");
		// "2" selects the server route, which draws only after two replies; any other value uses
		// the cooperdetailmsg JSON and draws at once.
		if (topic.equals("2")) {
			cooperid = intent.getStringExtra("cooperid");
			preferid = intent.getStringExtra("preferid");
			// status is read with a default of 100, but the label shown later comes from the bean
			// that setData reads.
			status = intent.getIntExtra("status", 100);
			cooperateDetailRequest(cooperid);
		}else {
			cooperdetailmsg = intent.getStringExtra("cooperdetailmsg");
			cooperateListBean = analyseCooperDetailMsgBody(cooperdetailmsg);
			// On this route the bean is built with status -1, and the confirm button is hidden
			// here.
			change_cofirm.setVisibility(View.GONE);
			setData();
		}	
	}

	private void loadView() {
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		cooperate_detail_title = (TextView) findViewById(R.id.cooperate_detail_title);
		cooperate_detail_seller = (TextView) findViewById(R.id.cooperate_detail_seller);
		cooperate_detail_commendernme  = (TextView) findViewById(R.id.cooperate_detail_commendernme);
		cooperate_master_time  = (TextView) findViewById(R.id.cooperate_master_time);
		cooperate_master_backway  = (TextView) findViewById(R.id.cooperate_master_backway);
		cooperate_secondly_time  = (TextView) findViewById(R.id.cooperate_secondly_time);
		cooperate_secondly_backway  = (TextView) findViewById(R.id.cooperate_secondly_backway);
		cooperate_introduce_time  = (TextView) findViewById(R.id.cooperate_introduce_time);
		cooperate_introduce_backway  = (TextView) findViewById(R.id.cooperate_introduce_backway);
		cooperate_use_time  = (TextView) findViewById(R.id.cooperate_use_time);
		cooperate_use_backway  = (TextView) findViewById(R.id.cooperate_use_backway);
		cooperate_detail_time =  (TextView) findViewById(R.id.cooperate_detail_time);
		cooperate_detail_usersigntime =  (TextView) findViewById(R.id.cooperate_detail_usersigntime);
		cooperate_detail_status  = (TextView) findViewById(R.id.cooperate_detail_status);
		other_acontract  = (TextView) findViewById(R.id.other_acontract);
		recommend_status  = (TextView) findViewById(R.id.recommend_status);
		cooperation_clause_ll  = (LinearLayout) findViewById(R.id.cooperation_clause_ll);
		special_cooperate_ll  = (LinearLayout) findViewById(R.id.special_cooperate_ll);
		load_special_cooperate  = (ImageView) findViewById(R.id.load_special_cooperate);
		special_cooperate_content = (LinearLayout) findViewById(R.id.special_cooperate_content);
		discount_msg_ll = (LinearLayout) findViewById(R.id.discount_msg_ll);
		detail_msg_ll = (LinearLayout) findViewById(R.id.detail_msg_ll);
		// The three title bar widgets are looked up inside titlebar instead of the whole layout.
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		reg_back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		general_code = (Button) findViewById(R.id.general_code);
		title.setText("合作详情");
		reg_back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);	
		// getData and listenerView both use change_cofirm, so it has to be assigned here before
		// they run.
		change_cofirm  = (Button) findViewById(R.id.change_cofirm);
	}
	
	/**
	 * 向服务器请求优惠的详情数据
	 */
	private void preferDetailRequest(String preferid) {
		// Builds a GET IQ with action preferential_publicity and one item carrying preferid. On a
		// successful reply the first PreferBean becomes preferBean and message 6 is posted to draw
		// the screen. An unsuccessful or empty reply posts nothing, so the screen stays unfilled.
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("action", "preferential_publicity");
		ReIQ reIQ = new ReIQ(datas, "request", ReIQ.ReIQType.preferential);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(MainApplication.getUsername() + "@" + "im.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> datasItem = new HashMap<String, Object>();
		datasItem.put("preferid", preferid);
		ReItem reItem = new ReItem(datasItem);
		reIQ.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "preferential_publicity")) {
					List<PreferBean> prefers = ManagerHelper.getPreferList(resultItems, resultMap);
					if (prefers.size() >= 1) {
						preferBean = prefers.get(0);
						mHandler.sendEmptyMessage(6);
					}
				}

			}
		});
	}
	
	/**
	 * 解析合作详情消息，同时生成优惠详情数据
	 */
	private CooperateBean analyseCooperDetailMsgBody(String msgBody) {
		// Reads every field with StrUtil.dealJson, then fills preferBean and a CooperateBean from
		// them. The cooperation bean gets placeholder values: cooperid 0, an empty commender and
		// sign time, and status -1. A JSONException or NullPointerException is caught and null is
		// returned. If that happens after preferBean is assigned, the field keeps a partly filled
		// bean.
		JSONObject json = null;
		CooperateBean bean = null ;
		try {
			json = new JSONObject(msgBody);
			String cid = StrUtil.dealJson(json, "cid");
			String preferid = StrUtil.dealJson(json, "preferid");
			String sellerid = StrUtil.dealJson(json, "sellerid");
			String sellername = StrUtil.dealJson(json, "sellername");
			String prefername = StrUtil.dealJson(json, "prefername");
			String prefertitle = StrUtil.dealJson(json, "prefertitle");
			String description = StrUtil.dealJson(json, "description");
			String normalprefered = StrUtil.dealJson(json, "normalprefered");
			String address = StrUtil.dealJson(json, "address");
			String agreeterms = StrUtil.dealJson(json, "agreeterms");
			String price = StrUtil.dealJson(json, "price");
			String rate = StrUtil.dealJson(json, "rate");
			String discount = StrUtil.dealJson(json, "discount");
			String maxicode = StrUtil.dealJson(json, "maxicode");
			String starttime = StrUtil.dealJson(json, "starttime");
			String endtime = StrUtil.dealJson(json, "endtime");
			String pstarttime = StrUtil.dealJson(json, "pstarttime");
			String pendtime = StrUtil.dealJson(json, "pendtime");
			String contactfile = StrUtil.dealJson(json, "contactfile");
			String memo = StrUtil.dealJson(json, "memo");
			// preferBean is assigned here as a side effect, so the discount and detail screens get
			// data on the local route without a server request.
			preferBean = new PreferBean();
			preferBean.setPreferid(Integer.valueOf(preferid));
			preferBean.setCid(Integer.valueOf(cid));
			preferBean.setSellerid(Integer.valueOf(sellerid));
			preferBean.setSellername(sellername);
			preferBean.setPrefername(prefername);
			preferBean.setPrefertitle(prefertitle);
			preferBean.setDescription(description);
			// The preference period comes from pstarttime and pendtime, while the cooperation bean
			// below takes starttime and endtime.
			preferBean.setStarttime(pstarttime);
			preferBean.setEndtime(pendtime);
			preferBean.setAddress(address);
			preferBean.setAgreeterms(agreeterms);
			preferBean.setPrice(price);
			preferBean.setRate(rate);
			preferBean.setDiscount(discount);
			preferBean.setMaxicode(maxicode);

			bean = new CooperateBean();
			bean.setCid(Integer.valueOf(cid));
			bean.setCooperid(0);
			bean.setPreferid(Integer.valueOf(preferid));
			bean.setNormalprefered(Integer.valueOf(normalprefered));
			bean.setSellerid(0);
			bean.setSellername(sellername);
			bean.setAdditional("");
			bean.setCommenderid(0);
			bean.setCommendername("");
			bean.setSigntime("");
			bean.setInvitecount(0);
			bean.setSubscribe("");
			bean.setStarttime(starttime);
			bean.setEndtime(endtime);
			bean.setProlongtime("");
			bean.setTitle(prefertitle);
			bean.setMemo(memo);
			bean.setContactfile(contactfile);
			bean.setMaxicode(maxicode);
			bean.setQRcode("");
			bean.setPrefercode("");
			bean.setSettlecycle(0);
			bean.setSettletime("");
			bean.setSettlestatus(1);
			bean.setSettledcount(0);
			// Status -1 makes updateStatus show 待邀请 and leave both buttons as they are.
			bean.setStatus(-1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static MsgBean analyseMsgBody(String jsonStr) {
		JSONObject json;
		// Maps a chat message JSON to a MsgBean through the keys userid, from, msg, date, type,
		// receive, time and filePath. On a JSONException the bean is still returned, holding
		// whatever was set before the failure.
		MsgBean msg = new MsgBean();
		try {
			json = new JSONObject(jsonStr);
			msg.setUserName(StrUtil.dealJson(json, "userid"));
			msg.setFrom(StrUtil.dealJson(json, "from"));
			msg.setMsg(StrUtil.dealJson(json, "msg"));
			msg.setDate(StrUtil.dealJson(json, "date"));
			msg.setType(StrUtil.dealJson(json, "type"));
			msg.setReceive(StrUtil.dealJson(json, "receive"));
			msg.setTime(StrUtil.dealJson(json, "time"));
			msg.setFilePath(StrUtil.dealJson(json, "filePath"));
			// muc is set only when the key yields a non-null value, so a missing key leaves the
			// bean's own default.
			if (StrUtil.dealJson(json, "muc") != null) {
				msg.setMuc(StrUtil.dealJson(json, "muc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}
	/**
	 * 设置合作详情数据
	 * 
	 */
	private void setData(){
		
		// Both times are formatted by DateUtils first. An end time that formats to an empty string
		// is shown as having no fixed term; otherwise the text reads "start 至 end".
		String startDate = DateUtils.TimeStamp2DateYMD(cooperateListBean.getStarttime());
		String stopDate = DateUtils.TimeStamp2DateYMD(cooperateListBean.getEndtime());
		
		cooperate_detail_title.setText(cooperateListBean.getTitle());
		cooperate_detail_seller.setText(cooperateListBean.getSellername());
		cooperate_detail_commendernme.setText(cooperateListBean.getCommendername());
		// The sign time shown comes from the subscribe field, formatted with both date and time.
		cooperate_detail_usersigntime.setText(DateUtils.TimeStamp2Date(cooperateListBean.getSubscribe()));
		if (stopDate.equals("")) {
			cooperate_detail_time.setText("无固定期限");
		}else {
			cooperate_detail_time.setText(startDate + " 至  " +stopDate);
		}
		
		// The status number becomes a string for updateStatus; for example 2 gives "2", which is
		// shown as 合作中.
		cooperate_status=String.valueOf(cooperateListBean.getStatus());
		updateStatus(cooperate_status);
		
		try {
			if (!StrUtil.isEmpty(cooperateListBean.getMaxicode())) {
				// All keys are read before any view is written, so if any key is missing the
				// JSONException skips every rule view and their previous texts remain.
				JSONObject object = new JSONObject(cooperateListBean.getMaxicode());
				int masterbackway 	 =  object.getInt("commenderratio");
				int usebackway 		 =  object.getInt("consumerratio");
				int secondlybackway  =  object.getInt("recommenderratio");
				int introducebackway =  object.getInt("introducerratio");
				int masterbacktime 	 =  object.getInt("commenderterms");			
				int secondlybacktime =  object.getInt("recommenderterms");
				int usebacktime 	 =  object.getInt("consumerterms");
				int introducebacktime =  object.getInt("introducerterms");
				String masterValue = object.getString("masterValue");
				String secondlyValue = object.getString("secondlyValue");
				String introduceValue = object.getString("introduceValue");
				String useValue = object.getString("useValue");
				String otherMatters = object.getString("extra");
				String commendStatus = object.getString("cooperate_isopen");
				other_acontract.setText(otherMatters);
				// Any value containing "true", such as "true", counts as allowing public
				// recommendation.
				if (commendStatus.contains("true")) {
					recommend_status.setText("允许公开推荐");
				}else {
					recommend_status.setText("不允许公开推荐");
				}
				// Each of the four parties (commender, recommender, introducer, consumer) gets a
				// term text and a rebate text. For example, commenderratio 2 with masterValue "5"
				// shows 按金额的5%.
				setTimeValue(masterbacktime, cooperate_master_time);
				setCountValue(masterbackway, cooperate_master_backway, masterValue);
				
				setTimeValue(secondlybacktime, cooperate_secondly_time);
				setCountValue(secondlybackway, cooperate_secondly_backway, secondlyValue);
				
				setTimeValue(introducebacktime, cooperate_introduce_time);
				setCountValue(introducebackway, cooperate_introduce_backway, introduceValue);
				
				setTimeValue(usebacktime, cooperate_use_time);
				setCountValue(usebackway, cooperate_use_backway, useValue);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}				
	}
	
	/**
	 * 设置合作方规则
	 * @param backtimetype
	 * @param view
	 */
	private void setTimeValue(int backtimetype,TextView view){
		// Types 1 and 2 both set the same text; any other value leaves the view's layout text
		// unchanged.
		if (backtimetype == 1) {
			view.setText("随到随返（3个工作日以内）");
		}else if (backtimetype == 2) {
			view.setText("随到随返（3个工作日以内）");
		}
	}
	/**
	 * Type 1 means no rebate, 2 a percentage of the amount, and 3 a fixed sum per order. backway
	 * is inserted as given, so type 3 with "3" shows 按每单3元. Other types leave the view unchanged.
	 */
	private void setCountValue(int backwaytype,TextView view,String backway ){
		if (backwaytype ==1) {
			view.setText("无返利");
		}else if (backwaytype ==2) {
			view.setText("按金额的" +backway+"%");
		}else if (backwaytype ==3) {
			view.setText("按每单"+backway+"元");
		}
	}
	
	/**
	 * 通过返回的合作状态设置合作状态
	 * @param cooperate_status
	 */
	private void updateStatus(String cooperate_status){
		// Ended, closed and frozen (-4, -3, -2) hide the confirm button, and -1 only sets the
		// label. For 1 and 2 the QR button is shown only when the viewer is not self, and confirm
		// is hidden. For 0 the confirm button is shown only when the viewer is not self. An
		// unknown code changes nothing.
		if (cooperate_status.equals("-4")) {
			cooperate_detail_status.setText("已结束");
			change_cofirm.setVisibility(View.GONE);
		}else if (cooperate_status.equals("-3")) {
			cooperate_detail_status.setText("已关闭");
			change_cofirm.setVisibility(View.GONE);
		}else if (cooperate_status.equals("-2")) {
			cooperate_detail_status.setText("冻结中");
			change_cofirm.setVisibility(View.GONE);
		}else if (cooperate_status.equals("-1")) {
			cooperate_detail_status.setText("待邀请");
		}else if (cooperate_status.equals("1")) {
			cooperate_detail_status.setText("已确认");
			if (isSelf) {		
				general_code.setVisibility(View.GONE);
			}else {
				general_code.setVisibility(View.VISIBLE);					
			}
			change_cofirm.setVisibility(View.GONE);
		}else if (cooperate_status.equals("2")) {
			cooperate_detail_status.setText("合作中");
			if (isSelf) {
				general_code.setVisibility(View.GONE);
			}else {
				general_code.setVisibility(View.VISIBLE);					
			}
			change_cofirm.setVisibility(View.GONE);
		}else if (cooperate_status.equals("0")) {
			cooperate_detail_status.setText("待确认");
			if (isSelf) {
				change_cofirm.setVisibility(View.GONE);
			}else {
				change_cofirm.setVisibility(View.VISIBLE);
			}

		}		
	}
	
	private void listenerView(){
		special_cooperate_ll.setOnClickListener(this);
		detail_msg_ll.setOnClickListener(this);
		discount_msg_ll.setOnClickListener(this);
		cooperation_clause_ll.setOnClickListener(this);
		change_cofirm.setOnClickListener(this);
		reg_back_btn.setOnClickListener(this);
		general_code.setOnClickListener(this);
	}

	/**
	 * 向服务器请求合作的详情数据
	 */
	private void cooperateDetailRequest(String cooperid) {
		// Sends a GET IQ with action cooperation_detail and the cooperid item. On success the
		// first parsed CooperateBean replaces cooperateListBean, and message 7 is posted, which
		// chains to preferDetailRequest. A failed reply or an empty list ends the chain without a
		// message.
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("action", "cooperation_detail");
		ReIQ reIQ = new ReIQ(datas, "request", ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(MainApplication.getUsername() + "@" + "im.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> datasItem = new HashMap<String, Object>();
		datasItem.put("cooperid", cooperid);
		ReItem reItem = new ReItem(datasItem);
		reIQ.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "cooperation_detail")) {
					List<CooperateBean> prefers = ShareParseHelper.getCooperateList(resultItems, resultMap);
					if (prefers.size() >= 1) {
						cooperateListBean = prefers.get(0);
						mHandler.sendEmptyMessage(7);
					}
				}

			}
		});
	}
	
	/**
	 * 向服务器发送合作操作请求
	 */
	protected void cooperateRequest(final String action,String key,String value) {
		// The action names the request, and one extra key/value pair is sent along with cooperid.
		// Without a loaded bean it reports failure through message 5 instead of sending.
		if (cooperateListBean == null) {
			mHandler.sendEmptyMessage(5);
			return;
		}
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("action", action);
		ReIQ reIQ = new ReIQ(datas, "request", ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(MainApplication.getUsername() + "@" + "im.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> datasItem = new HashMap<String, Object>();
		datasItem.put("cooperid", cooperateListBean.getCooperid());
		datasItem.put(key, value);
		ReItem reItem = new ReItem(datasItem);
		reIQ.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				
				// The reply is tested against the settle, prolong and change-state actions in that
				// order, posting 1, 2 or 3. If none matches and resultCode is not "1", message 5
				// reports failure.
				if (StrUtil.onSuccess(resultMap, "cooperation_settleaccounts")) {
					mHandler.sendEmptyMessage(1);
				}else if (StrUtil.onSuccess(resultMap, "cooperation_prolong")) {
					mHandler.sendEmptyMessage(2);
				}else if (StrUtil.onSuccess(resultMap, "cooperation_changestate")) {
					mHandler.sendEmptyMessage(3);
				}else if (!resultMap.get("resultCode").equals("1")) {
					mHandler.sendEmptyMessage(5);
				}
				
			}
		});
	}
	
	/**
	 * 向服务器确认合作
	 */
	private void cooperateRequest() {
		// Confirms with the current user's id as sellerid and the bean's commender id and name.
		// Success posts 4 and any other reply posts 5; a null bean posts 5 without sending.
		if (cooperateListBean == null) {
			mHandler.sendEmptyMessage(5);
			return;
		}
		MainApplication instance = MainApplication.getInstance();
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("action", "cooperation_confirm");
		ReIQ reIQ = new ReIQ(datas, "request", ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(MainApplication.getUsername() + "@" + "im.example");
		reIQ.setType(IQ.Type.GET);
		
		Map<String, Object> datasItem = new HashMap<String, Object>();
		datasItem.put("cooperid", cooperateListBean.getCooperid());
		datasItem.put("sellerid", instance.getUserid());
		datasItem.put("commenderid", cooperateListBean.getCommenderid());
		datasItem.put("commendername", cooperateListBean.getCommendername());
		ReItem reItem = new ReItem(datasItem);
		reIQ.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "cooperation_confirm")) {
					mHandler.sendEmptyMessage(4);				
				}else {
					mHandler.sendEmptyMessage(5);
				}
			}
		});
	}
	
	/** 处理请求结果  */
	public void handleMessage(Message msg) {
		// Reached through CustomHandler on the main thread, so view updates are done here and not
		// in the network callbacks.
		switch (msg.what) {
			case 4:
				// After confirming, the local status becomes "2" and updateStatus labels it 合作中.
				// The label is then overwritten with 已确认 below, and the QR button is shown
				// whatever isSelf is.
				cooperate_status="2";
				updateStatus(cooperate_status);
				change_cofirm.setVisibility(View.GONE);
				general_code.setVisibility(View.VISIBLE);
				Toast.makeText(context, "确认成功!", Toast.LENGTH_SHORT).show();
				cooperate_detail_status.setText("已确认");			
				// The bean is updated too, so the back path hands status 2 to the caller.
				cooperateListBean.setStatus(2);
				// Marks the seller as a cooperating friend. When the screen was opened from a chat
				// message, that message's stored status and text are rewritten as well.
				FriendsProvider.getInstance(context).updateFriendCooperByFriendID(cooperateListBean.getSellerid(), "1");
				if (_id != null) {
					ChatHistoryProvider.getInstance(context)
					.updateMsgCooperateStatusById(_id,"1", "合作推广协议已确认       点击查看详情");
				}
				
				break;
			case 5:
				Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
				// Re-enables confirm, which was disabled on tap, so the user can retry after a
				// failure.
				change_cofirm.setEnabled(true);
				break;
			case 6:
				setData();
				// listenerView runs again here; it sets the same listener on the same views, so
				// each click still reaches onClick once.
				listenerView();
				break;
			case 7:
				// The cooperation is loaded, so the preference is fetched next; message 6 draws
				// the screen once that reply arrives.
				preferDetailRequest(preferid);
				break;
		default:
			break;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cooperation_clause_ll:
			Intent intent = new Intent();
			intent.setClass(context, CooperateStartCommenAgreenActivity.class);
			intent.putExtra("isVisible", false);
			startActivity(intent);
			
			break;
		case R.id.special_cooperate_ll:		
			// Toggles the special terms block with the static state: expanding shows the content
			// and swaps the arrow icon, and collapsing reverses both.
			if (SPECIAL_MSTATE == SPECIAL_UP_STATE) {
				special_cooperate_content.setVisibility(View.VISIBLE);
				load_special_cooperate.setImageResource(R.drawable.hidden_special_content);
				SPECIAL_MSTATE = SPECIAL_STATE;
			}else if (SPECIAL_MSTATE == SPECIAL_STATE) {
				SPECIAL_MSTATE = SPECIAL_UP_STATE;
				load_special_cooperate.setImageResource(R.drawable.load_special_content);
				special_cooperate_content.setVisibility(View.GONE);
			}

			break;
		case R.id.discount_msg_ll:
			Intent discountIntent = new Intent();
			discountIntent.setClass(context, PreferDetailActivity.class);
			// Both detail screens receive preferBean and cooperateListBean as they stand at the
			// time of the tap.
			discountIntent.putExtra("preferBean", preferBean);
			discountIntent.putExtra("cooperateListBean",cooperateListBean);
			startActivity(discountIntent);
			break;
		case R.id.detail_msg_ll:
			Intent detailIntent = new Intent();
			detailIntent.setClass(context, PreferDetailIntroduceActivity.class);
			detailIntent.putExtra("preferBean", preferBean);
			detailIntent.putExtra("cooperateListBean",cooperateListBean);
			startActivity(detailIntent);
			break;
		case R.id.change_cofirm:
			// Disabled so a second tap cannot send a second confirm. The status shown and stored
			// is set to 2 once the server confirms.
			change_cofirm.setEnabled(false);
			cooperateRequest();
			break;
		case R.id.general_code:
			Intent  generel= new Intent();
			generel.setClass(context, GeneralQRCodeActivity.class);
			// The QR screen receives the cooperation, the preference and the current user id.
			generel.putExtra("bean", cooperateListBean);
			generel.putExtra("preferBean", preferBean);
			generel.putExtra("uid", MainApplication.getInstance().getUserid());
			startActivity(generel);
		break; 
		case R.id.reg_back_btn:
			// Returns the current bean with result code 1, so a confirmation made here reaches the
			// screen that opened this one.
			Bundle bundle = new Bundle();
			bundle.putSerializable("cooperateListBean",cooperateListBean);
			setResult(1, getIntent().putExtras(bundle));
			finish();

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the title bar back button, then passes the event
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("cooperateListBean",cooperateListBean);
			setResult(1, getIntent().putExtras(bundle));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		// 清理所有消息， 防止内存泄漏
		mHandler.removeCallbacksAndMessages(null);
		// Without clearing the queue, a reply that arrives after destroy could still reach
		// handleMessage and touch views.
		super.onDestroy();
	}

	/**
	 * Called after each handled message; it drops any further queued messages with the same code,
	 * so a second queued 6 does not redraw.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive; a message
	 * that arrives after the activity is collected is ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<CooperateManagerDetailActivity> mActivity;

		public CustomHandler(CooperateManagerDetailActivity activity) {

			mActivity = new WeakReference<CooperateManagerDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}

		}
	}

}
