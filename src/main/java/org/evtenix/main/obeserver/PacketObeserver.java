/*
 * Stores each incoming ReIQ and pushes it to every registered observer, then logs its XML.
 */
package org.evtenix.main.obeserver;

import java.util.Observable;

import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;

public class PacketObeserver extends Observable {
	
	private ReIQ packet;
	
	public void setPacket(ReIQ packet) {
		this.packet = packet;
		// Observable skips notification unless setChanged was called first.
		setChanged();
		notifyObservers(packet);
		
		LogUtils.i("ShareDelicacyActivity", "通知包"+packet.toXML());
	}

	public ReIQ getPacket() {
		return packet;
	}
	
	
	
	
}
