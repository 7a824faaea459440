/*
 * Builds the XML child element of a Smack IQ packet from a root name, a namespace suffix, a flat
 * attribute map and a list of ReItem children. getChildElementXML writes the start tag named by
 * re, with xmlns set to "jabber:iq:" plus the ReIQType constant name. It then writes one attribute
 * per map entry with the value escaped, each item's toXML output in list order, and the closing
 * tag. Items can be added one at a time or by swapping in a whole list. ReParseXmlProvider builds
 * instances of this class from incoming result elements.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jivesoftware.smack.packet.IQ;

/**
 * @Description:消息请求IQ 集合
 */
public class ReIQ extends IQ{
	
	/**
	 * Root element names: REQUEST is the default for outgoing packets, and RESULT is the element
	 * name ReParseXmlProvider matches when it reads replies.
	 */
	public static final String REQUEST = "request";
	public static final String RESULT = "result";
	
	/**对象集合*/
	private List<ReItem> listItem;
	/**
	 * Attribute name/value pairs written on the root element. A HashMap gives no fixed attribute
	 * order.
	 */
	private Map<String, Object> map;
	private String re;
	private ReIQType type;
	
	
	public ReIQ() {
		// An empty map with the request name and type renders as <request
		// xmlns="jabber:iq:request"></request>.
		this(new HashMap<String, Object>(), REQUEST, ReIQType.request);
		this.type = ReIQType.request;
	}
	public  ReIQ(Map<String, Object> map , String re , ReIQType type){
		this.map = map;
		this.listItem = new ArrayList<ReItem>();
		this.re = re;
		this.type = type;
	}
	
	public  ReIQ(Map<String, Object> map, String re){
		this.map = map;
		this.listItem = new ArrayList<ReItem>();
		this.re = re;
		this.type = ReIQType.request;
	}
	
	/**
	 *  add for IList object
	 * 
	 * @param listItem
	 */
	public void addItem(List<ReItem> listItem) {
		// Replaces the held list rather than appending to it, so items added earlier are dropped
		// and later addItem(ReItem) calls write into the caller's list.
		this.listItem = listItem;
	}
	/**
	 * add for Item Object
	 * 
	 * @param item
	 */
	public void addItem(ReItem item){
		listItem.add(item);
	}

	/**
	 *  get all item .
	 *  
	 * @return
	 */
	public List<ReItem> getItems(){
		return listItem;
	}
	/**
	 * 
	 * @Description 该获取方法暂时只支持ReIQ 类下，若再深层次需要对map进行封装
	 * @return
	 */
	public Map<String, Object> getMap() {
		return map;
	}
	@Override
	public String getChildElementXML() {
		StringBuilder build = new StringBuilder();
		// The enum constant's name becomes the namespace suffix; for example, ReIQType.login gives
		// xmlns="jabber:iq:login".
		build.append("<").append(re)
			 .append(" xmlns=\"jabber:iq:").append(type).append("\" ");
	
		// 传入对象有 可能已值不为空
		if(map.size()!=0){
			Iterator<Entry<String , Object>> it = map.entrySet().iterator();
			while(it.hasNext()){
				Entry<String , Object> entry = it.next();
				String key = entry.getKey().toString();
				// A null value is written as an empty attribute. Every attribute, xmlns included,
				// ends with a space, so there is always one trailing space for deleteCharAt to
				// remove; for example, map {id=7} yields <request xmlns="jabber:iq:request"
				// id="7">.
				build.append(key).append("=\"").append(entry.getValue()!=null ? escapeAttribute(entry.getValue().toString()) : "").append("\" ");
			}
		}
		//删除末尾多余的空格
		build.deleteCharAt(build.length()-1);
		build.append(">");
 
		if(listItem.size()!=0){
			for (int i = 0; i < listItem.size(); i++) {
				build.append(listItem.get(i).toXML());
			}
		}
		build.append("</").append(re).append(">");
		return build.toString();
	}

	// 转义属性值中的XML特殊字符
	private static String escapeAttribute(String value) {
		// & must be replaced first. Otherwise the &lt; and &quot; produced afterwards would be
		// escaped a second time into &amp;lt; and &amp;quot;.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	@Override
	public String toString() {
		return getChildElementXML();
	}

	public enum ReIQType{		
		request,
		commend,
		friend,
		account,
		cooperation,
		preferential,
		ysreg,
		login,
		lottery,
		userconsume,
	}
}
