/*
 * Gives one shared entry point to the document DAO of the application's core session. getInstance
 * builds the instance on its first call, takes the session and its DocumentBeanDao, and registers
 * the instance with the application's observable. When that observable notifies, update
 * unregisters it and clears the instance, so the next getInstance builds a new one and fetches the
 * session again. Each query catches any exception, prints it, and returns -1, false or null.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class DocumentProvider implements Observer {

    private static Context appContext;
    private static DocumentProvider instance;
    private DocumentBeanDao dao;
    private CoreDaoSession mDaoSession;

    /**
     * The lookups run only when no instance exists, so later calls ignore their context argument.
     */
    public static DocumentProvider getInstance(Context content) {
        if (instance == null) {
            instance = new DocumentProvider();

            if (null == appContext) {
                appContext = content.getApplicationContext();
            }

            instance.mDaoSession = MainApplication.getCoreDaoSession(content);
            instance.dao = instance.mDaoSession.getDocumentBeanDao();

            MainApplication.getOberser().addObserver(instance);
        }

        return instance;
    }

    /**
     * 插入一条记录, 也包括替换已有记录
     *
     * @param bean
     * @return 出错时返回 -1
     */
    public long insert(DocumentBean bean) {

        try {
            return dao.insertOrReplace(bean);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean isExist(DocumentBean doc) {
        try {
            LogUtils.sql();
            return dao.isExist(DocumentBeanDao.Properties.Commendid.eq(doc.getCommendid()),
                    DocumentBeanDao.Properties.Filename.eq(doc.getFilename()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public DocumentBean getDocByCommendIdAndFileName(DocumentBean doc) {

        DocumentBean b = null;

        try {
            LogUtils.sql();
            QueryBuilder<DocumentBean> qb = dao.queryBuilder();
            qb.where(DocumentBeanDao.Properties.Commendid.eq(doc.getCommendid()),
                    DocumentBeanDao.Properties.Filename.eq(doc.getFilename()));

            // unique returns null when nothing matches and throws when several rows match; the
            // catch turns that second case into null as well.
            b = qb.unique();
        } catch (Exception e) {
           e.printStackTrace();
        }

        return b;
    }
    public DocumentBean getDocByCommendId(String commendid) {

        DocumentBean b = null;

        try {
            LogUtils.sql();
            QueryBuilder<DocumentBean> qb = dao.queryBuilder();
            qb.where(DocumentBeanDao.Properties.Commendid.eq(commendid));

            // If several documents share this commendid, unique throws and the method returns
            // null, the same as when nothing matches.
            b = qb.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    @Override
    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        instance = null;
    }


}
