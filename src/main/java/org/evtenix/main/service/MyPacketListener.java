/*
 * Server packets arrive here. Any ReIQ that carries an "action" key is handed to the application's
 * packet observer, and for the "notify_list" action each returned item is turned into local
 * records and signals. dealNotify picks a branch by the item's typeid string and parses the item's
 * "json" attribute as an array. Depending on the branch, each array element produces broadcasts,
 * conversation and chat-history rows, notify rows with a matching main-item row, or a status-bar
 * notification from NotifyBuilder. Each call to dealNotify ends with one unread-check broadcast.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.SpecialContactActivity;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NotifyBean;
import org.evtenix.main.sql.dao.core.NotifyProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class MyPacketListener implements PacketListener {
    /**
     * This context is used to reach every provider instance and to send every broadcast in this
     * listener.
     */
    private Context context;

    public MyPacketListener(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(Packet packet) {
        // Error packets take this branch and so never reach the ReIQ handling, even if they are
        // ReIQ instances; packets that are neither an error nor a ReIQ are ignored.
        if (packet.getError() != null) {
            Map<String, Object> faimap = new HashMap<String, Object>();
            faimap.put("errorCode", packet.getError().getCode());
            faimap.put("errorMessage", packet.getError().getMessage());
            faimap.put("errorType", packet.getError().getType());
            faimap.put("errorCondition", packet.getError().getCondition());
        } else if (packet instanceof ReIQ) {
            ReIQ reIQ = (ReIQ) packet;
            // Only a ReIQ whose map has an "action" key goes further, and the observer receives it
            // for every action value, before any notify handling runs.
            if (reIQ.getMap().containsKey("action")) {
                // 提交异步请求结果给PacketObser的监听者
                MainApplication.getPacketOberser().setPacket(reIQ);
                // The constant comes first, so a null action value just fails the test and no item
                // is processed.
                if ("notify_list".equals(reIQ.getMap().get("action"))) {
                    dealNotify(reIQ.getItems());
                }
            }
        }
    }

    /**
     * 处理催单，促销，平台等提醒
     */
    private void dealNotify(List<ReItem> items) {
        // Items are handled in list order; an empty list goes straight to the final broadcast.
        for (int i = 0; i < items.size(); i++) {
            ReItem item = items.get(i);
            Map<String, Object> itemAttribute = item.getMap();
            // typeid is compared as a String, so an item whose typeid is absent or stored as a
            // number matches no branch and only counts toward the final broadcast.
            if ("33511".equals(itemAttribute.get("typeid"))) {//合作推广协议
                // The try covers the whole element loop, so a failing element stops the elements
                // after it in this item, while inserts and broadcasts already made for earlier
                // elements stay in place.
                try {
                    // A missing "json" attribute becomes the text "null", which is not an array,
                    // so the constructor throws JSONException and the whole item is skipped.
                    JSONArray riskarray = new JSONArray(String.valueOf(itemAttribute.get("json")));
                    List<CooperateBean> listBean = new ArrayList<CooperateBean>();
                    // Each array element triggers its own broadcast, rows and notification, so an
                    // array of three elements gives three of each.
                    for (int k = 0; k < riskarray.length(); k++) {
                        JSONObject Js = (JSONObject) riskarray.get(k);
                        CooperateBean riskbean = new CooperateBean();
                        // A missing key makes Js.get throw JSONException, which the catch below
                        // handles.
                        riskbean.setSellername(String.valueOf(Js.get("sellername")));
                        // The id values must be integer-valued; Integer.valueOf on other text
                        // throws NumberFormatException, which the JSONException catch does not
                        // take, so it leaves this method.
                        riskbean.setSellerid(Integer.valueOf(Js.get("sellerid").toString()));
                        riskbean.setPreferid(Integer.valueOf(Js.get("preferid").toString()));
                        riskbean.setTitle(String.valueOf(Js.get("title")));
                        riskbean.setCooperid(Integer.valueOf(Js.get("cooperid").toString()));
                        riskbean.setStarttime(String.valueOf(Js.get("starttime")));
                        riskbean.setEndtime(String.valueOf(Js.get("endtime")));
                        listBean.add(riskbean);

                        // 发消息,更新ui
                        Intent intent = new Intent();
                        // Receivers get the ids as strings in the extras, not the Integer values
                        // parsed into the CooperateBean.
                        intent.setAction("b_notify_action");
                        intent.putExtra("invitename", String.valueOf(Js.get("sellername")));
                        intent.putExtra("cooperid", String.valueOf(Js.get("cooperid").toString()));
                        intent.putExtra("preferid", String.valueOf(Js.get("preferid").toString()));
                        context.sendBroadcast(intent);


                        //处理通知提醒
                        String username = MainApplication.getUsername();
                        String receiver = String.valueOf(Js.get("sellername"));
                        String cid = String.valueOf(Js.get("cooperid").toString());
                        String prfid = String.valueOf(Js.get("preferid").toString());
                        // 增加订阅
                        CommunicationBean cb = new CommunicationBean();
                        cb.setType("0");    //普通
                        cb.setTopic("8");    //  合作推广和促销
                        // The cooperation id goes into uid and the prefer id into remark, so
                        // cooperid 12 and preferid 7 give uid "12" and remark "7"; the chat
                        // message below repeats them.
                        cb.setUid(cid);
                        cb.setUsername(username);
                        cb.setFriendname(receiver);

                        cb.setLastmessage("合作推广协议等待确认");
                        // Create and update times are both taken from the local clock at handling
                        // time, not from the server data.
                        cb.setCreatetime(DateUtils.getDate());
                        cb.setUpdatetime(DateUtils.getDate());
                        cb.setStatus("0");
                        cb.setRemark(prfid);
                        cb.setMaxicode("");
                        cb.setNewmucname("");
                        cb.setNewmsgcount(0);
                        CommunicationProvider.getInstance(context).insert(cb);

                        // 记录聊天信息
                        MsgBean msgBean = new MsgBean();
                        // The seller is the sender and the current user the receiver, the reverse
                        // of the 33512 branch, where the current user is the sender.
                        msgBean.setUserName(receiver); //对应的好友
                        msgBean.setReceive(username);
                        msgBean
                                .setDate(DateUtils.getDate());
                        msgBean.setType(MsgBean.TYPE[7]);
                        msgBean.setMsgstatus("1"); // 已读状态
                        msgBean.setFrom(MsgBean.FROM_TYPE[0]);
                        msgBean.setMuc("_");
                        msgBean.setMsg("合作推广协议等待确认 "
                                + "     点击查看详情"); // 消息内容
                        // filePath and filesize hold the cooperation id and prefer id here, not
                        // file data.
                        msgBean.setFilePath(cid);
                        msgBean.setFilesize(prfid);
                        msgBean.setFilestatus("0");
                        msgBean.setRemarkmuc("");
                        msgBean.set_id("");
                        msgBean.setTime("");
                        //存储消息
                        ChatHistoryProvider.getInstance(context).insert(msgBean);

                        //通知提醒
                        NotifyBuilder.creatNotify(context, String.valueOf(Js.get("sellername")), "发来消息", "合作推广协议等待确认", MainActivity.class);

                    }
                } catch (JSONException e) {
                    // The failure is only printed, and the outer loop moves on to the next item.
                    e.printStackTrace();
                }
            } else if ("33512".equals(itemAttribute.get("typeid"))) {//合作推广协议确认
                // This branch writes a conversation row and a chat message per element, but unlike
                // 33511 it raises no status-bar notification.
                try {
                    JSONArray riskarray = new JSONArray(String.valueOf(itemAttribute.get("json")));
                    List<CooperateBean> listBean = new ArrayList<CooperateBean>();
                    for (int k = 0; k < riskarray.length(); k++) {
                        JSONObject Js = (JSONObject) riskarray.get(k);
                        CooperateBean riskbean = new CooperateBean();
                        // The array for this branch must carry commenderid, commendername,
                        // additional and subscribe rather than the seller fields; a missing key
                        // throws JSONException.
                        riskbean.setCommenderid(Integer.valueOf(Js.get("commenderid").toString()));
                        riskbean.setCommendername(String.valueOf(Js.get("commendername")));
                        riskbean.setPreferid(Integer.valueOf(Js.get("preferid").toString()));
                        riskbean.setCooperid(Integer.valueOf(Js.get("cooperid").toString()));
                        riskbean.setAdditional(String.valueOf(Js.get("additional")));
                        riskbean.setSubscribe(String.valueOf(Js.get("subscribe")));
                        listBean.add(riskbean);

                        // 发消息,更新ui
                        Intent intent = new Intent();
                        intent.setAction("b_notify_action_33512");
                        intent.putExtra("invitename", String.valueOf(Js.get("commendername")));
                        intent.putExtra("cooperid", String.valueOf(Js.get("cooperid").toString()));
                        intent.putExtra("preferid", String.valueOf(Js.get("preferid").toString()));
                        // subscribe is sent in the broadcast and is also stored in the row's
                        // maxicode field below.
                        intent.putExtra("subscribe", String.valueOf(Js.get("subscribe").toString()));
                        context.sendBroadcast(intent);

                        /**
                         * 处理接口返回的 (程序内提醒)
                         */

                        String contactName = String.valueOf(Js.get("commendername"));
                        String cid = String.valueOf(Js.get("cooperid").toString());
                        String prfid = String.valueOf(Js.get("preferid").toString());
                        String subscribe = String.valueOf(Js.get("subscribe").toString());

                        CommunicationBean cb = new CommunicationBean();
                        cb.setType("0");
                        // Topic "6" here differs from "8" in the 33511 branch and from "4" in the
                        // group-chat listeners.
                        cb.setTopic("6");  //合作推广确认后
                        cb.setUid(cid);
                        cb.setUsername(MainApplication.getUsername());
                        cb.setFriendname(contactName);

                        cb.setLastmessage("我已确认协议，谢谢！");
                        cb.setCreatetime(DateUtils.getDate());
                        cb.setUpdatetime(DateUtils.getDate());
                        cb.setStatus("0");
                        cb.setRemark(prfid);
                        cb.setMaxicode(subscribe);
                        cb.setNewmucname("");
                        cb.setNewmsgcount(0);
                        // 插入数据库
                        CommunicationProvider.getInstance(context).insert(cb);
                        // 记录聊天信息
                        MsgBean msgBean = new MsgBean();
                        // The current user is the sender and the contact is the receiver, with the
                        // fixed confirmation text as the body.
                        msgBean.setUserName(MainApplication.getUsername());
                        msgBean.setReceive(contactName);
                        msgBean.setDate(DateUtils.getDate());
                        msgBean.setType(MsgBean.TYPE[3]);
                        msgBean.setMsgstatus("1"); // 已读状态
                        msgBean.setFrom(MsgBean.FROM_TYPE[0]);
                        msgBean.setMuc("_");
                        msgBean.setMsg("我已确认协议，谢谢！"); // 消息内容
                        msgBean.setFilePath("");
                        msgBean.setFilesize("");
                        msgBean.setFilestatus("0");
                        msgBean.setRemarkmuc("");
                        msgBean.set_id("");
                        msgBean.setTime("");
                        //对数据库更改
                        ChatHistoryProvider.getInstance(context).insert(msgBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("33401".equals(itemAttribute.get("typeid"))) {//平台提醒
                try {
                    JSONArray riskarray = new JSONArray(String.valueOf(itemAttribute.get("json")));
                    List<NotifyBean> listBean = new ArrayList<NotifyBean>();
                    for (int k = 0; k < riskarray.length(); k++) {
                        JSONObject Js = (JSONObject) riskarray.get(k);
                        NotifyBean riskbean = new NotifyBean();
                        // message is read with get, so an element without it throws JSONException
                        // and the rest of the array is dropped.
                        riskbean.setContent(String.valueOf(Js.get("message").toString()));
                        listBean.add(riskbean);
                        //go to db
                        riskbean.setType(1);
                        riskbean.setTime(DateUtils.getDate());
                        NotifyProvider.getInstance(context).insert(riskbean);

                        // set mainitemdbprovider
                        MainItemBean mainItemBean = new MainItemBean();
                        // Each element adds its own main-item row with tabid 302 and item1
                        // 10000002. Across the four notify branches, NotifyBean type n pairs with
                        // item2 10000000 + n, so 33403 gives type 3 and item2 10000003.
                        mainItemBean.setTabid(302);
                        mainItemBean.setItem1(10000002);
                        mainItemBean.setItem2(10000001);
                        MainItemProvider.getInstance(context).insert(mainItemBean);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("33402".equals(itemAttribute.get("typeid"))) {//交易提醒
                try {
                    JSONArray riskarray = new JSONArray(String.valueOf(itemAttribute.get("json")));
                    List<NotifyBean> listBean = new ArrayList<NotifyBean>();
                    for (int k = 0; k < riskarray.length(); k++) {
                        JSONObject Js = (JSONObject) riskarray.get(k);
                        NotifyBean riskbean = new NotifyBean();
                        riskbean.setContent(String.valueOf(Js.get("message").toString()));
                        riskbean.setType(2);
                        riskbean.setTime(DateUtils.getDate());
                        listBean.add(riskbean);
                        //go to db
                        NotifyProvider.getInstance(context).insert(riskbean);
                        //set main notify
                        MainItemBean mainItemBean = new MainItemBean();
                        mainItemBean.setTabid(302);
                        mainItemBean.setItem1(10000002);
                        mainItemBean.setItem2(10000002);
                        MainItemProvider.getInstance(context).insert(mainItemBean);

                        // Of the four notify branches, only this one raises a status-bar
                        // notification; it targets SpecialContactActivity and uses the element's
                        // message as its text.
                        NotifyBuilder.creatNotify(context, "系统", "交易提示", String.valueOf(Js.get("message").toString()), SpecialContactActivity.class);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("33403".equals(itemAttribute.get("typeid"))) {// 账务提醒
                try {
                    JSONArray riskarray = new JSONArray(String.valueOf(itemAttribute.get("json")));
                    List<NotifyBean> listBean = new ArrayList<NotifyBean>();
                    for (int k = 0; k < riskarray.length(); k++) {
                        JSONObject Js = (JSONObject) riskarray.get(k);
                        NotifyBean riskbean = new NotifyBean();
                        riskbean.setContent(String.valueOf(Js.get("message").toString()));
                        riskbean.setType(3);
                        riskbean.setTime(DateUtils.getDate());
                        listBean.add(riskbean);
                        // This is the same as the 33402 branch except for type 3 and item2
                        // 10000003, and it raises no status-bar notification.
                        NotifyProvider.getInstance(context).insert(riskbean);

                        //set main notify
                        MainItemBean mainItemBean = new MainItemBean();
                        mainItemBean.setTabid(302);
                        mainItemBean.setItem1(10000002);
                        mainItemBean.setItem2(10000003);
                        MainItemProvider.getInstance(context).insert(mainItemBean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("33404".equals(itemAttribute.get("typeid"))) {// 催单提醒
                try {
                    JSONArray riskarray = new JSONArray(String.valueOf(itemAttribute.get("json")));
                    List<NotifyBean> listBean = new ArrayList<NotifyBean>();
                    for (int k = 0; k < riskarray.length(); k++) {
                        JSONObject Js = (JSONObject) riskarray.get(k);
                        NotifyBean riskbean = new NotifyBean();
                        riskbean.setContent(String.valueOf(Js.get("message").toString()));
                        // Type 4 and item2 10000004 follow the same pairing, and again no
                        // status-bar notification is raised.
                        riskbean.setType(4);
                        riskbean.setTime(DateUtils.getDate());
                        listBean.add(riskbean);

                        //go to db
                        NotifyProvider.getInstance(context).insert(riskbean);
                        //set main notify
                        MainItemBean mainItemBean = new MainItemBean();
                        mainItemBean.setTabid(302);
                        mainItemBean.setItem1(10000002);
                        mainItemBean.setItem2(10000004);
                        MainItemProvider.getInstance(context).insert(mainItemBean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("33801".equals(itemAttribute.get("typeid"))) {
                // 发消息,更新ui
                Intent intent = new Intent();
                // The json attribute is forwarded unparsed, and a missing one arrives as the text
                // "null"; no rows are written for this typeid.
                intent.setAction("b_notify_action_33801");
                intent.putExtra("json", String.valueOf(itemAttribute.get("json")));
                context.sendBroadcast(intent);
            }
        }
        // 发消息
        Intent intent2 = new Intent();
        // This is sent once after all items, whether or not any branch matched, so it follows
        // every notify_list reply, even an empty one.
        intent2.setAction("b_checkUnReadMsg_Action");
        context.sendBroadcast(intent2);
    }

}
