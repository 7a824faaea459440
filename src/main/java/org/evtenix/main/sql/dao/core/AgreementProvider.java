/*
 * Shared access point for agreement rows: getInstance lazily builds one instance bound to the
 * session's AgreementBeanDao and registers it with the application's observable; when that
 * observable notifies, update unregisters it and clears the instance so the next getInstance call
 * binds to a newly fetched session. Most methods catch exceptions, print them and return a
 * fallback (-1, 0, false or null) instead of throwing. Rows are looked up either by local id or by
 * serverid.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.AgreementBeanDao.Properties;

/**
 * 协议
 */
public class AgreementProvider implements Observer {

    private static Context appContext;
    private CoreDaoSession mDaoSession;
    private AgreementBeanDao dao;
    private static AgreementProvider instance;

    /**
     * The first call's context supplies both the application context and the session; later calls
     * ignore their argument until update clears the instance.
     */
    public static AgreementProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AgreementProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getAgreementBeanDao();
            // 观察者模式
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Removing itself first means this instance reacts to one notification only; the next
        // getInstance registers its replacement.
        observable.deleteObserver(this);
        instance = null;
    }

    /**
     * 插入新的
     * 
     * @param chat
     */
    public long insert(AgreementBean chat) {
        // -1 comes back if the insert throws; otherwise the new row id, which dao.insert also
        // writes into chat.
        long result = -1;
        try {
        	result = dao.insert(chat);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return result;
    }

    /**
     * 修改
     * 
     * @param obj
     */
    public long updateById(AgreementBean obj) {
    	// Returns the row id on success and -1 if no row has obj's id or any step throws.
    	long result = -1;
        try {
        	QueryBuilder<AgreementBean> queryBuilder = dao.queryBuilder();
			queryBuilder.where(Properties.Id.eq(obj.getId()));
			AgreementBean tmp = queryBuilder.unique();
			if (tmp != null) {
				obj.setId(tmp.getId());
				dao.update(obj);
				result = tmp.getId();
			} else {
				result = -1;
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return result;
    }
    
    /**
     * 修改serverid
     * 
     * @param serverid
     * @param lid
     */
    public void updateServerIdById(int serverid,long lid) {
        try {
        	QueryBuilder<AgreementBean> queryBuilder = dao.queryBuilder();
        	// Loads the row by local id and changes only serverid, leaving its other columns as
        	// stored; a missing row is silently ignored.
        	queryBuilder.where(Properties.Id.eq(lid));
			AgreementBean tmp = queryBuilder.unique();
			if (tmp != null) {
				tmp.setServerid(serverid);
				dao.update(tmp);
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * 修改
     * 
     * @param obj
     */
    public long updateByServerid(AgreementBean obj) {
        try {
        	QueryBuilder<AgreementBean> queryBuilder = dao.queryBuilder();
			queryBuilder.where(Properties.Serverid.eq(obj.getServerid()));
			// unique throws when several rows share this serverid, and the catch then makes the
			// method return 0.
			AgreementBean tmp = queryBuilder.unique();
			if (tmp != null) {
				// Copying the stored id makes dao.update write obj over the row found by serverid;
				// e.g. a row with _id 3 and SERVERID 9 takes obj's title and times and keeps _id
				// 3.
				obj.setId(tmp.getId());
				dao.update(obj);
				return tmp.getId();
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
		// 0 marks no match or a failure here, unlike the -1 returned by updateById.
		return 0l;
    }
    
    /**
     * 判断协议serverid是否存在
     * 
     * @param serverid
     * @return
     */
    public boolean isExistById(long serverid) {
    	boolean result = false;
        try {
            // Compares against the SERVERID column, not the local key.
            result = dao.isExist(Properties.Serverid.eq(serverid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 删除指定的
     */
    public void delete(long lid) throws Exception {
        try {        	
            // Deletes by local key; errors are printed here rather than passed to the caller.
            dao.deleteByKey(lid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * 判断协议serverid是否存在
     * 
     * @param serverid
     * @return
     */
    public boolean isExist(Long serverid) {
    	boolean result = false;
        try {
            result = dao.isExist(Properties.Serverid.eq(serverid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * 删除所有
     */
    public void deleteAll() throws Exception {
        // Unlike the other methods, exceptions from deleteAll reach the caller.
        dao.deleteAll();
    }

    /**
     * 查询所有
     * 
     * @return
     */
    public List<AgreementBean> getAllList() {
        // Stays null, not an empty list, if loading throws.
        List<AgreementBean> list = null;
        try {
        	 list = dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
