/*
 * Wraps the greenDAO MainItemBeanDao in a lazily built singleton that inserts, looks up and
 * deletes MainItemBean rows by Tabid, Item1, Item2, Item3 or primary key. getInstance takes the
 * DAO from MainApplication's session and registers the instance with the application's Observable.
 * When that Observable notifies, update detaches the instance and clears the static reference, so
 * the next getInstance call builds a new provider. Every method catches its own exceptions, prints
 * them and falls back to doing nothing, false or null, so callers cannot tell a failed query from
 * an empty result.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class MainItemProvider implements Observer {
    private static MainItemProvider instance = null;
    /**
     * Set from the first caller's application context and never reassigned, even after update
     * clears the instance.
     */
    private static Context appContext;
    private CoreDaoSession mDaoSession;
    private MainItemBeanDao dao;

    /**
     * Builds and wires the instance only on the first call, or the first call after update; later
     * calls ignore the context argument and return the same object.
     */
    public static MainItemProvider getInstance(Context context) {
        if (instance == null) {
            instance = new MainItemProvider();
            if(appContext == null)
                appContext = context.getApplicationContext();

            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getMainItemBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    public void insert(MainItemBean bean) {
        try {
            // insertOrReplace overwrites a row with the same primary key instead of failing, so
            // inserting the same keyed bean twice leaves one row.
            dao.insertOrReplace(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isExistsByTableId(int tableid) {
        boolean flag = false;
        try {
            // Exact match on Tabid; the result is false both when no row matches and when the
            // query throws.
            flag = dao.isExist(MainItemBeanDao.Properties.Tabid.eq(tableid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public boolean isExistsTab(int tableid) {
        boolean flag = false;
        try {
            // Both bounds are exclusive: for tableid 300 this is true when some row has a Tabid
            // from 301 to 399, while rows with Tabid 300 or 400 do not count.
            flag = dao.isExist(MainItemBeanDao.Properties.Tabid.gt(tableid), MainItemBeanDao.Properties.Tabid.lt(tableid + 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public void deleteByTabid(long tabid) {
        try {
            LogUtils.sql();
            // Loads the matching entities first and deletes them one at a time; an empty result
            // returns without touching the table.
            QueryBuilder<MainItemBean> qb = dao.queryBuilder();
            qb.where(MainItemBeanDao.Properties.Tabid.eq(tabid));
            List<MainItemBean> list = qb.list();
            if (list == null || list.isEmpty())
                return;

            for (int i = 0; i < list.size(); i++) {
                dao.delete(list.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteByKey(Long tabid) {
        try {
            // Deletes by primary key, not by the Tabid column, whatever the parameter name says.
            dao.deleteByKey(tabid);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteByItem3(int tabid) {
        try {
            LogUtils.sql();
            QueryBuilder<MainItemBean> qb = dao.queryBuilder();
            // Filters the Item3 column using the value passed as tabid.
            qb.where(MainItemBeanDao.Properties.Item3.eq(tabid));
            List<MainItemBean> list = qb.list();
            if (list == null || list.isEmpty())
                return;

            for (int i = 0; i < list.size(); i++) {
                dao.delete(list.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteByTabidAndItem2(int tabid, int item2) {
        try {
            LogUtils.sql();
            QueryBuilder<MainItemBean> qb = dao.queryBuilder();
            // Both conditions must hold: a row is deleted only when its Tabid and its Item2 both
            // match.
            qb.where(MainItemBeanDao.Properties.Tabid.eq(tabid), MainItemBeanDao.Properties.Item2.eq(item2));
            List<MainItemBean> list = qb.list();
            if (list == null || list.isEmpty())
                return;

            for (int i = 0; i < list.size(); i++) {
                dao.delete(list.get(i));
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

    public MainItemBean getMainItemByTabid(int tabid) {
        MainItemBean bean = null;
        try {
            LogUtils.sql();
            QueryBuilder<MainItemBean> qb = dao.queryBuilder();
            qb.where(MainItemBeanDao.Properties.Tabid.eq(tabid));
            // unique() expects at most one match and yields null for none; with several matches it
            // throws, which is caught below so null is returned.
            bean = qb.unique();
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    public List<MainItemBean> getAll() {
        try {
            return dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<MainItemBean> getMainItemBeanListByTabidandItem2(int tabid) {
        try {
            LogUtils.sql();
            QueryBuilder<MainItemBean> qb = dao.queryBuilder();
            // Filters on Tabid alone, so every row with that Tabid is returned whatever its Item2.
            qb.where(MainItemBeanDao.Properties.Tabid.eq(tabid));
            return qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<MainItemBean> getListByTabidandItem1(int tabid, int item1) {
        try {
            LogUtils.sql();
            QueryBuilder<MainItemBean> qb = dao.queryBuilder();
            // Returns only rows where Tabid and Item1 both match; null means the query failed.
            qb.where(MainItemBeanDao.Properties.Tabid.eq(tabid), MainItemBeanDao.Properties.Item1.eq(item1));
            return qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Detaching before dropping the reference stops this old instance from getting further
        // notifications; the next getInstance registers its replacement.
        observable.deleteObserver(this);
        instance = null;
    }
}
