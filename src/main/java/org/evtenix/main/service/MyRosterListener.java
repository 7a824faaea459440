/*
 * Registers as a roster listener but leaves every callback empty, so roster changes cause no
 * action here.
 */
package org.evtenix.main.service;

import android.content.Context;

import java.util.Collection;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

/**
 * Roster 操作状态监听
 */
public class MyRosterListener implements RosterListener {
	
	public Context context;

	public MyRosterListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void entriesAdded(Collection<String> addresses) {
	}

	@Override
	public void entriesDeleted(Collection<String> delFriends) {
	}

	@Override
	public void entriesUpdated(Collection<String> invites) {
	}

	@Override
	public void presenceChanged(Presence arg0) {
	}

}
