/*
 * Robolectric tests for incoming chat traffic, built on the helpers inherited from ChatBase. Each
 * test sends something from a second XMPP client and then checks what the app stored and showed:
 * history entries, conversation rows, notifications and chat list rows. One test covers text
 * messages before and after the chat screen is open. One covers a voice file that arrives by Smack
 * file transfer and is then played. One covers a multi-user chat invitation that becomes a
 * conversation row.
 */
package org.evtenix.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.evtenix.main.StandIn;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.communication.ChatBase;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.galvomex.business.R;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 收聊天消息，收文件传送（语音），群聊邀请。 */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest extends ChatBase {

	/**
	 * Scans every conversation from CommunicationProvider and returns the first whose friend name
	 * and topic both match, or null if none does. Because it returns null rather than throwing,
	 * the await conditions below can call it repeatedly until the row appears.
	 */
	CommunicationBean conversation(String friend, String topic) {
		for (CommunicationBean c : CommunicationProvider.getInstance(main).getChatListAll())
			if (c.getFriendname().equals(friend) && c.getTopic().equals(topic))
				return c;
		return null;
	}

	@Test
	public void messagesAreStoredCountedAndNotifiedOutsideTheChat() throws Exception {
		login(0);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		say(other, a, MsgBean.TYPE[3], "在吗", "filepath", "filesize");
		// All three parts must hold together: one history entry, a topic "8" conversation and
		// notification id 1. The assertions that follow read that same notification id.
		StandIn.await("存入并通知", 10000, () -> history().size() == 1 && conversation(b, "8") != null
				&& shadowOf(nm).getNotification(1) != null);
		assertEquals("IN", history().get(0).getFrom());
		assertEquals("在吗", conversation(b, "8").getLastmessage());
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(b + ": 发来消息", n.tickerText.toString());
		// Tapping the notification must lead to ChatActivity, so the test checks the class name of
		// the component in its saved content intent.
		assertEquals(ChatActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		say(other, a, MsgBean.TYPE[4], "我是老王", "filepath", "filesize");
		say(other, a, MsgBean.TYPE[5], "同意", "filepath", "filesize");
		// Both messages must produce their effects, a topic "3" conversation and a
		// NewFriendsProvider row, before the checks below read them.
		StandIn.await("验证与回复", 10000, () -> conversation(b, "3") != null
				&& NewFriendsProvider.getInstance(main).getContactByFriendName(b) != null);
		assertEquals("我是老王", conversation(b, "3").getLastmessage());
		assertEquals("reply", NewFriendsProvider.getInstance(main).getContactByFriendName(b).getPhonenum());
		// The history still holds the single entry from the first message, so neither of these two
		// message types is added to the chat history.
		assertEquals(1, history().size());

		// 聊天界面开着：新消息直接出现在列表里，不再通知
		ListView list = comm.findViewById(R.id.chat_list);
		// Opening the first conversation starts ChatActivity. The assert that follows expects the
		// earlier notification to be gone once the chat is shown.
		shadowOf(list).performItemClick(0);
		chat = StandIn.next(comm, ChatActivity.class);
		assertNull(shadowOf(nm).getNotification(1));
		say(other, a, MsgBean.TYPE[3], "看到了吗", "filepath", "filesize");
		StandIn.await("列表刷新", 10000, () -> "看到了吗".equals(last().getMsg()));
		// With the chat open, the new message only updates the list; notification id 1 stays
		// absent.
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void voiceArrivesByFileTransferAndPlays() throws Exception {
		openChat(1);
		File voice = new File(main.getCacheDir(), "1500000000000.amr");
		// The voice file is written to the cache directory first, because the announcing message
		// carries its name and the transfer below reads its bytes.
		Files.write(voice.toPath(), "#!AMR\nvoice".getBytes(StandardCharsets.UTF_8));
		say(other, a, MsgBean.TYPE[0], "3秒语音", voice.getName(), "filesize");
		OutgoingFileTransfer out = new FileTransferManager(other).createOutgoingFileTransfer(a + "@xmpp.example/Smack");
		out.sendFile(voice, "send file");

		// The adapter count reaching 2 marks the voice row's arrival; row index 1 is that row in
		// the checks below.
		StandIn.await("语音行", 20000, () -> adapter().getCount() == 2);
		MsgBean got = last();
		assertEquals("record", got.getType());
		// Filestatus "0" together with a visible record_image marks the voice as unplayed. After
		// the click both change: the status becomes "1" and the image becomes GONE.
		assertEquals("0", got.getFilestatus());
		assertTrue(Files.readAllBytes(new File(got.getFilePath()).toPath()).length > 0);
		assertEquals(View.VISIBLE, row(1, R.id.record_image).getVisibility());

		row(1, R.id.formclient_row_msg).performClick();
		idle();
		assertEquals("1", history().get(1).getFilestatus());
		assertEquals(View.GONE, row(1, R.id.record_image).getVisibility());
	}

	@Test
	public void groupInvitationBecomesAConversation() throws Exception {
		login(0);
		// The expected conversation uses the room's local part "team" as its friend name, topic
		// "4", and the invitation reason as its last message.
		new MultiUserChat(other, "team@conference.xmpp.example").invite(a + "@xmpp.example", "下午开会");
		ListView list = comm.findViewById(R.id.chat_list);
		StandIn.await("邀请", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		CommunicationBean room = (CommunicationBean) list.getAdapter().getItem(0);
		assertEquals("team", room.getFriendname());
		assertEquals("4", room.getTopic());
		assertEquals("下午开会", room.getLastmessage());
	}
}
