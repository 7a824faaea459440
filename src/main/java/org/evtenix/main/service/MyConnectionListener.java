/*
 * Turns Smack connection events into the app's "b_netremind_action" broadcast with an "isonline"
 * flag. A normal close, an error close and a failed reconnect report false; a successful reconnect
 * reports true; reconnectingIn does nothing.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.ConnectionListener;

public class MyConnectionListener implements ConnectionListener {
	private Context context;

	public MyConnectionListener(Context context) {
		this.context = context;
	}

	@Override
	public void connectionClosed() {
		Intent intent = new Intent();
		intent.setAction("b_netremind_action");
		intent.putExtra("isonline", false);
		context.sendBroadcast(intent);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Intent intent = new Intent();
		intent.setAction("b_netremind_action");
		intent.putExtra("isonline", false);
		context.sendBroadcast(intent);
		// The match is exact: any other wording, or a null message, sends no conflict broadcast.
		// BCoreService turns this broadcast into the logout dialog.
		boolean isConfilct = "stream:error (conflict)".equals(e.getMessage());
		if(isConfilct){
			Intent intentConflict = new Intent();
			intentConflict.setAction("b_login_conflict");
			context.sendBroadcast(intentConflict);
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Intent intent = new Intent();
		intent.setAction("b_netremind_action");
		intent.putExtra("isonline", false);
		context.sendBroadcast(intent);
	}

	@Override
	public void reconnectionSuccessful() {
		Intent intent = new Intent();
		intent.setAction("b_netremind_action");
		intent.putExtra("isonline", true);
		context.sendBroadcast(intent);
	}

}
