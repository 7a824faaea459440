package org.yx.common.lib.core.utils;

public class Base64 {

	/**
	 * 标准 Base64 编码，不换行
	 * 
	 * @param data
	 * @return
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
