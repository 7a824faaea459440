/*
 * Holds one attachment record as a serializable value whose eight fields match the DOCUMENT_BEAN
 * columns one to one. DocumentBeanDao builds it with the eight-argument constructor when reading
 * rows and reads it back through the getters when binding.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 通用单据（附件）
 */
public class DocumentBean implements Serializable {

	/**
	 * Kept fixed so serialized documents stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private String commendid;	// 推荐id
	private String filename;	// 文件名
	private String filepath;	// 文件路径
	private String filesize;	// 文件大小
	private String type;	// 文件类型
	private String status;	// 状态
	/**
	 * The only non-String field besides id; it maps to the quoted INTEGER column INDEX.
	 */
	private Integer index;	// 序号

	/**
	 * Lets callers build an empty record and fill it through setters, for example before an insert
	 * with a null id.
	 */
	public DocumentBean() {
	}

	public DocumentBean(Long id, String commendid, String filename, String filepath, String filesize, String type, String status, Integer index) {
		this.id = id;
		this.commendid = commendid;
		this.filename = filename;
		this.filepath = filepath;
		this.filesize = filesize;
		this.type = type;
		this.status = status;
		this.index = index;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCommendid() {
		return commendid;
	}

	public void setCommendid(String commendid) {
		this.commendid = commendid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}
}
