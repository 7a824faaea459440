/*
 * Serializes a map as an empty subitem XML element, one attribute per entry, with null values
 * written as empty and other values escaped.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @Description:ReItem 下的 subitem 子节点，属性取自 map
 */
public class ReSubItem {

	/**
	 * Held by reference, not copied, so later changes to the map show up in the next toXML call.
	 */
	private Map<String, Object> map;

	public ReSubItem(Map<String, Object> map){
		this.map = map;
	}

	/**
	 * convert the subitem xml
	 * 
	 * @return
	 */
	public String toXML(){
		StringBuilder build = new StringBuilder();
		build.append("<").append("subitem").append(" ");
		Iterator<Entry<String , Object>> it = map.entrySet().iterator();
		while(it.hasNext()){
			Entry<String, Object> entry = it.next();
			build.append(entry.getKey()).append("=\"").append(entry.getValue()!=null ? escapeAttribute(entry.getValue().toString()) : "").append("\" ");
		}
		//删除末尾多余的空格
		build.deleteCharAt(build.length()-1);
		build.append("></").append("subitem").append(">");
		return build.toString();
	}

	// 转义属性值中的XML特殊字符
	private static String escapeAttribute(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
