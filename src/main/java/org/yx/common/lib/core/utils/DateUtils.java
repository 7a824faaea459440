/*
 * Converts between millisecond timestamps, date strings and on-screen dates for Android views.
 * Timestamps arrive as a long or as a decimal string. The string-taking converters return an empty
 * string for null input, and all but timeTransformation do the same for empty or "0" input; other
 * non-numeric strings make Long.parseLong throw. Several methods format a full date-time and then
 * cut a fixed substring, and the getMonth helpers cut fixed ranges from strings in those layouts,
 * so their indexes rely on the patterns, including the two spaces in yyyy-MM-dd  HH:mm:ss. Each
 * SimpleDateFormat uses the default time zone and locale.
 */
package org.yx.common.lib.core.utils;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each method builds its own SimpleDateFormat, so no formatter instance is shared between calls or
 * threads.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * 显示常用日期格式
     * @param dateDisplay
     * @param mYear
     * @param mMonth
     * @param mDay
     */
    public static void updateDateDisplay(TextView dateDisplay,int mYear,int mMonth,int mDay) {
        // mMonth is zero-based and gets 1 added, while mDay is used as is: year 2015, mMonth 2,
        // mDay 7 gives 2015-03-07. The year is not padded.
        StringBuilder sb = new StringBuilder();
        sb.append(mYear)
                .append("-")
                .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
                .append("-")
                .append((mDay < 10) ? ("0" + mDay) : mDay);
        dateDisplay.setText(sb);
    }

    public static void updateDateDisplay(TextView dateDisplay,int mYear,int mMonth,int mDay,int inttengerColor){
        // Same layout as the plain overload but colored; pad1 applies the month shift, so mMonth 2
        // also becomes 03.
        SpannableStringBuilder ss = new SpannableStringBuilder();
        // SpannableStringBuilder本身就像一个StringBuilder对象一样，可以使用append方法得到可变的字符串
        ss.append(pad(mYear));
        ss.append("-");
        ss.append(pad1(mMonth));
        ss.append("-");
        ss.append(pad(mDay));

        // 把整个日期字符串设置为指定的颜色
        ss.setSpan(new ForegroundColorSpan(inttengerColor),
                0,pad(mYear).length() + "-".length() + pad1(mMonth).length() + "-".length() + pad(mDay).length() ,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The span set above ends at the sum of the appended piece lengths, which is the full
        // text, so the color covers the whole date; EXCLUSIVE_INCLUSIVE would also stretch it over
        // text appended at the end later.
        dateDisplay.setText(ss);
    }

    /**
     * Left-pads one-digit values with a single zero: 7 becomes 07, 12 stays 12.
     */
    public static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Adds 1 before padding, for zero-based months: 8 gives 09, 9 gives 10.
     */
    public static String pad1(int c) {
        if (c + 1 >= 10)
            return String.valueOf(c+1);
        else
            return "0" + String.valueOf(c+1);
    }
    /**
     * 将时间戳转为字符串
     *
     * @param cc_time
     * @return
     */
    public static String TimeStamp2String(long cc_time) {
        String re_StrTime = null;
        // HH is the 24-hour clock, so an afternoon time prints as 14:25, not 02:25.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        re_StrTime = sdf.format(new Date(cc_time));
        return re_StrTime;
    }
    
    /**
     * 将时间戳转为字符串
     *
     * @param cc_time2
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String TimeStamp2DateYMD(String cc_time2) {
        String re_StrTime = "";
        if (cc_time2 == null || cc_time2.equals("") || cc_time2.trim().equals("null") || cc_time2.equals("0")) {
            return re_StrTime;
        }
        // A non-numeric string throws NumberFormatException out of the method.
        long cc_time = Long.parseLong(cc_time2);
        // 不晚于该时间点的时间戳视为无效
        if (1406822400000l >= cc_time) {
            return re_StrTime;
        }

        // hh is the 12-hour clock, but only the first 10 characters, the date, are returned, so
        // the hour never reaches the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        re_StrTime = sdf.format(new Date(cc_time));

        return re_StrTime.substring(0, 10);
    }

    /**
     * 将时间戳转为字符串(yyyy-MM-dd)
     *
     * @param cc_time
     * @return yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String TimeStamp2Date(long cc_time) {
        String re_StrTime = null;
        // As above, the substring keeps only the date, so the 12-hour field has no effect.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        re_StrTime = sdf.format(new Date(cc_time));
        return re_StrTime.substring(0, 10);
    }
    
    /**
     * 将时间戳转换为yy/MM/dd格式
     * 
     * @param cc_time2
     * @return
     */
    public static String TimeStamp2DateYMDNew(String cc_time2) {
        String re_StrTime = "";
        if (cc_time2 == null || cc_time2.equals("") || cc_time2.equals("0")) {
            return re_StrTime;
        }
        Long cc_time = Long.parseLong(cc_time2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        re_StrTime = sdf.format(new Date(cc_time));
        // Drops the century: 2015/03/07 02:25:01 becomes 15/03/07.
        return re_StrTime.substring(2, 10);
    }
    
    /**
     * 将时间戳转为字符串(yyyy-MM-dd HH:mm)
     * 
     * @param cc_time2
     * @return yyyy-MM-dd HH:mm
     */
    public static String TimeStamp2Date(String cc_time2) {
        String re_StrTime = "";
        if (cc_time2 == null || cc_time2.equals("") || cc_time2.equals("0")) {
            return re_StrTime;
        }
        Long cc_time = Long.parseLong(cc_time2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        re_StrTime = sdf.format(new Date(cc_time));
        // The first 16 characters are "yyyy-MM-dd HH:mm".
        return re_StrTime.substring(0, 16);
    }
    
    /**
     * 将时间戳转为二维码文件名(yyyyMMdd_HHmmss)
     * @param cc_time2
     * @return yyyyMMdd_HHmmss
     */
    public static String TimeStamp2QRCodeName(String cc_time2) {
        String re_StrTime = "";
        if (cc_time2 == null || cc_time2.equals("") || cc_time2.equals("0")) {
            return re_StrTime;
        }
        Long cc_time = Long.parseLong(cc_time2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Example result: 20150307_142501, with the underscore as the only separator.
        re_StrTime = sdf.format(new Date(cc_time));
        return re_StrTime;
    }
    
    /**
     * 将字符串转为时间戳
     * 
     * @param time
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static long Date2TimeStamp(String time) {
        long time1 = 0;
        try {
            // Only input containing a colon is parsed; anything else, and any parse failure,
            // yields the current time instead of an error. Null input throws NullPointerException
            // at indexOf.
            if (time.indexOf(":") != -1) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                time1 = sdf.parse(time).getTime();
            } else {
                time1 = System.currentTimeMillis();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            time1 = System.currentTimeMillis();
        }
        return time1;
    }
    
    /**
     * 从格式化时间yyyy-MM-dd HH:mm:ss中截取MM-dd HH:mm:ss
     * @param allDate
     * @return
     */
    public static String getMonthTomTime(String allDate) {
        // Needs at least 19 characters or substring throws: 2015-03-07 14:25:01 gives 03-07
        // 14:25:01.
        String time = allDate.substring(5, 19);
        return time;
    }
    
    /**
     * 从格式化时间yyyy-MM-dd HH:mm:ss中截取MM-dd HH:mm
     * @param allDate
     * @return
     */
    public static String getMonthTime(String allDate) {
        // 2015-03-07 14:25:01 gives 03-07 14:25; input shorter than 16 characters throws.
        String time = allDate.substring(5, 16);
        return time;
    }
 
    /**
     * 按指定格式格式化当前时间
     * @param sdf
     * @return
     */
    public static String getDate(String sdf) {
        SimpleDateFormat formatBuilder = new SimpleDateFormat(sdf);
        String date = formatBuilder.format(new Date(System.currentTimeMillis()));
        return date;
    }

    /**
     * 格式化当前时间
     * @return
     */
    public static String getDate() {
        // The pattern has two spaces between date and time, matching timeTransformation and
        // dateTransToFormation.
        return getDate("yyyy-MM-dd  HH:mm:ss");
    }

    /**
     * 时间戳转换成需要的日期yyyy-MM-dd  HH:mm:ss
     * @param longDate
     * @return
     */
    @SuppressLint("UseValueOf")
    public static String timeTransformation(String longDate){
        String format;
        if(longDate == null){
            format = "";
        }else {
            SimpleDateFormat formatBuilder = new SimpleDateFormat(
                    "yyyy-MM-dd  HH:mm:ss");
            Long time = new Long(Long.parseLong(longDate));
            // DateFormat.format accepts a Number and reads it as milliseconds, so the Long is
            // formatted directly.
            format = formatBuilder.format(time);
        }
        return format;
    }
    
    
    /**
     * 从格式化时间中截取第5到第17位的月日时分
     * @param allDate
     * @return
     */
    public static String getMonthTimeDate(String allDate) {
        // Fits the two-space layout: 2015-03-07  14:25:01 gives 03-07  14:25, keeping both spaces.
        String time = allDate.substring(5, 17);
        return time;
    }

    /**
     * 将格式化时间yyyy-MM-dd  HH:mm:ss转换成long类型的时间戳
     * @param date
     * @return
     */
    public static long dateTransToFormation(String date) {
        long ansewer = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        try {
            // On a parse failure the trace is printed and 0 is returned, which callers cannot tell
            // apart from the epoch itself.
            ansewer = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ansewer;
    }

    /**
     * 针对聊天历史事件格式不一的问题重新写事件
     * @param time
     * @return
     */
    public static String chatHistoryTimeFormat(String time){

        // Up to 12 characters gets the current year as prefix and ":00". Lengths 13 to 18 get ":00"
        // only. Longer input is returned unchanged.
        if(time.length()<=12){
            // Example: 03-07 14:25 (11 characters) becomes the current year followed by -03-07
            // 14:25:00.
            time = getDate("yyyy")+"-"+time+":00";
        }else  {
            if(12<time.length()&&time.length()<=18){
                // Example: 2015-03-07 14:25 (16 characters) becomes 2015-03-07 14:25:00.
                time = time+":00";
            }
        }

        return time;
    }

}
