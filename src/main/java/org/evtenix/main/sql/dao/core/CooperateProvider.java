/*
 * Wraps the CooperateBeanDao of the application's CoreDaoSession in a lazily built shared instance
 * that drops itself when the application observable notifies, so the next getInstance call binds
 * to the current session. Its methods catch every exception and print it, returning -1, null or
 * false instead of throwing, so callers must read those values as "failed or nothing found".
 * Lookups and deletes go through QueryBuilder filters on the Cooperid, Sellername and Status
 * columns.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * Cooperate SQL的Provider
 */
public class CooperateProvider implements Observer {
    private CooperateBeanDao dao;
    private static CooperateProvider instance;
    private CoreDaoSession mDaoSession;
    private static Context appContext;

    public static CooperateProvider getInstance(Context context) {
        // The DAO and session are captured once per instance, so after the observer reset a new
        // call is needed to pick up a new session.
        if (instance == null) {
            instance = new CooperateProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getCooperateBeanDao();
            MainApplication.getOberser().addObserver(instance);


        }
        return instance;
    }

    /**
     * 添加或替换
     *
     * @param bean
     */
    public long insert(CooperateBean bean) {
        // Stays -1 when bean is null or the write throws; otherwise it becomes the row id.
        // insertOrReplace overwrites a row that already holds the same primary key.
        long id = -1;
        if (bean != null) {
            try {
                id = dao.insertOrReplace(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    public void insert(final List<CooperateBean> list) {
        if (list != null && !list.isEmpty()) {
            try {
                // runInTx runs the whole loop in one transaction on the DAO's session, instead of
                // one implicit transaction per row.
                dao.getSession().runInTx(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < list.size(); i++) {
                            dao.insertOrReplace(list.get(i));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拿到合作名单列表
     *
     * @return
     */
    public List<CooperateBean> getCoopetateListByName(String searchKey) {
        // Stays null when the query fails, whereas no match gives an empty list.
        List<CooperateBean> list = null;
        try {
            QueryBuilder<CooperateBean> qb = dao.queryBuilder();
            // Matches the seller name exactly, with no partial matching.
            qb.where(CooperateBeanDao.Properties.Sellername.eq(searchKey));
            list = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void update(CooperateBean bean) {
        try {
            QueryBuilder<CooperateBean> qb = dao.queryBuilder();
            // unique() returns null when nothing matches and throws when several rows share the
            // cooperid; in both cases nothing is updated.
            qb.where(CooperateBeanDao.Properties.Cooperid.eq(bean.getCooperid()));
            CooperateBean oldbean = qb.unique();
            if (oldbean != null) {
                // The stored row's _id is copied onto the incoming bean because dao.update locates
                // the row by primary key; without it, the update would not target the existing
                // row.
                bean.setId(oldbean.getId());
                dao.update(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是存在
     *
     * @param cooperid
     * @return
     */
    public boolean isExists(Integer cooperid) {
        try {
            LogUtils.sql();
            // false is returned both when no row matches and when the query throws.
            return dao.isExist(CooperateBeanDao.Properties.Cooperid.eq(cooperid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isExists(String cooerpid, String status) {
        try {
            LogUtils.sql();
            // Both conditions must hold, since isExist joins them with AND.
            return dao.isExist(CooperateBeanDao.Properties.Cooperid.eq(cooerpid),
                    CooperateBeanDao.Properties.Status.eq(status));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 删除
     *
     * @param cooperid
     */
    public void deleteByCooperid(int cooperid) {
        try {
            LogUtils.sql();
            QueryBuilder<CooperateBean> qb = dao.queryBuilder();
            qb.where(CooperateBeanDao.Properties.Cooperid.eq(cooperid));
            // Matching rows are loaded first and then deleted one by one by their key; when none
            // match, nothing happens.
            List<CooperateBean> list = qb.list();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    dao.delete(list.get(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拿到合作名单列表
     *
     * @return
     */
    public List<CooperateBean> getCoopetateList() {
        List<CooperateBean> list = null;
        try {
            list = dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Detaching from the observable and clearing the static instance makes later getInstance
        // calls build a new provider instead of reusing this one.
        observable.deleteObserver(this);
        instance = null;
    }
}
