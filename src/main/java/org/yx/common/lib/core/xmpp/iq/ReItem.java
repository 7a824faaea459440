/*
 * Represents one <item> element whose attributes come from a map and whose children are sub items,
 * and renders it back to XML the same way ReIQ renders its root. toXML writes each map entry as an
 * escaped attribute, then the toXML output of each sub item in list order. ReIQ.getChildElementXML
 * calls it for every item it holds, and ReParseXmlProvider creates instances with the map
 * constructor.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ReItem {
	
	private Map<String, Object> map;
	private List<ReSubItem> listSubItem;

	public ReItem(){
		listSubItem = new ArrayList<ReSubItem>();
		if(map == null){
			throw new NullPointerException("Map can't be NULL,you must set the map!!!!");
		}
	}
	
	/**
	 * toXML calls map.size() without a null check, so this map must be non-null before rendering.
	 */
	public ReItem(Map<String, Object> map){
		this.map = map;
		listSubItem = new ArrayList<ReSubItem>();
	}
	
	/**
	 * add for IList object
	 * 
	 * @param listSubItem
	 */
	public void addSubItem(List<ReSubItem> listSubItem) {
			// Replaces the sub item list instead of appending to it. The parser passes a fresh
			// list for each item, so items never share one.
			this.listSubItem = listSubItem;
	}

	/**
	 * add for Item Object
	 * 
	 * @param subItem
	 */
	public void addSubItem(ReSubItem subItem){
		listSubItem.add(subItem);
	}
	/**
	 * get all subItem .
	 * 
	 * @return
	 */
	public List<ReSubItem> getSubItem(){
		return listSubItem;
	}
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * convert the item xml
	 * 
	 * @return
	 */
	public String toXML(){
		StringBuilder build = new StringBuilder();
		build.append("<").append("item").append(" ");
			if(map.size()!=0){
				Iterator<Entry<String , Object>> it = map.entrySet().iterator();
				while(it.hasNext()){
					Entry<String, Object> entry = it.next();
					String key = entry.getKey().toString();
					// A null value is written as an empty attribute. With an empty map, the only
					// trailing space is the one after "item", so the tag becomes <item>.
					build.append(key).append("=\"").append(entry.getValue()!=null ? escapeAttribute(entry.getValue().toString()) : "").append("\" ");
				}
			}
			//删除末尾多余的空格
			build.deleteCharAt(build.length()-1);
			build.append(">");
		
			if(listSubItem.size()!=0){
				for (int i = 0; i < listSubItem.size(); i++) {
					build.append(listSubItem.get(i).toXML());
				}
			}
		build.append("</").append("item").append(">");
		return build.toString();
	}

	// 转义属性值中的XML特殊字符
	private static String escapeAttribute(String value) {
		// For example, a<"b becomes a&lt;&quot;b. The & is handled first so that these new
		// entities are not escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		return toXML();
	}
}
