/*
 * Holds one user's profile and converts it to and from a JSON text in which every double quote is
 * written as the token &quto;. Sex and user type are kept as enums but exchanged as the codes 0, 1
 * and 2. The conversions go through setSex(int) and getSexValue, and through setUsertype(int) and
 * getUsertypeValue. analyseMsgBody restores the quotes and reads each key into a new bean; toJson
 * writes the fields out and re-encodes the quotes.
 */
package org.evtenix.main.self.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.yx.common.lib.core.utils.StrUtil;

public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int uid;
	private String icon;
	private Sex sex;
	private String dimensionFile;
	private String username;
	private String socalshare;
	private UserType usertype;
	private String name;
	private String realname;
	private String district;
	private String signature;
	private String phonenum;
	private String email;
	private String address;
	private String city;
	private String usercode;
	private String idcardnum;
	private String friendlycount;

	public String getFriendlycount() {
		return friendlycount;
	}

	public void setFriendlycount(String friendlycount) {
		this.friendlycount = friendlycount;
	}

	public String getIdcardnum() {
		return idcardnum;
	}

	public void setIdcardnum(String idcardnum) {
		this.idcardnum = idcardnum;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public UserInfoBean() {

	}

	/**
	 * Leaves friendlycount and usercode null. Its parameter order differs from the next
	 * constructor's: district comes right after realname here, but after address and city there.
	 * Since all of these are Strings, swapped arguments still compile.
	 */
	public UserInfoBean(int uid, String icon, UserInfoBean.Sex sex,
			String dimensionFile, String username, String socalshare,
			UserInfoBean.UserType usertype, String name, String realname,
			String district, String signature, String phonenum, String email,
			String address, String city, String idcardnum) {
		this.uid = uid;
		this.icon = icon;
		this.sex = sex;
		this.dimensionFile = dimensionFile;
		this.username = username;
		this.socalshare = socalshare;
		this.usertype = usertype;
		this.name = name;
		this.realname = realname;
		this.district = district;
		this.signature = signature;
		this.phonenum = phonenum;
		this.email = email;
		this.address = address;
		this.city = city;
		this.idcardnum = idcardnum;

	}

	public UserInfoBean(int uid, String icon, UserInfoBean.Sex sex,
			String dimensionFile, String username, String socalshare,
			UserInfoBean.UserType usertype, String name, String realname,
			String address, String city, String district, String signature,
			String phonenum, String email, String idcardnum,
			String friendlycount) {
		this.uid = uid;
		this.icon = icon;
		this.sex = sex;
		this.dimensionFile = dimensionFile;
		this.username = username;
		this.socalshare = socalshare;
		this.usertype = usertype;
		this.name = name;
		this.realname = realname;
		this.district = district;
		this.signature = signature;
		this.phonenum = phonenum;
		this.email = email;
		this.address = address;
		this.city = city;
		this.idcardnum = idcardnum;
		this.friendlycount = friendlycount;
	}

	/**
	 * Takes sex and user type as codes mapped by setSex(int) and setUsertype(int); a code outside
	 * 0 to 2 leaves that field null. The usercorde parameter is stored as usercode.
	 */
	public UserInfoBean(int uid, String icon, int sex, String dimensionFile,
			String username, String socalshare, int usertype, String name,
			String realname, String address, String city, String district,
			String signature, String phonenum, String email, String idcardnum,
			String friendlycount, String usercorde) {
		this.uid = uid;
		this.icon = icon;
		this.setSex(sex);
		this.dimensionFile = dimensionFile;
		this.username = username;
		this.socalshare = socalshare;
		this.setUsertype(usertype);
		this.name = name;
		this.realname = realname;
		this.district = district;
		this.signature = signature;
		this.phonenum = phonenum;
		this.email = email;
		this.address = address;
		this.city = city;
		this.idcardnum = idcardnum;
		this.friendlycount = friendlycount;
		this.usercode = usercorde;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDimensionFile() {
		return dimensionFile;
	}

	public void setDimensionFile(String dimensionFile) {
		this.dimensionFile = dimensionFile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSocalshare() {
		return socalshare;
	}

	public void setSocalshare(String socalshare) {
		this.socalshare = socalshare;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	/**
	 * Converts the enum back to its code, the inverse of setSex(int); for example WOMEN gives 1. A
	 * null sex makes the switch throw NullPointerException.
	 */
	public int getSexValue() {
		int value = 0;
		switch (getSex()) {
		case MAN:
			value = 0;
			break;
		case WOMEN:
			value = 1;
			break;
		case NONE:
			value = 2;
			break;
		}
		return value;
	}

	/**
	 * Codes 0, 1 and 2 map to MAN, WOMEN and NONE; any other code leaves the current sex
	 * unchanged.
	 */
	public void setSex(int sex) {
		switch (sex) {
		case 0:
			this.sex = Sex.MAN;
			break;
		case 1:
			this.sex = Sex.WOMEN;
			break;
		case 2:
			this.sex = Sex.NONE;
			break;
		}
	}

	public UserType getUsertype() {
		return usertype;
	}

	public void setUsertype(UserType usertype) {
		this.usertype = usertype;
	}

	/**
	 * Inverse of setUsertype(int); for example BUSINESS gives 1. A null user type makes the switch
	 * throw NullPointerException.
	 */
	public int getUsertypeValue() {
		int type = 0;
		switch (getUsertype()) {
		case GENERAL:
			type = 0;
			break;
		case BUSINESS:
			type = 1;
			break;
		case PUBLIC:
			type = 2;
			break;
		}
		return type;
	}

	/**
	 * Codes 0, 1 and 2 map to GENERAL, BUSINESS and PUBLIC; any other code leaves the current type
	 * unchanged.
	 */
	public void setUsertype(int usertype) {
		switch (usertype) {
		case 0:
			this.usertype = UserType.GENERAL;
			break;
		case 1:
			this.usertype = UserType.BUSINESS;
			break;
		case 2:
			this.usertype = UserType.PUBLIC;
			break;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public enum Sex {

		/**
		 * Each constant's number matches the code used by getSexValue and setSex(int).
		 */
		MAN(0), WOMEN(1), NONE(2);
		int sex;

		Sex(int value) {
			this.sex = value;
		}
	}

	enum UserType {
		GENERAL, BUSINESS, PUBLIC;
	}

	@Override
	public String toString() {
		return "UserInfoBean [uid=" + uid + ", icon=" + icon + ", sex=" + sex
				+ ", dimensionFile=" + dimensionFile + ", username="
				+ username + ", socalshare=" + socalshare + ", usertype="
				+ usertype + ", name=" + name + ", realname=" + realname
				+ ", district=" + district + ", signature=" + signature
				+ ", phonenum=" + phonenum + ", email=" + email + ", address="
				+ address + ", city=" + city + ", usercode=" + usercode
				+ ", idcardnum=" + idcardnum + ", friendlycount="
				+ friendlycount + "]";
	}

	/**
	 * @description 解析收到消息里面的json格式
	 */
	public static UserInfoBean analyseMsgBody(String jsonStr) {
		// Returns null when StrUtil.isEmpty reports the text empty. If a JSONException occurs, the
		// trace is printed and the bean is still returned, holding only the fields set before the
		// failing key; later fields stay null. Keys read with getInt or getString (uid, sex,
		// dimensionFile, username, socalshare, usertype, name) throw when absent, so a missing one
		// cuts parsing short.
		UserInfoBean userInfoBean;
		if (StrUtil.isEmpty(jsonStr)) {
			userInfoBean = null;
		} else {
			userInfoBean = new UserInfoBean();
			try {
				// Undoes the encoding toJson applies: &quto;uid&quto;:&quto;5&quto; becomes
				// "uid":"5", which JSONObject can parse.
				jsonStr = jsonStr.replaceAll("&quto;", "\"");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// org.json's getInt also accepts a numeric string, so the "5" written by toJson
				// reads back as 5.
				userInfoBean.setUid(jsonObject.getInt("uid"));
				userInfoBean.setIcon(StrUtil.dealJson(jsonObject, "icon"));
				// A sex code outside 0 to 2 leaves sex null here, and a later getSexValue call
				// would then throw.
				userInfoBean.setSex(jsonObject.getInt("sex"));
				userInfoBean.setDimensionFile(jsonObject
						.getString("dimensionFile"));
				userInfoBean.setUsername(jsonObject.getString("username"));
				userInfoBean.setSocalshare(jsonObject.getString("socalshare"));
				userInfoBean.setUsertype(jsonObject.getInt("usertype"));
				userInfoBean.setName(jsonObject.getString("name"));
				userInfoBean
						.setRealname(StrUtil.dealJson(jsonObject, "realname"));
				userInfoBean.setAddress(StrUtil.dealJson(jsonObject, "address"));
				userInfoBean.setCity(StrUtil.dealJson(jsonObject, "city"));
				// This tests for the district key; otherwise district becomes "".
				if (jsonObject.has("district")) {
					userInfoBean.setDistrict(jsonObject.getString("district"));
				} else {
					userInfoBean.setDistrict("");
				}
				userInfoBean.setSignature(StrUtil.dealJson(jsonObject,
						"signature"));
				userInfoBean
						.setPhonenum(StrUtil.dealJson(jsonObject, "phonenum"));
				userInfoBean.setEmail(StrUtil.dealJson(jsonObject, "email"));
				userInfoBean
						.setUsercode(StrUtil.dealJson(jsonObject, "usercode"));
				userInfoBean.setIdcardnum(StrUtil.dealJson(jsonObject,
						"idcardnum"));
				userInfoBean.setFriendlycount(StrUtil.dealJson(jsonObject,
						"friendlycount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfoBean;
	}

	/**
	 * Returns "" for a null bean, and also when a JSONException occurs, because jsonStr is only
	 * replaced after every put has succeeded.
	 */
	public static String toJson(UserInfoBean userInfoBean) {
		String jsonStr = "";
		if (userInfoBean == null) {
			jsonStr = "";
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				// These five are written as strings; a null icon or dimensionFile becomes "".
				jsonObject.put("uid", userInfoBean.getUid() + "");
				jsonObject.put("icon", userInfoBean.getIcon() == null ? ""
						: userInfoBean.getIcon());
				jsonObject.put("sex", userInfoBean.getSexValue() + "");
				jsonObject.put("dimensionFile",
						userInfoBean.getDimensionFile() == null ? ""
								: userInfoBean.getDimensionFile());
				// org.json drops a key whose value is null, so null fields such as username are
				// left out of the output, and analyseMsgBody then fails on the required ones.
				jsonObject.put("username", userInfoBean.getUsername());
				jsonObject.put("socalshare", userInfoBean.getSocalshare());
				jsonObject
						.put("usertype", userInfoBean.getUsertypeValue() + "");
				jsonObject.put("name", userInfoBean.getName());
				jsonObject.put("realname", userInfoBean.getRealname());
				jsonObject.put("address", userInfoBean.getAddress());
				jsonObject.put("city", userInfoBean.getCity());
				jsonObject.put("district", userInfoBean.getDistrict());
				jsonObject.put("signature", userInfoBean.getSignature());
				jsonObject.put("phonenum", userInfoBean.getPhonenum());
				jsonObject.put("email", userInfoBean.getEmail());
				jsonObject.put("usercode", userInfoBean.getUsercode());
				jsonObject.put("idcardnum", userInfoBean.getIdcardnum());
				jsonObject
						.put("friendlycount", userInfoBean.getFriendlycount());
				jsonStr = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Encodes every double quote, including the structural ones, so {"uid":"5"} becomes
			// {&quto;uid&quto;:&quto;5&quto;}; analyseMsgBody reverses this.
			jsonStr = jsonStr.replaceAll("\"", "&quto;");

		}

		return jsonStr;
	}
}
