/*
 * Serializable record of one consumption entry, holding identifiers for the seller, the offers
 * involved and the people who recommended and verified it, plus item, price, quantity, payment and
 * settlement fields. Every field is a String with a plain getter and setter, so nothing is parsed,
 * checked or defaulted here: numbers and times keep whatever text was assigned and unset fields
 * stay null. toString prints all fields for logging.
 */
package org.evtenix.main.manager.bean;

import java.io.Serializable;

public class BusinessDetailBean implements Serializable{

	/**
	 * Fixed version id keeps serialized instances readable while the field set stays compatible;
	 * change it only when older stored forms must be rejected.
	 */
	private static final long serialVersionUID = -6626286243659844052L;
	private String id;           //开户id
	private String sellerid;//商家id
	private String preferid;//优惠id
	private String cooperid;//买就送优惠id
	private String normalprefered;//合作优惠id
	private String commendid ;//接荐id
	private String commendtitle ;//接荐标题
	private String commenderid ;//接荐人id
	private String commendername ;//接荐人姓名
	private String recommenderid ;//售荐人id
	private String recommendername ;//售荐人姓名
	private String consumerid ;//验证人id
	private String consumername ;//验证人姓名
	/**
	 * Times are kept as raw text; no format is imposed or checked here.
	 */
	private String consumetime ;//消费时间
	private String name ;//商品名称
	private String memo ;//商品描述
	/**
	 * Price, count and amount are text, so callers must parse them; no relation between price,
	 * consumecount and payamount is enforced, e.g. price "10" and count "2" with payamount "5" is
	 * stored as given.
	 */
	private String price ;//商品单价
	private String consumecount ;//购买数量
	private String discount ;//优惠信息
	private String payamount ;//消费金额
	private String payway ;//付款方式
	private String settletime ;//核算时间
	/**
	 * The setter accepts any text; nothing here limits settlestatus or status to the codes listed
	 * beside them.
	 */
	private String settlestatus ;//核算状态U:待核算;F:完成;E:
	private String status ;//当前状态C ：消费验证记录 D: 回退
	
	/**
	 * Each accessor below reads or writes its field directly with no validation; Strings are
	 * immutable, so a returned value cannot change the bean.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSellerid() {
		return sellerid;
	}
	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}
	public String getPreferid() {
		return preferid;
	}
	public void setPreferid(String preferid) {
		this.preferid = preferid;
	}
	public String getCooperid() {
		return cooperid;
	}
	public void setCooperid(String cooperid) {
		this.cooperid = cooperid;
	}
	public String getNormalprefered() {
		return normalprefered;
	}
	public void setNormalprefered(String normalprefered) {
		this.normalprefered = normalprefered;
	}
	public String getCommendid() {
		return commendid;
	}
	public void setCommendid(String commendid) {
		this.commendid = commendid;
	}
	public String getCommendtitle() {
		return commendtitle;
	}
	public void setCommendtitle(String commendtitle) {
		this.commendtitle = commendtitle;
	}
	public String getCommenderid() {
		return commenderid;
	}
	public void setCommenderid(String commenderid) {
		this.commenderid = commenderid;
	}
	public String getCommendername() {
		return commendername;
	}
	public void setCommendername(String commendername) {
		this.commendername = commendername;
	}
	public String getRecommenderid() {
		return recommenderid;
	}
	public void setRecommenderid(String recommenderid) {
		this.recommenderid = recommenderid;
	}
	public String getRecommendername() {
		return recommendername;
	}
	public void setRecommendername(String recommendername) {
		this.recommendername = recommendername;
	}
	public String getConsumerid() {
		return consumerid;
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
	public String getConsumetime() {
		return consumetime;
	}
	public void setConsumetime(String consumetime) {
		this.consumetime = consumetime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public String getConsumecount() {
		return consumecount;
	}
	public void setConsumecount(String consumecount) {
		this.consumecount = consumecount;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	/**
	 * Concatenates every field in declaration order; null fields appear as the text null instead
	 * of failing.
	 */
	@Override
	public String toString() {
		return "BusinessDetailBean [id=" + id + ", sellerid=" + sellerid
				+ ", preferid=" + preferid + ", cooperid=" + cooperid
				+ ", normalprefered=" + normalprefered + ", commendid="
				+ commendid + ", commendtitle=" + commendtitle
				+ ", commenderid=" + commenderid + ", commendername="
				+ commendername + ", recommenderid=" + recommenderid
				+ ", recommendername=" + recommendername + ", consumerid="
				+ consumerid + ", consumername=" + consumername
				+ ", consumetime=" + consumetime + ", name=" + name
				+ ", memo=" + memo + ", price=" + price + ", consumecount="
				+ consumecount + ", discount=" + discount + ", payamount="
				+ payamount + ", payway=" + payway + ", settletime="
				+ settletime + ", settlestatus=" + settlestatus + ", status="
				+ status + "]";
	}

	
	
}
