/*
 * Maps LoginBean to the LOGIN_BEAN SQLite table on top of greenDAO's AbstractDao. Properties fixes
 * each column's ordinal and name, createTable declares the columns in that same order, bindValues
 * writes an entity at bind index ordinal+1, and readKey and both readEntity methods read a cursor
 * row at offset+ordinal, so all of them must change together. updateData is a static upgrade step
 * that makes sure the table exists and moves rows out of a legacy tbLogin table. isExist adds a
 * count-based check over greenDAO conditions.
 */
package org.evtenix.main.sql.dao.common;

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
 * 登录记录表 DAO
 */
public class LoginBeanDao extends AbstractDao<LoginBean, Long> {

	public static final String TAG = "LoginBeanDao";
	public static final String TABLENAME = "LOGIN_BEAN";// 登录记录

	/**
	 * Properties of entity LoginBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
		public final static Property Usercode = new Property(2, String.class, "usercode", false, "USERCODE");
		public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
		public final static Property Usertype = new Property(4, Integer.class, "usertype", false, "USERTYPE");
		public final static Property Islogin = new Property(5, Integer.class, "islogin", false, "ISLOGIN");
		public final static Property Num = new Property(6, Integer.class, "num", false, "NUM");
		public final static Property Lastlogintime = new Property(7, Long.class, "lastlogintime", false, "LASTLOGINTIME");
		public final static Property Modifytime = new Property(8, Long.class, "modifytime", false, "MODIFYTIME");
	}

	public LoginBeanDao(DaoConfig config) {
		super(config);
	}

	public LoginBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With true, creating a table that already exists is a no-op; with false the same call
		// throws an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order here must match the Properties ordinals, because bind and read positions
		// are counted from it.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'USERNAME' TEXT," + // 1: username
				"'USERCODE' TEXT," + // 2: usercode
				"'PASSWORD' TEXT," + // 3: password
				"'USERTYPE' INTEGER," + // 4: usertype
				"'ISLOGIN' INTEGER," + // 5: islogin
				"'NUM' INTEGER," + // 6: num
				"'LASTLOGINTIME' INTEGER," + // 7: lastlogintime
				"'MODIFYTIME' INTEGER);"); // 8: modifytime
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbLogin导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// Creating first gives the INSERT ... SELECT below a target even on a database that
			// never had LOGIN_BEAN.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbLogin", dbName, db)) {
			// Without the legacy table there is nothing to import, and any rows already in
			// LOGIN_BEAN are left as they are.
			return;
		}
		LogUtils.d(TAG, "从tbLogin中导入数据..");
		try {
			// The import and the DROP of tbLogin share this one transaction, which the finally
			// block ends.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('USERNAME','USERCODE','PASSWORD','USERTYPE','ISLOGIN','NUM','LASTLOGINTIME','MODIFYTIME') "
					+ "SELECT username,usercode,password,usertype,islogin,num,lastlogintime,modifytime FROM tbLogin");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbLogin");
			LogUtils.d(TAG, "--tbLogin 导入数据完成!");
		} catch (Exception e) {
			// Errors are only logged; the method still returns normally, so callers get no sign
			// that the import failed, and a failed INSERT means the DROP never runs.
			LogUtils.d(TAG, "--tbLogin 导入数据出现错误" + e.toString());
		} finally {
			// Reached on both the success path and the caught-error path, so this transaction is
			// always ended as successful.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a table that is not there throws.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Bind indices are 1-based, so each value goes to its Property ordinal plus one: usertype
	 * (ordinal 4) binds to index 5. A null id leaves index 1 empty, so SQLite assigns a new key on
	 * insert. Integer fields widen to long for bindLong.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, LoginBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String username = entity.getUsername();
		if (username != null) {
			stmt.bindString(2, username);
		}

		String usercode = entity.getUsercode();
		if (usercode != null) {
			stmt.bindString(3, usercode);
		}

		String password = entity.getPassword();
		if (password != null) {
			stmt.bindString(4, password);
		}

		Integer usertype = entity.getUsertype();
		if (usertype != null) {
			stmt.bindLong(5, usertype);
		}

		Integer islogin = entity.getIslogin();
		if (islogin != null) {
			stmt.bindLong(6, islogin);
		}

		Integer num = entity.getNum();
		if (num != null) {
			stmt.bindLong(7, num);
		}

		Long lastlogintime = entity.getLastlogintime();
		if (lastlogintime != null) {
			stmt.bindLong(8, lastlogintime);
		}

		Long modifytime = entity.getModifytime();
		if (modifytime != null) {
			stmt.bindLong(9, modifytime);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is the cursor column where this entity's columns begin, so _id is read at
		// offset+0; a NULL _id gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public LoginBean readEntity(Cursor cursor, int offset) {
		// Each column is tested with isNull first because getInt and getLong return primitives;
		// without the check a NULL usertype would come back as 0 instead of null.
		LoginBean entity = new LoginBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // usercode
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // usertype
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // islogin
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // num
				cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lastlogintime
				cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // modifytime
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, LoginBean entity, int offset) {
		// Same column mapping as the constructor version, but it writes into an existing instance
		// in place instead of creating one.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setUsercode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setUsertype(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setIslogin(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setNum(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setLastlogintime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
		entity.setModifytime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(LoginBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// _id is an INTEGER PRIMARY KEY, so SQLite's rowid is the same value as the key; returning
		// it hands the key to AbstractDao.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(LoginBean entity) {
		// Both a null entity and an entity not yet inserted give a null key.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets AbstractDao issue updates for this entity.
		return true;
	}

	/**
	 * 判断满足所有条件的记录是否存在
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each condition goes through where, and greenDAO joins repeated where calls with AND, so
		// isExist(Username.eq("a"), Islogin.eq(1)) is true only if some row matches both. With no
		// extra conditions only cond applies. count() runs a COUNT query, so no entities are
		// loaded.
		QueryBuilder<LoginBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}
}
