/*
 * Plain holder for one verified offer-code record, with every value kept as the string received.
 * Every field has a setter, but only four have getters: prefertitle, description, consumername and
 * consumeid. Serializable lets the whole object travel inside an Intent extra. The fixed
 * serialVersionUID keeps serialized copies compatible as long as the field layout does not change.
 */
package org.evtenix.main.manager.bean;

import java.io.Serializable;

/**
 * 盘客合作验证信息: ManagerHelper.getCooperateVerify 从 userconsume_verify 的回复中填充,
 * 作为 Serializable 的 extra 交给 BusinessCheckResultActivity。
 */
public class CooperateVerifyBean implements Serializable {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;//记录id
	private String sellerid;//商家id
	private String sellername;//商家名称
	private String prefername;//优惠名称
	private String prefertitle;//优惠标题
	private String description;//优惠描述
	private String agreeterms;//合作条款
	/**
	 * Kept as raw JSON text; nothing in this class parses it.
	 */
	private String maxicode;//优惠码信息(json)
	private String prefercode;//优惠码
	/**
	 * Numeric values such as price, rate and counts stay as text; any arithmetic requires parsing
	 * by the reader.
	 */
	private String price;//单价
	private String rate;//比例
	private String discount;//优惠信息
	private String starttime;//开始时间
	private String endtime;//结束时间
	private String address;//地址
	private String status;//状态
	private String prolongtime;//延长时间
	private String settlestatus;//核算状态
	private String cid;//合作id
	private String settledcount;//已核算数量
	private String consumerid;//使用人id
	private String consumername;//使用人姓名
	private String consumeid;//消费id

	public void setId(String id) {
		this.id = id;
	}

	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	public void setSellername(String sellername) {
		this.sellername = sellername;
	}

	public void setPrefername(String prefername) {
		this.prefername = prefername;
	}

	public String getPrefertitle() {
		return prefertitle;
	}

	public void setPrefertitle(String prefertitle) {
		this.prefertitle = prefertitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAgreeterms(String agreeterms) {
		this.agreeterms = agreeterms;
	}

	public void setMaxicode(String maxicode) {
		this.maxicode = maxicode;
	}

	public void setPrefercode(String prefercode) {
		this.prefercode = prefercode;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setProlongtime(String prolongtime) {
		this.prolongtime = prolongtime;
	}

	public void setSettlestatus(String settlestatus) {
		this.settlestatus = settlestatus;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setSettledcount(String settledcount) {
		this.settledcount = settledcount;
	}

	public void setConsumerid(String consumerid) {
		this.consumerid = consumerid;
	}

	public String getConsumername() {
		return consumername;
	}

	public void setConsumername(String consumername) {
		this.consumername = consumername;
	}

	public String getConsumeid() {
		return consumeid;
	}

	public void setConsumeid(String consumeid) {
		this.consumeid = consumeid;
	}
}
