/*
 * Turns an incoming IQ stream into a ReIQ tree by walking pull-parser events. A result start tag
 * creates the ReIQ from its attributes, and item and subitem start tags create ReItem and
 * ReSubItem objects from theirs. The matching end tags attach each subitem to the pending sub item
 * list, each item to the item list, and the item list to the ReIQ. Parsing returns on the result
 * end tag, so that element must enclose everything that is read.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReParseXmlProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQ iq = parseXmlTest(parser);
		return iq;
	}
	
	/**
	 * Reads from the parser's current event onward. It advances with next() only at the bottom of
	 * the loop, so the first event is examined before the parser moves.
	 */
	public static ReIQ parseXmlTest(XmlPullParser parser) throws XmlPullParserException, IOException{
		boolean done = false;
		Map<String , Object> reslut =null;
		ReIQ iq = null;
		ReItem item = null;
		ReSubItem subItem = null;
		
		List<ReItem> items = new ArrayList<ReItem>();
		List<ReSubItem> subiItems = new ArrayList<ReSubItem>();

 		while(!done){
			int eventType = parser.getEventType();
			if(eventType == XmlPullParser.START_TAG){
				// result父节点
				if(ReIQ.RESULT.equals(parser.getName())){
					reslut = new HashMap<String, Object>();
					for(int d = 0 ; d < parser.getAttributeCount() ; d++){
						reslut.put(parser.getAttributeName(d),parser.getAttributeValue(d));
					}
					// The parsed packet always gets the request type, so serialising it again
					// writes xmlns="jabber:iq:request" whatever namespace came in.
					iq = new ReIQ(reslut, ReIQ.RESULT , ReIQ.ReIQType.request);
				}
				//item子节点
				if("item".equals(parser.getName())){
					Map<String , Object> map = new HashMap<String, Object>();
					for(int d = 0 ; d < parser.getAttributeCount() ; d++){
						map.put(parser.getAttributeName(d), parser.getAttributeValue(d));
					}
					item = new ReItem(map);
				}
				//subitem子节点
				if("subitem".equals(parser.getName())){
					Map<String , Object> map = new HashMap<String, Object>();
					for(int d = 0 ; d < parser.getAttributeCount() ; d++){
						map.put(parser.getAttributeName(d), parser.getAttributeValue(d));
					}
					 subItem = new ReSubItem(map);
				}
			}else if(eventType == XmlPullParser.END_TAG){
				// 判断父节点末尾 则退出解析
				if(ReIQ.RESULT.equals(parser.getName())){
					if(items.size() != 0){
						iq.addItem(items);
					}
					// Items are attached only here, so an empty result keeps the ReIQ's own empty
					// list.
					return iq;	
				}
				// item节点添加到Items
				if("item".equals(parser.getName())){
					if(subiItems.size() != 0){
						item.addSubItem(subiItems);
					}
					items.add(item);
					// A new list is started after each item so the next item's sub items do not
					// land in the list just handed to this item.
					subiItems = new ArrayList<ReSubItem>();
				}
				// subitem节点添加到subitems
				if("subitem".equals(parser.getName())){
					
					if (subItem != null) {
						
						subiItems.add(subItem);
					}
				}
			}
			parser.next();
		}
		return iq;
	}
}
