/*
 * Plain data holder for one system notification row with five nullable fields. NotifyBeanDao fills
 * and reads it through the constructor, getters and setters.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 系统通知
 */
public class NotifyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null before insert, then set from the new row id afterwards.
	 */
	private Long id;
	private Integer type;	// 通知类型
	private String time;	// 时间
	private String content;	// 内容
	private Integer status;	// 状态（1=已读）

	public NotifyBean() {
	}

	/**
	 * Argument order matches the NOTIFY_BEAN column order that NotifyBeanDao.readEntity relies on:
	 * id, type, time, content, status.
	 */
	public NotifyBean(Long id, Integer type, String time, String content, Integer status) {
		this.id = id;
		this.type = type;
		this.time = time;
		this.content = content;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
