/*
 * Lazily created shared access to BusinessChargeBeanDao that, like AgreementProvider, drops itself
 * when the application's observable notifies, so the next getInstance call rebinds to a newly
 * fetched session. It offers only inserting a charge record and clearing all of them.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;

/**
 * 本地业务收费信息
 */
public class BusinessChargeProvider implements Observer {

    private static Context appContext;
    private CoreDaoSession mDaoSession;
    private BusinessChargeBeanDao dao;
    private static BusinessChargeProvider instance;

    public static BusinessChargeProvider getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessChargeProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getBusinessChargeBeanDao();
            // 观察者模式
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Clearing instance makes the next getInstance build a new provider with a freshly fetched
        // DAO.
        observable.deleteObserver(this);
        instance = null;
    }

    public long insert(BusinessChargeBean bean) {
    	// No catch here: an insert error reaches the caller, and on success the new row id is
    	// returned.
    	return dao.insert(bean);    	
    }
    
    /**
     * 删除所有
     */
    public void deleteAll() throws Exception {
        try {
        	// Errors are printed and swallowed, so callers see no failure despite the declared
        	// throws Exception.
        	dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
