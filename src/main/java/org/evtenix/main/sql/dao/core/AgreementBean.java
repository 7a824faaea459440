/*
 * Plain serializable holder for one agreement row: a nullable Long key plus five nullable columns
 * that AgreementBeanDao maps to and from the AGREEMENT_BEAN table, and that AgreementProvider
 * passes in and out of that DAO.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 协议
 */
public class AgreementBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Row key stored in the _id column; left null before insert so SQLite assigns it, after which
     * the DAO writes the new row id back here.
     */
    private Long id;
    private String maxicode;	//协议id
    private String title;	//标题
    /**
     * Filled from the old tbAgreement table's id column during migration, and used by
     * AgreementProvider as a second lookup key beside id.
     */
    private Integer serverid;	//协议服务id
    /**
     * Held as plain text; nothing here parses or checks the format of either time.
     */
    private String starttime;	//开始时间
    private String stoptime;	//过期时间

    public AgreementBean() {
    }
    public AgreementBean(Long id) {
        this.id = id;
    }
    /**
     * Argument order matches the column order readEntity reads from the cursor.
     */
    public AgreementBean(Long id, String maxicode, String title, Integer serverid, String starttime, String stoptime) {
        this.id = id;
        this.maxicode = maxicode;
        this.title = title;
        this.serverid = serverid;
        this.starttime = starttime;
        this.stoptime = stoptime;
    }
    
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getMaxicode() {
        return maxicode;
    }
    public void setMaxicode(String maxicode) {
        this.maxicode = maxicode;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public Integer getServerid() {
        return serverid;
    }
    public void setServerid(Integer serverid) {
        this.serverid = serverid;
    }
    public String getStarttime() {
        return starttime;
    }
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
    public String getStoptime() {
        return stoptime;
    }
    public void setStoptime(String stoptime) {
        this.stoptime = stoptime;
    }

}
