/*
 * Round-trips a custom XMPP IQ. A ReIQ tree with attribute maps on the root, on its items and on
 * their sub-items is written, and its exact child XML is checked. Providers are then registered
 * through XmppConfig, and a result-typed copy is serialized and parsed back with Smack's
 * PacketParserUtils. The test then checks that a ReIQ comes back with the same item tree. The
 * instanceof check depends on that registration happening before parseIQ.
 */
package org.yx.common.lib.core.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/** 自定义IQ：ReIQ/ReItem/ReSubItem 写出，XmppConfig 注册的 ReParseXmlProvider 读回 */
public class ReIQRoundTripTest {

	/**
	 * With a single entry, HashMap ordering cannot reorder the attributes, so the expected XML
	 * string stays fixed.
	 */
	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	/**
	 * Builds one root action, item uid 7 with two sub-items, and item uid 8 with none. re is
	 * passed through unchanged; with REQUEST the root element is written as request.
	 */
	private static ReIQ build(String re) {
		ReIQ iq = new ReIQ(map("action", "gift_exchange"), re, ReIQ.ReIQType.account);
		ReItem item = new ReItem(map("uid", 7));
		// The value holds quotes and an ampersand, which must appear as &quot; and &amp; in the
		// attribute.
		item.addSubItem(new ReSubItem(map("typename", "礼品\"A&B\"")));
		item.addSubItem(new ReSubItem(map("count", 3)));
		iq.addItem(item);
		iq.addItem(new ReItem(map("uid", 8)));
		return iq;
	}

	@Test
	public void requestIsWrittenAndResultIsParsedBack() throws Exception {
		String request = build(ReIQ.REQUEST).getChildElementXML();
		// The integer 7 is written as the string "7", and the jabber:iq:account namespace comes
		// from ReIQType.account.
		assertEquals("<request xmlns=\"jabber:iq:account\" action=\"gift_exchange\"><item uid=\"7\">"
				+ "<subitem typename=\"礼品&quot;A&amp;B&quot;\"></subitem><subitem count=\"3\"></subitem>"
				+ "</item><item uid=\"8\"></item></request>", request);

		XmppConfig.configureConnection(ProviderManager.getInstance());
		ReIQ reply = build(ReIQ.RESULT);
		reply.setType(IQ.Type.RESULT);
		// resultCode is added so that the parsed root map carries a code next to action, which
		// StrUtil.onSuccess then judges against the action name.
		reply.getMap().put("resultCode", "1");
		XmlPullParser parser = new MXParser();
		// Namespace processing lets the parser report jabber:iq:account, which the provider lookup
		// needs along with the element name.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(reply.toXML()));
		// Moves the parser onto the iq start tag, where parseIQ begins reading.
		parser.next();
		IQ parsed = PacketParserUtils.parseIQ(parser, null);

		assertTrue(parsed instanceof ReIQ);
		ReIQ result = (ReIQ) parsed;
		assertTrue(StrUtil.onSuccess(result.getMap(), "gift_exchange"));
		List<ReItem> items = result.getItems();
		assertEquals(2, items.size());
		// Parsed attribute values come back as strings, so 7 is read as "7".
		assertEquals("7", items.get(0).getMap().get("uid"));
		assertEquals(2, items.get(0).getSubItem().size());
		// Escaping survives the round trip: the parsed sub-item writes the same escaped attribute
		// as the original.
		assertEquals("<subitem typename=\"礼品&quot;A&amp;B&quot;\"></subitem>", items.get(0).getSubItem().get(0).toXML());
		assertEquals(0, items.get(1).getSubItem().size());
	}
}
