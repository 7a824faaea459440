/*
 * Builds a QR code for a discount offer from the offer, agreement and introduction beans passed in
 * the launching Intent, shows it, and lets the user save it or share a link to it through WeChat,
 * Weibo, QQ or Qzone. onCreate runs a fixed order: read the extras and create the share SDK
 * clients, bind the views, resolve the seller name, attach listeners, then render the code. The
 * seller name comes from a cached settings row or, when there are no such rows, from an XMPP
 * request whose reply also refreshes that cache. The share title, description and URL are fields
 * that the name lookup and QR step rewrite, and every share target reads them when the user picks
 * it.
 */
package org.evtenix.main.manager.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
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
import org.evtenix.main.share.qrcode.coder.EncodingHandler;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.sina.WeiboShareAPI;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.MD5AndKL;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class GeneralSignCodeActivity extends YSBaseActivity{
	/**
	 * Always this activity; set in init and used for toasts, dialogs, providers and the share
	 * SDKs.
	 */
	private Context context;
	private PreferBean preferBean;
	private IntroduceBean introduceBean;
	private AgreementBean agreementBean;
	private ImageView qrImgImageView;
	private TextView default_title;  //提示文字
	private LinearLayout titlebar;
	private TextView share_friend_title,back_btn,addfriend;
	private Button share_img,download_img;
	private Bitmap qrCodeBitmap;
	
	private String sellerName = "";
	/**
	 * Field initializers run in order, so the title and description start with the empty
	 * sellerName; setSellerName rebuilds both once a name is known.
	 */
	private String share_title = sellerName +"电子优惠券（卡）一键派发码！";
	private String share_desc_pre = "这是由[";
	
	private String share_desc = share_desc_pre + sellerName+ "提供的供客户向亲朋好友传播本商家惠享优惠码的一键推荐码，欢迎扫码向朋友们推荐——朋友们可以凭惠享优惠码享受优惠，他们消费后推荐人可以获得推荐奖励！";
	/**
	 * Ends with "v=", and generalQrCode appends the query built by shareParameters, so the result
	 * reads "...v=&preferid=...".
	 */
	private String share_url = "http://www.share-host.example/share/redirect.php?type=si&v=";
	/**
	 * JSON of the offer, agreement, introduction and seller ids that goes into the QR code's URL.
	 */
	private String share_json;
	private String share_image_url = "http://www.share-host.example/images/null_qrcode.png";
	private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	 
	/**
	 * Stays at the default type in the shown code, so the QQ share always includes title, link and
	 * summary.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    private int mExtarFlag = 0x00;
    private QQShare mQQShare = null;
    /**
     * Static, so it is created once and reused by later instances of this activity.
     */
    public static Tencent mTencent;
    private QzoneShare mQzoneShare;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_cooperate_start_general_sign_code);
        // init must run first: loadView reads preferBean for the hint text, and generalQrCode
        // reads all three beans.
        init();
        loadView();
        setData();
        clearMomerry();
        // Needs the views that loadView bound, or the listener calls would hit null fields.
        linstenrView();   
        generalQrCode();   //生成二维码
	}
    
	
	private void init(){
		context = this;
		Intent intent = getIntent();
		// The three extras are cast without checks; a missing extra leaves the field null, and the
		// later getServerid and getPrefertitle calls on it throw.
		preferBean = (PreferBean)intent.getSerializableExtra("prefer");
		introduceBean = (IntroduceBean)intent.getSerializableExtra("introduce");
		agreementBean = (AgreementBean)intent.getSerializableExtra("agreement");
		
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        // Used only by the SSO flow when the Weibo app is absent and no saved token is valid.
        mWeiboAuth=new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
        		"email,direct_messages_read,direct_messages_write,"+
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
                "follow_app_official_microblog,"+ "invitation_write");
        
        if (mTencent == null)
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",context);
		// Both share helpers are built from the shared client's token, so they follow whatever
		// session mTencent holds.
		mQQShare=new QQShare(context, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(context,mTencent.getQQToken());
	}
	
	
	private void setData(){
		try {
			// Reads every cached row under the code "selfinfo"; the seller name is taken from the
			// row named "userinfobean".
			List<SettingBean> tmpInfo = SettingProvider.getInstance(context).getSettingByCodeBeanAll("selfinfo");
			// If rows exist but none is named "userinfobean", nothing is set and sellerName stays
			// empty.
			if(tmpInfo.size() != 0){
				for(int i = 0 ; i < tmpInfo.size(); i++){
					String name = tmpInfo.get(i).getName();
					String data = tmpInfo.get(i).getData();
					if("userinfobean".equals(name)){
						UserInfoBean userInfoBean = UserInfoBean.analyseMsgBody(data);
						setSellerName(userInfoBean);
						break;
					}
				}
			}else{
				// Only reached when the cache is empty; the reply sets the name later, on the
				// packet callback, and stores the row that the next visit finds.
				updateUserInfo(MainApplication.getInstance().getUserid());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//清楚图片缓存
	private void clearMomerry(){
		ImageLoader.getInstance().clearMemoryCache(); 
	}
	
	/**
	 * Renders the code at 80% of the screen width, rounded down; a 1080-pixel-wide display gives
	 * an 864-pixel code.
	 */
	private void generalQrCode(){
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); 
		int qrImgWidth = display.getWidth();
		double place = qrImgWidth * 0.8;
		qrImgWidth = (int)Math.floor(place);
		try {
			share_json = toJsonString(MainApplication.getInstance().getUserid(), MainApplication.getUsername());
			// Appends to share_url rather than assigning, so every call adds another copy of the
			// parameters.
			share_url += shareParameters(MainApplication.getInstance().getUserid(), MainApplication.getUsername());
	        // The QR content is a fixed URL with the raw JSON appended; the seller name in it
	        // comes from the login name, not from setSellerName.
	        qrCodeBitmap = EncodingHandler.createQRCode("http://www.share-host.example/s/e.php?t=c&k="+share_json,qrImgWidth);
	        qrImgImageView.setImageBitmap(qrCodeBitmap);	
		} catch (WriterException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadView(){
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn=(TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		
		download_img = (Button) findViewById(R.id.download_img);
		share_img = (Button) findViewById(R.id.share_img);
	
		// addfriend is made visible and then hidden two lines later, so it ends up gone.
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		share_friend_title.setText("生成快捷推荐码");
		addfriend.setVisibility(View.GONE);
		
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		default_title  = (TextView) findViewById(R.id.default_title);
		
		// Shows the offer's title as the default recommendation topic for people who scan the
		// code.
		default_title.setText("您可以将此快捷推荐码印在宣传资料上或者分享至其他平台方便老客户派发推广。合作推广人扫码推荐时的默认推荐主题是\""+preferBean.getPrefertitle()+"\"");
	}
	
	//获取二维码图片并保存
	private void saveImage2SdCard(){
		// Target folder under the user's picture root; the file name is a timestamp-based name
		// followed by "[offer title]".
		String path = FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername());    
		String time = DateUtils.TimeStamp2QRCodeName(String.valueOf(System.currentTimeMillis()))
				+ "["+preferBean.getPrefertitle()+"]";
		//显示路径
		String showPath = path.replace(FileUtils.SDCARDPATH, "");
		// The dialog shows the path with the SD card prefix removed and ".png" added, so it
		// matches what saveQRCode2Sdcard writes.
		showPath += time+".png";
		
		CustomDialogFactory.create(context).showConfirm("图片另存为", "路径："+showPath, new CustomDialog.listener(){
			@Override
			public void confirm(View view) {
				// The drawing cache has to be enabled before getDrawingCache builds the bitmap, so
				// the saved image is what the ImageView shows, not qrCodeBitmap itself.
				qrImgImageView.setDrawingCacheEnabled(true);
				String name = ImageUtils.saveQRCode2Sdcard(qrImgImageView.getDrawingCache(),path,time);
				String showName = name.replace(FileUtils.SDCARDPATH, "");
				// Turned off only after the save, since disabling the cache throws the captured
				// bitmap away.
				qrImgImageView.setDrawingCacheEnabled(false);
				Toast.makeText(context, "图片已经保存在"+showName,Toast.LENGTH_LONG).show();
				try {
					// Opens the saved file in a viewer; if no app can handle it, the exception is
					// printed and the toast stays as the only feedback.
					startActivity(OpenfileUtils.openFile(name));
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
	}
	
	
  /**
    * 自动更新缓存用户信息
    * @param uid
    */
   private void updateUserInfo(String uid){
   	       Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "get_userinfo");
			// An account-type IQ whose action is "get_userinfo", sent as a GET to the server
			// address with one item holding the user id.
			ReIQ reIQ = new ReIQ(map,"request",ReIQ.ReIQType.account);
			reIQ.setTo("server@chat-server.example");
			reIQ.setType(IQ.Type.GET);                    // 获取的状态
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", uid);
			ReItem reItem = new ReItem(itMap);
			reIQ.addItem(reItem);
			XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ){
				@Override
				public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
					// Replies that StrUtil.onSuccess rejects are dropped without feedback, leaving
					// the seller name empty.
					if(StrUtil.onSuccess(resultMap,"get_userinfo")){
						List<UserInfoBean> beans = SelfHelper.getUserInfo(resultItems,resultMap);
						// Only the first returned bean is used; an empty list stops here without
						// touching the login record or the cache.
						if(beans.size()==0)return;
						UserInfoBean userInfoBean = beans.get(0);
						LoginBean userLoginBean = new LoginBean();
						userLoginBean.setUsername(userInfoBean.getUsername());
						// The login record's usercode is overwritten either way, with the server
						// value or with an empty string.
						if(!userInfoBean.getUsercode().equals("")){
							userLoginBean.setUsercode(userInfoBean.getUsercode());
							LoginRecordProvider.getInstance(context).updateUsercode(userLoginBean);
						}else{
							userLoginBean.setUsercode("");
							LoginRecordProvider.getInstance(context).updateUsercode(userLoginBean);
						}
						// Runs on the packet callback, after the QR code is already drawn, so it
						// changes only the share texts and not the code.
						setSellerName(userInfoBean);
						/********************************************
						 * 设置 记录
						********************************************/
						SettingBean tmp = new SettingBean();
						tmp.setName("userinfobean");
						tmp.setCode("selfinfo");
						tmp.setData(UserInfoBean.toJson(userInfoBean));
						tmp.setUptime(DateUtils.getDate());
						// Cached under code "selfinfo" and name "userinfobean", which is exactly
						// the row setData looks for.
						SettingProvider.getInstance(context).insert(tmp);
					}
				}
	   			
	   		});	
   		  	   
   }
   
	/**
	 * Picks the first non-empty of real name, name and login user name; for example, an empty real
	 * name and the name "Shop A" give "[Shop A]..." in the title.
	 */
	private void setSellerName(UserInfoBean userInfoBean){
		if(!StrUtil.isEmpty(userInfoBean.getRealname())){
			sellerName = userInfoBean.getRealname();
		}else if(!StrUtil.isEmpty(userInfoBean.getName())){
			sellerName = userInfoBean.getName();
		}else{
			sellerName = MainApplication.getUsername();
		}
		share_title = "["+ sellerName +"]电子优惠券（卡）一键派发码！";
		// Adds the closing "]" after the name, pairing the "[" at the end of share_desc_pre.
		share_desc = share_desc_pre + sellerName+ "]提供的供客户向亲朋好友传播本商家惠享优惠码的一键推荐码，欢迎扫码向朋友们推荐——朋友们可以凭惠享优惠码享受优惠，他们消费后推荐人可以获得推荐奖励！";
	}
	
   
	private void linstenrView(){
		//长按二维码
		qrImgImageView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				//保存二维码
				saveImage2SdCard();
				// Returning true consumes the long press so no click fires after the save dialog
				// opens.
				return true;
			}
		
		});
		
		//后退
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		download_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveImage2SdCard();
			}
		});
		
		share_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each of the five targets reads share_title, share_desc and share_url at the
				// moment it is tapped, so a name that arrives later is still used.
				CustomDialogFactory.create(GeneralSignCodeActivity.this).showShareDialog(new CustomDialog.listener2() {
					
					@Override
					public void weixin_friend(View view) {
				    	// Passes 1, which sendWXFriends sends to the timeline; weixin below passes
				    	// 0 for a chat.
				    	sendWXFriends(1);
					}
					
					@Override
					public void weixin(View view) {
						sendWXFriends(0);
					}

					@Override
					public void sina_weibo(View view) {
				    	// The Weibo client is recreated on each tap, so the install check below
				    	// reflects the device's current state.
				    	weiBoInit();
				    	if(mWeiboShareAPI.isWeiboAppInstalled()){
	                        mWeiboShareAPI.checkEnvironment(true);
	                        sendMessage(true, true, true, true, true, true);
				    	}else{
				    		// Without the app, a saved token that is still valid goes straight to
				    		// ShareMsgActivity; otherwise SSO runs and AuthListener continues the
				    		// flow.
				    		mAccessToken=SinaAccessTokenKeeper.readAccessToken(context);
				    		if(mAccessToken.isSessionValid()){			    			
				    			intentToShareMsgActivity();
				    		}else{
				    			   mSsoHandler = new SsoHandler(GeneralSignCodeActivity.this, mWeiboAuth); 
				    			   mSsoHandler.authorize(new AuthListener());
				    		}
				    	}
					}
					
					@Override
					public void qqzone(View view) {
						final Bundle params = new Bundle();
						  params.putInt("req_type",shareType );
						  params.putString("title",share_title);
						  // A description longer than 600 characters is cut to its first 599; a
						  // 700-character text keeps characters 0 to 598.
						  params.putString("summary",share_desc.length() > 600 ? share_desc.substring(0, 599): share_desc);
						  // The target URL is left out only when shareType is 6; the single image
						  // URL is always sent as a one-item list.
						  if(shareType != 6)
						     params.putString("targetUrl",share_url );
						  ArrayList<String> list = new ArrayList<String>();
						  list.add(share_image_url);
						  params.putStringArrayList("imageUrl", list);
						  doShareToQzone(params);
					}
					
					@Override
					public void qq(View view) {
						Bundle params = new Bundle();
						if(shareType!=QQShare.SHARE_TO_QQ_TYPE_IMAGE){
							// A title over 30 characters is cut to 29, and a summary over 40 to
							// 39; shorter texts pass unchanged.
							params.putString(QQShare.SHARE_TO_QQ_TITLE,share_title.length() > 30 ? share_title.substring(0, 29): share_title);
							params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,share_url);
							params.putString(QQShare.SHARE_TO_QQ_SUMMARY,share_desc.length() > 40 ? share_desc.substring(0, 39): share_desc);
						}
			            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,share_image_url );
			            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "惠享");
			            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,shareType );
			            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT,mExtarFlag);
			            doShareToQQ(params);
					}
				});
			}
		});
		
	}
	
	 
	/**
	  * static内部lei
	  */
	private static class CustomHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued; after
		 * collection, messages are dropped.
		 */
		private WeakReference<GeneralSignCodeActivity> mActivity;
	
		public CustomHandler(GeneralSignCodeActivity activity) {
			mActivity = new WeakReference<GeneralSignCodeActivity>(activity);
		}
	
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, any other queued messages with the same what code are removed,
				// so a burst of identical requests runs once.
				mActivity.get().remove(msg);
			}
		}
	}
	
	
	/**
	 * Code 10 redraws the QR code, code 11 shows a failure toast, and any other code is ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			generalQrCode();
			break;
		case 11:
			Toast.makeText(context, "生成二维码失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Frees the QR bitmap's memory; it is nulled so it is not recycled twice.
			if(qrCodeBitmap!=null){
				qrCodeBitmap.recycle();
				qrCodeBitmap=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 if(mQQShare != null){
	         mQQShare.releaseResource();
	         mQQShare = null;
	     }
		 
		 if(mQzoneShare != null){
		     mQzoneShare.releaseResource();
		     mQzoneShare = null;
		 }
		 
		// Clears all pending messages so none reach the activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Builds the QR payload; the key "agreenmentid" is kept as it stands because whatever reads
	 * the payload matches keys by exact name.
	 */
	private String toJsonString(String sellerid,String sellername) throws Exception{
		JSONObject object = new JSONObject();
		object.put("preferid", preferBean.getServerid());
		object.put("agreenmentid", agreementBean.getServerid());
		object.put("introduceid", introduceBean.getServerid());
		object.put("sellerid", sellerid);
		object.put("sellername", sellername);
		String json = object.toString();
		return json;
	}
	
	private String shareParameters(String sellerid,String sellername){
		StringBuilder builder = new StringBuilder();
		// Starts with "&" because share_url already ends in "v=", which leaves v empty.
		builder.append("&preferid=").append(preferBean.getServerid()).append("&");
		builder.append("agreenmentid=").append(agreementBean.getServerid()).append("&");
		builder.append("introduceid=").append(introduceBean.getServerid()).append("&");
		builder.append("sellerid=").append(sellerid).append("&");
		builder.append("sellername=").append(encodeParam(sellername)).append("&");
		try {
			// The signature is MD5AndKL.MD5 of the seller id; if that throws, the parameter is
			// added with an empty value so the query keeps the same keys.
			builder.append("signature=").append(MD5AndKL.MD5(sellerid));
		} catch (Exception e) {
			e.printStackTrace();
			builder.append("signature=");
		}
		return builder.toString();
		
	}
	
	/**
	 * Encodes as UTF-8 form data, so a space becomes "+"; if encoding throws, the value is
	 * returned unchanged.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return value;
		}
	}
	
	/**
	 * Set during field initialization, before onCreate, so remove and onDestroy can always use it.
	 */
	private final Handler mHandler = new CustomHandler(this);

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}	 
	  
		/**
		 * 发送到微信
		 * @param scene 0 会话，其他 朋友圈
		 */
	    public void sendWXFriends(final int scene){
	    	// Stops early with a toast when WeChat is missing; the check is repeated on the worker
	    	// thread just before sending.
	    	if(!api.isWXAppInstalled()){
	    		Toast.makeText(context, "未安装微信",Toast.LENGTH_SHORT).show();
	    		return ;
	    	}
	    	WXWebpageObject webpage = new WXWebpageObject();  
	    	webpage.webpageUrl = share_url; 
	    	final WXMediaMessage msg = new WXMediaMessage(webpage);  
	    	msg.title = share_title;  
	    	msg.description =share_desc;
	    	// Decoding the thumbnail and sending run off the UI thread; msg is final so the thread
	    	// can fill in its thumbData.
	    	new Thread(new Runnable(){
	    	    public void run(){
	    	    	if (msg.thumbData == null) {  
		    	          Bitmap thumb = BitmapFactory.decodeResource(GeneralSignCodeActivity.this.getApplicationContext().getResources(), R.drawable.null_qrcode);  
		    	          msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);  
		    	      }
	    	      SendMessageToWX.Req req = new SendMessageToWX.Req();  
	    	      // The transaction id is "webpage" followed by the current milliseconds, which
	    	      // keeps ids apart between requests.
	    	      req.transaction = buildTransaction("webpage");
	    	      req.message = msg;  
	    	      // Scene 0 goes to a chat session; any other value goes to the timeline.
	    	      if(scene==0)req.scene = SendMessageToWX.Req.WXSceneSession;  
	    	      else req.scene = SendMessageToWX.Req.WXSceneTimeline;  
	    	      
	    	      if(api.isWXAppInstalled()){
	    	    	  api.sendReq(req); 
	    	      }
	    	    }
	    	  }).start();
	    	
	    }
	    
	    
		/**
		 * With a null type, the id is just the millisecond count.
		 */
		private String buildTransaction(final String type) {
		  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	  
	  
	
	  private void weiBoInit(){
		  mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
	      // Registration is done only when the Weibo app is installed; otherwise the client serves
	      // only the checks in sina_weibo.
	      if (mWeiboShareAPI.isWeiboAppInstalled()) {
	    	   mWeiboShareAPI.registerApp();
	      }  
	  }
	  
	  class AuthListener implements WeiboAuthListener {  
		    @Override  
		    public void onComplete(Bundle values) {  
		        // 从 Bundle 中解析 Token  
		    	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		        // A valid token is saved before the share screen opens, so later taps skip SSO
		        // while it stays valid.
		        if (mAccessToken.isSessionValid()) {  
		            // 保存 Token  
		            SinaAccessTokenKeeper.writeAccessToken(context, mAccessToken);          	
		            intentToShareMsgActivity();
		            Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();  
		        } else {  
		            // On failure, any "code" value from the reply is added to the toast text.
		            String code = values.getString("code");  
		            String message = "授权失败";  
		            if (!TextUtils.isEmpty(code)) {  
		                message = message + "\nObtained the code: " + code;  
		            }  
		            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();  
		        }  
		    }  
		  
		    @Override  
		    public void onCancel() {  
		    }  
		  
		    @Override  
		    public void onWeiboException(WeiboException e) {  
		    	Toast.makeText(context, "授权错误", Toast.LENGTH_LONG).show();  
		    }  
		  }  
	
	  
	  /**
	   * Sends the current share texts to ShareMsgActivity, with the same image URL under both
	   * "imageUrl" and "imageLoadUrl".
	   */
	  private void intentToShareMsgActivity(){
		  Intent intent = new Intent();
		  intent.setClass(context, ShareMsgActivity.class);
		  intent.putExtra("title", share_title);
		  intent.putExtra("desc", share_desc);
		  intent.putExtra("url", share_url);
		  intent.putExtra("imageUrl", share_image_url);
		  intent.putExtra("imageLoadUrl", share_image_url);
		  startActivity(intent);
	  }
  
	 private void  sendMessage(boolean hasText, boolean hasImage, 
			             boolean hasWebpage, boolean hasMusic, 
			             boolean hasVideo, boolean hasVoice){
		        WeiboShareAPI weiboShareApi = WeiboShareAPI.getInstance(context, mWeiboShareAPI);
		        // Clients reporting an API level of 10351 or higher get the multi-message share;
		        // lower levels get the single-message one.
		        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
		            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
		            if (supportApi >= 10351 ) {  
		            	weiboShareApi.sendMultiMessage(MainApplication.getUsername(), share_desc, share_url, share_image_url);
		            } else {  
		            	weiboShareApi.sendSingleMessage(MainApplication.getUsername(), share_desc, share_url, share_image_url);
		            }  
		        } else {  
		            Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();  
		        }	    		    
	}
	 
	 
	private void doShareToQQ(final Bundle params){
		 final Activity activity = this;
		 // The QQ share call runs on a new thread; the listener's complete, cancel and error
		 // callbacks have empty bodies, so this activity makes no change on any result.
		 new Thread(new Runnable() {
             @Override
             public void run() {
            	 mQQShare.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onComplete(Object response) {
					}
					@Override
					public void onCancel() {
					}
					@Override
					public void onError(UiError error) {
					}
				});
             }
         }).start();
	}
	
	/**
	 * Same pattern as doShareToQQ, but with the Qzone helper and the bundle built in qqzone.
	 */
	private void doShareToQzone(final Bundle params){
		 final Activity activity = this;
		 new Thread(new Runnable() {
             @Override
             public void run() {
            	 mQzoneShare.shareToQzone(activity, params, new IUiListener() {  
					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError error) {
					}

					@Override
					public void onComplete(Object response) {
					}
				});
             }
         }).start();
	}
	
	
	
}
