/*
 * Holds one set of list parameters as mutable fields: a Long id, plus strings for server id,
 * title, category, region (province, city, district), friend scope, count type and count, flags,
 * date gap, search keyword and acting user. Callers fill it through one of the constructors or the
 * setters and read it back through the getters. No method checks, parses or links the values, and
 * toString prints every field.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 客户之友： 用于保存客户之友列表传递的参数。
 */
public class CustomConfigBean {

    /**
     * id is a boxed Long and so may be null; the no-arg constructor leaves it null. Every other
     * field is a String, including flags and counts.
     */
    private Long id;
    private String serverid;
    private String title; // 标题
    private String cid; // 分类类型
    /**
     * Most dimensions below are kept as an id, name and position triple. The class never checks
     * that the three agree, so updating only one leaves them out of step.
     */
    private String biggercid; // 大分类的id 值
    private String biggercidname; // 大分类的name 值
    private String biggerposition; // 大分类的位置
    private String smallcid; // 客户类型
    private String smallcidname; // 客户类型
    private String smallposition; // 客户类型的位置
    /**
     * regionid has no name or position partner, unlike the province, city and district fields that
     * follow.
     */
    private String regionid; // 地域的id
    private String proviceid; // 省id 值
    private String provicename; // 省name 值
    private String proviceposition; // 省位置
    private String cityid; // 市id
    private String cityname; // 市的名称
    private String cityposition; // 市位置
    private String distictid; // 区级id
    private String distictname; // 区级名称
    private String distictposition; // 区位置
    /**
     * The friend scope uses the same id, name and position triple as the regions, again as
     * unrelated strings.
     */
    private String friendscopeid; // 友友范围的id
    private String friendscopename; // 友友范围的名称
    private String friendscopeposition; // 友友范围的位置
    /**
     * counttype, countname and countposition form one more triple, separate from count itself.
     */
    private String counttype; // 统计类型的id
    private String countname; // 统计类型的名称
    private String countposition; // 统计类型的位置
    /**
     * count is held as text; nothing here converts it to a number, so a non-numeric value is
     * stored as is.
     */
    private String count;  // 筛选容量
    /**
     * The flag fields ispublic, isselect and issearch are strings whose values this class never
     * reads or compares.
     */
    private String ispublic; // 按钮类型
    private String isselect; //是否有选定日期
    private String timegap;  // 选定日期
    private String issearch; // 是否是搜索
    private String keyword;  // 搜索关键字

    /**
     * The three user fields are set only through their setters, because the full constructor takes
     * no parameters for them.
     */
    private String userid; // 操作的用户id
    private String username; // 操作的用户名称
    private String userposition; // 操作的用户位置信息


    /**
     * Leaves every field null.
     */
    public CustomConfigBean() {
        super();
    }

    /**
     * Sets only id; all 34 string fields stay null.
     */
    public CustomConfigBean(Long id) {
        this.id = id;
    }

    /**
     * Takes 32 values by position, all Strings after id, so two swapped arguments still compile
     * and land in the wrong fields. userid, username and userposition stay null after this
     * constructor.
     */
    public CustomConfigBean(Long id, String serverid, String title,
            String cid, String biggercid, String biggercidname,
            String biggerposition, String smallcid, String smallcidname,
            String smallposition, String regionid, String proviceid,
            String provicename, String proviceposition, String cityid,
            String cityname, String cityposition, String distictid,
            String distictname, String distictposition, String friendscopeid,
            String friendscopename, String friendscopeposition,
            String counttype, String countname, String countposition,
            String count, String ispublic, String isselect, String timegap,
            String issearch, String keyword) {
        super();
        this.id = id;
        this.serverid = serverid;
        this.title = title;
        this.cid = cid;
        this.biggercid = biggercid;
        this.biggercidname = biggercidname;
        this.biggerposition = biggerposition;
        this.smallcid = smallcid;
        this.smallcidname = smallcidname;
        this.smallposition = smallposition;
        this.regionid = regionid;
        this.proviceid = proviceid;
        this.provicename = provicename;
        this.proviceposition = proviceposition;
        this.cityid = cityid;
        this.cityname = cityname;
        this.cityposition = cityposition;
        this.distictid = distictid;
        this.distictname = distictname;
        this.distictposition = distictposition;
        this.friendscopeid = friendscopeid;
        this.friendscopename = friendscopename;
        this.friendscopeposition = friendscopeposition;
        this.counttype = counttype;
        this.countname = countname;
        this.countposition = countposition;
        this.count = count;
        this.ispublic = ispublic;
        this.isselect = isselect;
        this.timegap = timegap;
        this.issearch = issearch;
        this.keyword = keyword;
    }

    /**
     * Getters return the stored reference, which is null for any field not yet set.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Setters store the argument as given, null included, with no validation.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getServerid() {
        return this.serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCid() {
        return this.cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBiggercid() {
        return this.biggercid;
    }

    public void setBiggercid(String biggercid) {
        this.biggercid = biggercid;
    }

    /**
     * Reading the field without this. gives the same result as the getters above.
     */
    public String getBiggercidname() {
        return biggercidname;
    }

    public void setBiggercidname(String biggercidname) {
        this.biggercidname = biggercidname;
    }

    public String getBiggerposition() {
        return biggerposition;
    }

    public void setBiggerposition(String biggerposition) {
        this.biggerposition = biggerposition;
    }

    public String getSmallcid() {
        return this.smallcid;
    }

    public void setSmallcid(String smallcid) {
        this.smallcid = smallcid;
    }

    public String getSmallcidname() {
        return smallcidname;
    }

    public void setSmallcidname(String smallcidname) {
        this.smallcidname = smallcidname;
    }

    public String getSmallposition() {
        return smallposition;
    }

    public void setSmallposition(String smallposition) {
        this.smallposition = smallposition;
    }

    public String getRegionid() {
        return this.regionid;
    }

    public void setRegionid(String regionid) {
        this.regionid = regionid;
    }

    public String getProviceid() {
        return this.proviceid;
    }

    public void setProviceid(String proviceid) {
        this.proviceid = proviceid;
    }

    public String getProvicename() {
        return provicename;
    }

    public void setProvicename(String provicename) {
        this.provicename = provicename;
    }

    public String getProviceposition() {
        return proviceposition;
    }

    public void setProviceposition(String proviceposition) {
        this.proviceposition = proviceposition;
    }

    public String getCityid() {
        return this.cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCityposition() {
        return cityposition;
    }

    public void setCityposition(String cityposition) {
        this.cityposition = cityposition;
    }

    public String getDistictid() {
        return this.distictid;
    }

    public void setDistictid(String distictid) {
        this.distictid = distictid;
    }

    public String getDistictname() {
        return distictname;
    }

    public void setDistictname(String distictname) {
        this.distictname = distictname;
    }

    public String getDistictposition() {
        return distictposition;
    }

    public void setDistictposition(String distictposition) {
        this.distictposition = distictposition;
    }

    public String getFriendscopeid() {
        return this.friendscopeid;
    }

    public void setFriendscopeid(String friendscopeid) {
        this.friendscopeid = friendscopeid;
    }

    public String getFriendscopename() {
        return friendscopename;
    }

    public void setFriendscopename(String friendscopename) {
        this.friendscopename = friendscopename;
    }

    public String getFriendscopeposition() {
        return friendscopeposition;
    }

    public void setFriendscopeposition(String friendscopeposition) {
        this.friendscopeposition = friendscopeposition;
    }

    public String getCounttype() {
        return this.counttype;
    }

    public void setCounttype(String counttype) {
        this.counttype = counttype;
    }

    public String getCountname() {
        return countname;
    }

    public void setCountname(String countname) {
        this.countname = countname;
    }

    public String getCountposition() {
        return countposition;
    }

    public void setCountposition(String countposition) {
        this.countposition = countposition;
    }

    /**
     * Returns the raw text. Any parsing, and any failure on non-numeric text, happens outside this
     * class.
     */
    public String getCount() {
        return this.count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getIspublic() {
        return this.ispublic;
    }

    public void setIspublic(String ispublic) {
        this.ispublic = ispublic;
    }

    public String getIsselect() {
        return this.isselect;
    }

    public void setIsselect(String isselect) {
        this.isselect = isselect;
    }

    /**
     * timegap is returned as stored whether or not isselect is set; the two are not tied together
     * here.
     */
    public String getTimegap() {
        return this.timegap;
    }

    public void setTimegap(String timegap) {
        this.timegap = timegap;
    }

    public String getIssearch() {
        return this.issearch;
    }

    public void setIssearch(String issearch) {
        this.issearch = issearch;
    }

    /**
     * keyword is stored regardless of issearch; nothing here makes one depend on the other.
     */
    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * This can still be null after the full constructor, which does not assign the user fields.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserposition() {
        return userposition;
    }

    public void setUserposition(String userposition) {
        this.userposition = userposition;
    }

    /**
     * Concatenates all 35 fields in declaration order. A null field prints as the text null, so
     * unset values do not make it throw.
     */
    @Override
    public String toString() {
        return "CustomConfigBean [id=" + id + ", serverid=" + serverid
                + ", title=" + title + ", cid=" + cid + ", biggercid="
                + biggercid + ", biggercidname=" + biggercidname
                + ", biggerposition=" + biggerposition + ", smallcid="
                + smallcid + ", smallcidname=" + smallcidname
                + ", smallposition=" + smallposition + ", regionid=" + regionid
                + ", proviceid=" + proviceid + ", provicename=" + provicename
                + ", proviceposition=" + proviceposition + ", cityid=" + cityid
                + ", cityname=" + cityname + ", cityposition=" + cityposition
                + ", distictid=" + distictid + ", distictname=" + distictname
                + ", distictposition=" + distictposition + ", friendscopeid="
                + friendscopeid + ", friendscopename=" + friendscopename
                + ", friendscopeposition=" + friendscopeposition
                + ", counttype=" + counttype + ", countname=" + countname
                + ", countposition=" + countposition + ", count=" + count
                + ", ispublic=" + ispublic + ", isselect=" + isselect
                + ", timegap=" + timegap + ", issearch=" + issearch
                + ", keyword=" + keyword + ", userid=" + userid + ", username="
                + username + ", userposition=" + userposition + "]";
    }

}
