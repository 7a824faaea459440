/*
 * Handles incoming presence packets for friend requests and friend removals. A subscribe or
 * subscribed presence that carries a requesttext property takes one of two paths, chosen by
 * whether the sender is already in the roster. An unknown sender is treated as a new request; a
 * known one is treated as accepting our request and gets a subscribed reply. Both paths store the
 * request text in requestMap, then send a friend_baseinfo IQ whose asynchronous result either
 * stores a verification record and posts a notification, or saves the friend and seeds a chat. An
 * unsubscribe presence deletes the sender's conversations, history and friend records.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.ContactBean;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 新的好友 异步监听好友请求 和删除好友
 * 
 */

public class MyPresenceListener implements PacketListener {

	private Context context;
	/**
	 * Request text keyed by bare user name. It is created lazily in addFriendName, filled on the
	 * packet thread and read and removed by insertNewFriend inside the IQ callback, hence the
	 * concurrent map.
	 */
	private Map<String, String> requestMap;

	public MyPresenceListener(Context context) {
		this.context = context;
	}

	@Override
	public void processPacket(Packet packet) {
		Presence presence = (Presence) packet;
		if (presence.getType() == Presence.Type.subscribe
				|| presence.getType() == Presence.Type.subscribed) {
			// Only presences whose XML holds a requesttext property element go further; any other
			// subscribe or subscribed presence is ignored.
			if (!packet.toXML().contains("<property><name>requesttext</name>")) {
				return;
			}
			String pFriendJid = packet.getFrom();
			Roster roster = XmppConnectionManager.getConnection(context)
					.getRoster();
			// The roster lookup picks the branch: no entry means someone is asking us, an existing
			// entry means they accepted.
			RosterEntry entry = roster.getEntry(pFriendJid);
			if (entry == null) {// 接收好友请求
				if (packet.getProperty("requesttext") != null) {
					// The bare name is the part before "@", so "alice@host/res" is stored under
					// "alice".
					addFriendName(packet.getFrom().split("@")[0],
							String.valueOf(packet.getProperty("requesttext")));
				} else {
					addFriendName(packet.getFrom().split("@")[0], "");
				}
				// 调用新的好友接口
				requestNewFriendInfo(pFriendJid.split("@")[0], "1", true);

			} else {// 接受别人的好友请求
				// Passing an empty text never overwrites text already stored for this name.
				addFriendName(packet.getFrom().split("@")[0], "");
				Presence response = new Presence(Presence.Type.subscribed);
				// The reply also carries a requesttext property so that it passes the same filter
				// on the receiving side.
				response.setProperty("requesttext", " ");
				response.setTo(pFriendJid);
				XmppConnectionManager.getConnection(context).sendPacket(
						response);
				// 调用接口 获取好友信息
				requestNewFriendInfo(pFriendJid.split("@")[0], "1", false);
			}
		}

		// Removes the sender's conversation list entry, chat history and friend row, in that
		// order. Only the new-friend deletion is guarded, so a failure there still lets the
		// refresh broadcast go out.
		if (presence.getType() == Presence.Type.unsubscribe) {// 删除好友 删除聊天
			final String deleteName = packet.getFrom().split("@")[0];
			CommunicationProvider.getInstance(context).deleteByUsername(
					MainApplication.getUsername(), deleteName);
			ChatHistoryProvider.getInstance(context).delete(
					MainApplication.getUsername(), deleteName);
			FriendsProvider.getInstance(context).deleteByFriendname(deleteName);
			try {
				NewFriendsProvider.getInstance(context)
						.deleteByFriendName(deleteName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent deteleIntent = new Intent();
			deteleIntent.setAction("b_detele_action");
			context.sendBroadcast(deteleIntent);
		}
	}

	/**
	 * The first call for a name stores its text even if empty; later calls replace it only with
	 * non-empty text. For example, ("bob","") then ("bob","hi") leaves "hi", and a further
	 * ("bob","") keeps "hi".
	 */
	private void addFriendName(String friendName, String text) {
		if (requestMap == null)
			requestMap = new ConcurrentHashMap<String, String>();
		if (!requestMap.containsKey(friendName)) {
			requestMap.put(friendName, text);
		} else if (!StrUtil.isEmpty(text)) {
			requestMap.put(friendName, text);
		}
	}

	/**
	 * 根据步骤获取好友必要信息
	 * 
	 * @param friendname
	 * @param step 获取数据的步骤
	 */
	private void requestNewFriendInfo(final String friendname,
			final String step, final boolean isRequest) {
		// With no live connection nothing is sent and no record is written, while the requestMap
		// entry stays in place.
		if (XmppConnectionManager.getConnection(context).isConnected()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "friend_baseinfo");

			// Builds a GET IQ with action friend_baseinfo and a single item carrying friendname
			// and step.
			ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
			reIQ.setTo("server@chat.example");
			reIQ.setType(IQ.Type.GET);

			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("friendname", friendname);
			itMap.put("step", step);
			reIQ.addItem(new ReItem(itMap));
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {
						@Override
						public void onResult(Map<String, Object> resultMap,
								List<ReItem> resultItems) {
							// Runs when the server answers. It only proceeds on success with a
							// non-empty friend list and takes friendid from the first returned
							// item.
							if (StrUtil.onSuccess(resultMap, "friend_baseinfo")) {
								List<FriendBean> list = ContactHelper
										.getNewFreindsInfoList(resultItems,
												resultMap);
								if (list.size() == 0)
									return;
								String friendId = (String) resultItems.get(0)
										.getMap().get("friendid");
								// isRequest carries the branch chosen in processPacket into this
								// callback.
								if (isRequest) {// 收到其他人好友请求消息
									insertNewFriend(friendname, resultItems,
											friendId);
								} else {// 别人同意自己好友请求再收到消息
									FriendsProvider.getInstance(context)
											.insert(list);
									dealNewFriend(friendname, friendId);
								}
							}
						}
					});
		}
	}

	/**
	 * 接收别人跟自己加好友处理
	 * 
	 * @param resultItems
	 * @param friendId
	 */
	private void insertNewFriend(String friendname, List<ReItem> resultItems,
			String friendId) {
		// Profile fields come from the first result item. temp is the stored request text and is
		// used both for the notification and as the record's description.
		String phone = (String) resultItems.get(0).getMap().get("phonenum");
		String realname = (String) resultItems.get(0).getMap().get("realname");
		String friendicon = (String) resultItems.get(0).getMap().get("icon");
		String temp = requestMap.get(friendname);
		NewFreindBean value;
		// The notification and the main-item row are created only when no verification record
		// exists yet for this friendid; the record itself is written either way.
		if (!NewFriendsProvider.getInstance(context).isExistByFrienid(
				String.valueOf(friendId))) {
			MainItemBean tmp = new MainItemBean();
			tmp.setTabid(301);
			tmp.setItem1(10000001);
			MainItemProvider.getInstance(context).insert(tmp);
			FriendBean bean = FriendsProvider.getInstance(context)
					.getContactByName(friendname);
			if (bean != null) {
				NotifyBuilder.creatNotify(context, friendname, "验证请求",
						UserHelper.ShowFriendName(bean) + "：" + temp,
						RequestActivity.class);
			} else {
				NotifyBuilder.creatNotify(context, friendname, "验证请求", friendname
						+ "：" + temp, RequestActivity.class);
			}
		}
		ContactBean addressRelateList = ContactProvider.getInstance(context)
				.getAddressBookByPhone(phone);
		// A matching local address-book entry replaces the server's realname with the locally
		// saved one.
		if (addressRelateList != null)// 判断本地是否有此人
			realname = addressRelateList.getRealname();
		value = new NewFreindBean();
		// friendId must be a decimal integer string here.
		value.setFriendid(Integer.valueOf(friendId));
		value.setFriendname(friendname);
		value.setPhonenum(phone);
		value.setRealname(realname);
		value.setDescription(temp);// 验证消息
		value.setFriendicon(friendicon);
		value.setCreatetime(DateUtils.getDate());
		value.setStatus(3);
		// 新的好友入库
		NewFriendsProvider.getInstance(context).insertFriendVerify(
				value);
		// 移除map信息
		requestMap.remove(friendname);
		// The map entry has already been removed, so a later request from the same name starts
		// fresh. These broadcasts tell listeners to reload the friend list and unread counts.
		Intent addFriendIntent = new Intent();
		addFriendIntent.setAction("b_AddFriend_Action");
		context.sendBroadcast(addFriendIntent);
		Intent checkUnReadIntent = new Intent();
		checkUnReadIntent.setAction("b_checkUnReadMsg_Action");
		context.sendBroadcast(checkUnReadIntent);
	}

	/**
	 * 对方已同意好友请求
	 * 
	 * @param name
	 */
	private void dealNewFriend(String name, String friendId) {
		// The welcome message and conversation row are created only when there is no chat history
		// with this friend, so a repeated acceptance adds no duplicates.
		String username = MainApplication.getUsername();
		MsgBean msgBean2 = new MsgBean("0", name, "亲，我们可以聊天了！",
				DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[3],
				username, "time", "filepath", "_", "1", "_", "filesize", "true");
		List<MsgBean> list = ChatHistoryProvider.getInstance(context)
				.getChatMsgByUserName(username, name);
		if (list == null || list.size() == 0) {
			ChatHistoryProvider.getInstance(context).insert(msgBean2);
			CommunicationBean bean = new CommunicationBean();
			bean.setType("0");
			bean.setTopic("8");
			bean.setUid("");
			bean.setUsername(username);
			bean.setFriendname(name);
			bean.setLastmessage("亲，我们可以聊天了！");
			bean.setCreatetime(DateUtils.getDate());
			bean.setUpdatetime(DateUtils.getDate());
			bean.setStatus("0");
			bean.setRemark("");
			bean.setMaxicode("");
			bean.setNewmsgcount(0);
			bean.setNewmucname("");
			CommunicationProvider.getInstance(context).insert(bean);
		}
		// If a verification record exists for this friend, its status is set to 2. Exceptions are
		// caught so the broadcasts below still go out.
		try {
			if (NewFriendsProvider.getInstance(context).isExistByFrienid(
					friendId)) {
				NewFriendsProvider.getInstance(context).updateStatusByFriendid(
						Integer.parseInt(friendId), 2);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent agreeIntent = new Intent();
		agreeIntent.setAction("b_agree_action");
		context.sendBroadcast(agreeIntent);
		Intent checkUnReadIntent = new Intent();
		checkUnReadIntent.setAction("b_checkUnReadMsg_Action");
		context.sendBroadcast(checkUnReadIntent);
	}

}
