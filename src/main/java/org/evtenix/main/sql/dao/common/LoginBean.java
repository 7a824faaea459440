/*
 * Plain serializable holder for one login record: nine boxed fields with getters and setters and
 * no logic of its own. LoginBeanDao fills it from the LOGIN_BEAN table through the full
 * constructor and writes it back through the getters, so any field may be null.
 */
package org.evtenix.main.sql.dao.common;

import java.io.Serializable;

/**
 * 登录记录
 */
public class LoginBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the row is inserted; LoginBeanDao then stores the new SQLite row id here, and a
	 * null id on insert lets AUTOINCREMENT pick one.
	 */
	private Long id;
	private String username;	// 用户名
	private String usercode;	// 用户编号
	private String password;	// 密码
	private Integer usertype;	// 用户类型
	private Integer islogin;	// 登录状态（1=登录，0=非登录）
	private Integer num;	// 登录次数
	private Long lastlogintime;	// 最后登录时间
	private Long modifytime;	// 通讯录上传时间

	public LoginBean() {
	}

	/**
	 * Parameter order matches the DAO's column ordinals 0 to 8, which its readEntity passes
	 * positionally; reordering parameters would silently shift values between fields of the same
	 * type.
	 */
	public LoginBean(Long id, String username, String usercode, String password, Integer usertype, Integer islogin, Integer num, Long lastlogintime, Long modifytime) {
		this.id = id;
		this.username = username;
		this.usercode = usercode;
		this.password = password;
		this.usertype = usertype;
		this.islogin = islogin;
		this.num = num;
		this.lastlogintime = lastlogintime;
		this.modifytime = modifytime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getUsertype() {
		return usertype;
	}

	public void setUsertype(Integer usertype) {
		this.usertype = usertype;
	}

	public Integer getIslogin() {
		return islogin;
	}

	public void setIslogin(Integer islogin) {
		this.islogin = islogin;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Long getLastlogintime() {
		return lastlogintime;
	}

	public void setLastlogintime(Long lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public Long getModifytime() {
		return modifytime;
	}

	public void setModifytime(Long modifytime) {
		this.modifytime = modifytime;
	}
}
