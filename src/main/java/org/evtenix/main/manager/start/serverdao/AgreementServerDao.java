/*
 * Sends agreement records to the chat server as XMPP IQ requests and reports each reply to the
 * Handler given at construction. Each public method builds one envelope: an action map naming the
 * operation, a ReIQ from the current user's JID to the server account with type GET, and one
 * ReItem holding the fields. XmppConnectionManager sends it, and the anonymous onPacketListener
 * checks the reply with StrUtil.onSuccess against the same action string. It then posts a what
 * code to the handler: 4 with a server id, 5, 6 with local id and position, 7 with a parsed list,
 * or 2 or 3. Every method returns before its reply arrives, and the handler is the only state the
 * methods share.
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
import org.evtenix.main.sql.dao.core.AgreementBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class AgreementServerDao {

    /**
     * Assigned only in the constructor and read inside every reply callback, so it must be
     * non-null before any request method is called.
     */
    private Handler handler;

    public AgreementServerDao(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Creates an agreement on the server. On success the first reply item must carry the new
     * server id under "id", which is posted as what 4. A successful reply with no items posts 2,
     * and any failed reply posts 3.
     */
    public void insert2Server(final AgreementBean bean) {
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add_agreement");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();
        // getMaxicode() is dereferenced directly, so it must not be null. Only double quotes are
        // escaped: a"b is sent as a&quot;b, while & and < pass through unchanged.
        itmap.put("maxicode", bean.getMaxicode().replace("\"", "&quot;"));
        itmap.put("title", bean.getTitle());
        // uid comes from the application singleton, not from the bean, so the record is filed
        // under whoever is logged in when the call is made.
        itmap.put("uid", appContext.getUserid());
        itmap.put("starttime", bean.getStarttime());
        itmap.put("stoptime", bean.getStoptime());

        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                // onSuccess is checked against the same action string put in the request map, so
                // the two literals must change together.
                if (StrUtil.onSuccess(map, "add_agreement")) {
                    if (list.size() != 0) {
                        Message m = handler.obtainMessage();
                        m.what = 4;
                        // The cast expects the id as a String. Any other type throws
                        // ClassCastException inside the callback before sendMessage, so no message
                        // is posted.
                        m.obj = (String) list.get(0).getMap().get("id");
                        handler.sendMessage(m);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Sends the same five fields as insert2Server plus id from getServerid, which names the record
     * to overwrite, so the bean must already hold a server id. Success posts a bare what 5 and
     * failure posts 3; no reply items are read.
     */
    public void update(final AgreementBean bean) {
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "update_agreement");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);

        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "chat.example");
        reIQ.setType(IQ.Type.GET);
        // 设置item
        Map<String, Object> itmap = new HashMap<String, Object>();
        itmap.put("maxicode", bean.getMaxicode().replace("\"", "&quot;"));
        itmap.put("title", bean.getTitle());
        itmap.put("uid", appContext.getUserid());
        itmap.put("starttime", bean.getStarttime());
        itmap.put("stoptime", bean.getStoptime());
        itmap.put("id", bean.getServerid());

        ReItem reItem = new ReItem(itmap);
        reIQ.addItem(reItem);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> map, List<ReItem> list) {
                if (StrUtil.onSuccess(map, "update_agreement")) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 更新发布成功失败状态
     */
    public void updateStatus(final AgreementBean bean, final int position) {
        // Sends only the server id and a fixed status of "1". On success the bean's local id and
        // the caller's position travel back in obj and arg1, so the handler can find the affected
        // entry.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "update_agreement_status");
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
                if (StrUtil.onSuccess(map, "update_agreement_status")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    // bean and position are final because the callback reads them after this
                    // method has returned.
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

        // Asks for every agreement of the current user, identified only by uid. On success with
        // items, ManagerHelper.getAgreenmentList builds beans from the items and the reply
        // attributes, and the result is posted as what 7.
        final MainApplication appContext = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "agreement_list");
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
                if (StrUtil.onSuccess(map, "agreement_list")) {
                    if (list.size() != 0) {
                        List<AgreementBean> introduceBeans = ManagerHelper.getAgreenmentList(list, map);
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
