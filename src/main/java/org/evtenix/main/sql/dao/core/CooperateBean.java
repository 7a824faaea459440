/*
 * Serializable holder for a set of record fields: a Long id plus boxed Integer and String fields,
 * each with a plain getter and setter and with no validation or derived state. Because every field
 * is an object type, any of them can be null, which keeps an unset value distinct from zero or an
 * empty string. toString reduces the object to its cooperid and title.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

public class CooperateBean implements Serializable {

    /**
     * A fixed value keeps the stream identity stable across recompiles. Without it, the JVM
     * derives one from the class shape, and any edit would make previously serialized objects fail
     * to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Long rather than long, so the id can stay null until it is assigned.
     */
    private Long id;
    private Integer cooperid;
    private Integer cid;
    private Integer preferid;
    private Integer normalprefered;
    private Integer sellerid;
    private String sellername;
    private Integer commenderid;
    private String commendername;
    /**
     * signtime, starttime, endtime, prolongtime and settletime are kept as strings. Nothing here
     * parses or checks their format, so comparing them compares text.
     */
    private String signtime;
    private Integer invitecount;
    private String subscribe;
    private String starttime;
    private String endtime;
    private String prolongtime;
    private String title;
    private String memo;
    private String contactfile;
    private String maxicode;
    /**
     * The name starts with two capitals, so the accessors are getQRcode and setQRcode, and
     * JavaBeans introspection keeps the property name as QRcode instead of lowercasing its first
     * letter.
     */
    private String QRcode;
    private String prefercode;
    private Integer settlecycle;
    private String settletime;
    private Integer settlestatus;
    private Integer settledcount;
    private Integer status;
    private String additional;
    private Integer settleamount;

    /**
     * Leaves every field null, so values can be filled in through the setters.
     */
    public CooperateBean() {
    }

    /**
     * Sets only id; every other field stays null.
     */
    public CooperateBean(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in field declaration order. cooperid, cid, preferid, normalprefered
     * and sellerid are neighbouring Integer parameters, so a swapped argument still compiles and
     * silently lands in the wrong field.
     */
    public CooperateBean(Long id, Integer cooperid, Integer cid, Integer preferid, Integer normalprefered, Integer sellerid, String sellername, Integer commenderid, String commendername, String signtime, Integer invitecount, String subscribe, String starttime, String endtime, String prolongtime, String title, String memo, String contactfile, String maxicode, String QRcode, String prefercode, Integer settlecycle, String settletime, Integer settlestatus, Integer settledcount, Integer status, String additional, Integer settleamount) {
        this.id = id;
        this.cooperid = cooperid;
        this.cid = cid;
        this.preferid = preferid;
        this.normalprefered = normalprefered;
        this.sellerid = sellerid;
        this.sellername = sellername;
        this.commenderid = commenderid;
        this.commendername = commendername;
        this.signtime = signtime;
        this.invitecount = invitecount;
        this.subscribe = subscribe;
        this.starttime = starttime;
        this.endtime = endtime;
        this.prolongtime = prolongtime;
        this.title = title;
        this.memo = memo;
        this.contactfile = contactfile;
        this.maxicode = maxicode;
        this.QRcode = QRcode;
        this.prefercode = prefercode;
        this.settlecycle = settlecycle;
        this.settletime = settletime;
        this.settlestatus = settlestatus;
        this.settledcount = settledcount;
        this.status = status;
        this.additional = additional;
        this.settleamount = settleamount;
    }

    public Long getId() {
        return id;
    }

    /**
     * Setters store the argument as given, null included, with no range or format check.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the boxed value; unboxing it into an int when it was never set throws
     * NullPointerException.
     */
    public Integer getCooperid() {
        return cooperid;
    }

    public void setCooperid(Integer cooperid) {
        this.cooperid = cooperid;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public Integer getPreferid() {
        return preferid;
    }

    public void setPreferid(Integer preferid) {
        this.preferid = preferid;
    }

    public Integer getNormalprefered() {
        return normalprefered;
    }

    public void setNormalprefered(Integer normalprefered) {
        this.normalprefered = normalprefered;
    }

    public Integer getSellerid() {
        return sellerid;
    }

    public void setSellerid(Integer sellerid) {
        this.sellerid = sellerid;
    }

    public String getSellername() {
        return sellername;
    }

    public void setSellername(String sellername) {
        this.sellername = sellername;
    }

    public Integer getCommenderid() {
        return commenderid;
    }

    public void setCommenderid(Integer commenderid) {
        this.commenderid = commenderid;
    }

    public String getCommendername() {
        return commendername;
    }

    public void setCommendername(String commendername) {
        this.commendername = commendername;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public Integer getInvitecount() {
        return invitecount;
    }

    public void setInvitecount(Integer invitecount) {
        this.invitecount = invitecount;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getProlongtime() {
        return prolongtime;
    }

    public void setProlongtime(String prolongtime) {
        this.prolongtime = prolongtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getContactfile() {
        return contactfile;
    }

    public void setContactfile(String contactfile) {
        this.contactfile = contactfile;
    }

    public String getMaxicode() {
        return maxicode;
    }

    public void setMaxicode(String maxicode) {
        this.maxicode = maxicode;
    }

    /**
     * Returns the QRcode field unchanged; the accessor name keeps the field's capitalization.
     */
    public String getQRcode() {
        return QRcode;
    }

    public void setQRcode(String QRcode) {
        this.QRcode = QRcode;
    }

    public String getPrefercode() {
        return prefercode;
    }

    public void setPrefercode(String prefercode) {
        this.prefercode = prefercode;
    }

    public Integer getSettlecycle() {
        return settlecycle;
    }

    public void setSettlecycle(Integer settlecycle) {
        this.settlecycle = settlecycle;
    }

    public String getSettletime() {
        return settletime;
    }

    public void setSettletime(String settletime) {
        this.settletime = settletime;
    }

    public Integer getSettlestatus() {
        return settlestatus;
    }

    public void setSettlestatus(Integer settlestatus) {
        this.settlestatus = settlestatus;
    }

    public Integer getSettledcount() {
        return settledcount;
    }

    public void setSettledcount(Integer settledcount) {
        this.settledcount = settledcount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public Integer getSettleamount() {
        return settleamount;
    }

    public void setSettleamount(Integer settleamount) {
        this.settleamount = settleamount;
    }
    
    /**
     * String concatenation prints null as the text null. For example, cooperid 12 with title Demo
     * gives "编号： 12-- Demo", and an empty bean gives "编号： null-- null". Only these two fields
     * appear.
     */
    @Override
    public String toString(){
    	return "编号： "+getCooperid()+"-- "+ getTitle();
    }

    
}
