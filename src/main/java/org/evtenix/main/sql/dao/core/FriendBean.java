/*
 * Holds one contact record as a plain bean that can cross Android component boundaries as a Parcel
 * or be Java-serialized. FriendBeanDao maps the first seventeen fields, id through friendlycount,
 * to table columns in declaration order. sortLetters has no column, so it survives parcelling but
 * is null after a database read into a new bean. writeToParcel and CREATOR.createFromParcel must
 * visit the fields in exactly the same order, because a Parcel carries values by position, not by
 * name.
 */
package org.evtenix.main.sql.dao.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 好友（联系人）
 */
public class FriendBean implements Parcelable, Serializable {

	/**
	 * Fixed so Java serialization accepts earlier streams; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null for a bean not yet inserted; FriendBeanDao.updateKeyAfterInsert writes the new row id
	 * back here.
	 */
	private Long id;
	private Integer talkid;	// 会话id
	private Integer friendid;	// 好友id
	private String friendname;	// 好友用户名
	private String realname;	// 真实姓名
	private String address;	// 地址
	private String icon;	// 头像
	private String nickname;	// 昵称
	private String phonenum;	// 手机号
	private Integer sex;	// 性别
	private String signature;	// 个性签名
	private String byname;	// 备注名
	private Integer usertype;	// 用户类型（0=个人，1=商家）
	private String relate;	// 好友关系
	private String date;	// 添加时间
	private String groups;	// 合作分组
	private String friendlycount;	// 友好度
	/** 按拼音排序用的首字母，不存数据库 */
	private String sortLetters;

	/**
	 * Used by CREATOR, which fills every field through the setters.
	 */
	public FriendBean() {
	}

	/**
	 * Parameter order mirrors the column order in FriendBeanDao.readEntity; sortLetters is not a
	 * parameter and starts null.
	 */
	public FriendBean(Long id, Integer talkid, Integer friendid, String friendname, String realname, String address, String icon, String nickname, String phonenum, Integer sex, String signature, String byname, Integer usertype, String relate, String date, String groups, String friendlycount) {
		this.id = id;
		this.talkid = talkid;
		this.friendid = friendid;
		this.friendname = friendname;
		this.realname = realname;
		this.address = address;
		this.icon = icon;
		this.nickname = nickname;
		this.phonenum = phonenum;
		this.sex = sex;
		this.signature = signature;
		this.byname = byname;
		this.usertype = usertype;
		this.relate = relate;
		this.date = date;
		this.groups = groups;
		this.friendlycount = friendlycount;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getTalkid() {
		return talkid;
	}

	public void setTalkid(Integer talkid) {
		this.talkid = talkid;
	}

	public Integer getFriendid() {
		return friendid;
	}

	public void setFriendid(Integer friendid) {
		this.friendid = friendid;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getByname() {
		return byname;
	}

	public void setByname(String byname) {
		this.byname = byname;
	}

	public Integer getUsertype() {
		return usertype;
	}

	public void setUsertype(Integer usertype) {
		this.usertype = usertype;
	}

	public String getRelate() {
		return relate;
	}

	public void setRelate(String relate) {
		this.relate = relate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getFriendlycount() {
		return friendlycount;
	}

	public void setFriendlycount(String friendlycount) {
		this.friendlycount = friendlycount;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Boxed numbers go through writeValue, which writes a type tag and so keeps null; a
		// primitive write would throw on a null Integer or Long.
		dest.writeValue(id);
		dest.writeValue(talkid);
		dest.writeValue(friendid);
		// writeString accepts null and readString returns it, so null strings round-trip
		// unchanged.
		dest.writeString(friendname);
		dest.writeString(realname);
		dest.writeString(address);
		dest.writeString(icon);
		dest.writeString(nickname);
		dest.writeString(phonenum);
		dest.writeValue(sex);
		dest.writeString(signature);
		dest.writeString(byname);
		dest.writeValue(usertype);
		dest.writeString(relate);
		dest.writeString(date);
		dest.writeString(groups);
		dest.writeString(friendlycount);
		// Written last, so createFromParcel reads it last; a new field must be added at the same
		// position in both methods or every later value shifts.
		dest.writeString(sortLetters);
	}

	/**
	 * Android looks up this static field by name to rebuild beans from a Parcel.
	 */
	public static final Parcelable.Creator<FriendBean> CREATOR = new Parcelable.Creator<FriendBean>() {
		@Override
		public FriendBean createFromParcel(Parcel source) {
			// 读取顺序与writeToParcel一致
			FriendBean bean = new FriendBean();
			// The cast matches the type passed to writeValue; the class loader resolves the boxed
			// type for readValue.
			bean.setId((Long) source.readValue(Long.class.getClassLoader()));
			bean.setTalkid((Integer) source.readValue(Integer.class.getClassLoader()));
			bean.setFriendid((Integer) source.readValue(Integer.class.getClassLoader()));
			bean.setFriendname(source.readString());
			bean.setRealname(source.readString());
			bean.setAddress(source.readString());
			bean.setIcon(source.readString());
			bean.setNickname(source.readString());
			bean.setPhonenum(source.readString());
			bean.setSex((Integer) source.readValue(Integer.class.getClassLoader()));
			bean.setSignature(source.readString());
			bean.setByname(source.readString());
			bean.setUsertype((Integer) source.readValue(Integer.class.getClassLoader()));
			bean.setRelate(source.readString());
			bean.setDate(source.readString());
			bean.setGroups(source.readString());
			bean.setFriendlycount(source.readString());
			bean.setSortLetters(source.readString());
			return bean;
		}

		@Override
		public FriendBean[] newArray(int size) {
			// Lets the platform allocate typed arrays when unparcelling lists of beans.
			return new FriendBean[size];
		}
	};
}
