/*
 * Offers a leveled logging API whose methods all do nothing, plus a switch that turns on greenDAO
 * SQL logging.
 */
package org.yx.common.lib.core.utils;

import de.greenrobot.dao.query.QueryBuilder;

public class LogUtils {

    public static final int LOG_LEVEL = 0;

    /**
     * Levels run from ERROR = 1 to VERBOS = 5, each offset from LOG_LEVEL.
     */
    public static final int ERROR = LOG_LEVEL + 1;
    public static final int WARN = LOG_LEVEL + 2;
    public static final int INFO = LOG_LEVEL + 3;
    public static final int DEBUG = LOG_LEVEL + 4;
    public static final int VERBOS = LOG_LEVEL + 5;
    public static final String TAG = "普通版日志";

    // 日志输出已关闭，以下方法均不输出
    public static void e(String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void w(String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void i(String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String msg) {
    }

    public static void v(String tag, String msg) {
    }

    // 调试Sql语句
    public static void sql() {
        // These are static QueryBuilder flags, so SQL and bound values are logged for every later
        // query in the process while they stay set.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }
}
