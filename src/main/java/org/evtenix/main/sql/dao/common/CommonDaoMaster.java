/*
 * Schema management for the common database, which holds the login, category and region tables at
 * schema version 15. On first creation it makes all three tables and then runs the public.sql
 * asset script. On upgrade it applies a _config update for databases at version 12 or older, then
 * runs one asset script for each version step. The master registers the three DAO classes, and
 * newSession hands their configurations to a CommonDaoSession.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

public class CommonDaoMaster extends AbstractDaoMaster {

	/**
	 * This tag is used by every log line in this class and its helpers.
	 */
	public static final String TAG = "LoginBeanDao";
	
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		LoginBeanDao.createTable(db, ifNotExists);
		CategoryBeanDao.createTable(db, ifNotExists);
		RegionBeanDao.createTable(db, ifNotExists);
	}

	public static void updateAllTable(SQLiteDatabase db, String name) {
		LoginBeanDao.updateData(db, name);
		CategoryBeanDao.updateData(db, name);
		RegionBeanDao.updateData(db, name);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		LoginBeanDao.dropTable(db, ifExists);
		CategoryBeanDao.dropTable(db, ifExists);
		RegionBeanDao.dropTable(db, ifExists);
	}

	public static abstract class CommonOpenHelper extends SQLiteOpenHelper {
		private Context context;

		public CommonOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			// The version 15 passed here must match the one given to the master's constructor.
			super(context, name, factory, 15);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.d(TAG, "Creating tables for schema version "
					+ 15);
			long start = System.currentTimeMillis();
			LogUtils.d(TAG, "start ---- "+start);
			// The tables are created before the seed script runs, because the script fills these
			// tables.
			createAllTables(db, true);
			long end = System.currentTimeMillis();
			LogUtils.d(TAG, "createAllTables --use time-- "+ (end - start) + " ms");
			DbUtils.executeAssetsSQL(db, "public.sql", context);
			long end1 = System.currentTimeMillis();
			LogUtils.d(TAG, "------end ---- "+ end);
			LogUtils.d(TAG, "-----all use time ---- "+ (end1 - start) + " ms");
		}
	}


	/**
	 * 升级使用
	 */
	public static class DevOpenHelper extends CommonOpenHelper {
		private Context context;

		/**
		 * This helper adds onUpgrade to the shared creation logic.
		 */
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
			this.context = context;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + "---start");
			// Databases at version 12 or older get the _config update on all three tables before
			// the step scripts run.
			if (oldVersion <= 12) {
				updateAllTable(db, "_config");
			}
            if(newVersion>oldVersion){
    			int changeCnt = newVersion - oldVersion;
    			// run one asset script per version step
    			for(int i=0;i<changeCnt;i++){
    				LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
    						+ " to " + newVersion + "....");
    				// Builds asset names such as public[13_14].sql. Upgrading from 13 to 15 runs
    				// public[13_14].sql and then public[14_15].sql, in order.
    				String pattern = "public"+"["+(oldVersion+i)+"_"+(oldVersion+i+1)+"].sql";
    				DbUtils.executeAssetsSQL(db, pattern, context);
    			}
    			LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
    					+ " to " + newVersion + "---end");
            }
		}

	}

	/**
	 * All three DAO classes must be registered here, because the session constructor looks up each
	 * one's config in daoConfigMap.
	 */
	public CommonDaoMaster(SQLiteDatabase db) {
		super(db, 15);
		registerDaoClass(LoginBeanDao.class);
		registerDaoClass(CategoryBeanDao.class);
		registerDaoClass(RegionBeanDao.class);
	}

	/**
	 * The default session uses Session identity scope, so the same row loaded twice gives back the
	 * same object within that session.
	 */
	public CommonDaoSession newSession() {
		return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public CommonDaoSession newSession(IdentityScopeType type) {
		return new CommonDaoSession(db, type, daoConfigMap);
	}

}
