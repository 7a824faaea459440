/*
 * Maps FriendBean to the FRIEND_BEAN table for greenDAO's AbstractDao, keyed by the Long _id
 * column. Each Properties ordinal fixes a column's place, so createTable, bindValues and both
 * readEntity methods must list columns in the same order. The static createTable, dropTable and
 * updateData act on a raw SQLiteDatabase without a DAO instance. updateData creates the table when
 * absent, then copies rows from the legacy tbFriend table and drops it. isExist wraps a count
 * query over ANDed conditions.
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
 * 好友表 DAO
 */
public class FriendBeanDao extends AbstractDao<FriendBean, Long> {

	/**
	 * Log tag for the migration messages in updateData.
	 */
	public static final String TAG = "FriendBeanDao";
	/**
	 * Used unquoted in DbUtils.tabbleIsExist and single-quoted in the SQL strings.
	 */
	public static final String TABLENAME = "FRIEND_BEAN";// 好友

	/**
	 * Properties of entity FriendBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Arguments are ordinal, Java type, entity field name, primary-key flag and column name;
		 * only Id is flagged as the key.
		 */
		public final static Property Talkid = new Property(1, Integer.class, "talkid", false, "TALKID");
		public final static Property Friendid = new Property(2, Integer.class, "friendid", false, "FRIENDID");
		public final static Property Friendname = new Property(3, String.class, "friendname", false, "FRIENDNAME");
		public final static Property Realname = new Property(4, String.class, "realname", false, "REALNAME");
		public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
		public final static Property Icon = new Property(6, String.class, "icon", false, "ICON");
		public final static Property Nickname = new Property(7, String.class, "nickname", false, "NICKNAME");
		public final static Property Phonenum = new Property(8, String.class, "phonenum", false, "PHONENUM");
		public final static Property Sex = new Property(9, Integer.class, "sex", false, "SEX");
		public final static Property Signature = new Property(10, String.class, "signature", false, "SIGNATURE");
		public final static Property Byname = new Property(11, String.class, "byname", false, "BYNAME");
		public final static Property Usertype = new Property(12, Integer.class, "usertype", false, "USERTYPE");
		public final static Property Relate = new Property(13, String.class, "relate", false, "RELATE");
		public final static Property Date = new Property(14, String.class, "date", false, "DATE");
		public final static Property Groups = new Property(15, String.class, "groups", false, "GROUPS");
		public final static Property Friendlycount = new Property(16, String.class, "friendlycount", false, "FRIENDLYCOUNT");
	}

	/**
	 * Builds the DAO without a session.
	 */
	public FriendBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Builds the DAO tied to a CoreDaoSession.
	 */
	public FriendBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true a second call is a no-op instead of an SQLite error, which
		// updateData relies on.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order here must match the Properties ordinals. AUTOINCREMENT keeps SQLite from
		// reusing ids of deleted rows.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'TALKID' INTEGER," + // 1: talkid
				"'FRIENDID' INTEGER," + // 2: friendid
				"'FRIENDNAME' TEXT," + // 3: friendname
				"'REALNAME' TEXT," + // 4: realname
				"'ADDRESS' TEXT," + // 5: address
				"'ICON' TEXT," + // 6: icon
				"'NICKNAME' TEXT," + // 7: nickname
				"'PHONENUM' TEXT," + // 8: phonenum
				"'SEX' INTEGER," + // 9: sex
				"'SIGNATURE' TEXT," + // 10: signature
				"'BYNAME' TEXT," + // 11: byname
				"'USERTYPE' INTEGER," + // 12: usertype
				"'RELATE' TEXT," + // 13: relate
				"'DATE' TEXT," + // 14: date
				"'GROUPS' TEXT," + // 15: groups
				"'FRIENDLYCOUNT' TEXT);"); // 16: friendlycount
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbFriend导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			// Reached on installs that never had FRIEND_BEAN, such as a database carrying only
			// tbFriend.
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbFriend", dbName, db)) {
			// No legacy table means nothing to import; the method ends after ensuring FRIEND_BEAN
			// exists.
			return;
		}
		LogUtils.d(TAG, "从tbFriend中导入数据..");
		try {
			// The import and the drop share one transaction.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('TALKID','FRIENDID','FRIENDNAME','REALNAME','ADDRESS','ICON','NICKNAME','PHONENUM','SEX','SIGNATURE','BYNAME','USERTYPE','RELATE','DATE','GROUPS','FRIENDLYCOUNT') "
					+ "SELECT talkid,friendid,friendname,realname,address,icon,nickname,phonenum,sex,signature,byname,usertype,relate,date,\"groups\",friendlycount FROM tbFriend");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbFriend");
			// Only logged after both the INSERT and the DROP have run without throwing.
			LogUtils.d(TAG, "--tbFriend 导入数据完成!");
		} catch (Exception e) {
			// Failures are logged, not rethrown, so the caller gets no signal; if the INSERT
			// throws, the DROP is never reached and tbFriend remains.
			LogUtils.d(TAG, "--tbFriend 导入数据出现错误" + e.toString());
		} finally {
			// Runs on every path through the try, including after a caught exception.
			db.setTransactionSuccessful();
			// Pairs with beginTransaction on every path, which is why it sits in finally.
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists true, dropping a missing table does not raise an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Bind index is ordinal plus one, since SQLite parameters start at 1; for example friendname,
	 * ordinal 3, binds at index 4.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, FriendBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// A null id leaves _id unbound, hence NULL, so SQLite assigns the next row id on insert.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer talkid = entity.getTalkid();
		if (talkid != null) {
			// Integer values widen to long; SQLite stores them as INTEGER.
			stmt.bindLong(2, talkid);
		}

		Integer friendid = entity.getFriendid();
		if (friendid != null) {
			stmt.bindLong(3, friendid);
		}

		String friendname = entity.getFriendname();
		if (friendname != null) {
			stmt.bindString(4, friendname);
		}

		String realname = entity.getRealname();
		if (realname != null) {
			stmt.bindString(5, realname);
		}

		String address = entity.getAddress();
		if (address != null) {
			stmt.bindString(6, address);
		}

		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(7, icon);
		}

		String nickname = entity.getNickname();
		if (nickname != null) {
			stmt.bindString(8, nickname);
		}

		String phonenum = entity.getPhonenum();
		if (phonenum != null) {
			stmt.bindString(9, phonenum);
		}

		Integer sex = entity.getSex();
		if (sex != null) {
			stmt.bindLong(10, sex);
		}

		String signature = entity.getSignature();
		if (signature != null) {
			stmt.bindString(11, signature);
		}

		String byname = entity.getByname();
		if (byname != null) {
			stmt.bindString(12, byname);
		}

		Integer usertype = entity.getUsertype();
		if (usertype != null) {
			stmt.bindLong(13, usertype);
		}

		String relate = entity.getRelate();
		if (relate != null) {
			stmt.bindString(14, relate);
		}

		String date = entity.getDate();
		if (date != null) {
			stmt.bindString(15, date);
		}

		String groups = entity.getGroups();
		if (groups != null) {
			stmt.bindString(16, groups);
		}

		String friendlycount = entity.getFriendlycount();
		if (friendlycount != null) {
			stmt.bindString(17, friendlycount);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity's block in the cursor; a NULL _id yields
		// null.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public FriendBean readEntity(Cursor cursor, int offset) {
		// offset is where this entity's columns begin in the cursor row, for example 0 for a plain
		// table query, so friendname comes from column offset+3. Each isNull check keeps SQL NULL
		// as Java null, since getInt and getLong alone would return 0.
		FriendBean entity = new FriendBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // talkid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // friendid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendname
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // realname
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // address
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nickname
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phonenum
				cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sex
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // signature
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // byname
				cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // usertype
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // relate
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // date
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // groups
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // friendlycount
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, FriendBean entity, int offset) {
		// Overwrites all seventeen mapped fields of an existing bean in place; sortLetters is left
		// as it was.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setTalkid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setFriendid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setFriendname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setRealname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setNickname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setPhonenum(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSex(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
		entity.setSignature(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setByname(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setUsertype(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
		entity.setRelate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setDate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setGroups(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setFriendlycount(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(FriendBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// The returned key is the same row id just set on the entity.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(FriendBean entity) {
		// A null entity yields a null key rather than an exception.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO refresh the bean in place through the second readEntity
		// overload.
		return true;
	}

	/**
	 * 判断满足所有条件的记录是否存在
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each where call adds a condition joined by AND, so a row must satisfy every condition;
		// with an empty condMore only cond applies.
		QueryBuilder<FriendBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// count runs a SELECT COUNT over the built query, so no rows are loaded.
		return qb.count() > 0;
	}
}
