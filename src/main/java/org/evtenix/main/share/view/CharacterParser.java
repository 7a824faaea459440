/*
 * Converts Han characters to lowercase pinyin without tone marks through one ICU transliterator
 * that getInstance creates lazily, leaving all other characters as they are.
 */
package org.evtenix.main.share.view;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音：每个汉字(\u4e00-\u9fa5)转成不带声调的小写拼音，其他字符原样保留，
 * 例如"张三abc"得到"zhangsanabc"
 */
public class CharacterParser {
	private static CharacterParser instance = null;
	private final Transliterator transliterator;

	private CharacterParser() {
		// The chain turns Han into Latin with tone marks, strips the marks to ASCII, and then
		// lowercases.
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 单个汉字的拼音，非汉字返回null */
	private synchronized String convert(char c) {
		// Only the basic CJK range is converted; null tells getSelling to keep the character.
		if (c < '\u4e00' || c > '\u9fa5') {
			return null;
		}
		// Calls through the shared transliterator are serialized; trim strips surrounding
		// whitespace from each result.
		return transliterator.transliterate(String.valueOf(c)).trim();
	}

	/** 整个字符串转拼音 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must be non-null.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String pinyin = convert(c);
			buffer.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return buffer.toString();
	}
}
