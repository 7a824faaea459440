/*
 * Static string helpers for the app: hex encoding, splitting "&"/"=" strings into maps, and
 * renaming a title with a numeric bracket suffix so it no longer clashes with existing titles.
 * Also here are regex validators for phone numbers, e-mail, IDs and amounts, date text for
 * TextViews, entity escaping and unescaping, null-tolerant readers for JSONObject and Map values,
 * and path and URL normalisation. The class keeps no state. changeSameTitle runs findSimilar and
 * then findMax on its result, and isEmpty is the shared emptiness test that most checks call
 * first.
 */
package org.yx.common.lib.core.utils;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StrUtil {
	public static String str2HexStr(String str) {
		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		// Uses the platform default charset; each byte becomes two uppercase hex digits, high
		// nibble first, so "A" (byte 0x41) gives "41".
		byte[] bs = str.getBytes();
		int bit;
		for (int i = 0; i < bs.length; i++) {
			// Masking before the shift keeps negative (non-ASCII) bytes from sign-extending into
			// an out-of-range index.
			bit = (bs[i] & 0x0f0) >> 4;
			sb.append(chars[bit]);
			bit = bs[i] & 0x0f;
			sb.append(chars[bit]);
		}
		return sb.toString();
	}

	/**
	 * 把字符串&和=拼接解析为Map
	 * 
	 * @param url
	 * @return
	 */
	public static Map<String, String> urlToMap(final String url) {
		Map<String, String> map = new HashMap<String, String>();

		// The raw input is always stored under this key, so the map is never empty, even for a
		// null url.
		map.put("DEFAULTURL", url);

		// Splitting happens only when both '&' and '=' occur, so a lone pair such as "a=1" is not
		// split.
		if (url == null || url.indexOf("&") <= -1) {
			return map;
		} else if (url.indexOf("=") <= -1) {
			return map;
		}

		String[] arrTemp = url.split("&");
		for (String str : arrTemp) {
			String[] qs = str.split("=");
			// A piece without '=' maps to "", and for "a=1=2" only "1" is kept; e.g. "x&a=1&b"
			// adds x:"", a:"1", b:"".
			map.put(qs[0], qs.length > 1 ? qs[1] : "");
		}
		return map;
	}

	public static String urlToMapGetKey(final String url, final String name) {
		// Returns null when the name is absent.
		return urlToMap(url).get(name);
	}
	
	/**
	 * 准备修改的title和列表中全部的title比较改成合适的title
	 * @param list
	 * @param title
	 * @return
	 */
	public static String changeSameTitle(final List<String> list ,String title){
		String changTitle = null;
		//先拿到所有相似的title
		List<String> similarTitleList = findSimilar(list,title);
		//拿到有括号的最大值
		changTitle = findMax(similarTitleList,title);
		// Example: list ["Note","Note(2)"] with title "Note" makes both entries similar, the
		// highest bracket number is 2, and the result is "Note(3)".
		return changTitle;
	}
	
	/**
	 * 找到和自己相似的title的列表
	 * @param list
	 * @param title
	 * @return
	 */
	private static List<String> findSimilar(final List<String> list ,final String title){
		List<String> similarTitleList = new ArrayList<String>();
		for(int i= 0; i < list.size(); i++){
			String tempTitle = list.get(i);
			// A longer entry is similar when removing every occurrence of title leaves nothing or
			// a bracketed integer, e.g. "Note(2)" against "Note".
			if(tempTitle.length() > title.length()){
				tempTitle = tempTitle.replace(title, "");
				if(tempTitle.length() == 0){
					similarTitleList.add(list.get(i));
				}else if(tempTitle.startsWith("(") && tempTitle.endsWith(")")){
					tempTitle = tempTitle.replace("(", "").replace(")", "");
					// This unbraced if guards the whole try below; parseInt only validates, and a
					// failure such as "(a)" just leaves the entry out.
					if(tempTitle.length() != 0)
					try{
						Integer.parseInt(tempTitle);
						similarTitleList.add(list.get(i));
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else if(tempTitle.length() < title.length()){
				tempTitle = title.replace(tempTitle, "");
				if(tempTitle.length() == 0){
					similarTitleList.add(list.get(i));
				}else if(tempTitle.startsWith("(") && tempTitle.endsWith(")")){
					tempTitle = tempTitle.replace("(", "").replace(")", "");
					if(tempTitle.length() != 0)
					try{
						Integer.parseInt(tempTitle);
						similarTitleList.add(list.get(i));
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else{
				// Equal-length entries match when identical, or when both end in brackets with the
				// same text before the last "(" and integers inside, e.g. "Note(3)" and "Note(4)".
				if(tempTitle.equals(title)){
					similarTitleList.add(list.get(i));
				}else{
					if(tempTitle.lastIndexOf("(") != -1 && tempTitle.lastIndexOf(")") != -1 && title.lastIndexOf("(") != -1 && title.lastIndexOf(")") != -1){
						String tempTitle1 = tempTitle.substring(0,tempTitle.lastIndexOf("("));
						String title1 = title.substring(0,title.lastIndexOf("("));
						if(tempTitle1.equals(title1)){
							String title2 = title.substring(title.lastIndexOf("(") + 1, title.lastIndexOf(")"));
							String tempTitle2 = tempTitle.substring(tempTitle.lastIndexOf("(") + 1, tempTitle.lastIndexOf(")"));
							if(tempTitle2.length() != 0 && title2.length() != 0){
								try{
									Integer.parseInt(tempTitle2);
									Integer.parseInt(title2);
									similarTitleList.add(list.get(i));
								}catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return similarTitleList;
	}
	
	/**
	 * 从相似的title列表中找最大的title
	 * @param list
	 * @param title
	 * @return
	 */
	private static String findMax(List<String> list , String title){
		// An empty list means nothing clashes, so the title is returned unchanged.
		if(list.isEmpty()){
			//没有相似的title，不需要改动
			return title;
		}else{
			// Tracks the largest integer found in the last bracket pair of any similar title;
			// titles without brackets or with non-numeric contents are skipped.
			int bracketNum = 0;
			for(int i = 0;i < list.size(); i++){
				String mTitle = list.get(i);
				if(mTitle.lastIndexOf("(") == -1 || mTitle.lastIndexOf(")") == -1)
					continue;
				mTitle = mTitle.substring(mTitle.lastIndexOf("(") + 1, mTitle.lastIndexOf(")"));
				if(mTitle.length() == 0)continue;
				try{
					int realCount = Integer.parseInt(mTitle);
					if(bracketNum < realCount){
						bracketNum = realCount;
					}
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Zero means no similar title carried a positive number; "(1)" is appended only when
			// the title has no brackets of its own.
			if(bracketNum == 0){
				if(title.lastIndexOf("(") == -1 || title.lastIndexOf(")") == -1){
					title = title +  "(1)";
				}
			}else{
				// The title's own last bracket part is cut and replaced by max+1, e.g. similar
				// ["A(1)","A(4)"] with title "A(1)" gives "A(5)".
				if(title.lastIndexOf("(") != -1 && title.lastIndexOf(")") != -1){
					String realCount = title.substring(title.lastIndexOf("(") + 1, title.lastIndexOf(")"));
					if(!realCount.equals(bracketNum)){
						title = title.substring(0,title.lastIndexOf("("));
						title = title + "(" + ( bracketNum + 1 ) + ")";
					}
				}else{
					// A title without brackets simply gets max+1 appended.
					title = title +  "(" + ( bracketNum + 1 ) + ")";
				}
			}
			return title;
		}
	}
	
	//=================================================下面是一个title修改规则=================================================
	/**
	 * 准备修改的title和以前有过的title比较
	 * @param changeTitle
	 * @param oldTitle
	 * @return
	 */
	public static String changeOneTitle(String changeTitle ,String oldTitle){
		// Example: ("Doc","Doc") leaves "" and returns "Doc(1)"; ("Doc(2)","Doc") leaves "(2)" and
		// returns "Doc(3)"; any other remainder returns oldTitle unchanged.
		String tempTitle = changeTitle.replace(oldTitle, "");
		if(tempTitle.length() == 0){
			oldTitle = oldTitle + "(1)";
		}else if(tempTitle.startsWith("(") && tempTitle.endsWith(")")){
			tempTitle = tempTitle.replace("(", "").replace(")", "");
			// This unbraced if guards the whole try; a non-numeric bracket content keeps oldTitle
			// as it was.
			if(tempTitle.length() != 0)
			try{
				int num = Integer.parseInt(tempTitle);
				oldTitle = oldTitle + "(" + ( num + 1 ) + ")";
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		 return oldTitle;
	}
	//=================================================上面是一个title修改规则=================================================
	
	
	/**
	 * 判断是否以数字或#开头，其余为字母或数字，总位数5-12位
	 * @param number
	 * @return
	 */
	public static boolean isNumStart(String number) {
        boolean flag = false;
        if(isEmpty(number)){
        	flag = false;
        }else{
        	Pattern p = Pattern.compile("^[0-9#]{1}[A-Za-z0-9]{4,11}$");
            Matcher m = p.matcher(number);
            flag = m.matches();
        }
        return flag;
    }

	public static boolean isPasswordLimit(String pwd){
		// Length counts every char, spaces included; blank or "null" input is rejected through
		// isEmpty.
		if(isEmpty(pwd)||pwd.length()<6||pwd.length()>20){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 验证手机格式
	 * @param number
	 * @return
	 */
	public static boolean isMobileNO(String number) {
		boolean flag = false;
		if(isEmpty(number)){
			flag = false;
		}else{
			// Spaces, tabs, '*', '#' and "+86" are stripped first, so "+86 138 0000 0000" is
			// tested as "13800000000" and passes.
			number = replaceBlank(number);
			// 13x、15x、17x、18x 开头的11位号码
			Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$"); 
			Matcher m = p.matcher(number);
			flag = m.matches();
		}
		return flag;
    }
	
	/**
	 * 验证邮箱格式
	 */
	public static boolean isEmail(String email) {
		boolean flag = false;
		if(isEmpty(email)){
			flag = false;
		}else{
		// \w covers letters, digits and underscore; at least one dot-separated part must follow
		// the domain after '@'.
		String str = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		flag = m.matches();
		}
		return flag;
	}
	
	/**
	 * 判断字符串是否是整数
	 */
	public static boolean isNumeric(String str) {
		// The '*' quantifier makes the empty string count as numeric; signs and decimal points are
		// rejected.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	
	/**
	 * 设置时间的Edittext值
	 * @param tv
	 * @param year
	 * @param month
	 * @param day
	 */
	public static void updateDateDisplay(TextView tv, int year, int month, int day){
		// month is zero-based, hence the +1; year y, month 0, day 5 gives "y-01-05".
		tv.setText(new StringBuilder().append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append((day < 10) ? "0"
				+ day : day));
	}
	
	public static String updateDateDisplay( int year, int month, int day){
		StringBuilder sb = new StringBuilder();
		sb.append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append((day < 10) ? "0"+ day : day);
		return sb.toString();
	}
	
	public static void updateDateDisplay(TextView tv, int year, int month, int day,int color)
	{
		SpannableStringBuilder title = new SpannableStringBuilder();
		title.append(pad(year));
		title.append("-");
		title.append(pad1(month));
		title.append("-");
		title.append(pad(day));
		// The span covers the whole text, and EXCLUSIVE_INCLUSIVE makes text later appended at the
		// end take the same colour.
		title.setSpan(new ForegroundColorSpan(color), 0, pad(year).length() + "-".length() + pad1(month).length() + "-".length() + pad(day).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(title);
	}
	
	public static String pad(int c) {
		// Single digits get a leading zero: pad(7) gives "07", pad(12) gives "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	public static String pad1(int c) {
		// Same as pad after adding one, for zero-based months: pad1(0) gives "01".
		if (c + 1 >= 10)
			return String.valueOf(c + 1);
		else
			return "0" + String.valueOf(c + 1);
	}
	  
	/**
	 * 解决特殊空格,APP发请求到服务器需要进行转义
	 * @param str
	 * @return
	 */
	public static String dealString(String str){
		String d = "";
		if(isEmpty(str)){
			return d;
		}else{
			// Input without any of these characters is returned as it is.
			if(str.contains("&") || str.contains("'") || str.contains("\"")
					|| str.contains(">") || str.contains("<") || str.contains("\n") || str.contains(" ")){
				// '&' is escaped first so the '&' inside entities added by the later steps is not
				// escaped again.
				d = str.replaceAll("&", "&amp;");
				d = d.replaceAll("'", "&apos;");
				d = d.replaceAll("\"", "&quot;");
				d = d.replaceAll(">", "&gt;");
				d = d.replaceAll("<", "&lt;");
				d = d.replaceAll(" ", "&#160;");
				// Newlines become a run of ten '#' characters, which dealXmlString turns back into
				// "\n".
				d = d.replaceAll("\n", "##########");
			}else{
				d = str;
			}
		}
		return d;
	}
	
    /**
     * 处理XML转义字符串
     * @param str
     * @return
     */
    public static String dealXmlString(String str) {
        if (str == null) {
            str = "";
        } else {
            if (str.contains("&lt;") || str.contains("&amp;")
                    || str.contains("&apos;") || str.contains("&quot;")
                    || str.contains("&gt;") || str.contains("&#160;") || str.contains("##########")) {
                str = str.replaceAll("&lt;", "<");
                str = str.replaceAll("&apos;", "'");
                str = str.replaceAll("&quot;", "\"");
                str = str.replaceAll("&gt;;", ">");
                str = str.replaceAll("&gt;", ">");
                str = str.replaceAll("&#160;", " ");

                str = str.replaceAll("##########", "\n");
                // "&amp;" is decoded last, so "&amp;lt;" ends as the literal "&lt;" rather than
                // "<".
                str = str.replaceAll("&amp;", "&");
            }
        }
        return str;
    }
    
    /**
     * 处理XML转义字符串
     * @param str
     * @return
     */
    public static String dealXmlNewString(String str) {
        if (str == null) {
            str = "";
        } else {
            // Unlike dealXmlString, the ten-'#' marker stays as it is and "&amp;" is decoded
            // second, so "&amp;lt;" ends as "<".
            if (str.contains("&lt;") || str.contains("&amp;") || str.contains("&apos;") || str.contains("&quot;") 
                || str.contains("&gt;") || str.contains("&#160;") || str.contains("##########")) {
                str = str.replaceAll("&lt;", "<");
                str = str.replaceAll("&amp;", "&");
                str = str.replaceAll("&apos;", "'");
                str = str.replaceAll("&quot;", "\"");
                str = str.replaceAll("&gt;;", ">");
                str = str.replaceAll("&gt;", ">");
                str = str.replaceAll("&#160;", " ");
            }
        }
        return str;
    }
    
	public static boolean checkFloat(String str ,String flag){
		String eL = "^(-?\\d+)(\\.\\d+)?$";          //数字       
		// flag selects the pattern; an unrecognised flag keeps the default, which accepts any
		// signed decimal.
		if(flag.equals("0+")){
			eL = "^\\d+(\\.\\d+)?$";                  //非负浮点数       
		}else if(flag.equals("+")){
			// Up to ten integer digits with no leading zero, or a single 0, plus at most two
			// decimals: "12.34" passes and "012" fails.
			eL = "^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$";                       //非负数，最多两位小数       
		}else if(flag.equals("-0")){
			eL = "^((-\\d+(\\.\\d+)?)|(0+(\\.0+)?))$";                //非正浮点数       
		}else if(flag.equals("-")){
			eL = "^(-((\\d+\\.\\d*[1-9]\\d*)|(\\d*[1-9]\\d*\\.\\d+)|(\\d*[1-9]\\d*)))$";         //负浮点数       
		}
		Pattern p = Pattern.compile(eL);
		Matcher m = p.matcher(str);
		boolean b = m.matches();
		return b;
	}
	
	/**
	 * 把null和空格转空白
	 * @param string
	 * @return
	 */
	public static String dealEmpty(String string){
		if(string == null){
			string = "";
		}else if(string.length() == 0){
			string = "";
		}else if(string.replace(" ", "").equals("null")){
			string = "";
		}else if(string.replace(" ", "").equals("")){
			string = "";
		}
		
		return string;
	}
	
	/**
     * 验证法人代码证号
     * @param number
     * @return
     */
	public static boolean isCompanyNum(String number){
		boolean flag = false;
        if(isEmpty(number)){
        	flag = false;
        }else{
        	// Eight letters or digits, an optional hyphen, then one more, so the total length is 9
        	// or 10.
        	String str = "^[A-Za-z0-9]{8}-?[A-Za-z0-9]{1}$";
    		Pattern pat = Pattern.compile(str);
    		Matcher matcher = pat.matcher(number);
    		flag = matcher.matches();
        }
		return flag;
	}
	
	
	
	////////////////////////////////////////////// 身份证验证
	public static boolean verify(String str){               
		boolean flag = false;
        if(isEmpty(str)){
        	flag = false;
        }else{
	        // A 15-char input gets "19" inserted and its own check char appended, so it passes
	        // whenever all its chars are digits; a non-digit yields "" and leaves 17 chars, which
	        // fails.
	        if(str.length() == 15){ str = uptoeighteen(str); str = str + getVerify(str); }
	        if (str.length() == 18) {
			    String verify = str.substring(17, 18);
			    // The comparison is case-sensitive, so a lowercase "x" check char fails.
			    if (verify.equals(getVerify(str))) {
			    	flag = true;
                } else {
                	flag = false;
                }
            }else{
            	flag = false;
			}
        }
		return flag;
	}
	// 将15位的身份证转成18  
	public static String uptoeighteen(String id) {   
	    StringBuffer eighteenid = new StringBuffer(id);   
	    eighteenid.insert(6, "19");   
	    return eighteenid.toString();   
	}   
	// 18位身份证中的最后一位校验码   
	public static  String getVerify(String eightcardid) {   
		String retStr = null;
	    int [] wi = new int[] {7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2,1};   
	      
	    int [] vi = new int[11];   
	      
	    vi[0]=1;
        vi[2]=88;
        vi[3]=9;
        vi[4]=8;
        vi[5]=7;
        vi[6]=6;
        vi[7]=5;
        vi[8]=4;
        vi[9]=3;
        vi[10]=2;
        int remain = 0;
       	int [] ai = new int[18];
    	// Only the first 17 chars are used; any length other than 17 or 18 leaves remain at 0.
    	if(eightcardid.length() == 18) eightcardid = eightcardid.substring(0,17);      
        if(eightcardid.length() == 17){   
            for (int i=0;i<17;i++)   
            {   
                String k = eightcardid.substring(i, i + 1);   
                try {
                    ai[i] = Integer.valueOf(k);
                } catch (NumberFormatException e) {
                    // A non-digit among the 17 chars returns "", which never equals a check char.
                    return "";
                }
            }   
            int sum = 0;   
            for (int i=0;i<17;i++)   
            {   
                // Weighted sum of position weight times digit, reduced modulo 11 below.
                sum = sum + wi[i]*ai[i];   
            }   
            remain = sum%11;   
        }   
        // Remainder 2 yields "X"; every other remainder is looked up in vi.
        retStr = (remain == 2) ? "X" : String.valueOf(vi[remain]);   
        return retStr;   
	}  
	
	/**
	 * 得到剩余心声数
	 * @param title
	 * @return
	 */
	public static float remainCount(String title){
		char[] a = new char[title.length()];
		//遍历字符串中的每一个字符
		for(int i = 0; i < title.length(); i++){
		    a[i] = title.charAt(i);
		}
		
		//利用ASCLL码比较大小的时候，大写字母小于小写字母
		int upperCaseCount = 0;
		int lowerCaseCount = 0;
		for(int j = 0; j < title.length(); j++){
			if (('A' <= a[j]) && (a[j] <= 'Z')) {
			    upperCaseCount++;
			}else if(('a' <= a[j]) && (a[j] <= 'z')){
				lowerCaseCount++;
			}
		}
		// ASCII letters count half and every other char counts one, so "ab中" counts 2 and returns
		// 28; the result goes negative past the limit of 30.
		float zimu = upperCaseCount + lowerCaseCount;
		float hanzi = title.length() - zimu;
		float count = hanzi + zimu / 2;
		
		float less = 30 - count;
		return less;
	}

	public static String dealJson(JSONObject json, String key){
		String value = "";
		
		// A missing key or a JSONException yields ""; blank or "null" text is also normalised to
		// "".
		if(json.has(key)){
			try {
				value = json.getString(key).toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return value;
			}
			if(isEmpty(value)){
				value = "";
			}
		}
		return value;
	}
	
	public static int dealJson2Int(JSONObject json, String key){
		int value = 0;
		
		if(json.has(key)){
			try {
				// 0 is returned both for a missing key and for an unconvertible value, so callers
				// cannot tell them apart.
				value = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public static boolean dealJson2Boolean(JSONObject json, String key){
		boolean value = false;
		
		if(json.has(key)){
			try {
				// false is returned for a missing key or an unconvertible value.
				value = json.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	

	public static String parseMap(Map<String, Object> map , String key ){
		String value = null;
		// A missing key gives ""; a present value is read through toString and blank or "null"
		// text becomes "".
		if(!map.containsKey(key)){
			value = "";
		}else{
			value = map.get(key).toString();
			if(isEmpty(value)){
				value = "";
			}
		}
		
		return value;
	}
	
	public static int parseMapInt(Map<String, Object> map , String key ){
		int value = 0;
		if(map.containsKey(key)){
			try{
				// Parsing goes through toString, so a value like "3.5" is not an int and yields 0.
				value = Integer.valueOf(map.get(key).toString());
			}catch (NumberFormatException e) {
				e.printStackTrace();
				value = 0;
			}
		}
		return value;
	}
	
	public static Float parseMapFloat(Map<String, Object> map , String key ){
		Float value = null;
		// A missing key or an unparsable value gives 0f, so the result is never null.
		if(!map.containsKey(key)){
			value = 0f;
		}else{
			try{
				value = Float.valueOf(map.get(key).toString());
			}catch (NumberFormatException e) {
				e.printStackTrace();
				value = 0f;
			}
		}
		return value;
	}
	
	public static String doEmpty(String str){
		return doEmpty(str, "");
	}
	
	@SuppressLint("DefaultLocale")
	public static boolean hasEnd(File str){
		boolean hasEnd = false;
		String name = str.getName();
		// Without a dot, lastIndexOf gives -1 and the whole name counts as the extension, so
		// "readme" returns true while "a." returns false.
		String end = name.substring(name.lastIndexOf(".") + 1,str.getName().length()).toLowerCase();
		if(!end.equals("")){
			hasEnd = true;
		}
		return hasEnd;
	}
	
	public static String splitNum(String str ){
		// Returns the text between the first two 7-char "[>-_-<]" markers: "a[>-_-<]42[>-_-<]b"
		// gives "42".
		int tag = str.indexOf("[>-_-<]");
        String string = str.substring(tag + 7);
        int tag1 = string.indexOf("[>-_-<]");
        String number = string.substring(0, tag1);
        return number;
	}
	
	public static String doEmpty(String str, String str1) {
		// null, "null" in any case and blank strings take the default; the result is trimmed in
		// every case.
		if (str == null || str.equalsIgnoreCase("null") || str.trim().equals("")) {
			str = str1;
		} else {
			// A leading "null" prefix is dropped, so "null123" becomes "123".
			if (str.startsWith("null")) {
				str = str.substring(4, str.length());
			}
		}
		return str.trim();
	}
	
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
        // Only plain spaces are removed before the checks, so " null " counts as empty but a
        // tab-only string does not.
        if (str==null||str.length()==0||str.replace(" ", "").equals("null")||str.replace(" ", "").equals("")) {
            return true;
        }
        return false;
	}
	   /**
     * 验证是否为数字,并且大于0
     * @param o
     * @return
     */
    public static boolean num(Object o){
        int i = 0;
        try {
            // An unparsable value leaves i at 0, so it returns false instead of throwing.
            i = Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	    if(i>0)return true;
	    else return false;
    }

	   /**
     * 验证是否为浮点数,并且大于0
     * @param o
     * @return
     */
    public static boolean decimal(Object o){
        double i = 0;
        try {
            // Unparsable text leaves 0; "NaN" parses but fails the > 0 test.
            i = Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(i>0.0)return true;
	    else return false;
    }


    /**
     * 判断是否是以英文开头 只能是字母或数字，并且总位数控制在5-12位
     * @param number
     * @return
     */
    public static boolean isCharStart(String number) {
        boolean flag = false;
        if(isEmpty(number)){
            flag = false;
        }else{
            Pattern p = Pattern.compile("^[A-Za-z]{1}[A-Za-z0-9]{4,11}$");
            Matcher m = p.matcher(number);
            flag = m.matches();
        }
        return flag;
    }
    
    public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// "+86" is removed wherever it occurs, not only at the start; the "\\s*" branch
			// removes whitespace runs.
			Pattern p = Pattern.compile("\\+86|\t|\r|\n|\\*|#|\\s*");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
    
    /**
	 * 外在显示统计次数
	 * @param count
	 * @return
	 */
	public static String countTransfer(int count){
		String str = null;
		// Negative counts fall through every branch and return null.
		if(count >= 0 && count < 1000){  //0-999
			str = String.valueOf(count);
		}else if(count >= 1000 && count < 10000){ //1千+
			// 1000 to 9999 shows only the leading digit: 4567 gives "4千+".
			str = String.valueOf(String.valueOf(count).substring(0, 1)) + "千+";
		}else if(count >= 10000){ //1万+
			// Integer division drops the remainder: 25000 gives "2万+".
			str = String.valueOf(count / 10000) + "万+";
		}
		return str;
	}
	
	public static String changeToSamllPath(String url) {
		if (url == null) {
			url = "";
		} else if (url.startsWith("http")) {

		} else {
			// The "_s" marker goes before the last dot, so "/a/b.jpg" becomes "/a/b_s.jpg"; a
			// local path with no dot becomes "".
			if (url.contains(".")) {
				String pre = url.substring(0, url.lastIndexOf("."));
				String img_suffix = url.substring(url.lastIndexOf("."));
				url = pre + "_s" + img_suffix;
			} else {
				url = "";
			}
		}
		return url;
	}
	
  public static int getCategoryPosition(int cid){
        // Uses the millions part of cid: 7 maps to 8, 9 maps to 6 and others drop by one, so
        // 3000123 gives 2.
        return cid/1000000 ==7? cid/1000000+1:cid/1000000 ==9?cid/1000000-3: cid/1000000-1;

    }
    
	public static String getCategoryByCid(int cid){
	    // Quotients 1 to 12 pick a label; any other value falls back to the first label.
	    return 
	    cid/1000000 ==1?"餐饮生活":
	    cid/1000000 ==2?"酒店旅游":
	    cid/1000000 ==3?"网上购物":
	    cid/1000000 ==4?"医疗健康":
	    cid/1000000 ==5?"教育培训":
	    cid/1000000 ==6?"房屋汽车":
	    cid/1000000 ==7?"金融服务":
	    cid/1000000 ==8?"商务合作":
	    cid/1000000 ==9?"招聘求职":
	    cid/1000000 ==10?"婚恋交友":
	    cid/1000000 ==11?"精神粮食":
	    cid/1000000 ==12?"求助其他":
	    "餐饮生活";
	}
	
    // //////////////檢測上傳獲取的數據是否是正常是是否，是否是file
    public static String formatFileUrl(String str) {
		if (isEmpty(str)) {
			str = "";
		} else {
			if (str.startsWith("http")) {
			} else if (str.startsWith("file:/") || str.startsWith("file://")) {
			} else {
				if (str.startsWith("/fileUploadDown")) {
					str = "http://files.example:8080" + str;
				} else if (str.startsWith("/")) {
					str = "file://" + str;
				}
			}
		}
		return str;
	}
    
    public static String displayUrl(String str) {
		String dealUrl = "";
		// Same mapping as formatFileUrl, except that relative strings and blank input give "".
		if (!isEmpty(str)) {
			if (str.startsWith("http")) {
				dealUrl = str;
			} else if (str.startsWith("/fileUploadDown")) {
				dealUrl = "http://files.example:8080" + str;
			} else if (str.startsWith("file://") || str.startsWith("file:/")) {
				dealUrl = str;
			} else {
				if (str.startsWith("/")) {
					dealUrl = "file://" + str;
				}
			}
		}
		return dealUrl;
	}
    
    public static String isMobileVerify(String str){
		String s = "";
		if(isEmpty(str)){
			s = "";
		}else{
			Pattern p = Pattern.compile("[0-9]{6}"); 
			Matcher m = p.matcher(str);
			// find takes the first run of six digits anywhere in the text, so "code 1234567"
			// returns "123456".
			if(m.find()){
			    s =  m.group().substring(0, 6);
			}else{
				s = "";
			}
		}
		return s;
	}
    
    /** action 与 resultCode 都匹配时返回 true */
	public static boolean onSuccess(Map<String, Object> map, String... flag) {
	  boolean ok = false;
	  if (flag.length == 1) {
		  // With one flag, resultCode must be the String "1"; a two-flag call supplies the
		  // expected code, and any other count returns false. A non-String resultCode never
		  // matches.
		  ok = flag[0].equals(map.get("action")) && "1".equals(map
					.get("resultCode"));
	  }else if(flag.length == 2){
		  ok = flag[0].equals(map.get("action")) && flag[1].equals(map
					.get("resultCode"));
	  }
	  return ok;
	}

}
