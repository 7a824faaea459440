package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (not in smack 3.2.1). On Android it
 * set Smack up before the first connection; here smack 3.2.1 reads its own configuration
 * (META-INF/smack-config.xml: startup classes, reply timeout), so init() loads that once and
 * hands out the one instance until onDestroy().
 */
public class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null) {
			SmackConfiguration.getPacketReplyTimeout();
			instance = new SmackAndroid();
		}
		return instance;
	}

	public void onDestroy() {
		synchronized (SmackAndroid.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
