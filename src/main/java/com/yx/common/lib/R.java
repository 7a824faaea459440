package com.yx.common.lib;

public final class R {
    
    public static final class drawable {
        public static final int close_pushbanner=0x7f020041;
        public static final int ic_launcher=0x7f020099;
    }
    public static final class string {
    	//错误信息
        public static final int app_name=0x7f060000;
        public static final int login_activity_wrong=0x7f060001;
        public static final int login_activity_connect_fail=0x7f060002;
        public static final int login_activity_null=0x7f060003;
        //网络设置error信息
        public static final int login_activity_isset=0x7f060005;
        public static final int login_activity_set=0x7f060006;
        public static final int login_activity_cancel=0x7f060007;
        public static final int login_activity_setnet=0x7f060004;
    }
    public static final class style {
        /**
            Base application theme, dependent on API level. This theme is replaced
            by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
         */
        public static final int AppBaseTheme=0x7f070000;
        /** Application theme.
             All customizations that are NOT specific to a particular API-level can go here.
         */
        public static final int AppTheme=0x7f070001;
    }
}
