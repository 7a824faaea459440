/*
 * Gives the rest of the app one shared gateway to PreferBean rows in the core greenDAO session,
 * with insert, existence checks, updates, deletes and lookups. getInstance builds the object once,
 * takes its session and PreferBeanDao from MainApplication and registers it with the application's
 * observable. When that observable notifies, update drops the static reference, so the next
 * getInstance binds to whatever session MainApplication hands out then. Most methods catch every
 * exception, print it and return a default (-1, false or null) instead of throwing.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class PreferProvider implements Observer {

	/**
	 * Null until the first getInstance call, and null again after update runs.
	 */
	private static PreferProvider instance = null;

	private CoreDaoSession mDaoSession;
	private PreferBeanDao dao;
	private static Context appContext;

	/**
	 * The context is used only while building the instance; later calls ignore the argument and
	 * return the cached object.
	 */
	public static PreferProvider getInstance(Context context) {
		if (instance == null) {
			instance = new PreferProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = MainApplication.getCoreDaoSession(context);
			instance.dao = instance.mDaoSession.getPreferBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	/**
	 * Returns the new row id from dao.insert, or -1 when the insert throws.
	 */
	public long insert(PreferBean bean) {
		long result = -1;
		try {
			result = dao.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null id or -1 counts as absent without touching the database; anything else becomes an
	 * existence query on the Id column.
	 */
	public boolean isExistById(Long _id) {
		if (_id == null || _id.equals("") || _id.longValue() == -1L) {
			return false;
		}
		return dao.isExist(PreferBeanDao.Properties.Id.eq(_id));
	}

	/**
	 * Finds the single row with the same Serverid and copies its key into bean, so dao.update
	 * overwrites that row with every field of bean. With no match nothing is written. With more
	 * than one match unique() fails, the exception is caught and nothing is written.
	 */
	public void updateByServerid(PreferBean bean) {
		try {
			QueryBuilder<PreferBean> qb = dao.queryBuilder();
			qb.where(PreferBeanDao.Properties.Serverid.eq(bean.getServerid()));
			PreferBean oldBean = qb.unique();
			if (null != oldBean) {
				bean.setId(oldBean.getId());
				dao.update(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only when a row with bean's id already exists, so this never inserts.
	 */
	public void updateById(PreferBean bean) {
		try {
			QueryBuilder<PreferBean> qb = dao.queryBuilder();
			qb.where(PreferBeanDao.Properties.Id.eq(bean.getId()));
			PreferBean oldBean = qb.unique();
			if (null != oldBean) {
				bean.setId(oldBean.getId());
				dao.update(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes just the serverid column of the row whose primary key is _id and leaves its other
	 * columns as stored.
	 */
	public void updateID(String serverid, long _id) {
		try {
			QueryBuilder<PreferBean> qb = dao.queryBuilder();
			qb.where(PreferBeanDao.Properties.Id.eq(_id));
			PreferBean oldBean = qb.unique();
			if (null != oldBean) {
				oldBean.setServerid(serverid);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断相同的preferid是否存在
	 */
	public boolean isExistsPreferid(String preferid) {
		boolean isExists = false;
		try {
			LogUtils.sql();
			isExists = dao.isExist(PreferBeanDao.Properties.Preferid.eq(preferid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	/**
	 * 判断相同的serverid是否存在
	 */
	public boolean isExistsServerid(String serverid) {
		boolean isExists = false;
		try {
			LogUtils.sql();
			isExists = dao.isExist(PreferBeanDao.Properties.Serverid.eq(serverid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	/**
	 * All inserts share one transaction, but each inner insert catches its own exception. A
	 * failing element is therefore skipped while the rest still commit. A null or empty list does
	 * nothing.
	 */
	public void insert(final List<PreferBean> list) {
		try {
			if (list != null && !list.isEmpty()) {
				dao.getSession().runInTx(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < list.size(); i++) {
							insert(list.get(i));
						}
					}
				});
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

	public void deleteByKey(long id) {
		try {
			dao.deleteByKey(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the loaded list, which may be empty, or null if loading throws.
	 */
	public List<PreferBean> getAllList() {
		List<PreferBean> result = null;
		try {
			result = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据preferid获取PreferBean
	 * 
	 * @param preferid
	 */
	public PreferBean getPreferBeanByPreferid(int preferid) {
		// Returns the one matching row, or null when none matches, when several match, or when the
		// query fails.
		PreferBean bean = null;
		try {
			LogUtils.sql();
			QueryBuilder<PreferBean> qb = dao.queryBuilder();
			qb.where(PreferBeanDao.Properties.Preferid.eq(preferid));
			bean = qb.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Clears the static reference so the next getInstance call builds a fresh provider on
		// the current session, and removes this object from the observable.
		observable.deleteObserver(this);
		instance = null;
	}

}
