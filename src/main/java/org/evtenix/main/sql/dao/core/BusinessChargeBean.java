/*
 * Serializable holder for one business charge record: eighteen boxed fields with plain getters and
 * setters and no logic. BusinessChargeBeanDao builds it through the full constructor when reading
 * BUSINESS_CHARGE_BEAN and reads it back through the getters when writing, so any field may be
 * null. Amounts, payment way, times and status are all kept as strings, while the various ids and
 * the count are Integers.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 商务费用（收款单、付款单）
 */
public class BusinessChargeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until inserted; BusinessChargeBeanDao then writes the generated row id back here.
	 */
	private Long id;
	private Integer preferid;	// 优惠id
	private Integer cooperid;	// 合作id
	private String normalprefered;	// 普通优惠
	private Integer commendid;	// 推荐id
	private Integer commenderid;	// 推荐人id
	private Integer recommenderid;	// 再推荐人id
	private Integer consumerid;	// 消费者id
	private String consumername;	// 消费者名称
	private String name;	// 名称
	private Integer consumecount;	// 消费数量
	private String memo;	// 备注
	/**
	 * Price, discount and payamount are text and go to TEXT columns, so nothing here parses,
	 * rounds or checks them; any arithmetic must parse them first, and a non-numeric string is
	 * kept as it is.
	 */
	private String price;	// 价格
	private String discount;	// 折扣
	private String payamount;	// 支付金额
	private String payway;	// 支付方式
	/**
	 * Settlement time is a string as well, unlike LoginBean's Long times, so ordering by it in SQL
	 * follows text comparison rather than numeric order.
	 */
	private String settletime;	// 结算时间
	private String settlestatus;	// 结算状态

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public BusinessChargeBean() {
	}

	/**
	 * Parameter order is the DAO's column order 0 to 17, which readEntity passes positionally;
	 * many neighbours share a type (commendid, commenderid, recommenderid, consumerid), so a swap
	 * would compile and silently mix up values.
	 */
	public BusinessChargeBean(Long id, Integer preferid, Integer cooperid, String normalprefered, Integer commendid, Integer commenderid, Integer recommenderid, Integer consumerid, String consumername, String name, Integer consumecount, String memo, String price, String discount, String payamount, String payway, String settletime, String settlestatus) {
		this.id = id;
		this.preferid = preferid;
		this.cooperid = cooperid;
		this.normalprefered = normalprefered;
		this.commendid = commendid;
		this.commenderid = commenderid;
		this.recommenderid = recommenderid;
		this.consumerid = consumerid;
		this.consumername = consumername;
		this.name = name;
		this.consumecount = consumecount;
		this.memo = memo;
		this.price = price;
		this.discount = discount;
		this.payamount = payamount;
		this.payway = payway;
		this.settletime = settletime;
		this.settlestatus = settlestatus;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getPreferid() {
		return preferid;
	}

	public void setPreferid(Integer preferid) {
		this.preferid = preferid;
	}

	public Integer getCooperid() {
		return cooperid;
	}

	public void setCooperid(Integer cooperid) {
		this.cooperid = cooperid;
	}

	public String getNormalprefered() {
		return normalprefered;
	}

	public void setNormalprefered(String normalprefered) {
		this.normalprefered = normalprefered;
	}

	public Integer getCommendid() {
		return commendid;
	}

	public void setCommendid(Integer commendid) {
		this.commendid = commendid;
	}

	public Integer getCommenderid() {
		return commenderid;
	}

	public void setCommenderid(Integer commenderid) {
		this.commenderid = commenderid;
	}

	public Integer getRecommenderid() {
		return recommenderid;
	}

	public void setRecommenderid(Integer recommenderid) {
		this.recommenderid = recommenderid;
	}

	public Integer getConsumerid() {
		return consumerid;
	}

	public void setConsumerid(Integer consumerid) {
		this.consumerid = consumerid;
	}

	public String getConsumername() {
		return consumername;
	}

	public void setConsumername(String consumername) {
		this.consumername = consumername;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getConsumecount() {
		return consumecount;
	}

	public void setConsumecount(Integer consumecount) {
		this.consumecount = consumecount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPayamount() {
		return payamount;
	}

	public void setPayamount(String payamount) {
		this.payamount = payamount;
	}

	public String getPayway() {
		return payway;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public String getSettletime() {
		return settletime;
	}

	public void setSettletime(String settletime) {
		this.settletime = settletime;
	}

	public String getSettlestatus() {
		return settlestatus;
	}

	public void setSettlestatus(String settlestatus) {
		this.settlestatus = settlestatus;
	}
}
