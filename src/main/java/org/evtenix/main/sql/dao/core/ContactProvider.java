/*
 * Keeps one shared ContactBeanDao behind a lazily built singleton and offers contact-list
 * operations, mostly looked up by phone number. getInstance connects the instance to the
 * application's CoreDaoSession and registers it with the application-wide Observable. A
 * notification drops the singleton, so the next getInstance call binds to whatever session the
 * application returns then. Every data method catches any exception, prints its stack trace and
 * falls back to false, null or no change, so a failure looks like a missing match.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.ContactBeanDao.Properties;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 存储通讯录
 */
public class ContactProvider implements Observer {

    /**
     * Null until the first getInstance call, and null again after update() clears it.
     */
    private static ContactProvider instance = null;
    private static Context appContext = null;
    /**
     * dao and mDaoSession are set only inside getInstance, from the same session, so dao always
     * belongs to mDaoSession.
     */
    private ContactBeanDao dao = null;
    private CoreDaoSession mDaoSession = null;

    /**
     * The instance is built on first use only. Later calls ignore their context argument and
     * return the cached object until update() resets it.
     */
    public static ContactProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ContactProvider();
            if (appContext == null) {
                // Keeps the application context, which lives as long as the process, instead of
                // the caller's context.
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getContactBeanDao();
            // This registration is what lets update() clear the singleton when the application
            // notifies its observers.
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * 添加或者更新
     *
     * @param bean
     */
    public void insert(ContactBean bean, String isOwner) {
        try {
            // insertOrReplace issues INSERT OR REPLACE. Because PHONENUM is UNIQUE, a bean whose
            // number is already stored replaces that row instead of failing.
            dao.insertOrReplace(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据是否已经存在
     *
     * @return
     */
    public boolean isExists(String phonenum) {
        boolean tmp = false;
        try {
            LogUtils.sql();
            // Returns false both when no row has this exact number and when the query throws.
            tmp = dao.isExist(Properties.Phonenum.eq(phonenum));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * 根据电话删除掉记录
     *
     * @param phonenum
     */
    public void deleteByPhonenum(String phonenum) {
        try {
            LogUtils.sql();
            QueryBuilder<ContactBean> builder = dao.queryBuilder();
            builder.where(Properties.Phonenum.eq(phonenum));
            // Loads the matching entities and deletes each one by its key; an empty result deletes
            // nothing. With PHONENUM UNIQUE, the list holds at most one row.
            List<ContactBean> tmp = builder.list();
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
     * 根据电话号码，修改状态
     *
     * @param phonenum
     */
    public void updateRelateStatusByPhone(String phonenum, int relatestatus) {
        try {
            LogUtils.sql();
            QueryBuilder<ContactBean> builder = dao.queryBuilder();
            builder.where(Properties.Phonenum.eq(phonenum));
            // unique() gives null when no row matches, which makes the update a no-op; a multi-row
            // match throws inside unique() and the catch below handles it.
            ContactBean tmp = builder.unique();
            if (tmp != null) {
                tmp.setRelatestatus(relatestatus);
                // The whole loaded entity is written back, so the other columns keep the values
                // that were just read.
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据电话号码，修改状态
     *
     * @param phonenum
     */
    public void updateIsPassByPhone(String phonenum, int ispass) {
        try {
            LogUtils.sql();
            QueryBuilder<ContactBean> builder = dao.queryBuilder();
            builder.where(Properties.Phonenum.eq(phonenum));
            ContactBean tmp = builder.unique();
            if (tmp != null) {
                // Uses the same read-modify-write steps as updateRelateStatusByPhone; only ispass
                // changes.
                tmp.setIspass(ispass);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据电话号码，修改状态
     *
     * @param phonenum
     */
    public void updateIsSameByPhone(String phonenum, int issame) {
        try {
            LogUtils.sql();
            QueryBuilder<ContactBean> builder = dao.queryBuilder();
            builder.where(Properties.Phonenum.eq(phonenum));
            ContactBean tmp = builder.unique();
            if (tmp != null) {
                // Uses the same read-modify-write steps; only issame changes, and a missing number
                // changes nothing.
                tmp.setIssame(issame);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据电话号码，获取通讯录用户
     * @param phonenum
     */
    public ContactBean getAddressBookByPhone(String phonenum) {
        ContactBean tmp = null;
        try {
            LogUtils.sql();
            QueryBuilder<ContactBean> builder = dao.queryBuilder();
            builder.where(Properties.Phonenum.eq(phonenum));
            // Returns null both when the number is not stored and when the lookup fails.
            tmp = builder.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * 获取本地所有通讯录
     * @return
     */
    public List<ContactBean> getAddressBookListAll() {
        List<ContactBean> list = null;
        try {
            // loadAll gives an empty list for an empty table, so a null here means the load threw.
            list = dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取通讯录中所有"邀请"的联系人
     * @param status
     * @return
     */
    public List<ContactBean> getAddressInviteList(int status) {
        List<ContactBean> list = null;
        try {
            LogUtils.sql();
            QueryBuilder<ContactBean> builder = dao.queryBuilder();
            // Matches RELATESTATUS exactly; rows where it is NULL are never returned.
            builder.where(Properties.Relatestatus.eq(status));
            list = builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取某种状态，通讯录用户
     *
     * @param ispass 是否认证
     * @param issame 是否使用
     * @return
     */
    public List<ContactBean> getAddressSameList(int ispass, int issame) {
        List<ContactBean> list = null;
        try {
            LogUtils.sql();
            QueryBuilder<ContactBean> builder = dao.queryBuilder();
            // Both conditions are ANDed. For example, ispass=1 and issame=0 returns only rows
            // holding exactly those two values.
            builder.where(Properties.Ispass.eq(ispass), Properties.Issame.eq(issame));
            list = builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除所有的数据
     */
    public void deleteAll() {
        try {
            // Empties the CONTACT_BEAN table; the singleton and its dao stay usable afterwards.
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cached reference is cleared and this instance stops observing. The next
        // getInstance call rebuilds it.
        observable.deleteObserver(this);
        instance = null;
    }

}
