/*
 * Gives the app one shared gateway to SettingBean rows in the core greenDAO session, looked up by
 * name and code. getInstance builds the object once, binds the session's SettingBeanDao and
 * registers with MainApplication's observable. update then clears the static reference so the next
 * call rebinds. Methods catch and print their exceptions and return null, false, -1 or 0 instead
 * of throwing.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class SettingProvider implements Observer {

	private static SettingProvider instance = null;

	private CoreDaoSession mDaoSession;
	private SettingBeanDao dao;
	private static Context appContext;

	public static SettingProvider getInstance(Context context) {
		if (instance == null) {
			instance = new SettingProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = MainApplication.getCoreDaoSession(context);
			instance.dao = instance.mDaoSession.getSettingBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	/**
	 * insertOrReplace overwrites an existing row when settingBean carries a key that is already
	 * stored. Otherwise it adds a row. Returns the row id, or -1 on failure.
	 */
	public long insert(SettingBean settingBean) {
		long result = -1;
		try {
			result = dao.insertOrReplace(settingBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isExist(String username) {
		boolean isExists = false;
		try {
			LogUtils.sql();
			isExists = dao.isExist(SettingBeanDao.Properties.Name.eq(username));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	/**
	 * Gives 0 when no row has this name and code pair, the matched row's id after overwriting it,
	 * and -1 on failure. Several matches make unique() fail, so that case also gives -1. For
	 * example, a stored row with id 7 yields 7.
	 */
	public Long updateByNameAndCode(SettingBean settingBean) {
		Long result = 0L;
		try {
			LogUtils.sql();
			QueryBuilder<SettingBean> qb = dao.queryBuilder();
			qb.where(SettingBeanDao.Properties.Name.eq(settingBean.getName()), SettingBeanDao.Properties.Code.eq(settingBean.getCode()));
			SettingBean oldBean = qb.unique();
			if (null != oldBean) {
				settingBean.setId(oldBean.getId());
				dao.update(settingBean);
				result = oldBean.getId();
			}
		} catch (Exception e) {
			result = -1L;
			e.printStackTrace();
		}
		return result;
	}

	public List<SettingBean> getSettingBeanAll() {
		List<SettingBean> result = null;
		try {
			result = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns every row with this code, an empty list when none match, or null if the query
	 * throws.
	 */
	public List<SettingBean> getSettingByCodeBeanAll(String code) {
		List<SettingBean> result = null;
		try {
			LogUtils.sql();
			QueryBuilder<SettingBean> qb = dao.queryBuilder();
			qb.where(SettingBeanDao.Properties.Code.eq(code));
			result = qb.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		instance = null;
	}
}
