/*
 * Serializable value holder for one region row: seven boxed fields with getters and setters and no
 * logic. There is only the full constructor, so code that builds a RegionBean must pass all seven
 * values, though any of them may be null.
 */
package org.evtenix.main.sql.dao.common;

import java.io.Serializable;

/**
 * 地区（省、市、区）
 */
public class RegionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A separate Long from region_id and serverid; nothing in this class ties the three together.
	 */
	private Long id;
	private Integer region_id;	// 地区编码
	private String region_name;	// 地区名称
	private Integer parent_id;	// 上级地区编码
	private Integer region_level;	// 级别（1=省，2=市，3=区）
	private String typename;	// 类型名称
	private Integer serverid;	// 服务端id

	/**
	 * Arguments are stored as given, with no range check on region_level and no lookup of
	 * parent_id.
	 */
	public RegionBean(Long id, Integer region_id, String region_name, Integer parent_id, Integer region_level, String typename, Integer serverid) {
		this.id = id;
		this.region_id = region_id;
		this.region_name = region_name;
		this.parent_id = parent_id;
		this.region_level = region_level;
		this.typename = typename;
		this.serverid = serverid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getRegion_id() {
		return region_id;
	}

	public void setRegion_id(Integer region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public Integer getParent_id() {
		return parent_id;
	}

	public void setParent_id(Integer parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getRegion_level() {
		return region_level;
	}

	public void setRegion_level(Integer region_level) {
		this.region_level = region_level;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public Integer getServerid() {
		return serverid;
	}

	public void setServerid(Integer serverid) {
		this.serverid = serverid;
	}
}
