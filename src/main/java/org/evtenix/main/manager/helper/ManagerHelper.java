/*
 * Turns server replies into the app's bean objects, one static method per reply kind. Each reply
 * is a list of ReItem field maps plus a msgData map of reply metadata. Six of the nine list
 * methods require a resultCode of "1", five of them also a matching action name, and return an
 * empty list otherwise. The rest convert whatever items they get. Values are read by server key
 * with StrUtil.parseMap, or StrUtil.parseMapInt where the code reads an int.
 */
package org.evtenix.main.manager.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.manager.bean.BusinessDetailBean;
import org.evtenix.main.manager.bean.CooperateVerifyBean;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.CooperateItemBean;
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ManagerHelper {
	/**
	 * 盘客合作验证信息
	 * 
	 * */
	public static CooperateVerifyBean getCooperateVerify(List<ReItem> reItems,
			Map<String, Object> msgData) {
		// Builds the bean from the first item only, with no action or resultCode check. An empty
		// reItems list makes get(0) throw IndexOutOfBoundsException. Every field here, ids such as
		// sellerid and cid included, is read with parseMap.
		CooperateVerifyBean bean = new CooperateVerifyBean();
		Map<String, Object> map = reItems.get(0).getMap();
		bean.setId(StrUtil.parseMap(map, "id"));
		bean.setSellerid(StrUtil.parseMap(map, "sellerid"));
		bean.setSellername(StrUtil.parseMap(map, "sellername"));
		bean.setPrefername(StrUtil.parseMap(map, "prefername"));
		bean.setPrefertitle(StrUtil.parseMap(map, "prefertitle"));
		bean.setDescription(StrUtil.parseMap(map, "description"));
		bean.setAgreeterms(StrUtil.parseMap(map, "agreeterms"));
		bean.setMaxicode(StrUtil.parseMap(map, "maxicode"));
		bean.setPrefercode(StrUtil.parseMap(map, "prefercode"));
		bean.setPrice(StrUtil.parseMap(map, "price"));
		bean.setRate(StrUtil.parseMap(map, "rate"));
		bean.setDiscount(StrUtil.parseMap(map, "discount"));
		bean.setStarttime(StrUtil.parseMap(map, "starttime"));
		bean.setEndtime(StrUtil.parseMap(map, "endtime"));
		bean.setAddress(StrUtil.parseMap(map, "address"));
		bean.setStatus(StrUtil.parseMap(map, "status"));
		bean.setProlongtime(StrUtil.parseMap(map, "prolongtime"));
		bean.setSettlestatus(StrUtil.parseMap(map, "settlestatus"));
		bean.setCid(StrUtil.parseMap(map, "cid"));
		bean.setSettledcount(StrUtil.parseMap(map, "settledcount"));
		bean.setConsumerid(StrUtil.parseMap(map, "consumerid"));
		bean.setConsumername(StrUtil.parseMap(map, "consumername"));
		bean.setConsumeid(StrUtil.parseMap(map, "consumeid"));
		
		return bean;
	}
	/**
	 * 合作项列表
	 * 
	 * */
	public static List<CooperateItemBean> getCooperateItem(List<ReItem> reItems,
			Map<String, Object> msgData) {
		List<CooperateItemBean> beans = new ArrayList<CooperateItemBean>();
		// The action is not checked, and resultCode is dereferenced directly. A msgData without
		// that key therefore throws NullPointerException instead of giving an empty list, unlike
		// the constant-first checks in the other methods. For example, resultCode "1" with three
		// items gives three beans, while "0" gives an empty list.
		if (msgData.get("resultCode").equals("1")) {
			// One bean per item, kept in reply order. The ids cooperid, commenderid and preferid
			// are read as ints.
			for (int i = 0; i < reItems.size(); i++) {
				CooperateItemBean bean = new CooperateItemBean();
				Map<String, Object> map = reItems.get(i).getMap();
				bean.setCooperid(StrUtil.parseMapInt(map, "cooperid"));
				bean.setCommenderid(StrUtil.parseMapInt(map, "commenderid"));
				bean.setCommendername(StrUtil.parseMap(map, "commendername"));
				bean.setPreferid(StrUtil.parseMapInt(map, "preferid"));
				beans.add(bean);
			}
		}
		return beans;
	}

	/**
	 * 企业消费历史详情Bean
	 * */
	public static BusinessDetailBean getBusinessDetailBean(
			List<ReItem> reItems, Map<String, Object> msgData) {
		BusinessDetailBean bean = new BusinessDetailBean();
		// When the action is not userconsume_detail or resultCode is not "1", the bean is returned
		// with no fields set. Because the constant comes first in each equals, a missing key gives
		// false rather than an exception.
		if ("userconsume_detail".equals(msgData.get("action")) && "1".equals(msgData.get("resultCode"))) {
			// Only the first item is read, so a matching reply with no items throws
			// IndexOutOfBoundsException.
			Map<String, Object> map = reItems.get(0).getMap();
			bean.setCommendername(StrUtil.parseMap(map, "commendername"));
			// The key read is recommendname, which differs from the setter's name.
			bean.setRecommendername(StrUtil.parseMap(map, "recommendname"));
			bean.setConsumername(StrUtil.parseMap(map, "consumername"));
			bean.setName(StrUtil.parseMap(map, "name"));
			bean.setMemo(StrUtil.parseMap(map, "memo"));
			bean.setPrice(StrUtil.parseMap(map, "price"));
			bean.setConsumecount(StrUtil.parseMap(map, "consumecount"));
			bean.setDiscount(StrUtil.parseMap(map, "discount"));
			bean.setPayamount(StrUtil.parseMap(map, "payamount"));
			bean.setPayway(StrUtil.parseMap(map, "payway"));
			bean.setSettletime(StrUtil.parseMap(map, "settletime"));
			bean.setSettlestatus(StrUtil.parseMap(map, "settlestatus"));
			bean.setStatus(StrUtil.parseMap(map, "status"));
		}
		return bean;
	}
	/**
	 * 企业消费列表的Bean
	 * */
	public static List<BusinessDetailBean> getCooperateHistoryList(
			List<ReItem> reItems, Map<String, Object> msgData) {
		List<BusinessDetailBean> beans = new ArrayList<BusinessDetailBean>();
		// Needs action userconsume_list and resultCode "1". Any other reply gives an empty list,
		// not null.
		if ("userconsume_list".equals(msgData.get("action")) && "1".equals(msgData.get("resultCode"))) {
			for (int i = 0; i < reItems.size(); i++) {
				Map<String, Object> map = reItems.get(i).getMap();
				BusinessDetailBean bean = new BusinessDetailBean();
				// The item's id key fills the cooperation id, read as text here. getCooperateItem
				// instead reads cooperid as an int.
				bean.setCooperid(StrUtil.parseMap(map, "id"));
				bean.setConsumerid(StrUtil.parseMap(map, "consumerid"));
				bean.setConsumecount(StrUtil.parseMap(map, "consumecount"));
				bean.setConsumername(StrUtil.parseMap(map, "consumername"));
				bean.setConsumetime(StrUtil.parseMap(map, "consumetime"));
				bean.setDiscount(StrUtil.parseMap(map, "discount"));
				bean.setMemo(StrUtil.parseMap(map, "memo"));
				bean.setName(StrUtil.parseMap(map, "name"));
				bean.setPayamount(StrUtil.parseMap(map, "payamount"));
				bean.setPayway(StrUtil.parseMap(map, "payway"));
				bean.setPrice(StrUtil.parseMap(map, "price"));
				bean.setSettlestatus(StrUtil.parseMap(map, "settlestatus"));
				bean.setSettletime(StrUtil.parseMap(map, "settletime"));
				bean.setStatus(StrUtil.parseMap(map, "status"));
				beans.add(bean);
			}
		}
		return beans;
	}
	/**
	 * 获取进行中的合作列表数据
	 * 
	 * @param reItems
	 * @return
	 */
	public static List<CooperateBean> getCooperateManagerList(
			List<ReItem> reItems, Map<String, Object> msgData) {
		List<CooperateBean> beans = new ArrayList<CooperateBean>();
		// Needs action cooperation_list and resultCode "1". The mapping matches
		// getCooperatePartTimeJobList apart from the cooperation id.
		if ("cooperation_list".equals(msgData.get("action")) && "1".equals(msgData.get("resultCode"))) {
			for (int i = 0; i < reItems.size(); i++) {
				Map<String, Object> map = reItems.get(i).getMap();
				CooperateBean bean = new CooperateBean();
				bean.setPreferid(StrUtil.parseMapInt(map, "preferid"));
				/** 是否普通优先 **/
				bean.setNormalprefered(StrUtil.parseMapInt(map, "normalprefered"));
				bean.setCommenderid(StrUtil.parseMapInt(map, "commenderid"));
				bean.setCommendername(StrUtil.parseMap(map, "commendername"));
				bean.setSigntime(StrUtil.parseMap(map, "signtime"));
				bean.setInvitecount(StrUtil.parseMapInt(map,"invitecount"));
				bean.setSubscribe(StrUtil.parseMap(map, "subscribe"));
				bean.setStarttime(StrUtil.parseMap(map, "starttime"));
				bean.setEndtime(StrUtil.parseMap(map, "endtime"));
				bean.setProlongtime(StrUtil.parseMap(map, "prolongtime"));
				bean.setTitle(StrUtil.parseMap(map, "title"));
				bean.setMemo(StrUtil.parseMap(map, "memo"));
				bean.setPrefercode(StrUtil.parseMap(map, "prefercode"));
				/** 结算状态 **/
				bean.setSettlestatus(StrUtil
						.parseMapInt(map, "settlestatus"));
				/** 状态 **/
				bean.setStatus(StrUtil.parseMapInt(map, "status"));
				/** 结算次数 **/
				bean.setSettledcount(StrUtil
						.parseMapInt(map, "settledcount"));
				bean.setMaxicode(StrUtil.parseMap(map, "maxicode"));
				/** 二维码 **/
				bean.setQRcode(StrUtil.parseMap(map, "QRcode"));
				/** 联系方式，用坐标表示 **/
				bean.setContactfile(StrUtil
						.parseMap(map, "contactfile"));
				// Here the cooperation id comes from the cooperid key.
				bean.setCooperid(StrUtil.parseMapInt(map, "cooperid"));
				bean.setSettletime(StrUtil
						.parseMap(map, "settletime"));
				bean.setSettlecycle(StrUtil.parseMapInt(map,
						"settlecycle"));
				beans.add(bean);
			}
		}
		return beans;
	}

	/**
	 * 获取进行中的兼职列表数据
	 * 
	 * @param reItems
	 * @return
	 */
	public static List<CooperateBean> getCooperatePartTimeJobList(
			List<ReItem> reItems, Map<String, Object> msgData) {
		List<CooperateBean> beans = new ArrayList<CooperateBean>();
		// Needs action cooperation_records and resultCode "1", else the list comes back empty.
		if ("cooperation_records".equals(msgData.get("action")) && "1".equals(msgData.get("resultCode"))) {
			for (int i = 0; i < reItems.size(); i++) {
				Map<String, Object> map = reItems.get(i).getMap();
				CooperateBean bean = new CooperateBean();
				bean.setPreferid(StrUtil.parseMapInt(map, "preferid"));
				/** 是否普通优先 **/
				bean.setNormalprefered(StrUtil.parseMapInt(map, "normalprefered"));
				bean.setCommenderid(StrUtil.parseMapInt(map, "commenderid"));
				bean.setCommendername(StrUtil.parseMap(map, "commendername"));
				bean.setSigntime(StrUtil.parseMap(map, "signtime"));
				bean.setInvitecount(StrUtil.parseMapInt(map,"invitecount"));
				bean.setSubscribe(StrUtil.parseMap(map, "subscribe"));
				bean.setStarttime(StrUtil.parseMap(map, "starttime"));
				bean.setEndtime(StrUtil.parseMap(map, "endtime"));
				bean.setProlongtime(StrUtil.parseMap(map, "prolongtime"));
				bean.setTitle(StrUtil.parseMap(map, "title"));
				bean.setMemo(StrUtil.parseMap(map, "memo"));
				bean.setPrefercode(StrUtil.parseMap(map, "prefercode"));
				/** 结算状态 **/
				bean.setSettlestatus(StrUtil
						.parseMapInt(map, "settlestatus"));
				/** 状态 **/
				bean.setStatus(StrUtil.parseMapInt(map, "status"));
				/** 结算次数 **/
				bean.setSettledcount(StrUtil
						.parseMapInt(map, "settledcount"));
				bean.setMaxicode(StrUtil.parseMap(map, "maxicode"));
				/** 二维码 **/
				bean.setQRcode(StrUtil.parseMap(map, "QRcode"));
				/** 联系方式，用坐标表示 **/
				bean.setContactfile(StrUtil
						.parseMap(map, "contactfile"));
				// The one key that differs from getCooperateManagerList: the cooperation id comes
				// from id, not cooperid.
				bean.setCooperid(StrUtil.parseMapInt(map, "id"));
				bean.setSettletime(StrUtil
						.parseMap(map, "settletime"));
				bean.setSettlecycle(StrUtil.parseMapInt(map,
						"settlecycle"));
				beans.add(bean);
			}
		}
		return beans;
	}

	/**
	 * 点红众扶
	 * */
	public static List<PreferBean> getPreferList(List<ReItem> reItems, Map<String, Object> msgData) {
		List<PreferBean> beans = new ArrayList<PreferBean>();
		// Needs action preferential_publicity and resultCode "1". Ids and cid are read as ints and
		// everything else as text.
		if ("preferential_publicity".equals(msgData.get("action")) && "1".equals(msgData.get("resultCode"))) {
			for (int i = 0; i < reItems.size(); i++) {
				Map<String, Object> map = reItems.get(i).getMap();
				PreferBean bean = new PreferBean();
				bean.setPreferid(StrUtil.parseMapInt(map, "preferid"));
				bean.setCid(StrUtil.parseMapInt(map, "cid"));
				bean.setSellerid(StrUtil.parseMapInt(map, "sellerid"));
				bean.setSellername(StrUtil.parseMap(map, "sellername"));
				bean.setPrefername(StrUtil.parseMap(map, "prefername"));
				bean.setPrefertitle(StrUtil.parseMap(map, "prefertitle"));
				bean.setDescription(StrUtil.parseMap(map, "description"));
				bean.setStarttime(StrUtil.parseMap(map, "starttime"));
				bean.setEndtime(StrUtil.parseMap(map, "endtime"));
				bean.setAddress(StrUtil.parseMap(map, "address"));
				// The server key is regionid, without the underscore the setter has.
				bean.setRegion_id(StrUtil.parseMap(map, "regionid"));
				beans.add(bean);
			}
		}
		return beans;
	}
	/**
	 * 分类
	 * */
	public static List<CategoryBean> getCategory(List<ReItem> reItems, Map<String, Object> msgResult) {
		List<CategoryBean> categorys = new ArrayList<CategoryBean>();
		// Needs action category_list and resultCode "1". For example, a reply with action
		// category_list but resultCode "0" yields an empty list even if items are present.
		if ("category_list".equals(msgResult.get("action")) && "1".equals(msgResult.get("resultCode"))) {
			for (int i = 0; i < reItems.size(); i++) {
				CategoryBean bean = new CategoryBean();
				Map<String, Object> resultMap = reItems.get(i).getMap();
				bean.setCid(StrUtil.parseMapInt(resultMap, "id"));
				bean.setName(StrUtil.parseMap(resultMap, "name"));
				// The desc key fills the by-name, and the status key fills the count, so a
				// category's count is whatever the server sends as status.
				bean.setByname(StrUtil.parseMap(resultMap, "desc"));
				bean.setSort(StrUtil.parseMapInt(resultMap, "sort"));
				bean.setCount(StrUtil.parseMapInt(resultMap, "status"));
				categorys.add(bean);
			}
		}
		return categorys;
	}
	
	/**
	 * 企业商家介绍信息
	 * @param reItems
	 * @param msgResult
	 * @return
	 */
	public static List<IntroduceBean> getIntroduceList(List<ReItem> reItems, Map<String, Object> msgResult) {
		List<IntroduceBean> introduceBeans = new ArrayList<IntroduceBean>();
		// No action or resultCode check: every item is converted, and an empty reItems simply
		// gives an empty list.
		for (int i = 0; i < reItems.size(); i++) {
			IntroduceBean bean = new IntroduceBean();
			Map<String, Object> resultMap = reItems.get(i).getMap();
			// The id key fills the server id as text, while getAgreenmentList reads the same key
			// as an int.
			bean.setServerid(StrUtil.parseMap(resultMap, "id"));
			bean.setContent(StrUtil.parseMap(resultMap, "content"));
			bean.setFiledata(StrUtil.parseMap(resultMap, "filedata"));
			bean.setTitle(StrUtil.parseMap(resultMap, "title"));
			bean.setAddress(StrUtil.parseMap(resultMap, "address"));
			bean.setProvice(StrUtil.parseMap(resultMap, "provice"));
			// The area key fills the city. The province key keeps its server spelling, provice.
			bean.setCity(StrUtil.parseMap(resultMap, "area"));
			bean.setDistrict(StrUtil.parseMap(resultMap, "district"));
			introduceBeans.add(bean);
		}
		return introduceBeans;
	}
	/**
	 * 企业商家协议信息
	 * @param reItems
	 * @param msgResult
	 * @return
	 */
	public static List<AgreementBean> getAgreenmentList(List<ReItem> reItems, Map<String, Object> msgResult) {
		List<AgreementBean> addressBeans = new ArrayList<AgreementBean>();
		// Converts every item without looking at msgResult. One bean per item, in reply order.
		for (int i = 0; i < reItems.size(); i++) {
			AgreementBean bean = new AgreementBean();
			Map<String, Object> resultMap = reItems.get(i).getMap();
			// id is read as an int here, unlike the text server ids in getIntroduceList and
			// getPreferServerList.
			bean.setServerid(StrUtil.parseMapInt(resultMap, "id"));
			bean.setTitle(StrUtil.parseMap(resultMap, "title"));
			bean.setStarttime(StrUtil.parseMap(resultMap, "starttime"));
			bean.setStoptime(StrUtil.parseMap(resultMap, "stoptime"));
			bean.setMaxicode(StrUtil.parseMap(resultMap, "maxicode"));
			addressBeans.add(bean);
		}
		return addressBeans;
	}
	/**
	 * 获取点红众扶的详细列表
	 * @param reItems
	 * @param msgResult
	 * @return
	 */
	public static List<PreferBean> getPreferServerList(List<ReItem> reItems, Map<String, Object> msgResult) {
		List<PreferBean> preferBeans = new ArrayList<PreferBean>();
		// Converts every item without checking msgResult, unlike getPreferList, which requires
		// preferential_publicity. Beyond getPreferList's fields, this one also fills the server id
		// and the agreement, price, rate, discount, maxicode, province, city and district fields.
		for (int i = 0; i < reItems.size(); i++) {
			PreferBean bean = new PreferBean();
			Map<String, Object> resultMap = reItems.get(i).getMap();
			bean.setServerid(StrUtil.parseMap(resultMap, "id"));
			bean.setPreferid(StrUtil.parseMapInt(resultMap, "preferid"));
			bean.setCid(StrUtil.parseMapInt(resultMap, "cid"));
			bean.setSellerid(StrUtil.parseMapInt(resultMap, "sellerid"));
			// As in getPreferList, regionid fills the region id as text.
			bean.setRegion_id(StrUtil.parseMap(resultMap, "regionid"));
			bean.setSellername(StrUtil.parseMap(resultMap, "sellername"));
			bean.setPrefername(StrUtil.parseMap(resultMap, "prefername"));
			bean.setPrefertitle(StrUtil.parseMap(resultMap, "prefertitle"));
			bean.setDescription(StrUtil.parseMap(resultMap, "description"));
			bean.setAgreeterms(StrUtil.parseMap(resultMap, "agreeterms"));
			bean.setPrice(StrUtil.parseMap(resultMap, "price"));
			bean.setRate(StrUtil.parseMap(resultMap, "rate"));
			bean.setDiscount(StrUtil.parseMap(resultMap, "discount"));
			bean.setMaxicode(StrUtil.parseMap(resultMap, "maxicode"));
			bean.setAddress(StrUtil.parseMap(resultMap, "address"));
			bean.setProvice(StrUtil.parseMap(resultMap, "provice"));
			// The area key fills the city, as in getIntroduceList.
			bean.setCity(StrUtil.parseMap(resultMap, "area"));
			bean.setDistrict(StrUtil.parseMap(resultMap, "district"));
			bean.setStarttime(StrUtil.parseMap(resultMap, "starttime"));
			bean.setEndtime(StrUtil.parseMap(resultMap, "endtime"));
			preferBeans.add(bean);
		}
		return preferBeans;
	}
}
