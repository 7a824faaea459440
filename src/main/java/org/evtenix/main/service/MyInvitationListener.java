/*
 * On a group-chat invitation, this inserts a conversation row that names the room as the friend,
 * with the invitation's reason as its last message, and then broadcasts the room and the reason.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.yx.common.lib.core.utils.DateUtils;

public class MyInvitationListener implements InvitationListener {
	private Context context;
	public MyInvitationListener(Context context){
		this.context=context;
	}
	@Override
	public void invitationReceived(Connection conn, String room,
			String inviter, String reason, String password, Message message) {
		CommunicationBean cb=new CommunicationBean();
		cb.setType("0");
		cb.setTopic("4");
		cb.setUid("");
		cb.setUsername(MainApplication.getUsername());
		// Only the part before the first '@' of the room is kept, so "abc@x" gives "abc"; a room
		// with no '@' is kept whole, and the broadcast below uses the same value.
		cb.setFriendname(room.split("@")[0]);

		// The reason is stored here as the row's last message and is sent again in the broadcast
		// extras.
		cb.setLastmessage(reason);
		cb.setCreatetime(DateUtils.getDate());
		cb.setUpdatetime(DateUtils.getDate());
		cb.setStatus("0");
		cb.setRemark("");
		cb.setMaxicode("");
		cb.setNewmsgcount(0);
		cb.setNewmucname("");
		CommunicationProvider.getInstance(context).insert(cb);
		Intent intent = new Intent();
		intent.setAction("b_GroupInvite_Action");
		intent.putExtra("room", room.split("@")[0]);
		intent.putExtra("reason", reason);
		context.sendBroadcast(intent);
	}


}
