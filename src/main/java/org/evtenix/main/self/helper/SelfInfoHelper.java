/*
 * Fetches the current user's profile with a userinfo_get ReIQ, using a one-shot packet listener on
 * the raw connection instead of doSend. The listener is registered before the request is sent and
 * matched by packet id, so only this request's reply reaches the handler as what 1 with the reply
 * IQ, or 0.
 */
package org.evtenix.main.self.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.evtenix.main.MainApplication;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class SelfInfoHelper {
	private MainApplication application = MainApplication.getInstance();

	/**
	 * The context is accepted but not kept; the connection is reached through the application
	 * singleton.
	 */
	public SelfInfoHelper(Context context) {
	}

	/** 获取服务器上保存的用户信息 */
	public void getRemoteSelfInfo(final Handler handler) {

		// 1. 创建发送的iq
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("action", "userinfo_get");
		final ReIQ requestIQ = new ReIQ(attrs, "request", ReIQType.account);
		requestIQ.setTo("server@chat.example");
		// The sender is set by hand as the user name at the chat domain with the "/Smack"
		// resource.
		requestIQ.setFrom(MainApplication.getUsername() + "@" + "chat.example" + "/Smack");
		requestIQ.setType(IQ.Type.GET);
		// 2. 添加子注册信息元素
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itMap);
		requestIQ.addItem(item);
		// Registering the listener before sendPacket below means a fast reply cannot arrive before
		// anything is listening for it.
		XmppConnectionManager.getConnection(application).addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				// The listener removes itself on the first matching packet, so each call handles
				// exactly one reply.
				XmppConnectionManager.getConnection(application).removePacketListener(this);
				ReIQ iq = (ReIQ) packet;
				Message msg = handler.obtainMessage();
				// Success needs resultCode to be the string "1"; then the whole ReIQ goes to the
				// handler as obj.
				if ("1".equals(iq.getMap().get("resultCode"))) {
					msg.what = 1;
					msg.obj = iq;

				} else {
					msg.what = 0;

				}
				handler.sendMessage(msg);

			}
		}, new PacketFilter() {

			@Override
			public boolean accept(Packet packet) {
				// Both the ReIQ type and the request's packet id must match, so replies to other
				// requests on the same connection are ignored.
				if (packet instanceof ReIQ && requestIQ.getPacketID().equals(packet.getPacketID())) {
					return true;
				}
				return false;
			}
		});
		// 3. 发送iQ
		XmppConnectionManager.getConnection(application).sendPacket(requestIQ);

	}
}
