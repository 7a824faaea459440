/*
 * One greenDAO session over the common database, exposing DAOs for the login, category and region
 * entities. For each DAO it clones the master's registered configuration and gives that copy an
 * identity scope of the requested type, so cached entities belong to this session alone. The DAOs
 * are then registered against their entity classes, which lets generic session calls route to
 * them. clear empties all three identity caches.
 */
package org.evtenix.main.sql.dao.common;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CommonDaoSession extends AbstractDaoSession {

	private final DaoConfig loginBeanDaoConfig;
	private final DaoConfig categoryBeanDaoConfig;
	private final DaoConfig regionBeanDaoConfig;

	private final LoginBeanDao loginBeanDao;
	private final CategoryBeanDao categoryBeanDao;
	private final RegionBeanDao regionBeanDao;

	public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning leaves the master's shared config untouched, so sessions created with different
		// scope types do not share an entity cache.
		loginBeanDaoConfig = daoConfigMap.get(LoginBeanDao.class).clone();
		loginBeanDaoConfig.initIdentityScope(type);

		categoryBeanDaoConfig = daoConfigMap.get(CategoryBeanDao.class)
				.clone();
		categoryBeanDaoConfig.initIdentityScope(type);

		regionBeanDaoConfig = daoConfigMap.get(RegionBeanDao.class)
				.clone();
		regionBeanDaoConfig.initIdentityScope(type);

		loginBeanDao = new LoginBeanDao(loginBeanDaoConfig, this);
		categoryBeanDao = new CategoryBeanDao(categoryBeanDaoConfig, this);
		regionBeanDao = new RegionBeanDao(regionBeanDaoConfig, this);

		// Registering by entity class lets the session's generic operations find the matching DAO.
		registerDao(LoginBean.class, loginBeanDao);
		registerDao(CategoryBean.class, categoryBeanDao);
		registerDao(RegionBean.class, regionBeanDao);
	}

	/**
	 * This empties the cached entities in all three scopes without touching the database, so later
	 * queries build fresh objects.
	 */
	public void clear() {
		loginBeanDaoConfig.getIdentityScope().clear();
		categoryBeanDaoConfig.getIdentityScope().clear();
		regionBeanDaoConfig.getIdentityScope().clear();
	}

	public LoginBeanDao getLoginBeanDao() {
		return loginBeanDao;
	}

	public CategoryBeanDao getCategoryBeanDao() {
		return categoryBeanDao;
	}

	public RegionBeanDao getRegionBeanDao() {
		return regionBeanDao;
	}

}
