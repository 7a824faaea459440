/*
 * Keeps NewFreindBean rows through a singleton built on the shared CoreDaoSession: batch and
 * single inserts, existence checks by phone, friend id or name, status and description updates,
 * lookups and deletes. insertFriendVerify links it to MainItemProvider, adding a MainItemBean
 * whenever a friend id not yet stored is inserted. getInstance registers the instance with the
 * application's Observable and update drops it, so the object is rebuilt after each notification.
 * Most methods swallow exceptions and return defaults, but deleteByFriendName, deleteAll, both
 * status updates, the description update and getContactByFriendName throw to the caller, who must
 * handle them.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

public class NewFriendsProvider implements Observer {
    private static NewFriendsProvider instance = null;
    /**
     * Used by insertFriendVerify to reach MainItemProvider; set once from the first caller and
     * kept across instance resets.
     */
    private static Context appContext;
    private CoreDaoSession mDaoSession;
    private NewFreindBeanDao dao;

    public static NewFriendsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new NewFriendsProvider();
            if(appContext == null)
                appContext = context.getApplicationContext();

            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getNewFreindBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * Returns the row id reported by insertOrReplace, or -1 when the write threw.
     */
    public long insertNewFriendsBean(NewFreindBean bean) {
        long l = -1;
        try {
            l = dao.insertOrReplace(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    public void insert(final List<NewFreindBean> list, final String phone) {
        try {
            LogUtils.sql();
            // runInTx runs the whole loop in one transaction: if any iteration throws, for example
            // on a bean with a null phone number, nothing from this batch is committed and the
            // exception is caught below.
            dao.getSession().runInTx(new Runnable() {

                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        // Entries whose phone number equals the phone argument are skipped, so
                        // with phone "A" and a list holding A, B and C only B and C are written.
                        if (list.get(i).getPhonenum().equals(phone)) {
                            continue;
                        }
                        dao.insertOrReplace(list.get(i));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExists(String phone) {
        boolean flag = false;
        try {
            LogUtils.sql();
            flag = dao.isExist(NewFreindBeanDao.Properties.Phonenum.eq(phone));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public boolean isExistByFrienid(String friendid) {
        boolean flag = false;
        try {
            LogUtils.sql();
            // Friendid is compared with the string form of the id; insertFriendVerify passes
            // String.valueOf of the bean's friend id.
            flag = dao.isExist(NewFreindBeanDao.Properties.Friendid.eq(friendid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public boolean isExistByFriendname(String friendname) {
        boolean flag = false;
        try {
            LogUtils.sql();
            flag = dao.isExist(NewFreindBeanDao.Properties.Friendname.eq(friendname));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public boolean queryStatus() {
        boolean flag = true;
        try {
            LogUtils.sql();
            QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
            // whereOr matches rows whose Status is 3, 0 or 5; the result is true when at least one
            // such row exists, and false when none exist or the count throws.
            qb.whereOr(NewFreindBeanDao.Properties.Status.eq(3), NewFreindBeanDao.Properties.Status.eq(0), NewFreindBeanDao.Properties.Status.eq(5));
            if (qb.count() <= 0L) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    public void insertFriendVerify(NewFreindBean bean) {
        try {
            if (bean != null) {
                LogUtils.sql();
                // A friend id already stored leads at most to an update of that row, never to a
                // second insert.
                if (this.isExistByFrienid(String.valueOf(bean.getFriendid()))) {
                    NewFreindBean contact = this.getContact(bean.getFriendid().intValue());
                    // The update runs when the stored description is empty per StrUtil.isEmpty or
                    // lacks the literal marker; a null contact, which getContact gives when no row
                    // matches or the query throws, skips it.
                    if (contact != null && (StrUtil.isEmpty(contact.getDescription()) ||
                            contact.getDescription().contains("预通过") == false)) {
                        this.updateList(bean);
                    }
                } else {
                    // Plain insert for a new friend id, followed by one MainItemBean row through
                    // MainItemProvider; if dao.insert throws, that MainItemBean is not added.
                    dao.insert(bean);
                    //添加提标MainItemBean
                    MainItemBean itembean = new MainItemBean();
                    itembean.setTabid(301);
                    itembean.setItem1(10000001);
                    MainItemProvider.getInstance(appContext).insert(itembean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(int friendid) {
        try {
            LogUtils.sql();
            QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
            // Every row with this friend id is deleted, not only the first.
            qb.where(NewFreindBeanDao.Properties.Friendid.eq(friendid));
            List<NewFreindBean> list = qb.list();
            if (list == null || list.isEmpty())
                return;

            for (int i = 0; i < list.size(); i++) {
                dao.delete(list.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike delete, exceptions here propagate to the caller.
     */
    public void deleteByFriendName(String friendname) throws Exception {
        LogUtils.sql();
        QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
        qb.where(NewFreindBeanDao.Properties.Friendname.eq(friendname));
        List<NewFreindBean> list = qb.list();
        if (list == null || list.isEmpty())
            return;

        for (int i = 0; i < list.size(); i++) {
            dao.delete(list.get(i));
        }
    }

    public void deleteAll() throws Exception {
        dao.deleteAll();
    }

    public void updateList(NewFreindBean ft) {
        try {
            LogUtils.sql();
            QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
            qb.where(NewFreindBeanDao.Properties.Friendid.eq(ft.getFriendid()));
            // The stored row with the same Friendid supplies its primary key, so dao.update
            // overwrites that row with every field of ft; ft's id changes only on a match, and
            // with no match nothing is written.
            NewFreindBean vo = qb.unique();
            if(vo != null) {
                ft.setId(vo.getId());
                dao.update(ft);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStatusByFriendid(int friendid, int status) throws Exception {
        LogUtils.sql();
        QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
        qb.where(NewFreindBeanDao.Properties.Friendid.eq(friendid));
        NewFreindBean vo = qb.unique();
        if(vo != null) {
            vo.setStatus(status);
            // Besides the status, createtime is reset to DateUtils.getDate(), so a status change
            // also moves the record's time; unique() throws if several rows share the friend id.
            vo.setCreatetime(DateUtils.getDate());
            dao.update(vo);
        }
    }

    public void updateStatusByFriendname(String friendname, int status) throws Exception {
        LogUtils.sql();
        QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
        qb.where(NewFreindBeanDao.Properties.Friendname.eq(friendname));
        NewFreindBean vo = qb.unique();
        if(vo != null) {
            vo.setStatus(status);
            // Same pattern keyed on Friendname; createtime is refreshed here too.
            vo.setCreatetime(DateUtils.getDate());
            dao.update(vo);
        }
    }

    public void updateDescriptionByFriendname(String friendname, String description) throws Exception {
        LogUtils.sql();
        QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
        qb.where(NewFreindBeanDao.Properties.Friendname.eq(friendname));
        NewFreindBean vo = qb.unique();
        if(vo != null) {
            // Writes the description instead of the status, and also refreshes createtime.
            vo.setDescription(description);
            vo.setCreatetime(DateUtils.getDate());
            dao.update(vo);
        }
    }

    /**
     * Returns null when no row matches, or when the query throws, for example because several rows
     * share the friend id.
     */
    public NewFreindBean getContact(int friendid) {
        NewFreindBean fb=null;
        try {
            LogUtils.sql();
            QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
            qb.where(NewFreindBeanDao.Properties.Friendid.eq(friendid));
            return qb.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fb;
    }

    /**
     * Same as the friend id lookup but keyed on Phonenum, with the same null results.
     */
    public NewFreindBean getContact(String phonenum) {
        NewFreindBean fb=null;
        try {
            LogUtils.sql();
            QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
            qb.where(NewFreindBeanDao.Properties.Phonenum.eq(phonenum));
            return qb.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fb;
    }

    /**
     * No catch here: a failed or ambiguous query reaches the caller as an exception.
     */
    public NewFreindBean getContactByFriendName(String friendname) throws Exception {
        LogUtils.sql();
        QueryBuilder<NewFreindBean> qb = dao.queryBuilder();
        qb.where(NewFreindBeanDao.Properties.Friendname.eq(friendname));
        return qb.unique();
    }

    public List<NewFreindBean> getAll() {
        try {
            // loadAll returns every row; a null from this method means the load failed, not that
            // the table is empty.
            return dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        instance = null;
    }
}
