/*
 * Plain data holder for one friend-verification request: nine nullable fields with a no-argument
 * constructor, a full constructor, and getters and setters. NewFreindBeanDao builds it from cursor
 * columns through the full constructor or the setters. It reads it back through the getters when
 * binding insert and update statements.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 新朋友（好友验证请求）
 */
public class NewFreindBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the row is inserted, and the DAO then writes the generated _id back here. A
	 * null id on insert lets SQLite choose the key.
	 */
	private Long id;
	private Integer friendid;	// 好友id
	private String friendname;	// 好友用户名
	private String realname;	// 真实姓名
	private String phonenum;	// 手机号
	private String friendicon;	// 头像
	private String description;	// 验证信息
	private String createtime;	// 时间
	private Integer status;	// 状态

	public NewFreindBean() {
	}

	/**
	 * Parameter order is the table's column order, because NewFreindBeanDao.readEntity passes
	 * columns offset+0 to offset+8 positionally. Swapping two String parameters would swap those
	 * fields without any error.
	 */
	public NewFreindBean(Long id, Integer friendid, String friendname, String realname, String phonenum, String friendicon, String description, String createtime, Integer status) {
		this.id = id;
		this.friendid = friendid;
		this.friendname = friendname;
		this.realname = realname;
		this.phonenum = phonenum;
		this.friendicon = friendicon;
		this.description = description;
		this.createtime = createtime;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getFriendicon() {
		return friendicon;
	}

	public void setFriendicon(String friendicon) {
		this.friendicon = friendicon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
