/*
 * Holds one introduction record: a server id, title, body text, an attachment string and a
 * location broken into region id, province, city, district and address. It is only Serializable,
 * not Parcelable. IntroduceBeanDao maps all ten fields to INTRODUCE_BEAN columns in declaration
 * order.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 介绍资料
 */
public class IntroduceBean implements Serializable {

	/**
	 * Fixed so earlier serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until inserted; IntroduceBeanDao.updateKeyAfterInsert fills it.
	 */
	private Long id;
	private String serverid;	// 服务端id
	private String title;	// 标题
	private String content;	// 内容
	/**
	 * Kept as raw text; nothing in this bean parses it.
	 */
	private String filedata;	// 附件（JSON）
	private String region_id;	// 地区id
	private String provice;	// 省
	private String city;	// 市
	private String district;	// 区
	private String address;	// 地址

	public IntroduceBean() {
	}

	/**
	 * Parameter order matches the column order read in IntroduceBeanDao.readEntity.
	 */
	public IntroduceBean(Long id, String serverid, String title, String content, String filedata, String region_id, String provice, String city, String district, String address) {
		this.id = id;
		this.serverid = serverid;
		this.title = title;
		this.content = content;
		this.filedata = filedata;
		this.region_id = region_id;
		this.provice = provice;
		this.city = city;
		this.district = district;
		this.address = address;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFiledata() {
		return filedata;
	}

	public void setFiledata(String filedata) {
		this.filedata = filedata;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
