/*
 * Lazily builds one shared wrapper around the CooperateItemBeanDao of the application's
 * CoreDaoSession and registers it with the application observable. When that observable notifies,
 * update unregisters the wrapper and clears the instance, so the next getInstance builds a fresh
 * one on the current session. Unlike CooperateProvider, its methods pass exceptions straight to
 * the caller.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;

/**
 * CooperateItem SQL的Provider
 */
public class CooperateItemProvider implements Observer {
    private CooperateItemBeanDao dao;
    private static CooperateItemProvider instance;
    private CoreDaoSession mDaoSession;
    private static Context appContext;

    public static CooperateItemProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CooperateItemProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getCooperateItemBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * 添加
     *
     * @param bean
     */
    public long insert(CooperateItemBean bean) {
        // Returns the row id assigned by SQLite, which greenDAO also sets on the bean.
        return dao.insert(bean);
    }

    public void deleteAll() throws Exception {
        dao.deleteAll();
    }

    public List<CooperateItemBean> getAll() throws Exception {
        return dao.loadAll();
    }

    @Override
    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        instance = null;
    }
}
