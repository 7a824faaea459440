/*
 * Plain data holder for one settings row, with a name, a category code, a value string and an
 * update time, all nullable; SettingBeanDao fills and reads it.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 设置项
 */
public class SettingBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the row is inserted.
	 */
	private Long id;
	private String name;	// 名称
	private String code;	// 设置分类
	private String data;	// 设置值
	private String uptime;	// 更新时间

	public SettingBean() {
	}

	/**
	 * Argument order is id, name, code, data, uptime, matching the columns
	 * SettingBeanDao.readEntity passes positionally.
	 */
	public SettingBean(Long id, String name, String code, String data, String uptime) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.data = data;
		this.uptime = uptime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
}
