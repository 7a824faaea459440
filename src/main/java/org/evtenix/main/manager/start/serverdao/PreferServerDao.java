/*
 * Sends prefer records to the chat server over XMPP and relays each outcome to the Handler passed
 * to the constructor. Every method assembles an action map, a ReIQ of type GET addressed from the
 * current user's JID to the server account, and one ReItem of fields, then hands it to
 * XmppConnectionManager with an onPacketListener. The listener matches the reply with
 * StrUtil.onSuccess on the same action name and posts a what code. The codes are 4 with a new
 * server id, 2 for an empty insert reply, 5 after an update, 6 with local id and position, 7 with
 * a parsed list, 4 for an empty list, or 3 on failure. Most optional text fields pass through
 * StrUtil.dealEmpty before sending, and requests are independent except for the shared handler.
 */
package org.evtenix.main.manager.start.serverdao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.evtenix.main.MainApplication;
import org.evtenix.main.manager.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class PreferServerDao {

    /**
     * Target of every reply message; set only by the constructor.
     */
    private Handler handler;

    public PreferServerDao(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * 添加,成功后返回该item的serverid
     */
    public void insert2Server(final PreferBean bean) {
        // Adds a prefer record. Unlike the other inserts, it also sends the bean's server id.
        // Success with items posts what 4 with the first item's id, success with no items posts 2,
        // and failure posts 3.
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add_prefer");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();
        itmap.put("uid", appContext.getUserid());
        itmap.put("id", bean.getServerid());
        // Optional text fields go through StrUtil.dealEmpty, while preferid, sellerid and cid are
        // put exactly as their getters return them.
        itmap.put("endtime", StrUtil.dealEmpty(bean.getEndtime()));
        itmap.put("starttime", StrUtil.dealEmpty(bean.getStarttime()));
        itmap.put("preferid", bean.getPreferid());
        itmap.put("sellerid", bean.getSellerid());
        itmap.put("cid", bean.getCid());
        itmap.put("discount", StrUtil.dealEmpty(bean.getDiscount()));
        itmap.put("rate", StrUtil.dealEmpty(bean.getRate()));
        itmap.put("price", StrUtil.dealEmpty(bean.getPrice()));
        itmap.put("agreeterms", StrUtil.dealEmpty(bean.getAgreeterms()));

        itmap.put("prefertitle", StrUtil.dealEmpty(bean.getPrefertitle()));
        itmap.put("description", StrUtil.dealEmpty(bean.getDescription()));
        itmap.put("sellername", StrUtil.dealEmpty(bean.getSellername()));
        itmap.put("prefername", StrUtil.dealEmpty(bean.getPrefername()));
        // dealEmpty runs before replaceAll, so the quote escaping applies to its result: a"b is
        // sent as a&quot;b.
        itmap.put("maxicode", StrUtil.dealEmpty(bean.getMaxicode()).replaceAll("\"", "&quot;"));

        itmap.put("district", StrUtil.dealEmpty(bean.getDistrict()));
        itmap.put("provice", StrUtil.dealEmpty(bean.getProvice()));
        // getCity is sent under the key area, matching the other server DAOs.
        itmap.put("area", StrUtil.dealEmpty(bean.getCity()));
        itmap.put("regionid", StrUtil.dealEmpty(bean.getRegion_id()));
        itmap.put("address", StrUtil.dealEmpty(bean.getAddress()));

        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                if (StrUtil.onSuccess(map, "add_prefer")) {
                    if (list.size() != 0) {
                        Message m = handler.obtainMessage();
                        m.what = 4;
                        // The cast requires the reply id to be a String; any other type throws
                        // ClassCastException in the callback and no message is sent.
                        m.obj = (String) list.get(0).getMap().get("id");
                        handler.sendMessage(m);
                    } else {
                        // A success reply without items posts 2 with no id, so the caller gets no
                        // server id to store.
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 更新
     */
    public void update(PreferBean bean) {

        // Sends the same 21 keys as insert2Server in a different order. Because itmap is a
        // HashMap, which does not keep insertion order, the order of these puts does not change
        // the item.
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "update_prefer");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();

        itmap.put("uid", appContext.getUserid());
        // The server id chooses which record is overwritten, so it must be set before update is
        // called.
        itmap.put("id", bean.getServerid());
        itmap.put("endtime", StrUtil.dealEmpty(bean.getEndtime()));
        itmap.put("starttime", StrUtil.dealEmpty(bean.getStarttime()));
        itmap.put("provice", StrUtil.dealEmpty(bean.getProvice()));
        itmap.put("preferid", bean.getPreferid());
        itmap.put("sellerid", bean.getSellerid());
        itmap.put("cid", bean.getCid());

        itmap.put("discount", StrUtil.dealEmpty(bean.getDiscount()));
        itmap.put("area", StrUtil.dealEmpty(bean.getCity()));
        itmap.put("rate", StrUtil.dealEmpty(bean.getRate()));
        itmap.put("price", StrUtil.dealEmpty(bean.getPrice()));
        itmap.put("agreeterms", StrUtil.dealEmpty(bean.getAgreeterms()));

        itmap.put("regionid", StrUtil.dealEmpty(bean.getRegion_id()));
        itmap.put("prefertitle", StrUtil.dealEmpty(bean.getPrefertitle()));
        itmap.put("address", StrUtil.dealEmpty(bean.getAddress()));
        itmap.put("description", StrUtil.dealEmpty(bean.getDescription()));
        itmap.put("sellername", StrUtil.dealEmpty(bean.getSellername()));
        itmap.put("prefername", StrUtil.dealEmpty(bean.getPrefername()));
        itmap.put("district", StrUtil.dealEmpty(bean.getDistrict()));
        // Same handling as insert2Server: dealEmpty first, then each double quote is replaced by
        // &quot;.
        itmap.put("maxicode", StrUtil.dealEmpty(bean.getMaxicode()).replaceAll("\"", "&quot;"));
        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                // Only the success flag is read, so what 5 carries no data.
                if (StrUtil.onSuccess(map, "update_prefer")) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 更新该条信息发布到服务器的状态
     */
    public void updateStatus(final PreferBean bean, final int position) {
        // Sends the server id with a fixed status of "1". Success posts what 6 with the local id
        // in obj and the caller's list position in arg1.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "update_prefer_status");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();

        itmap.put("id", bean.getServerid());
        itmap.put("status", "1");

        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                if (StrUtil.onSuccess(map, "update_prefer_status")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    // obj is the local id from getId, not the server id sent in the request.
                    msg.obj = bean.getId();
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 获取该用户发布的列表
     */
    public void getList() {
        // Requests every prefer record of the logged-in user, identified by uid.
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "prefer_list");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();
        itmap.put("uid", appContext.getUserid());
        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                if (StrUtil.onSuccess(map, "prefer_list")) {
                    if (list.size() != 0) {
                        // ManagerHelper.getPreferServerList converts the reply items and attribute
                        // map into beans, which are posted as what 7.
                        List<PreferBean> preferbeans = ManagerHelper.getPreferServerList(list, map);

                        Message m = handler.obtainMessage();
                        m.what = 7;
                        m.obj = preferbeans;
                        handler.sendMessage(m);
                    } else {
                        // Here what 4 means an empty list and obj stays null, whereas
                        // insert2Server posts 4 with the new id in obj.
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

}
