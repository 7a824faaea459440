/*
 * Maps SettingBean objects to the SETTING_BEAN table for greenDAO's AbstractDao. bindValues writes
 * the five fields as statement parameters, readKey and the readEntity pair rebuild objects from
 * cursor columns, and updateKeyAfterInsert and getKey keep the Long _id on the entity. The static
 * createTable, updateData and dropTable issue raw SQL, and updateData copies rows from the older
 * tbSetting table before dropping it. isExist answers whether any row matches all given
 * conditions.
 */
package org.evtenix.main.sql.dao.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 消息选项表 DAO
 */
public class SettingBeanDao extends AbstractDao<SettingBean, Long> {

	public static final String TAG = "SettingBeanDao";
	public static final String TABLENAME = "SETTING_BEAN";// 消息选项

	/**
	 * Properties of entity SettingBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * All four data columns are TEXT; only _id is numeric and flagged as the primary key.
		 */
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Code = new Property(2, String.class, "code", false, "CODE");
		public final static Property Data = new Property(3, String.class, "data", false, "DATA");
		public final static Property Uptime = new Property(4, String.class, "uptime", false, "UPTIME");
	}

	public SettingBeanDao(DaoConfig config) {
		super(config);
	}

	public SettingBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// true yields CREATE TABLE IF NOT EXISTS, so calling it when the table exists changes
		// nothing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'CODE' TEXT," + // 2: code
				"'DATA' TEXT," + // 3: data
				"'UPTIME' TEXT);"); // 4: uptime
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbSetting导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// Created first so the later INSERT has a table to fill even when tbSetting exists.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbSetting", dbName, db)) {
			// Once tbSetting has been dropped, later calls end here.
			return;
		}
		LogUtils.d(TAG, "从tbSetting中导入数据..");
		// NAME, CODE, DATA and UPTIME are filled from name, code, data and uptime by position. An
		// exception in either statement is only logged, and the method still returns normally.
		try {
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('NAME','CODE','DATA','UPTIME') "
					+ "SELECT name,code,data,uptime FROM tbSetting");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbSetting");
			LogUtils.d(TAG, "--tbSetting 导入数据完成!");
		} catch (Exception e) {
			LogUtils.d(TAG, "--tbSetting 导入数据出现错误" + e.toString());
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, SettingBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// Example: SettingBean(null, "sound", "msg", "1", null) binds index 2 to "sound", 3 to
		// "msg" and 4 to "1". _id and UPTIME stay NULL.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String code = entity.getCode();
		if (code != null) {
			stmt.bindString(3, code);
		}

		String data = entity.getData();
		if (data != null) {
			stmt.bindString(4, data);
		}

		String uptime = entity.getUptime();
		if (uptime != null) {
			stmt.bindString(5, uptime);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Returns null for a NULL _id; offset is the first column of this entity in the cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public SettingBean readEntity(Cursor cursor, int offset) {
		// Positional arguments follow columns offset+0 to offset+4, and the isNull guards make
		// each NULL column a null field.
		SettingBean entity = new SettingBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // data
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // uptime
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, SettingBean entity, int offset) {
		// Overwrites every field of an existing instance, clearing fields whose columns are NULL.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setUptime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(SettingBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// rowId is the new _id, since an INTEGER PRIMARY KEY column is SQLite's rowid.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(SettingBean entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 判断满足所有条件的记录是否存在
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Conditions are ANDed, so isExist(Properties.Code.eq("msg"), Properties.Name.eq("sound"))
		// is true only if one row has both. count() avoids loading any rows.
		QueryBuilder<SettingBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}
}
