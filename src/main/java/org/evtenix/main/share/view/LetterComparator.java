/*
 * Orders FriendBean entries for a contact list by sort letter, with "@" before every other letter
 * and "#" after every other. Ties between equal letters are broken by comparing the
 * CharacterParser spellings of the trimmed display names from UserHelper.
 */
package org.evtenix.main.share.view;

import java.util.Comparator;

import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;

/**
 * 通讯录首字母排序
 */
public class LetterComparator implements Comparator<FriendBean> {

	@Override
	public int compare(FriendBean entity, FriendBean entity2) {
		if (entity != null && entity2 != null) {

			// "@" 排在最前，"#" 排在最后
			if (entity.getSortLetters().equals("@") && !entity2.getSortLetters().equals("@")
					|| entity2.getSortLetters().equals("#") && !entity.getSortLetters().equals("#")) {
				return -1;
			} else if (entity.getSortLetters().equals("#") && !entity2.getSortLetters().equals("#")
					|| entity2.getSortLetters().equals("@") && !entity.getSortLetters().equals("@")) {
				return 1;
			}

			// 以首字母排序
			if (entity.getSortLetters().equalsIgnoreCase(
					entity2.getSortLetters())) {

					// Letters that are equal ignoring case, including two "@" or two "#", fall
					// through to this name comparison.
					return CharacterParser.getInstance().getSelling(UserHelper.ShowFriendName(entity).trim())
					.compareTo(CharacterParser.getInstance().getSelling(UserHelper.ShowFriendName(entity2).trim()));
				
			} else {

				return entity.getSortLetters().compareTo(
						entity2.getSortLetters());
			}

		}

		// If either entry is null the result is -1, whichever side the null is on.
		return -1;

	}

}
