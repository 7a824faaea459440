/*
 * Maps NewFreindBean objects to the NEW_FREIND_BEAN SQLite table for greenDAO's AbstractDao. The
 * base class calls bindValues to write a row, readEntity and readKey to rebuild objects from a
 * cursor, and updateKeyAfterInsert and getKey to track the Long primary key. Three places share
 * the column positions and must change together: the Properties ordinals, the CREATE TABLE list,
 * and the bind indexes and cursor offsets. The static createTable, updateData and dropTable act on
 * a raw SQLiteDatabase, and updateData moves rows from the older tbNewFriend table and then drops
 * it.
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
 * 新朋友表 DAO
 */
public class NewFreindBeanDao extends AbstractDao<NewFreindBean, Long> {

	public static final String TAG = "NewFreindBeanDao";
	public static final String TABLENAME = "NEW_FREIND_BEAN";// 新朋友

	/**
	 * Properties of entity NewFreindBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Only Id passes true for the primary-key flag and maps to _id. Every other property pairs
		 * a lower-case field name with its upper-case column.
		 */
		public final static Property Friendid = new Property(1, Integer.class, "friendid", false, "FRIENDID");
		public final static Property Friendname = new Property(2, String.class, "friendname", false, "FRIENDNAME");
		public final static Property Realname = new Property(3, String.class, "realname", false, "REALNAME");
		public final static Property Phonenum = new Property(4, String.class, "phonenum", false, "PHONENUM");
		public final static Property Friendicon = new Property(5, String.class, "friendicon", false, "FRIENDICON");
		public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
		public final static Property Createtime = new Property(7, String.class, "createtime", false, "CREATETIME");
		public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
	}

	public NewFreindBeanDao(DaoConfig config) {
		super(config);
	}

	public NewFreindBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'NEW_FREIND_BEAN' (...)
		// and does nothing when the table exists. With false, an existing table makes execSQL
		// throw.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'FRIENDID' INTEGER," + // 1: friendid
				"'FRIENDNAME' TEXT," + // 2: friendname
				"'REALNAME' TEXT," + // 3: realname
				"'PHONENUM' TEXT," + // 4: phonenum
				"'FRIENDICON' TEXT," + // 5: friendicon
				"'DESCRIPTION' TEXT," + // 6: description
				"'CREATETIME' TEXT," + // 7: createtime
				"'STATUS' INTEGER);"); // 8: status
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbNewFriend导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// Creating the table first gives the INSERT below a target even when the old table is
			// present.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbNewFriend", dbName, db)) {
			// A second call after a finished import stops here, since the old table is gone.
			return;
		}
		LogUtils.d(TAG, "从tbNewFriend中导入数据..");
		// INSERT ... SELECT pairs columns by position, so the two lists must keep the same order.
		// If either statement throws, the error is only logged and the method returns normally,
		// and a failed INSERT leaves tbNewFriend in place.
		try {
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('FRIENDID','FRIENDNAME','REALNAME','PHONENUM','FRIENDICON','DESCRIPTION','CREATETIME','STATUS') "
					+ "SELECT friendid,friendname,realname,phonenum,friendicon,description,createtime,status FROM tbNewFriend");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbNewFriend");
			LogUtils.d(TAG, "--tbNewFriend 导入数据完成!");
		} catch (Exception e) {
			LogUtils.d(TAG, "--tbNewFriend 导入数据出现错误" + e.toString());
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
	protected void bindValues(SQLiteStatement stmt, NewFreindBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// Example: a bean with only friendid 42 set binds index 2 alone. Every other parameter,
		// _id included, stays NULL, so SQLite assigns a fresh key on insert.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer friendid = entity.getFriendid();
		if (friendid != null) {
			stmt.bindLong(2, friendid);
		}

		String friendname = entity.getFriendname();
		if (friendname != null) {
			stmt.bindString(3, friendname);
		}

		String realname = entity.getRealname();
		if (realname != null) {
			stmt.bindString(4, realname);
		}

		String phonenum = entity.getPhonenum();
		if (phonenum != null) {
			stmt.bindString(5, phonenum);
		}

		String friendicon = entity.getFriendicon();
		if (friendicon != null) {
			stmt.bindString(6, friendicon);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(7, description);
		}

		String createtime = entity.getCreatetime();
		if (createtime != null) {
			stmt.bindString(8, createtime);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(9, status);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset shifts every read: with offset 3 the key comes from cursor column 3, and
		// readEntity takes status from column 11.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public NewFreindBean readEntity(Cursor cursor, int offset) {
		// Each column is tested with isNull first because getLong, getInt and getString cannot
		// report NULL through a primitive. A NULL STATUS therefore yields status null, not a
		// number.
		NewFreindBean entity = new NewFreindBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // friendid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendname
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realname
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phonenum
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // friendicon
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createtime
				cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // status
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, NewFreindBean entity, int offset) {
		// Same mapping as the constructor form, but it overwrites every field of an existing
		// instance and nulls fields whose columns are NULL.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setFriendid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setFriendname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setRealname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setPhonenum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setFriendicon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCreatetime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(NewFreindBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// rowId is the value SQLite gave _id, since an INTEGER PRIMARY KEY column is the table's
		// rowid.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(NewFreindBean entity) {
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
		// Successive where calls are joined with AND, so isExist(Properties.Friendid.eq(7),
		// Properties.Status.eq(0)) is true only when one row has FRIENDID 7 and STATUS 0. count()
		// runs a COUNT query instead of loading rows.
		QueryBuilder<NewFreindBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}
}
