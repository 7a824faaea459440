/*
 * Turns server replies, given as a list of ReItem whose getMap supplies key-value fields, into
 * FriendBean objects. Each builder copies fields key by key through StrUtil.parseMap for strings
 * and parseMapInt for numbers. Three builders first check the reply envelope map, which must have
 * the expected "action" and a "resultCode" of "1". If the check fails, they return an empty list
 * or a blank bean instead of null. The replies differ in their key names: new-friend items use
 * "friendid" and "friendname", while the others use "uid" and "username".
 */
package org.evtenix.main.contact.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.sql.dao.core.FriendBean;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 功 能: 好友处理方法
 */

public class ContactHelper {

	/**
	 * This builder checks no envelope and converts every item, so an empty input gives an empty
	 * list. "name" fills the nickname, "nick" fills byname, and "friendlyvalue" fills
	 * friendlycount.
	 */
	public static List<FriendBean> getNewFreindsInfoList(List<ReItem> list,
			Map<String, Object> map) {
		List<FriendBean> newFriendInfoList = new ArrayList<FriendBean>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> mapList = list.get(i).getMap();
			FriendBean newFriendBean = new FriendBean();
			newFriendBean.setTalkid(StrUtil.parseMapInt(mapList, "talkid"));
			newFriendBean.setFriendid(StrUtil.parseMapInt(mapList, "friendid"));
			newFriendBean
					.setFriendname(StrUtil.parseMap(mapList, "friendname"));
			newFriendBean.setRealname(StrUtil.parseMap(mapList, "realname"));
			newFriendBean.setAddress(StrUtil.parseMap(mapList, "address"));
			newFriendBean.setIcon(StrUtil.parseMap(mapList, "icon"));
			newFriendBean.setNickname(StrUtil.parseMap(mapList, "name"));
			newFriendBean.setPhonenum(StrUtil.parseMap(mapList, "phonenum"));
			newFriendBean.setSex(StrUtil.parseMapInt(mapList, "sex"));
			newFriendBean.setSignature(StrUtil.parseMap(mapList, "signature"));
			newFriendBean.setByname(StrUtil.parseMap(mapList, "nick"));
			newFriendBean.setUsertype(StrUtil.parseMapInt(mapList, "usertype"));
			newFriendBean.setRelate(StrUtil.parseMap(mapList, "relate"));
			newFriendBean.setDate((StrUtil.parseMap(mapList, "date")));
			newFriendBean.setGroups((StrUtil.parseMap(mapList, "group")));
			newFriendBean.setFriendlycount((StrUtil.parseMap(mapList, "friendlyvalue")));
			newFriendInfoList.add(newFriendBean);
		}


		return newFriendInfoList;
	}
	
	/**
	 * This runs only for action "friend_search" with resultCode "1". Since the constant string
	 * calls equals, a missing value simply fails the check, but a null envelope map throws. Search
	 * items carry fewer fields: there is no talkid, relate, date, groups or friendly value.
	 */
	public static List<FriendBean> getSearchFreindsInfoList(List<ReItem> list,
			Map<String, Object> map) {
		List<FriendBean> newFriendInfoList = new ArrayList<FriendBean>();

		if ("friend_search".equals(map.get("action"))) {
			if ("1".equals(map.get("resultCode"))) {
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> mapList = list.get(i).getMap();
					FriendBean newFriendBean = new FriendBean();

					// Search replies identify the user by "uid" and "username", not by "friendid"
					// and "friendname".
					newFriendBean.setFriendid(StrUtil.parseMapInt(mapList, "uid"));
					newFriendBean.setFriendname(StrUtil.parseMap(mapList,
							"username"));
					newFriendBean.setRealname(StrUtil.parseMap(mapList, "realname"));
					newFriendBean.setAddress(StrUtil.parseMap(mapList, "address"));
					newFriendBean.setIcon(StrUtil.parseMap(mapList, "icon"));
					newFriendBean.setNickname(StrUtil.parseMap(mapList, "name"));
					newFriendBean.setByname(StrUtil.parseMap(mapList, "nick"));
					newFriendBean.setPhonenum(StrUtil.parseMap(mapList,
							"phonenum"));
					newFriendBean.setSex(StrUtil.parseMapInt(mapList, "sex"));
					newFriendBean.setSignature(StrUtil.parseMap(mapList,
							"signature"));
					newFriendBean.setUsertype(StrUtil.parseMapInt(mapList,
							"usertype"));

					newFriendInfoList.add(newFriendBean);
				}
				return newFriendInfoList;
			}
		}
		// A failed check and a search with no hits both return an empty list, so callers cannot
		// tell these cases apart.
		return newFriendInfoList;
	}

    /**
     * This runs only for action "friends_update" with resultCode "1". It fills the same full field
     * set as the new-friend builder, but takes the id and name from "uid" and "username".
     */
    public static List<FriendBean> getFreindsInfoList(List<ReItem> list,
                                                      Map<String, Object> map) {
        List<FriendBean> newFriendInfoList = new ArrayList<FriendBean>();

        if ("friends_update".equals(map.get("action"))) {
            if ("1".equals(map.get("resultCode"))) {
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> mapList = list.get(i).getMap();
                    FriendBean newFriendBean = new FriendBean();
                    newFriendBean.setTalkid(StrUtil.parseMapInt(mapList,
                            "talkid"));
                    newFriendBean.setFriendid(StrUtil
                            .parseMapInt(mapList, "uid"));
                    newFriendBean.setFriendname(StrUtil.parseMap(mapList,
                            "username"));
                    newFriendBean.setRealname(StrUtil.parseMap(mapList, "realname"));
                    newFriendBean.setAddress(StrUtil.parseMap(mapList,
                            "address"));
                    newFriendBean.setIcon(StrUtil.parseMap(mapList, "icon"));
                    newFriendBean.setNickname(StrUtil.parseMap(mapList, "name"));
                    newFriendBean.setPhonenum(StrUtil.parseMap(mapList,
                            "phonenum"));
                    newFriendBean.setSex(StrUtil.parseMapInt(mapList, "sex"));
                    newFriendBean.setSignature(StrUtil.parseMap(mapList,
                            "signature"));
                    newFriendBean.setUsertype(StrUtil.parseMapInt(mapList,
                            "usertype"));
                    newFriendBean.setRelate(StrUtil.parseMap(mapList, "relate"));
                    newFriendBean.setDate((StrUtil.parseMap(mapList, "date")));
                    newFriendBean.setByname((StrUtil.parseMap(mapList, "nick")));
                    newFriendBean.setGroups((StrUtil.parseMap(mapList, "group")));
                    newFriendBean.setFriendlycount((StrUtil.parseMap(mapList, "friendlyvalue")));
                    newFriendInfoList.add(newFriendBean);
                }
                return newFriendInfoList;
            }
        }
        return newFriendInfoList;
    }


    /**
     * This runs only for action "search_friend_detail" with resultCode "1", and reads just the
     * first item. If the list is empty, get(0) throws. On a failed check it returns a fresh,
     * unfilled bean, never null.
     */
    public static FriendBean getFriendInfo(List<ReItem> list,
                                           Map<String, Object> map) {
		FriendBean friendBean = new FriendBean();

		if ("search_friend_detail".equals(map
				.get("action"))) {
			if ("1".equals(map.get("resultCode"))) {
				Map<String, Object> mapList = list.get(0).getMap();

				friendBean.setTalkid(StrUtil.parseMapInt(mapList, "talkid"));
				friendBean.setFriendid(StrUtil.parseMapInt(mapList, "uid"));
				friendBean.setFriendname(StrUtil.parseMap(mapList, "username"));
				friendBean.setRealname(StrUtil.parseMap(mapList, "realname"));
                // The later setByname from "nick" replaces this value, so the byname that is
                // finally returned is the server's nick.
                friendBean.setByname(UserHelper.ShowFriendName(friendBean));
				friendBean.setAddress(StrUtil.parseMap(mapList, "address"));
				friendBean.setIcon(StrUtil.parseMap(mapList, "icon"));
				friendBean.setNickname(StrUtil.parseMap(mapList, "name"));
				friendBean.setPhonenum(StrUtil.parseMap(mapList, "phonenum"));
				friendBean.setSex(StrUtil.parseMapInt(mapList, "sex"));
				friendBean
						.setSignature(StrUtil.parseMap(mapList, "signature"));
				friendBean.setUsertype(StrUtil.parseMapInt(mapList, "usertype"));
				friendBean.setRelate(StrUtil.parseMap(mapList, "relate"));
				friendBean.setDate((StrUtil.parseMap(mapList, "date")));
                friendBean.setByname((StrUtil.parseMap(mapList, "nick")));
				friendBean.setGroups((StrUtil.parseMap(mapList, "group")));
				friendBean.setFriendlycount((StrUtil.parseMap(mapList, "friendlyvalue")));
				return friendBean;
			}
		}
		return friendBean;
	}

}
