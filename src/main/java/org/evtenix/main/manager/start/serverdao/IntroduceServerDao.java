/*
 * Keeps introduce entries in step between the app and the chat server over XMPP. Each public
 * method sends one request and turns its reply into a message on the Handler given at
 * construction. Requests share one shape: an action name, a ReIQ of type GET from the current
 * user's JID to the server account, and one ReItem of fields. Replies are matched by
 * StrUtil.onSuccess on the same action name. The outcome reaches the handler as what 4 with the
 * new server id, 5 after an update, 6 with local id and position after a status change, 7 with the
 * parsed list, or 3 on failure.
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
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class IntroduceServerDao {

    /**
     * Every reply callback posts here, so it must be set before any request is sent.
     */
    private Handler handler;

    public IntroduceServerDao(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * 添加,成功后返回该item的serverid
     */
    public void insert2Server(final IntroduceBean bean) {
        // Adds an introduce entry. Unlike the agreement and prefer inserts, a successful reply
        // with no items posts 3, the same code as a failed request, so the handler sees both cases
        // as one.
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add_introduce");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();
        // The owner is the logged-in user from the application singleton, not a field of the bean.
        itmap.put("uid", appContext.getUserid());
        itmap.put("content", bean.getContent());
        // getFiledata() must not be null. replaceAll takes a regex, but neither " nor &quot; holds
        // a special character, so this matches replace: x"y becomes x&quot;y.
        itmap.put("filedata", bean.getFiledata().replaceAll("\"", "&quot;"));
        itmap.put("title", bean.getTitle());

        // Every location value passes through StrUtil.dealEmpty, while content and title are sent
        // as returned. Note that getCity is sent under the key area.
        itmap.put("district", StrUtil.dealEmpty(bean.getDistrict()));
        itmap.put("provice", StrUtil.dealEmpty(bean.getProvice()));
        itmap.put("area", StrUtil.dealEmpty(bean.getCity()));
        itmap.put("regionid", StrUtil.dealEmpty(bean.getRegion_id()));
        itmap.put("address", StrUtil.dealEmpty(bean.getAddress()));

        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                if (StrUtil.onSuccess(map, "add_introduce")) {
                    if (list.size() != 0) {
                        Message m = handler.obtainMessage();
                        m.what = 4;
                        // The server's id must be a String, or the cast throws ClassCastException
                        // in the callback and nothing is posted.
                        m.obj = (String) list.get(0).getMap().get("id");
                        handler.sendMessage(m);
                    } else {
                        handler.sendEmptyMessage(3);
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
    public void update(IntroduceBean bean) {

        // Sends the full field set of insert2Server plus the server id that selects the record.
        // The callback reads nothing from bean, so success is reported as a bare what 5.
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "update_introduce");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();

        itmap.put("content", bean.getContent());
        itmap.put("filedata", bean.getFiledata().replaceAll("\"", "&quot;"));
        itmap.put("title", bean.getTitle());
        itmap.put("uid", appContext.getUserid());
        // getServerid must hold the id received when the entry was added, since it is the only key
        // naming the server record.
        itmap.put("id", bean.getServerid());

        itmap.put("district", StrUtil.dealEmpty(bean.getDistrict()));
        itmap.put("provice", StrUtil.dealEmpty(bean.getProvice()));
        itmap.put("area", StrUtil.dealEmpty(bean.getCity()));
        itmap.put("regionid", StrUtil.dealEmpty(bean.getRegion_id()));
        itmap.put("address", StrUtil.dealEmpty(bean.getAddress()));
        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                if (StrUtil.onSuccess(map, "update_introduce")) {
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
    public void updateStatus(final IntroduceBean bean, final int position) {
        // Marks the server record with a fixed status of "1", keyed only by the server id. No uid
        // is sent.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "update_introduce_status");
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
                if (StrUtil.onSuccess(map, "update_introduce_status")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    // arg1 returns the caller's position unchanged, and obj carries the local id
                    // from getId, which is separate from the server id sent in the request.
                    msg.arg1 = position;
                    msg.obj = bean.getId();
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
        // Requests every introduce entry owned by the current user.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "introduce_list");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();
        // The user id is read when the request is built, not when the reply arrives.
        itmap.put("uid", MainApplication.getInstance().getUserid());
        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                if (StrUtil.onSuccess(map, "introduce_list")) {
                    if (list.size() != 0) {
                        // ManagerHelper.getIntroduceList combines the reply items with the reply's
                        // attribute map to build the beans posted as what 7.
                        List<IntroduceBean> introduceBeans = ManagerHelper.getIntroduceList(list, map);

                        Message m = handler.obtainMessage();
                        m.what = 7;
                        m.obj = introduceBeans;
                        handler.sendMessage(m);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });

    }


}
