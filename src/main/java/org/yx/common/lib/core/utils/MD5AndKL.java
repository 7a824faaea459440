/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package org.yx.common.lib.core.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5AndKL {

	/**
	 * MD5 摘要，UTF-8 编码，返回32位小写十六进制
	 * 
	 * @param str
	 * @return
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder build = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and padding to two digits keeps every byte at two characters,
				// e.g. byte -1 gives ff and byte 5 gives 05.
				build.append(String.format("%02x", b & 0xff));
			}
			return build.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
