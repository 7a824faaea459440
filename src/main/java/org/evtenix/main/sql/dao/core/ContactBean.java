/*
 * Holds one phone-book contact as a serializable value: a Long id, the name and phone number as
 * Strings, and three Integer flags, each readable and replaceable through a getter and setter
 * pair.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 手机通讯录联系人
 */
public class ContactBean implements Serializable {

	/**
	 * Kept fixed so a serialized contact still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private String realname;	// 姓名
	private String phonenum;	// 手机号
	private Integer relatestatus;	// 关联状态
	private Integer ispass;	// 是否通过
	private Integer issame;	// 是否相同

	/**
	 * The only constructor takes all six fields in declaration order and stores them unchanged,
	 * nulls included.
	 */
	public ContactBean(Long id, String realname, String phonenum, Integer relatestatus, Integer ispass, Integer issame) {
		this.id = id;
		this.realname = realname;
		this.phonenum = phonenum;
		this.relatestatus = relatestatus;
		this.ispass = ispass;
		this.issame = issame;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public Integer getRelatestatus() {
		return relatestatus;
	}

	public void setRelatestatus(Integer relatestatus) {
		this.relatestatus = relatestatus;
	}

	public Integer getIspass() {
		return ispass;
	}

	public void setIspass(Integer ispass) {
		this.ispass = ispass;
	}

	public Integer getIssame() {
		return issame;
	}

	public void setIssame(Integer issame) {
		this.issame = issame;
	}
}
