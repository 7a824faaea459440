package org.evtenix.main.self.bean;

/**
 * 账户类型: TradeSearchActivity 从 getaccounttype 的回复中填充, AccountHelper 读取。
 * number 为交易数量。
 */
public class Accounttype {
	private int id;//类型id
	private String typename;//类型名称
	private int typevalue;//类型值
	private String currency;//币种
	private int number;//数量

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setTypevalue(int typevalue) {
		this.typevalue = typevalue;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getNumber() {
		return number;
	}
}
