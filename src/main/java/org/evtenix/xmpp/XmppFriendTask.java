/*
 * Keeps the local friend tables in step with the server. `getFriendCount` asks the server for the
 * friend count. If it differs from the local count, it calls `requestFriendsInfo`.
 * `requestFriendsInfo` fetches the full friend list, rewrites the friend table, records incoming
 * invitations as new-friend rows, and broadcasts UI refresh intents. It then prunes new-friend and
 * chat rows whose friend is no longer in the friend table. Both requests are sent as `ReIQ` GET
 * packets through `XmppConnectionManager.doSend`, and their results arrive asynchronously in
 * `onPacketListener.onResult`.
 */
package org.evtenix.xmpp;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.ContactBean;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 
 * @category 好友管理
 * 
 */
public class XmppFriendTask {
	private static XmppFriendTask INSTANCE;
	private Context context;

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static XmppFriendTask getInstance(final Context context) {
		// Only the context passed on the first call is kept; contexts passed on later calls are
		// ignored.
		if (INSTANCE == null) {
			INSTANCE = new XmppFriendTask(context);
		}
		return INSTANCE;
	}

	private XmppFriendTask(Context mContext) {
		this.context = mContext;
	}

	/**
	 * 请求好友信息
	 * 
	 * @param userId
	 * @param username
	 */
	public void requestFriendsInfo(final String userId, final String username) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "friends_update");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@xmpp.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userId);
		reIQ.addItem(new ReItem(itMap));
		// If the connection is absent or disconnected, `doSend` drops the request and this
		// callback never runs.
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> list) {
				if (StrUtil.onSuccess(map, "friends_update")) {
					List<FriendBean> friendbeans = ContactHelper
							.getFreindsInfoList(list, map);
					// An empty server list leaves the existing friend table untouched instead of
					// clearing it.
					if (!friendbeans.isEmpty()) {// 更新好友数据表
						// 先删除
						FriendsProvider.getInstance(context).deleteAll();

					}
					// 再插入
					for (int i = 0; i < friendbeans.size(); i++) {
						FriendBean bean = friendbeans.get(i);
						if (bean.getRelate().equals("-3")) {//同意
							XmppConnectionManager.getInstance().sendPrecese(bean.getFriendname(),
									Presence.Type.subscribed);
							FriendsProvider.getInstance(context).insertFriendBean(bean);
							//广播,刷新界面
							Intent agreeIntent = new Intent();
							agreeIntent.setAction("b_agree_action");
							context.sendBroadcast(agreeIntent);
						}
						if (bean.getRelate().equals("2")) {//直接添加
							FriendsProvider.getInstance(context).insertFriendBean(bean);
						}
						if (bean.getRelate().equals("-2")) {//邀请
							String temp = null;
							// An earlier request row from the same sender keeps its description,
							// which is copied onto the new row; a failed lookup leaves it null.
							if (NewFriendsProvider.getInstance(context).isExistByFrienid(bean.getFriendid()+"")) {
								try {
									//记录发送方的description(信息)
									NewFreindBean newFreindsBean = NewFriendsProvider.getInstance(context).getContactByFriendName(bean.getFriendname());
									if (!StrUtil.isEmpty(newFreindsBean.getDescription())) {
										temp = newFreindsBean.getDescription();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} 
							//判断该用户是否存在本地通讯录中
							//若存在,显示通讯录的名字,若不存在,需要服务器返回,若无,显示好友昵称
							String realname = null ;
							// Name priority: address-book name, then the server real name, then
							// the friend name. For example, with no contact match and an empty
							// real name, "bob" is shown as "bob".
							ContactBean addressRelateList = ContactProvider.getInstance(context).getAddressBookByPhone(bean.getPhonenum());
							if(addressRelateList!=null) {
								realname = addressRelateList.getRealname() ;
							} else {
								if(StrUtil.isEmpty(bean.getRealname())) {
									realname =  bean.getFriendname() ;
								} else {
									realname =  bean.getRealname();
								}
							}
							NewFreindBean newFreindBean = new NewFreindBean();
							newFreindBean.setFriendid(bean.getFriendid());
							newFreindBean.setFriendname(bean.getFriendname());
							newFreindBean.setPhonenum(bean.getPhonenum());
							newFreindBean.setRealname(realname);
							newFreindBean.setDescription(temp);
							newFreindBean.setFriendicon(bean.getIcon());
							newFreindBean.setCreatetime(DateUtils.getDate());
							// Status 3 marks a pending incoming invitation; the pruning pass below
							// only removes rows with status 2 or 4, so this row survives it.
							newFreindBean.setStatus(3);
							NewFriendsProvider.getInstance(context).insertFriendVerify(newFreindBean);
							//发送广播通知联系人界面时候需要显示新朋友
							Intent checkUnReadIntent = new Intent();
							checkUnReadIntent.setAction("b_checkUnReadMsg_Action");
							context.sendBroadcast(checkUnReadIntent);
						}
					}
					//广播,刷新好友列表
					Intent updateIntent = new Intent();
					updateIntent.setAction("b_UpdateFriendList_Aciton");
					context.sendBroadcast(updateIntent);
                    //检查新朋友表
					List<NewFreindBean> newFriendsList = NewFriendsProvider.getInstance(context).getAll();
					for (NewFreindBean newFreindBean : newFriendsList) {
						// Rows with status 2 or 4 are removed when their friend name, lowercased,
						// is no longer in the friend table, because the friend table was just
						// rewritten from the server.
						if(newFreindBean.getStatus().intValue() == 2 || newFreindBean.getStatus().intValue() ==4 ){
							if(!FriendsProvider.getInstance(context).isFriendExists(newFreindBean.getFriendname().toLowerCase())) {
								try {
									NewFriendsProvider.getInstance(context).deleteByFriendName(newFreindBean.getFriendname());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					//检查聊天表
					List<CommunicationBean> tmp = CommunicationProvider.getInstance(context).getChatListAll();
					if(tmp != null && !tmp.isEmpty()){
						for (CommunicationBean communicationBean : tmp) {
							// Chats are kept only for names still in the friend table; the check
							// lowercases the name, but the delete uses the name as stored.
							if(!FriendsProvider.getInstance(context).isFriendExists(communicationBean.getFriendname().toLowerCase())) {
								CommunicationProvider.getInstance(context).deleteByUsername(username,communicationBean.getFriendname());
							}
						}
					}
				}
			}
		});

	}
	/**
	 * 获取好友个数
	 * @param userId
	 * @param username
	 */
	public void getFriendCount(final String userId, final String username) {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			// `getConnection` may build a new connection here; the request is only sent if that
			// connection already reports connected.
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "search_friend_count");
				ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
				reIQ.setTo("server@xmpp.example");
				reIQ.setType(IQ.Type.GET);

				Map<String, Object> itMap = new HashMap<String, Object>();
				itMap.put("uid", userId);
				reIQ.addItem(new ReItem(itMap));
				XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> map, List<ReItem> list) {
						if (StrUtil.onSuccess(map, "search_friend_count")) {
							if(list.size() != 0){
								// Only the first item is read, and its count is expected as a
								// string.
								String count = (String) list.get(0).getMap().get("count");
								try {
									// For example, a server count of "5" against 4 local rows
									// triggers a full `requestFriendsInfo`; equal counts do
									// nothing.
									if (FriendsProvider.getInstance(context).getCount() != Long.valueOf(count)) {
										requestFriendsInfo(userId, username);
									} 
								} catch (NumberFormatException e) {
									// A non-numeric count is logged and causes no refresh.
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		}
	}
}
