/*
 * Turns the item list of a get_userinfo reply into UserInfoBean objects, one bean per item,
 * reading each field from the item's attribute map through StrUtil.parseMap or parseMapInt.
 */
package org.evtenix.main.self.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.self.bean.UserInfoBean;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 一些解析
 * 
 */
public class SelfHelper {

	/** 解析用户信息 */
	public static List<UserInfoBean> getUserInfo(List<ReItem> items, Map<String, Object> backData) {
		List<UserInfoBean> list = new ArrayList<UserInfoBean>();
		// The list stays empty unless the reply's action is "get_userinfo" and resultCode is the
		// string "1"; a numeric 1 would not match equals.
		if ("get_userinfo".equals(backData.get("action")) && "1".equals(backData.get("resultCode"))) {
			for (int i = 0; i < items.size(); i++) {
				ReItem item = items.get(i);
				Map<String, Object> itemAttribute = item.getMap();
				UserInfoBean bean = new UserInfoBean();
				// uid, sex and typeid are read as ints; the other fields stay strings.
				bean.setUid(StrUtil.parseMapInt(itemAttribute, "uid"));
				bean.setIcon(StrUtil.parseMap(itemAttribute, "icon"));
				bean.setSex(StrUtil.parseMapInt(itemAttribute, "sex"));
				bean.setDimensionFile(StrUtil.parseMap(itemAttribute, "dimensionFile"));
				bean.setUsername(StrUtil.parseMap(itemAttribute, "username"));
				bean.setSocalshare(StrUtil.parseMap(itemAttribute, "socalshare"));
				bean.setName(StrUtil.parseMap(itemAttribute, "name"));
				bean.setRealname(StrUtil.parseMap(itemAttribute, "realname"));
				bean.setSignature(StrUtil.parseMap(itemAttribute, "signature"));
				bean.setAddress(StrUtil.parseMap(itemAttribute, "address"));
				bean.setCity(StrUtil.parseMap(itemAttribute, "city"));
				bean.setDistrict(StrUtil.parseMap(itemAttribute, "district"));
				bean.setPhonenum(StrUtil.parseMap(itemAttribute, "phonenum"));
				bean.setEmail(StrUtil.parseMap(itemAttribute, "email"));
				bean.setUsercode(StrUtil.parseMap(itemAttribute, "usercode"));
				bean.setSignature(StrUtil.parseMap(itemAttribute, "signature"));
				// Some server keys differ from the bean names: "idcardno" sets idcardnum,
				// "friendlyvalue" sets friendlycount and "typeid" sets usertype.
				bean.setIdcardnum(StrUtil.parseMap(itemAttribute, "idcardno"));
				bean.setFriendlycount(StrUtil.parseMap(itemAttribute, "friendlyvalue"));
				bean.setUsertype(StrUtil.parseMapInt(itemAttribute, "typeid"));

				list.add(bean);
			}
		}

		return list;
	}

}
