/*
 * A serializable row of the category table, mapped to columns by CategoryBeanDao. Fields are boxed
 * so that a database NULL can be held as null. The DAO fills in the id after an insert.
 */
package org.evtenix.main.sql.dao.common;

import java.io.Serializable;

/**
 * 分类
 */
public class CategoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key; it stays null before the first insert, so the database assigns one.
	 */
	private Long id;
	private Integer cid;	// 分类id
	private String name;	// 名称
	private String byname;	// 别名
	private Integer sort;	// 排序
	private Integer count;	// 数量

	public CategoryBean() {
	}

	public CategoryBean(Long id, Integer cid, String name, String byname, Integer sort, Integer count) {
		this.id = id;
		this.cid = cid;
		this.name = name;
		this.byname = byname;
		this.sort = sort;
		this.count = count;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getByname() {
		return byname;
	}

	public void setByname(String byname) {
		this.byname = byname;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
