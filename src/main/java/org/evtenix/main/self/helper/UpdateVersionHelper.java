/*
 * Builds a "check_version" XMPP IQ request that carries the app type, the installed version code
 * and the user id, sends it through the shared connection manager, and reports the reply to a
 * Handler supplied by the caller. A successful reply with at least one item sends the first item's
 * map as message what=2. A failed reply sends an empty message -2. A successful reply with no
 * items, or a failed package lookup, sends the handler nothing.
 */
package org.evtenix.main.self.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class UpdateVersionHelper {
	private MainApplication application;
	
	public UpdateVersionHelper(Context context) {
		application = MainApplication.getInstance();
	}
	
	public void sendCheckVersion(final Handler handler){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "check_version");
		final ReIQ iq = new ReIQ(map, "request");
		iq.setTo("server@chatservice.example");
		iq.setFrom(MainApplication.getUsername() + "@" + "chatservice.example");
		iq.setType(IQ.Type.GET);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("apptype", MainApplication.apptype);
		try {
			// The version code comes from the installed package. If the lookup fails, the method
			// returns before sending, so the handler never hears back.
			map2.put("clientversion", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		map2.put("uid", application.getUserid());
		ReItem item = new ReItem(map2);
		iq.addItem(item);
		
		// The listener is bound to this IQ, and onResult receives the reply's top-level map and
		// its item list.
		onPacketListener listener = new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultitems) {
				if (StrUtil.onSuccess(resultMap, "check_version")) {
					if(resultitems.size()==0){
						return;
					}
					Message msg = new Message();
					// Only the first item is forwarded, and any further items are ignored.
					msg.obj = resultitems.get(0).getMap();
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(-2);
				}
			}
		};
		XmppConnectionManager.getInstance().doSend(iq, listener);
	}
}
