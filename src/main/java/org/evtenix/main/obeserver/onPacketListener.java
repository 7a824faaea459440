/*
 * Waits for the reply to one request. Each listener keeps the packet it was built with. When the
 * shared PacketObeserver from MainApplication publishes a ReIQ with the same packet ID, the
 * listener calls both onResult hooks in turn and then unregisters itself. Subclasses override
 * whichever hook they need; both default to doing nothing.
 */
package org.evtenix.main.obeserver;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.packet.Packet;
import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public abstract  class onPacketListener implements Observer {
	
private Packet reIQ;
	
	public onPacketListener(ReIQ packet) {
		reIQ = packet;
	}
	
	 public   void    onResult(ReIQ packet){};
	 public   void    onResult(Map<String, Object>  packetmap,List<ReItem> items){};
	

	@Override
	public void update(Observable observable, Object packet) {
		LogUtils.i("ShareDelicacyActivity", "监听者数量-Observer--"+MainApplication.getPacketOberser().countObservers());
		if(observable instanceof PacketObeserver){
			if(packet instanceof ReIQ){
				ReIQ packetRece = (ReIQ)packet;
				if(packetRece.getPacketID().equals(reIQ.getPacketID())){
					onResult(packetRece);
					onResult(packetRece.getMap(), packetRece.getItems());
					// Once removed, later packets no longer reach this listener, even ones with
					// the same ID.
					MainApplication.getPacketOberser().deleteObserver(onPacketListener.this);
				}
			}
		}
		LogUtils.i("ShareDelicacyActivity", "监听者数量-this--"+MainApplication.getPacketOberser().countObservers());
	}


}
