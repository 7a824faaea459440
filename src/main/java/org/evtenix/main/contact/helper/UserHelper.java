/*
 * Chooses the name to display for a friend, a new friend or the user, each by its own order of
 * fallbacks among empty fields.
 */
package org.evtenix.main.contact.helper;

import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 
 * 功 能:昵称字段处理类
 */
public class UserHelper {
	/**
	 * 普通好友昵称优先级处理 nick->username
	 */
	public static String ShowFriendName(FriendBean bean) {
		// A null bean gives "". Otherwise it returns byname if that is non-empty, or else
		// friendname, which may itself be empty.
		if (bean == null) {
			return "";
		}
		else {
			if (StrUtil.isEmpty(bean.getByname())) {
				return bean.getFriendname();
			} else {
				return bean.getByname();
			}
		}
	}

	/**
	 * An instance-level wrapper around the static nick-then-friendname rule.
	 */
	public String getShowName(FriendBean bean) {
		return ShowFriendName(bean);
	}
	
	public String getShowName(FriendBean bean,int groupId) {
		return "";
	}
	
	/**
	 * 新朋友昵称优先级处理 realname->friendname
	 */
	public static String ShowNewFriendsName(NewFreindBean bean) {
		// For example, realname "" with friendname "li" returns "li", and when both are empty it
		// returns "".
		if (bean == null) {
			return "";
		} else if (StrUtil.isEmpty(bean.getRealname())) {
			if (StrUtil.isEmpty(bean.getFriendname())) {
				return "";
			} else {
				return bean.getFriendname();
			}
		} else {
			return bean.getRealname();
		}
	}

	/**
	 * 用户昵称优先级处理，用户名显示顺序：realname->name->username，
	 */
	public static String showUserName(final UserInfoBean userInfoBean){
		// There is no null check here, so a null bean throws. Realname "", name "Sam" returns
		// "Sam"; when both are empty, the username is returned.
		if (StrUtil.isEmpty(userInfoBean.getRealname())) {
			if (StrUtil.isEmpty(userInfoBean.getName())) {
				return userInfoBean.getUsername();
			} else {
				return userInfoBean.getName();
			}
		} else {
			return userInfoBean.getRealname();
		}
	}

}
