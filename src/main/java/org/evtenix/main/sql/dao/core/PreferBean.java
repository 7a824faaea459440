/*
 * Holds one record with its ids, seller, names and text, start and end times, location, price
 * fields, code references and status, stored as boxed integers or strings with no validation or
 * parsing. It offers a no-argument constructor, an id-only constructor and a near-complete
 * constructor, a getter and setter per field, and a toString listing every field. Nothing is
 * computed here; each value is kept exactly as given.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

public class PreferBean implements Serializable {
        /**
         * Fixed serialization version; serialized copies stay readable across builds only while
         * this value and the field layout remain compatible.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Boxed so a bean that has not been stored can carry a null id; setId below can only store
         * a non-null value.
         */
        private Long id;
        //优惠ID，同时也是唯一ID标记
        private Integer preferid;
        /**
         * The numeric ids use Integer, so each stays null until set; the text fields below, price,
         * rate and discount included, are plain strings and are never parsed in this class.
         */
        private Integer cid;
        //地区ID
        private String region_id;
        private Integer sellerid;
        //商户名称
        private String sellername;
        //优惠名称
        private String prefername;
        //优惠标题
        private String prefertitle;
        //优惠描述
        private String description;
        //开始时间
        private String starttime;
        //结束时间
        private String endtime;
        //地址
        private String address;
        //条款
        private String agreeterms;
        //原价
        private String price;
        //优惠价
        private String rate;
        //折扣
        private String discount;
        //二维码地址
        private String maxicode;
        //领取二维码地址
        private String QRcode;
        //唯一优惠券代码标记
        private String prefercode;
        //状态
        private String status;

        //省市地区
        private String provice;
        private String city;
        private String district;

        /**
         * Set only by the full constructor and its own setter; inside this class only toString
         * reads it.
         */
        private String serverid;


        /**
         * Leaves every field null, id included.
         */
        public PreferBean() {
        }

        /**
         * Sets only the id; all other fields stay null.
         */
        public PreferBean(Long id) {
            this.id = id;
        }


    /**
     * Fills every field except QRcode, prefercode and status, which stay null until their setters
     * are called. The arguments follow the field declaration order with those three skipped, and
     * since most share the type String, two swapped arguments still compile.
     */
    public PreferBean(Long id, Integer preferid, Integer cid, String region_id, Integer sellerid, String sellername, String prefername, String prefertitle, String description, String starttime, String endtime, String address, String agreeterms, String price, String rate, String discount, String maxicode, String provice, String city, String district, String serverid) {
        this.id = id;
        this.preferid = preferid;
        this.cid = cid;
        this.region_id = region_id;
        this.sellerid = sellerid;
        this.sellername = sellername;
        this.prefername = prefername;
        this.prefertitle = prefertitle;
        this.description = description;
        this.starttime = starttime;
        this.endtime = endtime;
        this.address = address;
        this.agreeterms = agreeterms;
        this.price = price;
        this.rate = rate;
        this.discount = discount;
        this.maxicode = maxicode;
        this.provice = provice;
        this.city = city;
        this.district = district;
        this.serverid = serverid;
    }
    public Long getId() {
            return id;
        }

        /**
         * Takes a primitive long that is boxed into the Long field, so through this setter id can
         * be set but never cleared back to null.
         */
        public void setId(long id) {
            this.id = id;
        }

    public Integer getPreferid() {
        return preferid;
    }

    public void setPreferid(Integer preferid) {
        this.preferid = preferid;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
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

    public String getPrefername() {
        return prefername;
    }

    public void setPrefername(String prefername) {
        this.prefername = prefername;
    }

    public String getPrefertitle() {
        return prefertitle;
    }

    public void setPrefertitle(String prefertitle) {
        this.prefertitle = prefertitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAgreeterms() {
        return agreeterms;
    }

    public void setAgreeterms(String agreeterms) {
        this.agreeterms = agreeterms;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMaxicode() {
        return maxicode;
    }

    public void setMaxicode(String maxicode) {
        this.maxicode = maxicode;
    }

    /**
     * Getter and setter keep the field's upper-case QRcode spelling, so callers use getQRcode and
     * setQRcode.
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

    /**
     * Status is held as text, not as a number like the Integer ids.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    @Override
    public String toString() {
        // Lists every field, including the three the full constructor skips; unset fields print as
        // null.
        return "PreferBean [id=" + id + ", preferid=" + preferid + ", cid=" + cid + ", region_id="
                + region_id + ", sellerid=" + sellerid + ", sellername=" + sellername + ", prefername=" + prefername
                + ", prefertitle=" + prefertitle + ", description=" + description + ", starttime="
                + starttime + ", endtime=" + endtime + ", address=" + address + ", agreeterms=" + agreeterms
                + ", price=" + price + ", rate=" + rate + ", discount=" + discount + ", maxicode=" + maxicode
                + ", QRcode=" + QRcode + ", prefercode=" + prefercode + ", status=" + status + ", provice=" + provice
                + ", city=" + city + ", district=" + district + ", serverid=" + serverid + "]";
    }



}
