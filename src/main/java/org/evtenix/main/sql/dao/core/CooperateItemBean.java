/*
 * Plain holder for six fields (id, cooperid, commendername, preferid, commenderid, prefertitle)
 * with getters and setters and no logic; unlike CooperateBean, it does not implement Serializable.
 */
package org.evtenix.main.sql.dao.core;

public class CooperateItemBean {

    private Long id;
    private Integer cooperid;
    private String commendername;
    private Integer preferid;
    private Integer commenderid;
    private String prefertitle;

    /**
     * All fields start null.
     */
    public CooperateItemBean() {
    }

    /**
     * Sets only id; the rest stay null.
     */
    public CooperateItemBean(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in declaration order. preferid and commenderid are adjacent Integer
     * parameters, so swapping them compiles and stores each value in the other's field.
     */
    public CooperateItemBean(Long id, Integer cooperid, String commendername, Integer preferid, Integer commenderid, String prefertitle) {
        this.id = id;
        this.cooperid = cooperid;
        this.commendername = commendername;
        this.preferid = preferid;
        this.commenderid = commenderid;
        this.prefertitle = prefertitle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCooperid() {
        return cooperid;
    }

    public void setCooperid(Integer cooperid) {
        this.cooperid = cooperid;
    }

    public String getCommendername() {
        return commendername;
    }

    public void setCommendername(String commendername) {
        this.commendername = commendername;
    }

    public Integer getPreferid() {
        return preferid;
    }

    public void setPreferid(Integer preferid) {
        this.preferid = preferid;
    }

    public Integer getCommenderid() {
        return commenderid;
    }

    public void setCommenderid(Integer commenderid) {
        this.commenderid = commenderid;
    }

    public String getPrefertitle() {
        return prefertitle;
    }

    public void setPrefertitle(String prefertitle) {
        this.prefertitle = prefertitle;
    }

}
