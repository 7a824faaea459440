/*
 * Registers with Smack's ProviderManager the parsers for the custom IQ results and for the smackx
 * extensions the client uses, each keyed by element name and namespace. It runs before a
 * connection is opened so that incoming stanzas of these kinds are parsed by these providers.
 */
package org.yx.common.lib.core.xmpp;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReParseXmlProvider;

/**
 * @Description:XMPP 解析器配置，建立连接前调用
 */
public class XmppConfig {

	/**
	 * Namespace shared by the in-band bytestream open, data and close elements.
	 */
	private static final String IBB = "http://jabber.org/protocol/ibb";

	/**
	 * 注册自定义IQ与所用 smackx 扩展的解析器
	 * 
	 * @param pm
	 */
	public static void configureConnection(ProviderManager pm) {
		// 自定义IQ：每个 jabber:iq:<ReIQType> 命名空间下的 result 节点
		ReParseXmlProvider reProvider = new ReParseXmlProvider();
		// One shared provider serves every ReIQType: each gets the namespace jabber:iq: followed
		// by the enum value's string form, all under the element name ReIQ.RESULT, so adding an
		// enum value registers its namespace here too.
		for (ReIQ.ReIQType type : ReIQ.ReIQType.values()) {
			pm.addIQProvider(ReIQ.RESULT, "jabber:iq:" + type, reProvider);
		}
		// 离线消息
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
		// 服务发现、数据表单（离线消息数）
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		// 群聊邀请
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		// 文件传输：SI、SOCKS5 字节流、带内字节流
		pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());
		pm.addIQProvider("open", IBB, new OpenIQProvider());
		pm.addIQProvider("data", IBB, new DataPacketProvider());
		pm.addIQProvider("close", IBB, new CloseIQProvider());
		// In-band data can arrive inside an IQ or inside a message, so DataPacketProvider is
		// registered both as an IQ provider and as an extension provider.
		pm.addExtensionProvider("data", IBB, new DataPacketProvider());
		// 延迟投递时间
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		// Both the older jabber:x:delay element and the newer urn:xmpp:delay element are
		// registered, so a delayed stanza carries its timestamp in either form.
		pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
	}
}
