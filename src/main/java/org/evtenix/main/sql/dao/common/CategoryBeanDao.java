/*
 * A greenDAO mapping for the CATEGORY_BEAN table. It creates and drops the table, moves rows over
 * from an older tbCategory table during an upgrade, and converts between CategoryBean objects and
 * SQLite rows. The column positions fixed in Properties tie bindValues, both readEntity methods
 * and createTable together, so a column change must touch all of them in the same order.
 */
package org.evtenix.main.sql.dao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 分类表 DAO
 */
public class CategoryBeanDao extends AbstractDao<CategoryBean, Long> {

	public static final String TAG = "CategoryBeanDao";
	public static final String TABLENAME = "CATEGORY_BEAN";// 分类

	/**
	 * Properties of entity CategoryBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Cid = new Property(1, Integer.class, "cid", false, "CID");
		public final static Property Name = new Property(2, String.class, "name", false, "NAME");
		public final static Property Byname = new Property(3, String.class, "byname", false, "BYNAME");
		public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
		public final static Property Count = new Property(5, Integer.class, "count", false, "COUNT");
	}

	public CategoryBeanDao(DaoConfig config) {
		super(config);
	}

	public CategoryBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set, an existing table is left as it is instead of causing an error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'CID' INTEGER," + // 1: cid
				"'NAME' TEXT," + // 2: name
				"'BYNAME' TEXT," + // 3: byname
				"'SORT' INTEGER," + // 4: sort
				"'COUNT' INTEGER);"); // 5: count
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbCategory导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// The new table is created first so that the INSERT below has a target.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbCategory", dbName, db)) {
			// With no old table there is nothing to import, and the new table stays as it is.
			return;
		}
		LogUtils.d(TAG, "从tbCategory中导入数据..");
		try {
			// The copy and the drop run in one transaction.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('CID','NAME','BYNAME','SORT','COUNT') "
					+ "SELECT cid,name,byname,sort,count FROM tbCategory");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbCategory");
			LogUtils.d(TAG, "--tbCategory 导入数据完成!");
		} catch (Exception e) {
			LogUtils.d(TAG, "--tbCategory 导入数据出现错误" + e.toString());
		} finally {
			// 嵌套在onUpgrade的事务中：不标记成功会让整个升级回滚；出错的语句已由SQLite撤销，旧表保留
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists set, a missing table does not cause an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CategoryBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Statement parameters are 1-based, so Property 0 binds at index 1 and Property 5 at
			// index 6.
			stmt.bindLong(1, id);
		}

		Integer cid = entity.getCid();
		if (cid != null) {
			stmt.bindLong(2, cid);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(3, name);
		}

		String byname = entity.getByname();
		if (byname != null) {
			stmt.bindString(4, byname);
		}

		Integer sort = entity.getSort();
		if (sort != null) {
			stmt.bindLong(5, sort);
		}

		Integer count = entity.getCount();
		if (count != null) {
			stmt.bindLong(6, count);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor, so a row can be read from the
		// middle of a wider result.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CategoryBean readEntity(Cursor cursor, int offset) {
		// Each column is checked for NULL first, so an empty INTEGER column becomes null instead
		// of 0.
		CategoryBean entity = new CategoryBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // byname
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sort
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // count
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CategoryBean entity, int offset) {
		// Fills an existing instance in place, using the same column rules as the readEntity that
		// constructs a new one.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setByname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(CategoryBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// Returning rowId lets the base class record the new key.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(CategoryBean entity) {
		// A null entity yields a null key.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true marks this entity as updatable to greenDAO's base class.
		return true;
	}
}
