package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 通讯录
 */
public class CommunicationProvider implements Observer {

    private static Context appContext;
    private CoreDaoSession mDaoSession;
    private CommunicationBeanDao dao;
    private static CommunicationProvider instance;

    /**
     * Shared instance created on the first call. update drops it so the next call fetches a fresh
     * session and DAO.
     */
    public static CommunicationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CommunicationProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getCommunicationBeanDao();
            // 观察者模式
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        instance = null;
    }

    /**
     * 未读消息数清零
     * 
     * @param username
     * @param friendname
     */
    public void updateNewsCountToZero(String username, String friendname) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> queryBuilder = dao.queryBuilder();
            // Both names are lowercased before matching, so callers may pass any case. A null name
            // throws, which is only logged.
            queryBuilder.where(Properties.Username.eq(username.toLowerCase(Locale.CHINA)), Properties.Friendname
                    .eq(friendname.toLowerCase(Locale.CHINA)));
            // unique() throws when several rows match the pair. That is caught, and no count is
            // reset.
            CommunicationBean obj = queryBuilder.unique();
            if (obj != null) {
                obj.setNewmsgcount(0);
                dao.update(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id获取bean
     * 
     * @param id
     * @return
     */
    public CommunicationBean getMaxIcodeByID(long id) {
        CommunicationBean obj = null;
        try {
            // load returns null for an unknown id.
            obj = dao.load(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 通讯录 插入新的
     * 
     * @param chat
     */
    public void insert(CommunicationBean chat) {
        try {
            // 判断存在不存在
            if (isExists(chat)) {
                // 存在就更新
                updateByUserNameAndTopic(chat);
            } else {
                // 不存在就插入一条
                if (chat.getMaxicode() != null && chat.getMaxicode().equals("sendgroup")) {
                    // 不计数
                    chat.setNewmsgcount(0);
                } else {
                    // 计数
                    chat.setNewmsgcount(1);
                }
                // If the bean carries an id that is already stored, that row is replaced.
                dao.insertOrReplace(chat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param bean
     */
    private void updateByUserNameAndTopic(CommunicationBean bean) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> queryBuilder = dao.queryBuilder();
            // unique() throws when several rows share the two names. The exception is caught and
            // nothing is updated.
            queryBuilder.where(Properties.Username.eq(bean.getUsername().toLowerCase(Locale.CHINA)),
                    Properties.Friendname.eq(bean.getFriendname().toLowerCase(Locale.CHINA)));
            CommunicationBean tmp = queryBuilder.unique();
            if (tmp != null) {
                // Topics "8" and "4" copy the announcement fields, "2" and "" copy the chat
                // fields, and any other topic updates only the message and time. A null topic
                // throws, and the update is skipped.
                if (bean.getTopic().equals("8") || bean.getTopic().equals("4")) {
                    // 系统消息
                    tmp.setLastmessage(bean.getLastmessage());// 公告
                    // The incoming update time is reformatted by DateUtils before it is stored.
                    tmp.setUpdatetime(DateUtils.chatHistoryTimeFormat(bean.getUpdatetime()));// 更新时间
                    // A null remark or maxicode is stored as an empty string.
                    tmp.setRemark(bean.getRemark() != null ? bean.getRemark() : "");// 公告标题
                    tmp.setMaxicode(bean.getMaxicode() != null ? bean.getMaxicode() : "");// 公告id
                    tmp.setNewmucname(bean.getNewmucname());
                } else if (bean.getTopic().equals("2") || bean.getTopic().equals("")) {
                    // 好友消息
                    tmp.setLastmessage(bean.getLastmessage());// 信息(文字，图片，文件)
                    tmp.setUpdatetime(DateUtils.chatHistoryTimeFormat(bean.getUpdatetime()));// 更新时间
                    tmp.setRemark(bean.getRemark() != null ? bean.getRemark() : "");
                    tmp.setUid(bean.getUid());
                } else {
                    // 其他
                    tmp.setLastmessage(bean.getLastmessage());
                    tmp.setUpdatetime(DateUtils.chatHistoryTimeFormat(bean.getUpdatetime()));
                }
                // 非发送消息模式计数
                if (bean.getMaxicode() != null && !bean.getMaxicode().equals("sendgroup")) {
                	// 计数增加
                    int count = tmp.getNewmsgcount();
                    tmp.setNewmsgcount(count + 1);
                }

                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据发送者 订阅者 修改 房间名
     * 
     * @param username
     * @param friendname
     * @param newMucName
     */
    public void updateRoomNameByParticipants(String username, String friendname, String newMucName) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> queryBuilder = dao.queryBuilder();
            queryBuilder.where(Properties.Username.eq(username.toLowerCase(Locale.CHINA)), Properties.Friendname
                    .eq(friendname.toLowerCase(Locale.CHINA)));
            CommunicationBean tmp = queryBuilder.unique();
            if (tmp != null) {
                tmp.setNewmucname(newMucName);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id 修改 Status
     * 
     * @param id
     * @param Status
     */
    public void updateMaxIcodeById(int id, String Status) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> queryBuilder = dao.queryBuilder();
            // Matches the row id; only the status field is changed.
            queryBuilder.where(Properties.Id.eq(id));
            CommunicationBean tmp = queryBuilder.unique();
            if (tmp != null) {
                tmp.setStatus(Status);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定的
     */
    public void delete(long id) {
        try {
            dao.deleteByKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据发送者 订阅者 删除通讯录
     * 
     * @param username
     * @param friendname
     */
    public void deleteByUsername(String username, String friendname) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> queryBuilder = dao.queryBuilder();
            queryBuilder.where(Properties.Username.eq(username.toLowerCase(Locale.CHINA)), Properties.Friendname
                    .eq(friendname.toLowerCase(Locale.CHINA)));
            // list() instead of unique(), so every row for the pair is deleted, duplicates
            // included.
            List<CommunicationBean> tmp = queryBuilder.list();
            if (tmp != null && !tmp.isEmpty()) {
                for (int i = 0; i < tmp.size(); i++) {
                    dao.delete(tmp.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断通讯录 是否存在
     * 
     * @param bean
     * @return
     */
    public boolean isExists(CommunicationBean bean) {
        boolean result = false;
        try {
            LogUtils.sql();
            // A row counts as existing only when both names and the topic all match.
            result = dao.isExist(Properties.Username.eq(bean.getUsername().toLowerCase(Locale.CHINA)),
                    Properties.Friendname.eq(bean.getFriendname().toLowerCase(Locale.CHINA)), Properties.Topic.eq(bean
                            .getTopic()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 只要有一条属于未读(newmsgcount>0)，就显示圈圈
     * 
     * @return
     */
    public boolean queryNewMsgCount() {
        boolean result = false;
        try {
            LogUtils.sql();
            // True as soon as a single row has an unread count above zero.
            result = dao.isExist(Properties.Newmsgcount.gt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通讯录 查询所有
     * 
     * @return
     */
    public List<CommunicationBean> getChatListAll() {
        // Returns null when loading fails and an empty list when there are no rows.
        List<CommunicationBean> list = null;
        try {
            list = dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
