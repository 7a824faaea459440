/*
 * Maps NotifyBean objects to the five-column NOTIFY_BEAN table for greenDAO's AbstractDao.
 * bindValues turns an entity into statement parameters, readKey and the readEntity pair turn
 * cursor columns back into objects, and updateKeyAfterInsert and getKey keep the Long _id key on
 * the entity. The static createTable, updateData and dropTable run raw SQL on an SQLiteDatabase,
 * with updateData copying rows from tbNotify and then dropping it. The Properties ordinals, the
 * CREATE TABLE order, the bind indexes and the cursor offsets must all agree.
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
 * 系统通知表 DAO
 */
public class NotifyBeanDao extends AbstractDao<NotifyBean, Long> {

	public static final String TAG = "NotifyBeanDao";
	public static final String TABLENAME = "NOTIFY_BEAN";// 系统通知

	/**
	 * Properties of entity NotifyBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
		public final static Property Time = new Property(2, String.class, "time", false, "TIME");
		public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
		public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
	}

	public NotifyBeanDao(DaoConfig config) {
		super(config);
	}

	public NotifyBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// ifNotExists true adds IF NOT EXISTS, so repeated calls leave an existing table alone.
		// False makes a second call throw because the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'TYPE' INTEGER," + // 1: type
				"'TIME' TEXT," + // 2: time
				"'CONTENT' TEXT," + // 3: content
				"'STATUS' INTEGER);"); // 4: status
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbNotify导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// Runs before the old-table check so the new table exists whether or not tbNotify
			// does.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbNotify", dbName, db)) {
			return;
		}
		LogUtils.d(TAG, "从tbNotify中导入数据..");
		// Columns pair up by position between the INSERT and SELECT lists. Any exception from the
		// INSERT or DROP is caught and logged, so the caller cannot tell a failed import from a
		// finished one.
		try {
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('TYPE','TIME','CONTENT','STATUS') "
					+ "SELECT type,time,content,status FROM tbNotify");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbNotify");
			LogUtils.d(TAG, "--tbNotify 导入数据完成!");
		} catch (Exception e) {
			LogUtils.d(TAG, "--tbNotify 导入数据出现错误" + e.toString());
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
	protected void bindValues(SQLiteStatement stmt, NotifyBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// Example: NotifyBean(null, 2, null, "hi", 1) binds index 2 to 2, index 4 to "hi" and
		// index 5 to 1. _id and TIME stay NULL.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer type = entity.getType();
		if (type != null) {
			stmt.bindLong(2, type);
		}

		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(3, time);
		}

		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(4, content);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(5, status);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Returns null for a NULL _id; offset is where this entity's columns start in the cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public NotifyBean readEntity(Cursor cursor, int offset) {
		// The isNull checks keep NULL columns as null fields, since getInt and getLong return
		// primitives.
		NotifyBean entity = new NotifyBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // time
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // status
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, NotifyBean entity, int offset) {
		// Overwrites every field of the given instance, so a NULL column clears a field that was
		// already set.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(NotifyBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// SQLite's rowid equals _id because _id is an INTEGER PRIMARY KEY.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(NotifyBean entity) {
		// A null entity gives a null key instead of an exception.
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
		// Each extra condition is ANDed onto the query, and with an empty condMore only cond
		// applies. The result is true when the row count is at least 1.
		QueryBuilder<NotifyBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}
}
