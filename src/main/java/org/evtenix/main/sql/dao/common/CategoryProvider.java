/*
 * Cached greenDAO access to category rows, whose ids encode a two-level tree. Top-level ids are
 * exact multiples of 1000000, and the children of a top-level id lie in the next million.
 * getInstance builds the provider lazily from the application's common DAO session and registers
 * it as an observer. Any notification detaches it and drops the cached instance, so the next call
 * rebuilds it against the current session.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class CategoryProvider implements Observer {
	private static CategoryProvider instance = null;
	private static Context appContext;

	private CommonDaoSession mDaoSession;
	private CategoryBeanDao dao;

	/**
	 * Lazy initialisation without synchronisation, so calls are expected on a single thread.
	 */
	public static CategoryProvider getInstance(Context context) {
		if (instance == null) {
			instance = new CategoryProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = MainApplication.getCommonDaoSession(context);
			instance.dao = instance.mDaoSession.getCategoryBeanDao();
			MainApplication.getOberser().addObserver(instance);

		}
		return instance;
	}

	public CategoryBean getCategoryByID(int cid) {
		CategoryBean c = null;
		try {
			LogUtils.sql();
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();
			queryBuilder.where(CategoryBeanDao.Properties.Cid.eq(cid));
			// unique() throws if more than one row matches. That exception, like any query error,
			// is caught here, and the method then returns null. It also returns null when no row
			// matches.
			c = queryBuilder.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;

	}

	public List<CategoryBean> getCategoryBiggerListAll() {
		List<CategoryBean> ls = null;
		try {
			LogUtils.sql();
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();
			WhereCondition.StringCondition condition = new WhereCondition.StringCondition(
					"T.'CID' % 1000000 = 0");
			queryBuilder.where(condition);
			queryBuilder.orderAsc(CategoryBeanDao.Properties.Sort);
			ls = queryBuilder.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null on a query error, otherwise the ordered list, possibly empty.
		return ls;

	}

	public List<CategoryBean> getCategorySmallListAll(int cid) {
		List<CategoryBean> ls = null;
		try {
			LogUtils.sql();
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();
			// Both bounds are exclusive. For cid 3000000 this matches 3000001 through 3999999, the
			// children of that top-level category, sorted by Sort.
			queryBuilder.where(CategoryBeanDao.Properties.Cid.gt(cid),
					CategoryBeanDao.Properties.Cid.lt(cid + 1000000));
			queryBuilder.orderAsc(CategoryBeanDao.Properties.Sort);
			ls = queryBuilder.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;

	}

	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		instance = null;
	}
}
