/*
 * One end-to-end Robolectric test in which a second XMPP client sends a friend request, then a
 * mutual subscription, then a roster removal to a logged-in app. After each step it waits until
 * the app's local providers (NewFriendsProvider, FriendsProvider, ChatHistoryProvider) reflect the
 * change. It also checks the notification, the contacts tab badge and the broadcast the app
 * produces. All steps share one login and must run in order, because the acceptance step relies on
 * the app having added the other user first.
 */
package org.evtenix.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.evtenix.main.MainActivity;
import org.evtenix.main.StandIn;
import org.evtenix.main.contact.ContactJobsTest;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.business.R;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 另一部手机发来的好友请求、同意和删除。 */
@RunWith(RobolectricTestRunner.class)
public class FriendPresenceTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void aRequestAnAcceptanceAndARemovalArriveFromTheOtherPhone() throws Exception {
		String me = StandIn.account("123456"), ask = ContactJobsTest.person("ask"), yes = ContactJobsTest.person("yes");
		MainActivity main = StandIn.login(me, "123456");

		// 请求：新的联系人（状态 3）、“验证请求”通知、通讯录首页的红点
		ContactJobsTest.request(ContactJobsTest.phone(ask), me, "你好，我是阿克");
		StandIn.await("新的联系人", 10000, () -> NewFriendsProvider.getInstance(main).isExistByFriendname(ask));
		NewFreindBean row = NewFriendsProvider.getInstance(main).getContactByFriendName(ask);
		assertEquals(3, row.getStatus().intValue());
		assertEquals("你好，我是阿克", row.getDescription());
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(ask + ": 验证请求", n.tickerText.toString());
		Activity hub = StandIn.tab(main, "CONTACT");
		assertEquals(View.VISIBLE, hub.findViewById(R.id.nfnotify_image).getVisibility());

		// 同意：我先加了对方，对方同意后成为好友，并有一句招呼
		XMPPConnection app = XmppConnectionManager.getConnection(main), cy = StandIn.other(yes, "123456");
		// In Smack's manual mode the other client does not answer subscription requests on its
		// own, so the only reply the app sees is the subscribed presence that is sent by hand
		// below.
		cy.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		// The app's own connection adds the entry first, so the subscribed presence that follows
		// answers a request the app actually made.
		app.getRoster().createEntry(yes + "@xmpp.example", "", null);
		Presence ok = new Presence(Presence.Type.subscribed);
		ok.setProperty("requesttext", " ");
		ok.setTo(me + "@xmpp.example");
		cy.sendPacket(ok);
		StandIn.await("好友入库", 10000, () -> FriendsProvider.getInstance(main).isFriendExists(yes));
		StandIn.await("招呼", 10000, () -> ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, yes) != null);
		// An ItemType of both on the other client's roster shows that the app sent its own
		// subscribed back, which makes the subscription two-way.
		StandIn.await("应用回了 subscribed", 10000, () -> ContactJobsTest.type(cy, me) == RosterPacket.ItemType.both);

		// 删除：对方把我从名册删掉，本地好友、聊天记录一并删除
		cy.getRoster().removeEntry(cy.getRoster().getEntry(me + "@xmpp.example"));
		// After the other client removes its roster entry, both the local friend row and the chat
		// history with that user are expected to be gone.
		StandIn.await("好友删除", 10000, () -> !FriendsProvider.getInstance(main).isFriendExists(yes));
		assertEquals(null, ChatHistoryProvider.getInstance(main).getChatMsgByUserName(me, yes));
		boolean told = false;
		// Several broadcasts may have been sent, so the loop ORs together a match against every
		// recorded intent rather than looking only at the last one.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			told |= "b_detele_action".equals(i.getAction());
		assertTrue(told);
		assertFalse(NewFriendsProvider.getInstance(main).isExistByFriendname(yes));
	}
}
