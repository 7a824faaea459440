/*
 * Orders SortModel items by sort letter, with "@" first and "#" last. Ties are broken by comparing
 * the names after CharacterParser.getSelling converts them.
 */
package org.evtenix.main.share.view;

import java.util.Comparator;

/**
 * 按拼音首字母排序："@"在最前，"#"和没有字母的在最后，同字母按名称拼音排
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// A null sort letter is treated as "#", so such items go to the end.
		String letter1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String letter2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (letter1.equals(letter2)) {
			CharacterParser parser = CharacterParser.getInstance();
			return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
		}
		// For example, "@" against "B" returns -1 here, and so does "B" against "#".
		if (letter1.equals("@") || letter2.equals("#")) {
			return -1;
		}
		if (letter1.equals("#") || letter2.equals("@")) {
			return 1;
		}
		// All other letters compare as plain strings, so "B" sorts before "K".
		return letter1.compareTo(letter2);
	}
}
