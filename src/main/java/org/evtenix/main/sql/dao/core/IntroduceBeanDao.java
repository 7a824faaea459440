/*
 * Maps IntroduceBean to the INTRODUCE_BEAN table through greenDAO's AbstractDao, keyed by the Long
 * _id column. Property ordinals fix column positions shared by createTable, bindValues and both
 * readEntity methods. updateData ensures the table exists, then moves rows from the legacy
 * tbIntroduce table inside one transaction and drops it. isExist answers whether any row matches
 * all given conditions.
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
 * 介绍表 DAO
 */
public class IntroduceBeanDao extends AbstractDao<IntroduceBean, Long> {

	/**
	 * Log tag for the messages in updateData.
	 */
	public static final String TAG = "IntroduceBeanDao";
	public static final String TABLENAME = "INTRODUCE_BEAN";// 介绍

	/**
	 * Properties of entity IntroduceBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Arguments are ordinal, type, field name, key flag and column name; only Id is the key.
		 */
		public final static Property Serverid = new Property(1, String.class, "serverid", false, "SERVERID");
		public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
		public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
		public final static Property Filedata = new Property(4, String.class, "filedata", false, "FILEDATA");
		public final static Property Region_id = new Property(5, String.class, "region_id", false, "REGION_ID");
		public final static Property Provice = new Property(6, String.class, "provice", false, "PROVICE");
		public final static Property City = new Property(7, String.class, "city", false, "CITY");
		public final static Property District = new Property(8, String.class, "district", false, "DISTRICT");
		public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
	}

	/**
	 * Builds the DAO without a session.
	 */
	public IntroduceBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Builds the DAO tied to a CoreDaoSession.
	 */
	public IntroduceBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS makes a repeated call harmless; updateData passes true.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order must match the Properties ordinals; AUTOINCREMENT stops reuse of deleted
		// ids.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'SERVERID' TEXT," + // 1: serverid
				"'TITLE' TEXT," + // 2: title
				"'CONTENT' TEXT," + // 3: content
				"'FILEDATA' TEXT," + // 4: filedata
				"'REGION_ID' TEXT," + // 5: region_id
				"'PROVICE' TEXT," + // 6: provice
				"'CITY' TEXT," + // 7: city
				"'DISTRICT' TEXT," + // 8: district
				"'ADDRESS' TEXT);"); // 9: address
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbIntroduce导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			// Reached when the current table was never created.
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbIntroduce", dbName, db)) {
			// No tbIntroduce means no import; only the table creation above took effect.
			return;
		}
		LogUtils.d(TAG, "从tbIntroduce中导入数据..");
		try {
			// The INSERT ... SELECT and the DROP run in one transaction.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('SERVERID','TITLE','CONTENT','FILEDATA','REGION_ID','PROVICE','CITY','DISTRICT','ADDRESS') "
					+ "SELECT serverid,title,content,filedata,region_id,provice,city,district,address FROM tbIntroduce");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbIntroduce");
			// Logged only when both statements completed.
			LogUtils.d(TAG, "--tbIntroduce 导入数据完成!");
		} catch (Exception e) {
			// The error is logged and not rethrown; an INSERT failure skips the DROP, leaving
			// tbIntroduce in place.
			LogUtils.d(TAG, "--tbIntroduce 导入数据出现错误" + e.toString());
		} finally {
			// Runs on every path through the try, including after a caught exception.
			db.setTransactionSuccessful();
			// In finally so every beginTransaction is matched.
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists avoids an error when the table is already gone.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Index is ordinal plus one: content, ordinal 3, binds at 4, and address, ordinal 9, binds at
	 * 10.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, IntroduceBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// A null id leaves _id NULL, so SQLite assigns a new row id.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String serverid = entity.getServerid();
		if (serverid != null) {
			stmt.bindString(2, serverid);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(3, title);
		}

		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(4, content);
		}

		String filedata = entity.getFiledata();
		if (filedata != null) {
			stmt.bindString(5, filedata);
		}

		String region_id = entity.getRegion_id();
		if (region_id != null) {
			stmt.bindString(6, region_id);
		}

		String provice = entity.getProvice();
		if (provice != null) {
			stmt.bindString(7, provice);
		}

		String city = entity.getCity();
		if (city != null) {
			stmt.bindString(8, city);
		}

		String district = entity.getDistrict();
		if (district != null) {
			stmt.bindString(9, district);
		}

		String address = entity.getAddress();
		if (address != null) {
			stmt.bindString(10, address);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Column offset+0 is _id; NULL becomes a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public IntroduceBean readEntity(Cursor cursor, int offset) {
		// offset marks where this entity's columns start in the row, so with offset 0 the title
		// comes from column 2. The isNull checks keep NULL as null instead of a default value.
		IntroduceBean entity = new IntroduceBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filedata
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // region_id
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // provice
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // city
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // district
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // address
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, IntroduceBean entity, int offset) {
		// Refreshes an existing bean in place, overwriting all ten fields.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setServerid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setFiledata(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setRegion_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setProvice(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setDistrict(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(IntroduceBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// The same row id is returned as the key.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(IntroduceBean entity) {
		// A null entity gives a null key.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// true allows greenDAO to refresh beans in place.
		return true;
	}

	/**
	 * 判断满足所有条件的记录是否存在
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Conditions are ANDed; with no extra conditions only cond filters the count.
		QueryBuilder<IntroduceBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// Counts matching rows without loading them; any count above zero means true.
		return qb.count() > 0;
	}
}
