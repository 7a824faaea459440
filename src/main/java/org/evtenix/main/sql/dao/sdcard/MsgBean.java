/*
 * Message object exchanged as a JSON text body. toJson and toString write the fields under fixed
 * keys, and analyseMsgBody reads them back under the same keys; the sender travels under "userid"
 * although the field is userName. The field names match the tbChatHistory columns that
 * ChatBeanDao.updateData copies into CHAT_BEAN. TYPE and FROM_TYPE list the string codes meant for
 * type and from, but nothing in the class checks that values belong to them.
 */
package org.evtenix.main.sql.dao.sdcard;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 聊天消息：界面显示与发送用的消息对象，以JSON作为聊天消息体传输，本地保存为ChatBean。
 */
public class MsgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息类型：0语音 1文件 2图片 3文字 4验证 5添加好友回复 6合作推广协议审阅 7合作推广协议等待确认 */
	public static final String[] TYPE = { "record", "file", "photo", "normal", "verify",
			"addfriend_reply", "cooperdetail_check", "cooperate_confirm" };
	/** 收发方向：0收到(IN) 1发出(OUT) */
	public static final String[] FROM_TYPE = { "IN", "OUT" };

	/**
	 * Only set locally. toJson never writes it, so a bean produced by analyseMsgBody always has a
	 * null _id.
	 */
	private String _id;	// 本地记录id
	private String userName;	// 发送者
	private String msg;	// 消息内容
	private String date;	// 时间
	private String from;	// 收发方向
	private String type;	// 消息类型
	private String receive;	// 接收者
	private String time;	// 语音时长
	private String filePath;	// 文件路径
	private String muc;	// 群聊房间（单聊为"_"）
	private String msgstatus;	// 消息状态（0=发送失败）
	private String remarkmuc;	// 群聊备注
	private String filesize;	// 文件大小
	private String filestatus;	// 文件状态

	public MsgBean() {
	}

	/**
	 * All parameters are Strings and their order differs from ChatBean's, so swapped arguments
	 * still compile; check each position against the field list.
	 */
	public MsgBean(String _id, String userName, String msg, String date, String from, String type,
			String receive, String time, String filePath, String muc, String msgstatus,
			String remarkmuc, String filesize, String filestatus) {
		this._id = _id;
		this.userName = userName;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
		this.muc = muc;
		this.msgstatus = msgstatus;
		this.remarkmuc = remarkmuc;
		this.filesize = filesize;
		this.filestatus = filestatus;
	}

	/**
	 * 转成聊天消息体(JSON)，发送者的键为userid
	 */
	public static String toJson(MsgBean bean) {
		// A null field is not written, because org.json's put with a null value removes the key,
		// so such a key is simply absent for the reader.
		JSONObject json = new JSONObject();
		try {
			json.put("userid", bean.getUserName());
			json.put("msg", bean.getMsg());
			json.put("date", bean.getDate());
			json.put("from", bean.getFrom());
			json.put("type", bean.getType());
			json.put("receive", bean.getReceive());
			json.put("time", bean.getTime());
			json.put("filePath", bean.getFilePath());
			json.put("muc", bean.getMuc());
			json.put("msgstatus", bean.getMsgstatus());
			json.put("remarkmuc", bean.getRemarkmuc());
			json.put("filesize", bean.getFilesize());
			json.put("filestatus", bean.getFilestatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 解析收到的消息体，不是JSON时返回null；缺少的键取""
	 */
	public static MsgBean analyseMsgBody(String jsonStr) {
		// Empty input returns null without parsing, the same result that malformed JSON gets
		// below.
		if (StrUtil.isEmpty(jsonStr)) {
			return null;
		}
		MsgBean bean = new MsgBean();
		try {
			// The text must be a JSON object; an array or plain text throws JSONException and the
			// method returns null.
			JSONObject json = new JSONObject(jsonStr);
			// Reads the sender from "userid", the key toJson writes, so a rename must change both
			// methods together.
			bean.setUserName(StrUtil.dealJson(json, "userid"));
			bean.setMsg(StrUtil.dealJson(json, "msg"));
			bean.setDate(StrUtil.dealJson(json, "date"));
			bean.setFrom(StrUtil.dealJson(json, "from"));
			bean.setType(StrUtil.dealJson(json, "type"));
			bean.setReceive(StrUtil.dealJson(json, "receive"));
			bean.setTime(StrUtil.dealJson(json, "time"));
			bean.setFilePath(StrUtil.dealJson(json, "filePath"));
			bean.setMuc(StrUtil.dealJson(json, "muc"));
			bean.setMsgstatus(StrUtil.dealJson(json, "msgstatus"));
			bean.setRemarkmuc(StrUtil.dealJson(json, "remarkmuc"));
			bean.setFilesize(StrUtil.dealJson(json, "filesize"));
			bean.setFilestatus(StrUtil.dealJson(json, "filestatus"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMuc() {
		return muc;
	}

	public void setMuc(String muc) {
		this.muc = muc;
	}

	public String getMsgstatus() {
		return msgstatus;
	}

	public void setMsgstatus(String msgstatus) {
		this.msgstatus = msgstatus;
	}

	public String getRemarkmuc() {
		return remarkmuc;
	}

	public void setRemarkmuc(String remarkmuc) {
		this.remarkmuc = remarkmuc;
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

	/**
	 * 与toJson相同的JSON文本（离线消息先包装成MsgBean，再由analyseMsgBody解析）
	 */
	@Override
	public String toString() {
		// Logging a MsgBean, or concatenating it into a string, therefore yields the whole message
		// body.
		return toJson(this);
	}
}
