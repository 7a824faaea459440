/*
 * Maps CommunicationBean to COMMUNICATION_BEAN through greenDAO's AbstractDao, with Properties,
 * the DDL in createTable, bindValues and both readEntity methods all sharing one column order.
 * updateData upgrades from a legacy tbCommunication table; instead of a fixed column list it asks
 * hasColumn about each target column and copies only those the legacy table has, so older layouts
 * still import and absent columns become NULL. isExist offers a count-based check over greenDAO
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
 * 会话列表表 DAO
 */
public class CommunicationBeanDao extends AbstractDao<CommunicationBean, Long> {

	public static final String TAG = "CommunicationBeanDao";
	/**
	 * Quoted with single quotes in this class's SQL, passed bare to DbUtils.tabbleIsExist.
	 */
	public static final String TABLENAME = "COMMUNICATION_BEAN";// 会话列表

	/**
	 * Properties of entity CommunicationBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
		public final static Property Topic = new Property(2, String.class, "topic", false, "TOPIC");
		public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
		public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
		public final static Property Friendname = new Property(5, String.class, "friendname", false, "FRIENDNAME");
		public final static Property Lastmessage = new Property(6, String.class, "lastmessage", false, "LASTMESSAGE");
		public final static Property Createtime = new Property(7, String.class, "createtime", false, "CREATETIME");
		public final static Property Updatetime = new Property(8, String.class, "updatetime", false, "UPDATETIME");
		public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
		public final static Property Remark = new Property(10, String.class, "remark", false, "REMARK");
		public final static Property Maxicode = new Property(11, String.class, "maxicode", false, "MAXICODE");
		public final static Property Newmsgcount = new Property(12, Integer.class, "newmsgcount", false, "NEWMSGCOUNT");
		public final static Property Newmucname = new Property(13, String.class, "newmucname", false, "NEWMUCNAME");
	}

	public CommunicationBeanDao(DaoConfig config) {
		super(config);
	}

	public CommunicationBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// true turns a repeat call into a no-op; false throws when the table exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order must match Properties ordinals 0 to 13 and the bind and read positions.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'TYPE' TEXT," + // 1: type
				"'TOPIC' TEXT," + // 2: topic
				"'UID' TEXT," + // 3: uid
				"'USERNAME' TEXT," + // 4: username
				"'FRIENDNAME' TEXT," + // 5: friendname
				"'LASTMESSAGE' TEXT," + // 6: lastmessage
				"'CREATETIME' TEXT," + // 7: createtime
				"'UPDATETIME' TEXT," + // 8: updatetime
				"'STATUS' TEXT," + // 9: status
				"'REMARK' TEXT," + // 10: remark
				"'MAXICODE' TEXT," + // 11: maxicode
				"'NEWMSGCOUNT' INTEGER," + // 12: newmsgcount
				"'NEWMUCNAME' TEXT);"); // 13: newmucname
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbCommunication导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// Ensures the INSERT below has a target on databases that never had
			// COMMUNICATION_BEAN.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbCommunication", dbName, db)) {
			// With no legacy table there is nothing to import; rows already in COMMUNICATION_BEAN
			// are left as they are.
			return;
		}
		LogUtils.d(TAG, "从tbCommunication中导入数据..");
		try {
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配；旧表中不存在的列不导入
			String[] columns = {"TYPE", "TOPIC", "UID", "USERNAME", "FRIENDNAME", "LASTMESSAGE", "CREATETIME",
					"UPDATETIME", "STATUS", "REMARK", "MAXICODE", "NEWMSGCOUNT", "NEWMUCNAME"};
			// The two builders grow in step, one name per kept column, so the INSERT and SELECT
			// lists pair by position.
			StringBuilder intoCols = new StringBuilder();
			StringBuilder selectCols = new StringBuilder();
			for (String column : columns) {
				if (!hasColumn(db, "tbCommunication", column)) {
					continue;
				}
				// Commas go before every name but the first, giving lists like 'TYPE','TOPIC' and
				// TYPE,TOPIC.
				if (intoCols.length() > 0) {
					intoCols.append(',');
					selectCols.append(',');
				}
				// Target names are single-quoted like the rest of this class's SQL; source names
				// are bare, and SQLite matches identifiers case-insensitively.
				intoCols.append('\'').append(column).append('\'');
				selectCols.append(column);
			}
			// For example, if tbCommunication lacks NEWMUCNAME, both lists stop at NEWMSGCOUNT and
			// the copied rows get NULL in NEWMUCNAME. If none of the thirteen columns exist, the
			// lists are empty, SQLite rejects the statement, the catch logs it and the DROP below
			// never runs.
			db.execSQL("INSERT INTO '" + TABLENAME + "' (" + intoCols + ") "
					+ "SELECT " + selectCols + " FROM tbCommunication");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbCommunication");
			LogUtils.d(TAG, "--tbCommunication 导入数据完成!");
		} catch (Exception e) {
			// Logged and swallowed; updateData returns normally either way.
			LogUtils.d(TAG, "--tbCommunication 导入数据出现错误" + e.toString());
		} finally {
			// 嵌套在onUpgrade的事务中：不标记成功会让整个升级回滚
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			int nameIndex = c.getColumnIndex("name");
			while (c.moveToNext()) {
				if (column.equalsIgnoreCase(c.getString(nameIndex))) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false a missing table throws.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Each value goes to bind index ordinal plus one: newmucname (ordinal 13) is index 14. A null
	 * id leaves index 1 empty so AUTOINCREMENT assigns the key. newmsgcount widens from Integer to
	 * long for bindLong.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, CommunicationBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String type = entity.getType();
		if (type != null) {
			stmt.bindString(2, type);
		}

		String topic = entity.getTopic();
		if (topic != null) {
			stmt.bindString(3, topic);
		}

		String uid = entity.getUid();
		if (uid != null) {
			stmt.bindString(4, uid);
		}

		String username = entity.getUsername();
		if (username != null) {
			stmt.bindString(5, username);
		}

		String friendname = entity.getFriendname();
		if (friendname != null) {
			stmt.bindString(6, friendname);
		}

		String lastmessage = entity.getLastmessage();
		if (lastmessage != null) {
			stmt.bindString(7, lastmessage);
		}

		String createtime = entity.getCreatetime();
		if (createtime != null) {
			stmt.bindString(8, createtime);
		}

		String updatetime = entity.getUpdatetime();
		if (updatetime != null) {
			stmt.bindString(9, updatetime);
		}

		String status = entity.getStatus();
		if (status != null) {
			stmt.bindString(10, status);
		}

		String remark = entity.getRemark();
		if (remark != null) {
			stmt.bindString(11, remark);
		}

		String maxicode = entity.getMaxicode();
		if (maxicode != null) {
			stmt.bindString(12, maxicode);
		}

		Integer newmsgcount = entity.getNewmsgcount();
		if (newmsgcount != null) {
			stmt.bindLong(13, newmsgcount);
		}

		String newmucname = entity.getNewmucname();
		if (newmucname != null) {
			stmt.bindString(14, newmucname);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset marks where this entity's columns start in the cursor row; a NULL _id gives null.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CommunicationBean readEntity(Cursor cursor, int offset) {
		// isNull is checked before each read so a NULL NEWMSGCOUNT stays null instead of becoming
		// 0 through getInt.
		CommunicationBean entity = new CommunicationBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // topic
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // friendname
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastmessage
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createtime
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // updatetime
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // remark
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // maxicode
				cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // newmsgcount
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // newmucname
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CommunicationBean entity, int offset) {
		// Same mapping as the constructor version, written into an existing instance in place.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setTopic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setFriendname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setLastmessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCreatetime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setUpdatetime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setMaxicode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setNewmsgcount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
		entity.setNewmucname(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(CommunicationBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// _id is an INTEGER PRIMARY KEY, so the returned rowid equals the key.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(CommunicationBean entity) {
		// null for a null entity and for one not yet inserted.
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
		// Every condition goes through where, which greenDAO joins with AND; for example
		// isExist(Uid.eq("7"), Topic.eq("2")) is true only when one row matches both. count()
		// issues a COUNT query without loading entities, and with an empty condMore only cond
		// applies.
		QueryBuilder<CommunicationBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}
}
