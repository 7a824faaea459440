/*
 * Screen that asks an XMPP server to register a recommendation for the cooperation and preference
 * passed in the launching Intent, then draws a QR code that encodes the user and cooperation ids
 * as JSON. Each server reply arrives in an onPacketListener callback and is only forwarded as a
 * numbered message to CustomHandler, which runs handleMessage on the main looper to touch views.
 * commendId is the shared state that orders the work: generalQrCode, getPrefercode and
 * postCode2Seller return early until the merchant_commend_add reply has set it. usercode, from the
 * last login record or from a get_userinfo reply, is joined with the fetched prefercode for
 * display and for the clipboard.
 */
package org.evtenix.main.share.qrcode.coder;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 生成优惠码
 */
public class GeneralQRCodeActivity extends YSBaseActivity {

	private LinearLayout titlebar;
	private TextView share_friend_title, back_btn, addfriend;

	/**
	 * Cooperation read from the Intent extra "bean"; while it is null, getCommendId and the prefer
	 * code button only show a failure toast.
	 */
	private CooperateBean bean;
	private PreferBean preferBean;
	/**
	 * commendId stays null until a successful merchant_commend_add reply carries at least one
	 * item.
	 */
	private String uid, username,commendId;

	private Button sendCode;//动态发送码
	/**
	 * Set in init from the last login record, or later by the get_userinfo reply; case 6 in
	 * handleMessage only shows the code when this is non-empty.
	 */
	private String usercode;//商家编码
	/**
	 * Only assigned in case 6 of handleMessage, from the message object posted by getPrefercode.
	 */
	private String prefercode;//优惠码
	private Button copy_btn;
	private TextView prompt_txt;//提示文字
	
	private Button btn_qr_prefercode;// 优惠码按钮
	private TextView tv_qr_prefercode;//优惠码

	private ImageView qrImgImageView;// 二维图片
	private Bitmap qrCodeBitmap;

	/**
	 * Only read by case 3 of handleMessage to choose between its two toasts.
	 */
	private boolean isColsed = true;//false:未关闭


	private Context context;

	/**
	 * Built in a field initializer, so it binds to the main looper the activity is created on; the
	 * weak reference inside CustomHandler keeps queued messages from holding the activity.
	 */
	private final Handler mHandler = new CustomHandler(this);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// 初始化资源，注册监听
		init();
		// init has already set context, uid and bean, which getCommendId reads; loadView must run
		// before linstenrView, which attaches listeners to the views found here.
		loadView();

		//清除缓存
		clearMomerry();

		//获取预备码
		getCommendId(bean ,preferBean);

		linstenrView();
	}

	/**
	 * Drops every bitmap held in the universal image loader's memory cache.
	 */
	private void clearMomerry(){
		ImageLoader.getInstance().clearMemoryCache();
	}
	/**
	 * 获取预备码
	 */
	private void getCommendId(CooperateBean bean ,PreferBean preferBean){
		// The request is sent only when the connection is authenticated and bean exists. The reply
		// posts message 10, which draws the QR code, or 11, which shows a failure toast.
		if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
			Toast.makeText(context, "连接服务器失败!", Toast.LENGTH_LONG).show();
			return;
		}
		if(bean==null){
			Toast.makeText(context, "获取数据失败!", Toast.LENGTH_LONG).show();
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "merchant_commend_add");
		ReIQ iq = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		iq.setTo("server@im-service.example");
		iq.setFrom(MainApplication.getUsername()+"@"+"im-service.example");
		iq.setType(IQ.Type.GET);
		Map<String,Object> itemMap = new HashMap<String, Object>();
		
		itemMap.put("cid", "-10000");
		itemMap.put("extra", "");	
		itemMap.put("benefit", "");	
		itemMap.put("desciption", "");	
		itemMap.put("invalidTime", "1422342661350");	
		itemMap.put("validTime", "1422342661350");	
		itemMap.put("recommenddepth", "1");	
		itemMap.put("cooperid", bean.getCooperid());	
		itemMap.put("commendername", MainApplication.getUsername());	
		itemMap.put("preferid", bean.getPreferid());	
		itemMap.put("address", "广东");	
		itemMap.put("regionid", "0");	
		itemMap.put("normalprefered", "0");	
		
		itemMap.put("title", preferBean.getPrefertitle());
		itemMap.put("commendertype", "1");
		itemMap.put("commenderid", uid);	
		
		ReItem item = new ReItem(itemMap);
		iq.addItem(item);
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> tagsMap,List<ReItem> tagsItems) {
				if (StrUtil.onSuccess(tagsMap, "merchant_commend_add")) {
					// An empty item list still posts 10, but commendId stays null, so
					// generalQrCode returns without drawing.
					if(tagsItems.size()!=0){
						commendId = (String) tagsItems.get(0).getMap().get("commendid");		
					}
					mHandler.sendEmptyMessage(10);
				} else {
					mHandler.sendEmptyMessage(11);
				}
			}
		});
	}

	/**
	 * 生成二维码
	 */
	private void generalQrCode() {
		// Nothing is drawn until both commendId and bean are set.
		if (commendId==null||bean==null) {
			return;
		}
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The QR side is 80% of the display width, rounded down: a 1080 px wide display gives 864.
		int width = (int) Math.floor(display.getWidth() * 0.8);
		try {
			// The JSON from toJsonString is appended to the k parameter without escaping. If
			// encoding or JSON building throws, the exception is printed and the image view keeps
			// its previous content.
			qrCodeBitmap = EncodingHandler.createQRCode("http://www.qr-service.example/s/e.php?t=c&k="+toJsonString(uid,bean), width);
			qrImgImageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		sendCode = (Button) findViewById(R.id.sendCode);
		copy_btn = (Button) findViewById(R.id.copy_btn);
		prompt_txt = (TextView) findViewById(R.id.prompt_txt);

		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		share_friend_title.setText("生成优惠码");
		addfriend.setText("更多");
		// This later GONE overrides the VISIBLE set above, so the more button ends hidden.
		addfriend.setVisibility(View.GONE);

		// 二维码
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		tv_qr_prefercode=(TextView) findViewById(R.id.tv_qr_prefercode);
		btn_qr_prefercode =(Button) findViewById(R.id.btn_qr_prefercode);
	}

	private void init() {
		context = this;
		Intent intent = getIntent();
		uid = MainApplication.getInstance().getUserid();
		username = MainApplication.getUsername();
		bean = (CooperateBean) intent.getSerializableExtra("bean");
		preferBean = (PreferBean) intent.getSerializableExtra("preferBean");
		
		// When the last login record has no usercode, updateUserInfo fetches it asynchronously, so
		// usercode can still be null when the first prefer code arrives.
		LoginBean userLoginBean = LoginRecordProvider.getInstance(context).getLastLogin();
		if(userLoginBean!=null&&!StrUtil.isEmpty(userLoginBean.getUsercode())){
			usercode = userLoginBean.getUsercode();
		}else{
			//usercode 从服务器获取后更新userlogin
			updateUserInfo(uid);
		}
	}

	private void linstenrView() {
		//生成优惠码
		btn_qr_prefercode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean!=null){
					// Requests a prefer code for this cooperation; getPrefercode itself does
					// nothing until commendId is set.
					getPrefercode(bean.getCooperid());
				}else{
					Toast.makeText(context, "数据获取失败", Toast.LENGTH_LONG).show();
				}
			}
		});
		//提交优惠码给商户
		sendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// postCode2Seller throws whatever toJsonString throws; it is printed here, and
					// no request is sent.
					postCode2Seller();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//长按二维码监听
		qrImgImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				final String path = FileUtils.getInstance(context).getpicture_root_path(username);
				final String time = DateUtils.TimeStamp2QRCodeName(String.valueOf(System.currentTimeMillis()));
				// Only the displayed path drops the SDCARDPATH prefix; the file is still written
				// under the full path.
				String showPath = path.replace(FileUtils.SDCARDPATH, "")+time+".png";
				CustomDialogFactory.create(context).showConfirm("图片另存为", "路径："+showPath, new CustomDialog.listener() {
					@Override
					public void confirm(View arg0) {
						// The drawing cache is enabled only for this call, so getDrawingCache
						// returns the view as currently rendered. It is disabled straight after so
						// the cache is released.
						qrImgImageView.setDrawingCacheEnabled(true);
						String name = ImageUtils.saveQRCode2Sdcard(qrImgImageView.getDrawingCache(),path,time);
						qrImgImageView.setDrawingCacheEnabled(false);
						Toast.makeText(context, "图片已经保存在"+name, Toast.LENGTH_LONG).show();
						try {
							startActivity(OpenfileUtils.openFile(name));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Returning true consumes the long press, so no click is dispatched after it.
				return true;
			}
		});

		//返回按钮
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneralQRCodeActivity.this.finish();
			}
		});
		//copy_btn
		copy_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
					// API levels above HONEYCOMB use the content ClipboardManager; HONEYCOMB
					// itself and older versions take the text clipboard branch because the test is
					// strictly greater.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
						ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						c.setPrimaryClip(ClipData.newPlainText("ysb",usercode+prefercode));
					}else{
						android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);     
						c.setText(usercode+prefercode);
					}
					Toast.makeText(context, "已经复制到剪贴板!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 4 提交优惠码给商户
	 */
	private void postCode2Seller() throws Exception{
		// Sends add_sendpreferential with the user, the escaped QR JSON and the cooperation id.
		// The reply posts 8 on success, or 9, which handleMessage reports as the five-minute send
		// limit.
		if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
			Toast.makeText(context, "连接服务器失败!", Toast.LENGTH_LONG).show();
			return;
		}
		if(bean==null){
			Toast.makeText(context, "获取数据失败!", Toast.LENGTH_LONG).show();
			return;
		}
		// The code can only be sent after getCommendId's reply has set commendId.
		if(commendId==null){
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add_sendpreferential");
		ReIQ iq = new ReIQ(map, "request", ReIQ.ReIQType.preferential);
		iq.setTo("server@im-service.example");
		iq.setFrom(MainApplication.getUsername()+"@"+"im-service.example");
		iq.setType(IQ.Type.GET);
	
		Map<String,Object> itemMap = new HashMap<String, Object>();
		itemMap.put("uid", uid);
		itemMap.put("username", username);
		// Every double quote in the JSON is replaced with &quot;, e.g. {"a":"1"} becomes
		// {&quot;a&quot;:&quot;1&quot;}.
		itemMap.put("maxicode", toJsonString(uid,bean).replaceAll("\"","&quot;"));
		itemMap.put("cooperid", bean.getCooperid());
		ReItem item = new ReItem(itemMap);
		iq.addItem(item);
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> tagsMap,List<ReItem> tagsItems) {
				if (StrUtil.onSuccess(tagsMap, "add_sendpreferential")) {
					mHandler.sendEmptyMessage(8);
				} else {
					mHandler.sendEmptyMessage(9);
				}
			}
		});
	}
	
	/**
	 * 3 获取优惠码
	 */
	private void getPrefercode(int cooperid){
		// Needs both an authenticated connection and commendId. On success the reply posts message
		// 6 with the prefer code as its object.
		if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
			Toast.makeText(context, "连接服务器失败!", Toast.LENGTH_LONG).show();
			return;
		}
		if(commendId==null){
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_prefercode");
		ReIQ iq = new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
		iq.setTo("server@im-service.example");
		iq.setFrom(MainApplication.getUsername()+"@"+"im-service.example");
		iq.setType(IQ.Type.GET);
		Map<String,Object> itemMap = new HashMap<String, Object>();
		itemMap.put("cooperid", cooperid);
		itemMap.put("commendid", commendId);
		ReItem item = new ReItem(itemMap);
		iq.addItem(item);
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> tagsMap,List<ReItem> tagsItems) {
				if (StrUtil.onSuccess(tagsMap, "get_prefercode")) {
					Message message = mHandler.obtainMessage();
					message.what = 6;
					Map<String, Object> map = tagsItems.get(0).getMap();
					message.obj = map.get("prefercode");
					mHandler.sendMessage(message);
				} else if(StrUtil.onSuccess(tagsMap, "preferential_publicity","-1") ){
					mHandler.sendEmptyMessage(7);
				}else{
					mHandler.sendEmptyMessage(7);
				}
			}
		});
	}
	
	/**
	 * 从服务器获取用户信息并更新本地userLogin
	 */
	private void updateUserInfo(final String uid){
		// 判断是否连接服务器成功
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接断开!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		ReIQ iq = new ReIQ(map, "request", ReIQ.ReIQType.account);
		iq.setTo("server@im-service.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);
		XmppConnectionManager.getInstance().doSend(iq,
				new onPacketListener(iq) {
					@Override
					public void onResult(
							Map<String, Object> resultsMap,
							List<ReItem> resultsItems) {
						if (StrUtil.onSuccess(resultsMap,"get_userinfo")) {
							List<UserInfoBean> beans = SelfHelper.getUserInfo(resultsItems, resultsMap);
							// The login record and the usercode field are only updated when the
							// first returned user has a non-empty usercode.
							if(beans.size()!=0&&!beans.get(0).getUsercode().equals("")){
								LoginBean userLoginBean = new LoginBean();
								userLoginBean.setUsername(beans.get(0).getUsername());
								userLoginBean.setUsercode(beans.get(0).getUsercode());
								LoginRecordProvider.getInstance(context).updateUsercode(userLoginBean);
								usercode = beans.get(0).getUsercode();
							}
						}
					}
		});
	}

	/**
	 * Message codes: 6 and 7 are prefer code results, 8 and 9 are send results, 10 draws the QR
	 * code and 11 reports its failure. Codes 1 to 5 only show toasts.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(context, "结算成功", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(context, "延期成功", Toast.LENGTH_LONG).show();
			break;
		case 3:
			if(!isColsed){
				Toast.makeText(context, "再次开启合作成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "关闭成功", Toast.LENGTH_LONG).show();
			}
			break;
		case 4:
			Toast.makeText(context, "确认成功", Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
			break;
		case 6:
			prefercode = (String) msg.obj;
			// If usercode is still empty, prefercode is stored but hidden, and the generate button
			// returns so the user can retry.
			if(usercode!=null&&!usercode.equals("")){
				btn_qr_prefercode.setVisibility(View.GONE);
				copy_btn.setVisibility(View.VISIBLE);
				tv_qr_prefercode.setVisibility(View.VISIBLE);
				prompt_txt.setVisibility(View.VISIBLE);
				tv_qr_prefercode.setText(usercode+prefercode);
			}else{
				copy_btn.setVisibility(View.GONE);
				tv_qr_prefercode.setVisibility(View.GONE);
				btn_qr_prefercode.setVisibility(View.VISIBLE);
				tv_qr_prefercode.setText("生成优惠码失败，请重试");
			}
			break;
		case 7:
			btn_qr_prefercode.setVisibility(View.VISIBLE);
			Toast.makeText(context, "生成优惠码失败，请重试", Toast.LENGTH_LONG).show();
			tv_qr_prefercode.setText("生成优惠码失败，请重试");
			break;
		case 8:
			Toast.makeText(context, "优惠码已经发送，请等待商家收码确认，主动送码的有效期是5分钟!", Toast.LENGTH_LONG).show();
			break;
		case 9:
			Toast.makeText(context, "5分钟内只能发送一次!", Toast.LENGTH_LONG).show();
			break;
		case 10:
			generalQrCode();
			break;
		case 11:
			Toast.makeText(context, "生成二维码失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// The bitmap is recycled here because the image view goes away with the activity.
			if (qrCodeBitmap != null) {
				qrCodeBitmap.recycle();
				qrCodeBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing null removes every queued message and callback, so no late server reply reaches
		// handleMessage after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * 将用户和合作信息转为JSON字符串
	 * @return
	 * @throws Exception
	 */
	private String toJsonString(String uid,CooperateBean bean) throws Exception{
		JSONObject object = new JSONObject();
		// comsumerid, commenderid and recommenderid all carry the same uid. preferid and cooperid
		// are written as strings, while normalprefered is written as the bean returns it.
		object.put("comsumerid", uid);
		object.put("commenderid", uid);
		// If commendId is null, JSONObject.put removes the key. postCode2Seller does not send
		// until commendId is set.
		object.put("commendid", commendId);
		object.put("preferid", String.valueOf(bean.getPreferid()));
		object.put("normalprefered", bean.getNormalprefered());
		object.put("cooperid", String.valueOf(bean.getCooperid()));
		object.put("recommenderid",uid);
		return object.toString();
	}
	/**
	 * Called after each message is handled, so it drops any other queued messages with the same
	 * code: with two 7s queued, handling the first discards the second.
	 */
	public  void remove(Message msg){
		mHandler.removeMessages(msg.what);
	}

	private  static class CustomHandler extends Handler {

		private WeakReference<GeneralQRCodeActivity> mActivity;

		public CustomHandler(GeneralQRCodeActivity activity) {
			mActivity = new WeakReference<GeneralQRCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, the message is dropped without being handled.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
