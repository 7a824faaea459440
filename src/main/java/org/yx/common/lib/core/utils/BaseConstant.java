/*
 * Holds fixed values shared across the app: timeouts, the chat server host and port, storage
 * folder names, preference keys, share and upload address prefixes, payment callback addresses,
 * SQL script names and image-viewer keys. Most addresses are built by joining SERVER_NAME with a
 * port and path, so they follow any change to SERVER_NAME. Prefixes that end in a query parameter
 * are completed by the caller appending a value.
 */
package org.yx.common.lib.core.utils;

public class BaseConstant {
    public static final int    TIMEOUT               = 60000;                       // 超时的时间
    /**
     * Evaluates to 60000, the same value as TIMEOUT.
     */
    public static final int    LONG_TIMEOUT          = 60000 * 1;                     // 超时的时间
    public static final String PAY_MODE              = "00";                        // 支付模式
    // 服务器配置
    public static final String SERVER_NAME           = "im.example";                // 服务器的名字
    public static final int    SERVER_PORT           = 5222;                        // 服务器的端口号
    // 文件存放的地址
    public static final String PERSECE_URL           = "http://" + SERVER_NAME + ":9090/plugins/presence/status?jid=";
    /**
     * Each folder name starts and ends with a slash, so it can sit between a base path and a file
     * name without extra separators.
     */
    public static final String FILEDIR               = "/file/";                    // 文件的地址
    public static final String PICTUREDIR            = "/picture/";                 // 图片的地址
    public static final String DOWNLOADDIR           = "/download/";                // 下载的地址
    public static final String LOGDIR                = "/log/";                     // 日志的地址
    public static final String VIDEODIR              = "/video/";                   // 视频存储的地址
    public static final String RECORDDIR             = "/record/";                  // 语音存储的地址
    public static final String DATABASESDIR          = "/databases/";               // 数据库所存放的地址
    // 再登录中存入sharedpreferences的key值
    public static final String USERID                = "userid";                    // 用户的ID
    public static final String USERNAME              = "username";                  // 用户的账号
    public static final String FIRST_TIME            = "first_time";                // 第一次登录的判断
    public static final String SHAREICON             = "shareicon";                 // 分享的图片
    public static final String SHAREPRENCE           = "evtenix_sp";                 // 数据保存的名字
    public static final String FIRST_REQUEST_FRIENDINFO = "first_request_friendinfo";// 享丁是否进行过获取好友详细信息
    // 优享文档的分享二维码的url
    public static final String URL_BASE              = "http://share.example/s/e.php?t=";
    public static final String URL_S                 = URL_BASE + "s&k=";           // 优享商家二维码
    public static final String URL_F                 = URL_BASE + "f&k=";           // 优享朋友二维码
    public static final String URL_C                 = URL_BASE + "c&k=";           // 优享资讯二维码
    public static final String URL_P                 = URL_BASE + "p&k=";           // 优享专题二维码
    public static final String URL_R                 = URL_BASE + "r&k=";           // 享丁二维码
    // 上传下载文件的地址
    public static final String UPLOAD_FILE_URL       = "http://"+SERVER_NAME+":8080/fileUploadDown/upload";
    public static final String DOWNLOAD_URL          = "http://"+SERVER_NAME+":8080";
    public static final String UPLOAD_URL            = "http://"+SERVER_NAME+":8080/fileUploadDown/androidupload";
    public static final String UPLOADICON_URL        = "http://"+SERVER_NAME+":8080/fileUploadDown/uploadheadicon";
    public static final int    SLEEPTIME             = 1000;
    // Schema名称
    public static final String SCHEMANAME_COMMON = "public.sql";
    public static final String SCHEMANAME_COMCHAT = "comchat.sql";
    public static final String SCHEMANAME_YS = "ys.sql";

    // 回掉的url(支付宝)
    public  static final String ALIPAY_ORDER = "http://"+SERVER_NAME+":8080/ys-web-core/alipay/getorder.do";
    //china UP
    public static final String UPMP_TN_URL = "http://"+SERVER_NAME+":8080/ys-web-core/upmp/upmppay.do";
    /**
     * Unlike the other payment addresses, these two use a fixed numeric host instead of
     * SERVER_NAME, so changing SERVER_NAME does not move them.
     */
    public static final String SHENGPAY_GET_ORDERINFO = "http://203.0.113.10:8080/ys-web-core/shengpay/pay.do";
    public static final String SHENGPAY_NOTIFY_URL ="http://203.0.113.10:8080/ys-web-core/shengpay/payback.do";

    // ImageLoader Property key
    public static class Extra {
        /**
         * Both keys share one prefix and differ only in their last segment.
         */
        public static final String IMAGES         = "com.example.merchant.imageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.example.merchant.imageloader.IMAGE_POSITION";
    }
    
    // DEBUG模式
    public static final boolean DEBUG_MODEL = false;
}
