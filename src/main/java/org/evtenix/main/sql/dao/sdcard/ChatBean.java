/*
 * Plain serializable record of one stored chat message, with one field per column of the CHAT_BEAN
 * table. ChatBeanDao builds it from cursor rows through the full constructor or the setters, and
 * reads it back through the getters when it binds insert and update statements. Every value except
 * the id is kept as text, so sizes, durations and times are strings and are never parsed here.
 */
package org.evtenix.main.sql.dao.sdcard;

import java.io.Serializable;

/**
 * 聊天记录
 */
public class ChatBean implements Serializable {

	/**
	 * Fixed so that serialized ChatBean objects stay readable across builds while the fields
	 * remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Row key. It stays null until the row is inserted, when ChatBeanDao.updateKeyAfterInsert
	 * writes the new row id back; a null id leaves _id unbound, so SQLite assigns one.
	 */
	private Long id;
	private String username;	// 发送者
	private String friendname;	// 接收者
	private String msgtype;	// 消息类型
	private String msg;	// 消息内容
	private String createtime;	// 时间
	private String msgstatus;	// 消息状态
	private String recordtime;	// 语音时长
	private String mucroom;	// 群聊房间
	private String remarkmuc;	// 群聊备注
	private String filepath;	// 文件路径
	private String filesize;	// 文件大小
	private String filestatus;	// 文件状态
	/**
	 * During migration this is filled from the old table's "from" column.
	 */
	private String sendtype;	// 收发方向

	public ChatBean() {
	}

	/**
	 * Parameter order matches cursor positions 0 to 13 in ChatBeanDao.readEntity; because most
	 * parameters are Strings, swapping two of them still compiles and silently misplaces data.
	 */
	public ChatBean(Long id, String username, String friendname, String msgtype, String msg, String createtime, String msgstatus, String recordtime, String mucroom, String remarkmuc, String filepath, String filesize, String filestatus, String sendtype) {
		this.id = id;
		this.username = username;
		this.friendname = friendname;
		this.msgtype = msgtype;
		this.msg = msg;
		this.createtime = createtime;
		this.msgstatus = msgstatus;
		this.recordtime = recordtime;
		this.mucroom = mucroom;
		this.remarkmuc = remarkmuc;
		this.filepath = filepath;
		this.filesize = filesize;
		this.filestatus = filestatus;
		this.sendtype = sendtype;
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

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMsgstatus() {
		return msgstatus;
	}

	public void setMsgstatus(String msgstatus) {
		this.msgstatus = msgstatus;
	}

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public String getMucroom() {
		return mucroom;
	}

	public void setMucroom(String mucroom) {
		this.mucroom = mucroom;
	}

	public String getRemarkmuc() {
		return remarkmuc;
	}

	public void setRemarkmuc(String remarkmuc) {
		this.remarkmuc = remarkmuc;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilestatus() {
		return filestatus;
	}

	public void setFilestatus(String filestatus) {
		this.filestatus = filestatus;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}
}
