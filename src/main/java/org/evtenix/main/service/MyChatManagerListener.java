/*
 * Attaches a message listener to every chat Smack creates, whether it was started locally or not,
 * and routes each incoming one-to-one message by the type parsed from its body. Messages whose XML
 * mentions the offline-delivery namespace are skipped, as are bodies that do not parse or carry no
 * type. A voice record holding a bare file name is parked in MyFileTransferListener until the file
 * arrives. Verify, cooperation-check, friend-reply and ordinary messages each write their own rows
 * and broadcasts. Every type except cooperation checks then runs a shared tail: a tab row, refresh
 * broadcasts and an optional notification.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.yx.common.lib.core.utils.DateUtils;

public class MyChatManagerListener implements ChatManagerListener {
	private Context context;

	public MyChatManagerListener(Context context) {
		this.context = context;
	}

	@Override
	public void chatCreated(final Chat chat, boolean createdLocally) {
		chat.addMessageListener(new MessageListener() {
			@Override
			public void processMessage(Chat messageChat, Message message) {
				// The whole message is dropped if its serialized XML contains the offline
				// namespace string anywhere.
				if (!message.toXML().toString()
						.contains("http://jabber.org/protocol/offline")) {
					MsgBean msgBean = MsgBean.analyseMsgBody(message.getBody());
					if (msgBean != null) {
						// 对应最新联系人
						String fromuser = msgBean.getUserName();
						if (msgBean.getType() != null) {
							// A path with no "/" is only the sender's file name. It becomes the
							// cache key that MyFileTransferListener later matches against the
							// received file. Returning here stores nothing until the transfer
							// completes. A record path that contains "/" falls through to the
							// ordinary chat branch.
							if (msgBean.getType().equals("record")
									&& !msgBean.getFilePath().contains("/")) {
								// 直接传送的语音消息，等待文件传输完成后再处理
								MyFileTransferListener.getInstance(context)
										.addFileMsg(msgBean.getFilePath(),
												msgBean);
								return;
							}
							// 验证消息
							else if (msgBean.getType().equals("verify")) {
								// A verify message only adds a conversation row with topic "3" and
								// the message text. It writes no chat history, then continues to
								// the shared tail.
								CommunicationBean tmpBean = new CommunicationBean();
								// 对应会话状态表
								tmpBean.setType("0"); // 单聊
								tmpBean.setTopic("3"); // 新朋友验证消息
								tmpBean.setUid("");
								tmpBean.setUsername(MainApplication
										.getUsername());
								tmpBean.setFriendname(fromuser);
								tmpBean.setLastmessage(msgBean.getMsg());
								tmpBean.setCreatetime(msgBean.getDate());
								tmpBean.setUpdatetime(msgBean.getDate());
								tmpBean.setStatus("0");
								tmpBean.setRemark("");
								tmpBean.setMaxicode("");
								tmpBean.setNewmsgcount(0);
								tmpBean.setNewmucname("");
								CommunicationProvider.getInstance(context)
										.insert(tmpBean);
							} else if (msgBean.getType().equals(
									"cooperdetail_check")) {
								// A cooperation check writes a conversation row with a fixed
								// summary and a history row whose filePath holds the original
								// message content. It broadcasts that content as "coopermsg" and
								// always notifies. It then returns, so the shared tail and its
								// chat-status check do not run.
								CommunicationBean tmpBean = new CommunicationBean();
								// 对应会话状态表
								tmpBean.setType("0"); // 单聊
								tmpBean.setTopic("8"); // 接受商务消息
								tmpBean.setUid("");
								tmpBean.setUsername(MainApplication
										.getUsername());
								tmpBean.setFriendname(fromuser);
								tmpBean.setLastmessage("合作推广协议审阅!");
								tmpBean.setCreatetime(msgBean.getDate());
								tmpBean.setUpdatetime(msgBean.getDate());
								tmpBean.setStatus("0");
								tmpBean.setRemark("");
								tmpBean.setMaxicode("");
								tmpBean.setNewmsgcount(0);
								tmpBean.setNewmucname("");
								CommunicationProvider.getInstance(context)
										.insert(tmpBean);
								// 对应聊天记录表
								MsgBean tmp = new MsgBean();
								tmp.setReceive(MainApplication.getUsername());
								tmp.setUserName(fromuser);
								tmp.setDate(DateUtils.getDate());
								tmp.setType(MsgBean.TYPE[6]);
								tmp.setMsgstatus("1");
								tmp.setFrom(MsgBean.FROM_TYPE[0]);
								tmp.setMuc("_");
								tmp.setMsg("合作推广协议审阅    点击查看详情");
								tmp.setFilePath(msgBean.getMsg());
								tmp.setFilesize("");
								tmp.setFilestatus("");
								tmp.setRemarkmuc("");
								tmp.set_id("");
								tmp.setTime("");

								// A -1 result from the first insert triggers exactly one more
								// attempt, whose result is not checked.
								if (ChatHistoryProvider
										.getInstance(context).insert(tmp) == -1) {
									ChatHistoryProvider.getInstance(context)
											.insert(tmp);
								}

								Intent intent = new Intent();
								intent.setAction("b_ChatMsgReceiver_Action");
								intent.putExtra("FROMUSER", fromuser);
								context.sendBroadcast(intent);
								Intent intentcomm = new Intent();
								intentcomm.setAction("b_CooperDetailCheck_Action");
								intentcomm.putExtra("coopermsg",
										msgBean.getMsg());
								context.sendBroadcast(intentcomm);

								NotifyBuilder.creatNotify(context, fromuser,
										"发来消息", "合作推广协议等待审阅!",
										MainActivity.class);
								return;
							} // 是否为新朋友验证回复
							else if (msgBean.getType().equals(
									"addfriend_reply")) {
								// A friend reply is stored as a new-friend row marked by phonenum
								// "reply" and status 0, along with a tab row. It then continues to
								// the shared tail, so "b_checkUnReadMsg_Action" is broadcast twice
								// for it.
								NewFreindBean tmpBean = new NewFreindBean();
								// 存储新朋友消息列表
								tmpBean.setFriendid(0);
								tmpBean.setFriendname(msgBean.getUserName());
								tmpBean.setRealname(msgBean.getUserName());
								tmpBean.setPhonenum("reply");
								tmpBean.setDescription("");
								tmpBean.setCreatetime(msgBean.getDate());
								tmpBean.setStatus(0); // 未被查看
								NewFriendsProvider.getInstance(context)
										.insertFriendVerify(tmpBean);

								MainItemBean mainItemBean = new MainItemBean();
								mainItemBean.setTabid(301);
								mainItemBean.setItem1(10000001);
								MainItemProvider.getInstance(context).insert(
										mainItemBean);
								Intent intentaddfriend = new Intent();
								intentaddfriend.setAction("b_AddFriend_Action");
								context.sendBroadcast(intentaddfriend);
								Intent intentcheckAlert = new Intent();
								intentcheckAlert
										.setAction("b_checkUnReadMsg_Action");
								context.sendBroadcast(intentcheckAlert);
							} else {
								// 聊天消息
								try {
									// Unread status "0" is stored as "1". A null status throws
									// inside the try, is only logged, and the message is still
									// stored.
									if (msgBean.getMsgstatus().equals("0")) {
										msgBean.setMsgstatus("1");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Only records that reach this branch, meaning their path contains
								// "/", get file status "0".
								if (msgBean.getType().equals("record")) {
									msgBean.setFilestatus("0");
								}
								// The history row is written before the broadcast, so a receiver
								// reacting to "b_ChatMsgReceiver_Action" already finds the new
								// message.
								ChatHistoryProvider.getInstance(context)
										.insert(msgBean);
								Intent intent = new Intent();
								intent.setAction("b_ChatMsgReceiver_Action");
								intent.putExtra("FROMUSER", fromuser);
								context.sendBroadcast(intent);

								CommunicationBean tmpBean = new CommunicationBean();
								// 对应会话状态表
								tmpBean.setType("0"); // 单聊
								tmpBean.setTopic("8"); // 接受商务消息
								tmpBean.setUid("");
								tmpBean.setUsername(MainApplication
										.getUsername());
								tmpBean.setFriendname(fromuser);
								tmpBean.setLastmessage(msgBean.getMsg());
								tmpBean.setCreatetime(msgBean.getDate());
								tmpBean.setUpdatetime(msgBean.getDate());
								tmpBean.setStatus("0");
								tmpBean.setRemark("");
								tmpBean.setMaxicode("");
								tmpBean.setNewmsgcount(0);
								tmpBean.setNewmucname("");
								CommunicationProvider.getInstance(context)
										.insert(tmpBean);
							}

							// 更新tab对应的所有业务
							MainItemBean mainItemBean = new MainItemBean();
							// Shared tail for verify, friend-reply and ordinary messages; the
							// cooperation branch and parked records never get here.
							mainItemBean.setTabid(200);
							mainItemBean.setItem1(10000001);
							MainItemProvider.getInstance(context).insert(
									mainItemBean);

							// 更新最近聊天消息
							Intent intentcomm = new Intent();
							intentcomm.setAction("b_Communication_Action");
							context.sendBroadcast(intentcomm);
							// After this broadcast a notification is raised only when
							// getChatStatus() is not 1. It opens RequestActivity for friend
							// replies and ChatActivity for everything else.
							Intent intentcheckAlert = new Intent();
							intentcheckAlert.setAction("b_checkUnReadMsg_Action");
							context.sendBroadcast(intentcheckAlert);
							// 接受信息提示
							if (MainApplication.getInstance().getChatStatus() != 1) {
								// 验证信息，直接转到新朋友验证界面
								if (msgBean.getType().equals("addfriend_reply")) {
									// 产生提示
									NotifyBuilder.creatNotify(context, fromuser,
											"回复消息", "新消息提醒!",
											RequestActivity.class);
								} else {
									// 产生提示
									NotifyBuilder.creatNotify(context, fromuser,
											"发来消息", "新消息提醒!", ChatActivity.class);
								}
							}
						}
					}
				}
			}
		});
	}

}
