/*
 * Keeps NotifyBean rows through a singleton DAO wrapper: inserts that skip duplicates, marking a
 * row's status, and reads by type, either all at once or ten rows per page ordered by Id. The
 * singleton is dropped and rebuilt through the same Observable-driven update as the other
 * providers, and failures are printed and turned into no-ops or null.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class NotifyProvider implements Observer {
    private static NotifyProvider instance = null;
    private static Context appContext;
    private CoreDaoSession mDaoSession;
    private NotifyBeanDao dao;

    public static NotifyProvider getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyProvider();
            if(appContext == null)
                appContext = context.getApplicationContext();

            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getNotifyBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    public void insert(NotifyBean bean) {
        try {
            // A bean is written only when no row has the same type, time and content together; if
            // that check throws it reports false, so the insert still goes ahead.
            if (!this.isExist(bean)) {
                dao.insertOrReplace(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExist(NotifyBean bean) {
        boolean flag = false;
        try {
            LogUtils.sql();
            flag = dao.isExist(NotifyBeanDao.Properties.Type.eq(bean.getType()),
                    NotifyBeanDao.Properties.Time.eq(bean.getTime()),
                    NotifyBeanDao.Properties.Content.eq(bean.getContent()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public void updateStatusById(long id) {
        try {
            // Loaded by primary key; an unknown id leaves the table unchanged.
            NotifyBean bean = dao.load(id);
            if (bean != null) {
                bean.setStatus(1);
                dao.update(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<NotifyBean> getNotifyListByPager(int pager, int type) {
        try {
            LogUtils.sql();
            int _pageSize = 10;
            int _start = 0;
            // Pages count from 1 and page 0 is treated like page 1; page 3 gives offset (3 - 1) *
            // 10 = 20, that is rows 21 to 30 of the matching type.
            if (pager == 1 || pager == 0)
                _start = 0;
            else
                _start = (pager - 1) * _pageSize;

            QueryBuilder<NotifyBean> qb = dao.queryBuilder();
            qb.where(NotifyBeanDao.Properties.Type.eq(type));
            // greenDAO applies an offset only together with a limit, so the limit must stay set.
            qb.limit(_pageSize);
            qb.offset(_start);
            // Ordering by Id fixes which rows fall on each page.
            qb.orderAsc(NotifyBeanDao.Properties.Id);
            return qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public List<NotifyBean> getListByType(int type) {
        try {
            LogUtils.sql();
            QueryBuilder<NotifyBean> qb = dao.queryBuilder();
            qb.where(NotifyBeanDao.Properties.Type.eq(type));
            qb.orderAsc(NotifyBeanDao.Properties.Id);
            return qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<NotifyBean> getListALL() {
        try {
            LogUtils.sql();
            // Returns every row regardless of type; null means the load failed.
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
