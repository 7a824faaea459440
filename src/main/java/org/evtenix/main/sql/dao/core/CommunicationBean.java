/*
 * Serializable holder for one conversation-list row: fourteen boxed fields, almost all strings,
 * with getters and setters and no logic. CommunicationBeanDao creates it through the full
 * constructor when reading COMMUNICATION_BEAN and reads it through the getters when writing, so
 * any field can be null. Codes such as type, topic and status are kept as strings, so comparisons
 * against them must use strings.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 会话列表（最近联系人）
 */
public class CommunicationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until inserted; CommunicationBeanDao writes the generated row id back here.
	 */
	private Long id;
	private String type;	// 会话类型（0=单聊）
	private String topic;	// 主题（2=好友消息，3=新朋友验证，4/8=系统、商务消息）
	private String uid;	// 好友id
	private String username;	// 当前用户名
	private String friendname;	// 好友用户名
	private String lastmessage;	// 最后一条消息
	/**
	 * createtime and updatetime are strings, so any sorting on them in SQL compares text, not
	 * numbers.
	 */
	private String createtime;	// 创建时间
	private String updatetime;	// 更新时间
	private String status;	// 状态
	private String remark;	// 备注（公告标题）
	private String maxicode;	// 公告id，群发时为sendgroup
	/**
	 * Boxed, so null (nothing stored) is distinct from 0 unread; unboxing a null value here throws
	 * NullPointerException.
	 */
	private Integer newmsgcount;	// 未读消息数
	private String newmucname;	// 群聊房间名

	/**
	 * Leaves all fields null.
	 */
	public CommunicationBean() {
	}

	/**
	 * Parameter order is the DAO's column order 0 to 13, and readEntity passes values
	 * positionally; since twelve of the parameters are strings, swapping two compiles and silently
	 * moves data between fields.
	 */
	public CommunicationBean(Long id, String type, String topic, String uid, String username, String friendname, String lastmessage, String createtime, String updatetime, String status, String remark, String maxicode, Integer newmsgcount, String newmucname) {
		this.id = id;
		this.type = type;
		this.topic = topic;
		this.uid = uid;
		this.username = username;
		this.friendname = friendname;
		this.lastmessage = lastmessage;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.status = status;
		this.remark = remark;
		this.maxicode = maxicode;
		this.newmsgcount = newmsgcount;
		this.newmucname = newmucname;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getLastmessage() {
		return lastmessage;
	}

	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMaxicode() {
		return maxicode;
	}

	public void setMaxicode(String maxicode) {
		this.maxicode = maxicode;
	}

	public Integer getNewmsgcount() {
		return newmsgcount;
	}

	public void setNewmsgcount(Integer newmsgcount) {
		this.newmsgcount = newmsgcount;
	}

	public String getNewmucname() {
		return newmucname;
	}

	public void setNewmucname(String newmucname) {
		this.newmucname = newmucname;
	}
}
