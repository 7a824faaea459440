/*
 * Holds process-wide state for the app: the singleton instance, the current user's id and name, a
 * map of group chats by room name, and lazily created observer and database master/session
 * singletons. onCreate sets the instance, creates both observers, configures the image loader,
 * reads the version code and installs the crash handler. The static getUsername reads through
 * mInstance, so onCreate must run before it. The username also names the core and SD-card
 * databases. setUsername clears their masters and sessions so the next getter reopens them under
 * the new name, while the "_config" common database is shared by all users.
 */
package org.evtenix.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.evtenix.main.obeserver.PacketObeserver;
import org.evtenix.main.sql.dao.common.CommonDaoMaster;
import org.evtenix.main.sql.dao.common.CommonDaoSession;
import org.evtenix.main.sql.dao.core.CoreDaoMaster;
import org.evtenix.main.sql.dao.core.CoreDaoSession;
import org.evtenix.main.sql.dao.obeserver.DaoObeserver;
import org.evtenix.main.sql.dao.sdcard.SDCardDaoMaster;
import org.evtenix.main.sql.dao.sdcard.SDCardDaoSession;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.StrUtil;

@SuppressLint("DefaultLocale")
public class MainApplication extends Application {
	/**
	 * Filled from the package versionCode in onCreate; stays 0 if that lookup fails.
	 */
	public static int localVersion = 0;//本地版本号

	public static int apptype = 2;//应用类型

	public static int updateStatus = 2; //更新状态值
	public static boolean showUpdate = false;//展示更新框状态
	public static MainApplication mInstance =null;

	private int chatStatus = 2;
	/**
	 * Keyed by room name: setting the same name again replaces the earlier chat, and an unknown
	 * name gives null.
	 */
	private HashMap<String, MultiUserChat> groupChatMap=new HashMap<String, MultiUserChat>();//房间名对应的群聊
	private String userid=null;
	private static String username=null;
	private String ip=null;
	private String update_url=null;
	public  String getupdateUrl(){return update_url;}
	public  void   setupdateUrl(String url){update_url=url;}


	public  MultiUserChat getGroupChatMap(String roomname) {
		return groupChatMap.get(roomname);
	}
	public  void setGroupChatMap(String roomName,MultiUserChat groupChat) {
		groupChatMap.put(roomName, groupChat);
	}


	/**
	 * A non-empty field wins; otherwise the "userid" key of the "evtenix_sp" preferences is
	 * returned ("" if absent), and that value is not cached in the field.
	 */
	public  String  getUserid(){
		/**未设置时从SharedPreferences读取用户id*/
		if(StrUtil.isEmpty(userid)){
			SharedPreferences shadPre=getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
			String  uid=shadPre.getString("userid", "");
			return uid;
		 }else {
			  return userid;
		}
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * Static, so the preferences fallback goes through mInstance. A set field comes back
	 * lowercased with Locale.CHINA, while a stored preference value comes back exactly as stored.
	 */
	public static String getUsername()
	{
		/**未设置时从SharedPreferences读取用户名*/
		if(StrUtil.isEmpty(username)){
			SharedPreferences   shadPre=mInstance.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
			String  uname=shadPre.getString("username", "");
			return uname;
		}else {
			return  username.toLowerCase(Locale.CHINA);
		}
	}
	/**
	 * A null uname throws here. Nulling the core and SD-card master/session makes the next
	 * getCoreDaoSession or getSDCardDaoSession open a database named after the new user instead of
	 * reusing the old one.
	 */
	public void setUsername(String uname) {
		username = uname.toLowerCase(Locale.CHINA);
		getOberser().setDbName(username);
		coreDaoMaster = null;
		coreDaoSession = null;
		sdCardDaoMaster = null;
		sdCardDaoSession = null;
	}
	public static MainApplication getInstance()
	{
		return mInstance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getUsername and the crash handler, which both reach the app through
		// mInstance, work from here on.
		mInstance = this;
		getOberser() ;
		getPacketOberser();
		MainApplication.showUpdate = false;
		initImageLoader(getApplicationContext());
		try {
			//获得版本信息，只需要获得一次
			PackageInfo packageInfo= getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//设置未捕获异常捕获器，捕获异常后重启程序
		YXUnExceptionHandler catchExcep =new YXUnExceptionHandler(this, FileUtils.getInstance(MainApplication.this).getlog_root_path("ysb"));
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);

	}
	/**
	 * Worked values: thread priority is NORM_PRIORITY 5 minus 2, giving 3; the disk limit is
	 * 50*1024*1024 = 52,428,800 bytes; LIFO loads the most recently requested image first.
	 */
	public void  initImageLoader(Context context){
		/**threadPriority() 设置线程的优先级；denyCacheImageMultipleSizesInMemory() 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个；
		 diskCacheFileNameGenerator() 缓存文件的名称；diskCacheSize() 磁盘缓存大小；diskCache() 磁盘缓存目录；
		 tasksProcessingOrder() 任务处理顺序；writeDebugLogs() 调试日志*/
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)//50M
                .diskCache(new UnlimitedDiscCache(FileUtils.getInstance(MainApplication.this).createDefaultDir())) 
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
		ImageLoader.getInstance().init(config);
	}

	public int getChatStatus() {
		return chatStatus;
	}
	public void setChatStatus(int chatStatus) {
		this.chatStatus = chatStatus;
	}
	/**
	 * The finally block still ends the process if starting the home screen throws.
	 */
	public void exit(){
		try{Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.gc();
		}
	}
	/**
	 * Called by the crash handler right after it schedules the restart alarm, so the new
	 * LoginActivity starts in a fresh process.
	 */
	public void exitAndRestart(){
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears both the memory and disk image caches, so images are fetched again afterwards.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		killAll(mInstance);
		System.gc();
	}

	/**
	 * Asks the system to kill the background processes of every running process whose name differs
	 * from this app's process; the app's own process is skipped by the name check.
	 */
	public static void killAll(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
		String currentProcess = context.getApplicationInfo().processName;
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			String processName =  appProcessInfo.processName;
			if (!processName.equals(currentProcess)) {
				am.killBackgroundProcesses(processName);
			}
		}
	}
	
	/**
	 * The value is cached in the field. The first call reads "ip" from the "username" preferences,
	 * with a built-in default. Any value without a dot, one equal to a single specific stored
	 * address, or any call with needClear true is replaced by a fixed host name, which is then
	 * kept. For example, a stored "localhost" has no dot and is replaced.
	 */
	public String getIPAddress(boolean needClear) {
		/**获取IP地址
		 * @param needClear true:使用默认地址
		 * */
		if (ip==null) {
			SharedPreferences sp=getSharedPreferences("username", Context.MODE_PRIVATE);
			ip=sp.getString("ip", "203.0.113.10");
		}
		if(ip==null || !ip.contains(".") || needClear || ip.equals("203.0.113.20"))
			ip="platform.example";
		return ip;
	}

	/**
	 * 存储用户的IP地址
	 * */
	public void setIPAdress(String address){
		SharedPreferences sp=getSharedPreferences("username", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= sp.edit();
		editor.putString("ip",address);
		editor.commit();
	}
	/**
	 * These static singletons live as long as the process and are created on first use by the
	 * getters below.
	 */
	private static PacketObeserver packetObeserver;

	private static DaoObeserver obeserver;
	private static CoreDaoMaster coreDaoMaster;
	private static CoreDaoSession coreDaoSession;
	private static CommonDaoMaster commonDaoMaster;
	private static CommonDaoSession commonDaoSession;
	private static SDCardDaoMaster sdCardDaoMaster;
	private static SDCardDaoSession sdCardDaoSession;

	public static PacketObeserver getPacketOberser(){
		if(packetObeserver==null){
			packetObeserver=new PacketObeserver();
		}
		return packetObeserver;
	}

	public static DaoObeserver getOberser(){
		if(obeserver==null){
			obeserver=new DaoObeserver();
		}
		return obeserver;
	}
	/**
	 * Opens a writable database named after the current username; if getUsername returns "" that
	 * empty string is used as the name.
	 */
	public static CoreDaoMaster getCoreDaoMaster(Context context) {
		if (coreDaoMaster == null) {
			CoreDaoMaster.CoreOpenHelper helper = new CoreDaoMaster.DevOpenHelper(context, getUsername(), null);
			coreDaoMaster = new CoreDaoMaster(helper.getWritableDatabase());
		}
		return coreDaoMaster;
	}

	/**
	 * Builds the master first when needed. A session that already exists is reused until
	 * setUsername clears it.
	 */
	public static CoreDaoSession getCoreDaoSession(Context context) {
		if (coreDaoSession == null) {
			if (coreDaoMaster == null) {
				coreDaoMaster = getCoreDaoMaster(context);
			}
			coreDaoSession = coreDaoMaster.newSession();
		}
		return coreDaoSession;
	}

	public static CommonDaoMaster getCommonDaoMaster(Context context) {
		if (commonDaoMaster == null) {
			// Uses a fixed "_config" name, so this database does not depend on the user and
			// setUsername leaves it open.
			CommonDaoMaster.CommonOpenHelper helper = new CommonDaoMaster.DevOpenHelper(context, "_config", null);
			commonDaoMaster = new CommonDaoMaster(helper.getWritableDatabase());
		}
		return commonDaoMaster;
	}

	public static CommonDaoSession getCommonDaoSession(Context context) {
		if (commonDaoSession == null) {
			if (commonDaoMaster == null) {
				commonDaoMaster = getCommonDaoMaster(context);
			}
			commonDaoSession = commonDaoMaster.newSession();
		}
		return commonDaoSession;
	}

	public static SDCardDaoMaster getSDCardDaoMaster(Context context) {
		if (sdCardDaoMaster == null) {
			// Named by username like the core database, so it is also reset by setUsername.
			SDCardDaoMaster.SDCardOpenHelper helper = new SDCardDaoMaster.DevOpenHelper(context, getUsername(), null);
			sdCardDaoMaster = new SDCardDaoMaster(helper.getWritableDatabase());
		}
		return sdCardDaoMaster;
	}

	public static SDCardDaoSession getSDCardDaoSession(Context context) {
		if (sdCardDaoSession == null) {
			if (sdCardDaoMaster == null) {
				sdCardDaoMaster = getSDCardDaoMaster(context);
			}
			sdCardDaoSession = sdCardDaoMaster.newSession();
		}
		return sdCardDaoSession;
	}
}
