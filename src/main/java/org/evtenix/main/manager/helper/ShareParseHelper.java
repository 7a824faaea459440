/*
 * Turns a server reply, made of a list of ReItem entries and a map of reply attributes, into lists
 * of category, offer or cooperation beans. Every method first checks that the reply's "action"
 * value is one it accepts and that "resultCode" is "1". It then builds one bean per item from that
 * item's getMap() attributes, using StrUtil.parseMap for text and parseMapInt for numbers. When
 * either check fails, the method returns an empty list. The methods are static and share no state,
 * and each one returns the list it created on entry, so none of them returns null.
 */
package org.evtenix.main.manager.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ShareParseHelper {

    /**
     * 获取品类列表
     */
    public static List<CategoryBean> getCategory(List<ReItem> itemList, Map<String, Object> map) {
        // The list is created before any check, and every return path hands back this same list. A
        // wrong action or a failed call therefore gives an empty list rather than null.
        List<CategoryBean> beans = new ArrayList<CategoryBean>();
        // The attribute map must not be null here, because map.get is called on it directly.
        if ("category_list".equals(map.get("action"))) {// 紧返回品类信息
            // The check uses String equals, so only the String "1" passes; a resultCode stored as
            // the Integer 1 fails it, and the method returns an empty list.
            if ("1".equals(map.get("resultCode"))) {
                // itemList is only read once the call has succeeded, and on that path it must not
                // be null. The beans come out in the same order as the items.
                for (int i = 0; i < itemList.size(); i++) {
                    CategoryBean bean = new CategoryBean();
                    Map<String, Object> itemAttribute = itemList.get(i).getMap();
                    bean.setCid(StrUtil.parseMapInt(itemAttribute, "id"));// 品类id
                    bean.setName(StrUtil.parseMap(itemAttribute, "name"));// 品类名称
                    // The "desc" attribute is stored as the bean's byname.
                    bean.setByname(StrUtil.parseMap(itemAttribute, "desc"));// 品类说明
                    bean.setSort(StrUtil.parseMapInt(itemAttribute, "sort"));// 品类排序
                    // The bean's count is filled from the "status" attribute of the item.
                    bean.setCount(StrUtil.parseMapInt(itemAttribute, "status"));// 商家数量
                    beans.add(bean);
                }
                return beans;
            } else {
                return beans;
            }
        } else {
            return beans;
        }
    }

    /**
     * 获取优惠列表
     */
    public static List<PreferBean> getPreferList(List<ReItem> itemList, Map<String, Object> map) {
        List<PreferBean> beans = new ArrayList<PreferBean>();
        // Only replies whose action is "preferential_publicity" are parsed. The numeric ids below
        // are stored exactly as parseMapInt returns them, with no default applied.
        if ("preferential_publicity".equals(map.get("action"))) {// 优惠广告展示
            if ("1".equals(map.get("resultCode"))) {// 调用成功
                for (int i = 0; i < itemList.size(); i++) {
                    Map<String, Object> itemAttribute = itemList.get(i).getMap();
                    PreferBean bean = new PreferBean();
                    bean.setPreferid(StrUtil.parseMapInt(itemAttribute, "preferid"));// 优惠id
                    bean.setCid(StrUtil.parseMapInt(itemAttribute, "cid"));// 品类id
                    bean.setSellerid(StrUtil.parseMapInt(itemAttribute, "sellerid"));// 商家id
                    // Each text field calls parseMap twice and stores "" when the result is null.
                    // For example, an item with no "sellername" key gets the seller name "". So
                    // every string on a PreferBean built here is non-null.
                    bean.setSellername(StrUtil.parseMap(itemAttribute, "sellername") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "sellername"));// 商家名称
                    bean.setPrefername(StrUtil.parseMap(itemAttribute, "prefername") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "prefername"));// 优惠名称
                    bean.setPrefertitle(StrUtil.parseMap(itemAttribute, "prefertitle") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "prefertitle"));// 优惠标题
                    bean.setDescription(StrUtil.parseMap(itemAttribute, "description") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "description"));// 优惠详情
                    bean.setStarttime(StrUtil.parseMap(itemAttribute, "starttime") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "starttime"));// 合作开始时间
                    bean.setEndtime(StrUtil.parseMap(itemAttribute, "endtime") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "endtime"));// 合作结束时间
                    bean.setAddress(StrUtil.parseMap(itemAttribute, "address") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "address"));// 优惠券可用范围说明
                    bean.setPrefercode(StrUtil.parseMap(itemAttribute, "prefercode") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "prefercode"));// 优惠券编号
                    bean.setQRcode(StrUtil.parseMap(itemAttribute, "QRcode") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "QRcode"));// 优惠二维码
                    // Here status is kept as a string, while getCooperateList parses the same key
                    // as an int.
                    bean.setStatus(StrUtil.parseMap(itemAttribute, "status") == null ? ""
                            : StrUtil.parseMap(itemAttribute, "status"));// 优惠状态
                    beans.add(bean);
                }
                return beans;
            } else {
                return beans;
            }
        } else {
            return beans;
        }
    }

    /**
     * 获取合作列表
     */
    public static List<CooperateBean> getCooperateList(List<ReItem> itemList, Map<String, Object> map) {
        List<CooperateBean> beans = new ArrayList<CooperateBean>();
        // Both "cooperation_detail" and "cooperation_records" replies go through the same field
        // mapping.
        if (("cooperation_detail".equals(map.get("action")) || "cooperation_records".equals(map.get("action")))) {// 获取商家合作列表
            if ("1".equals(map.get("resultCode"))) {// 调用成功
                for (int i = 0; i < itemList.size(); i++) {
                    Map<String, Object> itemAttribute = itemList.get(i).getMap();
                    CooperateBean bean = new CooperateBean();
                    bean.setCid(StrUtil.parseMapInt(itemAttribute, "cid"));//cid
                    // The item's "id" attribute becomes the cooperation id; "cid" is a separate
                    // key.
                    bean.setCooperid(StrUtil.parseMapInt(itemAttribute, "id"));// 合作id
                    bean.setPreferid(StrUtil.parseMapInt(itemAttribute, "preferid"));// 优惠id
                    bean.setNormalprefered(StrUtil.parseMapInt(itemAttribute, "normalprefered"));// 是否有默认优惠类型
                    bean.setSellerid(StrUtil.parseMapInt(itemAttribute, "sellerid"));// 商家id
                    // Unlike getPreferList, text fields here store whatever parseMap returns, with
                    // no "" fallback.
                    bean.setSellername(StrUtil.parseMap(itemAttribute, "sellername"));// 商家名称
                    bean.setAdditional(StrUtil.parseMap(itemAttribute, "additional"));// 补充信息，商家自己的id等
                    bean.setCommenderid(StrUtil.parseMapInt(itemAttribute, "commenderid"));// 推荐人
                    bean.setCommendername(StrUtil.parseMap(itemAttribute, "commendername"));// 推荐的名称
                    bean.setSigntime(StrUtil.parseMap(itemAttribute, "signtime"));// 签订时间
                    bean.setInvitecount(StrUtil.parseMapInt(itemAttribute, "invitecount"));// 商家介绍合作的数量
                    bean.setSubscribe(StrUtil.parseMap(itemAttribute, "subscribe"));// 发起留言
                    bean.setStarttime(StrUtil.parseMap(itemAttribute, "starttime"));// 合作开始时间
                    bean.setEndtime(StrUtil.parseMap(itemAttribute, "endtime"));// 合作结束时间
                    bean.setProlongtime(StrUtil.parseMap(itemAttribute, "prolongtime"));// 合作延长时间
                    bean.setTitle(StrUtil.parseMap(itemAttribute, "title"));// 合作标题
                    bean.setMemo(StrUtil.parseMap(itemAttribute, "memo"));// 合作内容
                    bean.setContactfile(StrUtil.parseMap(itemAttribute, "contactfile"));// 合作内容附件
                    bean.setMaxicode(StrUtil.parseMap(itemAttribute, "maxicode"));// 大二维码id
                    bean.setQRcode(StrUtil.parseMap(itemAttribute, "QRcode"));// 二维码名称
                    bean.setPrefercode(StrUtil.parseMap(itemAttribute, "prefercode"));// 默认优惠券id
                    bean.setSettlecycle(StrUtil.parseMapInt(itemAttribute, "settlecycle"));// 结算周期
                    bean.setSettletime(StrUtil.parseMap(itemAttribute, "settletime"));// 最近结算日
                    bean.setSettlestatus(StrUtil.parseMapInt(itemAttribute, "settlestatus"));// 结算状态
                    bean.setSettledcount(StrUtil.parseMapInt(itemAttribute, "settledcount"));// 结算金额
                    bean.setStatus(StrUtil.parseMapInt(itemAttribute, "status"));// 状态
                    beans.add(bean);
                }
                return beans;
            } else {
                return beans;
            }
        } else {
            return beans;
        }
    }
}
