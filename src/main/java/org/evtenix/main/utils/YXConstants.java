/*
 * Holds app-wide constants: the debug switch, database schema versions, server address, download
 * address, storage directory and keys for third-party sharing.
 */
package org.evtenix.main.utils;

import org.yx.common.lib.core.utils.BaseConstant;

public class YXConstants extends BaseConstant {
	
         public static final boolean DEBUG_MODEL= false;     //是否是开发模式(true: 开发模式, false: 部署模式) 请开发时在切换时需要改动

         public static final int SCHEMA_VERSION = 15;     //数据库的版本[请注意每次修改结构时都加1]

         public static final int OLDER_VERSION = 12; //老版本数据库号码(用于升级判断)
         
         public static final String SERVER_HOST = "server.example";   // 服务器域名
         public static final String SERVER_IP = "203.0.113.10";   // 服务器IP地址
         
         public static final String APP_DOWNLOAD_URL = "http://download.example/load/download.php?token=2"; //App下载地址

         public static final String QQSHARE_APPID = "YOUR_QQ_APP_ID";
         
         public static final String ROOT_NAME = "ysb";
         /**
          * Built from ROOT_NAME, so changing the name also changes the directory path.
          */
         public static final String ROOTDIR = "/"+YXConstants.ROOT_NAME;      //应用在sdcard中的目录

	// 新浪微博
	public static final String SINAWBSHARE_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	public static final String SINAWB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Concatenated into one comma-separated list with no spaces between entries, so each added
	 * entry needs its own comma.
	 */
	public static final String SINAWB_SCOPE ="email,direct_messages_read,direct_messages_write," +
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
			"follow_app_official_microblog," + "invitation_write";
	// 微信
	public static final String WXSHARE_APP_ID = "YOUR_WECHAT_APP_ID";

}
