/*
 * Each incoming group-chat packet is handled here. The room name comes from the sender, and the
 * packet is skipped if it has no nickname, has no body, or was sent under the current user's own
 * name. Otherwise the body is parsed into a MsgBean and saved to chat history, and a group-message
 * broadcast goes out. Then a conversation row naming the room as the friend is inserted, and a
 * second broadcast signals that the conversation list changed.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;

public class MyMucMessageListener implements PacketListener {
    private Context context;
    /**
     * Every packet overwrites this before any check runs, so it holds the room of the most recent
     * packet, including packets that are later skipped.
     */
    private String chatRoomName;

    public MyMucMessageListener(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(Packet packet) {
        // Everything before the first '@' of the sender is taken as the room name; for "abc@x/bob"
        // that is "abc".
        chatRoomName = packet.getFrom().split("@")[0];
        Message message = (Message) packet;
        // The sender reads "room@service/nick", so index 1 is the nickname; a sender without '/'
        // is the room itself and its packet is skipped.
        String[] fromParts = message.getFrom().split("/");
        if (fromParts.length < 2) {
            return;
        }
        String fromNew = fromParts[1];//来自
        // The nickname is compared without case, so a sender nick of "Bob" counts as the current
        // user "bob" and the packet is skipped.
        if (message.getBody() != null && !fromNew.equalsIgnoreCase(MainApplication.getUsername())) {
            String mucjson = message.getBody();
            MsgBean msgBean = MsgBean.analyseMsgBody(mucjson);
            String remarkMuc = msgBean.getRemarkmuc();
            //存储消息
            ChatHistoryProvider.getInstance(context).insert(msgBean);
            // 发广播
            Intent intent = new Intent();
            intent.setAction("b_groupChatMsg_Action");
            intent.putExtra("FROMUSER", chatRoomName);
            intent.putExtra("from", msgBean.getUserName());
            context.sendBroadcast(intent);

            CommunicationBean cb = new CommunicationBean();
            cb.setType("0");
            cb.setTopic("4");
            cb.setUid("");
            cb.setUsername(MainApplication.getUsername());
            cb.setFriendname(chatRoomName);

            cb.setLastmessage(msgBean.getMsg());
            // Create and update times use the date carried in the parsed body, not the local clock
            // that the other listeners use.
            cb.setCreatetime(msgBean.getDate());
            cb.setUpdatetime(msgBean.getDate());
            cb.setStatus("0");
            cb.setRemark("");
            cb.setMaxicode("");
            // The remarkmuc value parsed from the body is stored in the row's newmucname field.
            cb.setNewmucname(remarkMuc);
            cb.setNewmsgcount(0);
            CommunicationProvider.getInstance(context).insert(cb);

            Intent intent2 = new Intent();
            intent2.setAction("b_Communication_Action");
            context.sendBroadcast(intent2);

            MainApplication.getInstance().getChatStatus();
        }
    }
}
