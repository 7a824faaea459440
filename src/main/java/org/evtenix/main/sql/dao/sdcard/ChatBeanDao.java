/*
 * greenDAO mapper between ChatBean objects and the CHAT_BEAN table of the SD-card chat database.
 * Properties gives each column an index that must agree with the CREATE TABLE column order, with
 * the bind positions in bindValues (index + 1) and with the cursor positions in readEntity (offset
 * + index). The static methods create, drop and migrate the table; the migration copies rows out
 * of tbChatHistory and then drops that table. SDCardDaoSession builds the DAO with its own
 * DaoConfig, and the base class calls bindValues, readEntity, readKey and updateKeyAfterInsert
 * during inserts, updates and queries.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 聊天记录表 DAO
 */
public class ChatBeanDao extends AbstractDao<ChatBean, Long> {

	public static final String TAG = "ChatBeanDao";
	/**
	 * Used in all the DDL and in the migration insert below, so changing it points every statement
	 * at a different table.
	 */
	public static final String TABLENAME = "CHAT_BEAN";// 聊天记录

	/**
	 * Properties of entity ChatBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
		public final static Property Friendname = new Property(2, String.class, "friendname", false, "FRIENDNAME");
		public final static Property Msgtype = new Property(3, String.class, "msgtype", false, "MSGTYPE");
		public final static Property Msg = new Property(4, String.class, "msg", false, "MSG");
		public final static Property Createtime = new Property(5, String.class, "createtime", false, "CREATETIME");
		public final static Property Msgstatus = new Property(6, String.class, "msgstatus", false, "MSGSTATUS");
		public final static Property Recordtime = new Property(7, String.class, "recordtime", false, "RECORDTIME");
		public final static Property Mucroom = new Property(8, String.class, "mucroom", false, "MUCROOM");
		public final static Property Remarkmuc = new Property(9, String.class, "remarkmuc", false, "REMARKMUC");
		public final static Property Filepath = new Property(10, String.class, "filepath", false, "FILEPATH");
		public final static Property Filesize = new Property(11, String.class, "filesize", false, "FILESIZE");
		public final static Property Filestatus = new Property(12, String.class, "filestatus", false, "FILESTATUS");
		public final static Property Sendtype = new Property(13, String.class, "sendtype", false, "SENDTYPE");
	}

	/**
	 * Session-less constructor; SDCardDaoSession uses the two-argument one below instead.
	 */
	public ChatBeanDao(DaoConfig config) {
		super(config);
	}

	public ChatBeanDao(DaoConfig config, SDCardDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, a call on an existing table does nothing, which is how updateData
		// calls it.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// This column order is the physical order that the readEntity offsets assume.
		// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'USERNAME' TEXT," + // 1: username
				"'FRIENDNAME' TEXT," + // 2: friendname
				"'MSGTYPE' TEXT," + // 3: msgtype
				"'MSG' TEXT," + // 4: msg
				"'CREATETIME' TEXT," + // 5: createtime
				"'MSGSTATUS' TEXT," + // 6: msgstatus
				"'RECORDTIME' TEXT," + // 7: recordtime
				"'MUCROOM' TEXT," + // 8: mucroom
				"'REMARKMUC' TEXT," + // 9: remarkmuc
				"'FILEPATH' TEXT," + // 10: filepath
				"'FILESIZE' TEXT," + // 11: filesize
				"'FILESTATUS' TEXT," + // 12: filestatus
				"'SENDTYPE' TEXT);"); // 13: sendtype
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbChatHistory导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			// createTable is called with IF NOT EXISTS, so even if the check reports the table
			// missing when it exists, the call does not fail.
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbChatHistory", dbName, db)) {
			// A fresh database, or one whose old table is already gone, has nothing to migrate and
			// stops here.
			return;
		}
		LogUtils.d(TAG, "从tbChatHistory中导入数据..");
		try {
			// The old-to-new mapping in the insert is positional: userName to USERNAME, receive to
			// FRIENDNAME, type to MSGTYPE, date to CREATETIME, time to RECORDTIME, muc to MUCROOM,
			// filePath to FILEPATH and "from" to SENDTYPE. "from" is double-quoted because FROM is
			// an SQL keyword.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('USERNAME','FRIENDNAME','MSGTYPE','MSG','CREATETIME','MSGSTATUS','RECORDTIME','MUCROOM','REMARKMUC','FILEPATH','FILESIZE','FILESTATUS','SENDTYPE') "
					+ "SELECT userName,receive,type,msg,date,msgstatus,time,muc,remarkmuc,filePath,filesize,filestatus,\"from\" FROM tbChatHistory");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbChatHistory");
			LogUtils.d(TAG, "--tbChatHistory 导入数据完成!");
		} catch (Exception e) {
			LogUtils.d(TAG, "--tbChatHistory 导入数据出现错误" + e.toString());
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// IF EXISTS turns dropping a missing table into a no-op instead of an SQLException.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Positions are 1-based: the property with index n binds at n + 1. For example, Msg (index 4)
	 * binds at 5, and Sendtype (index 13) binds at 14.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, ChatBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		Long id = entity.getId();
		// When the id is null, position 1 stays NULL, so on insert the INTEGER PRIMARY KEY column
		// gets a new rowid from SQLite.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String username = entity.getUsername();
		if (username != null) {
			stmt.bindString(2, username);
		}

		String friendname = entity.getFriendname();
		if (friendname != null) {
			stmt.bindString(3, friendname);
		}

		String msgtype = entity.getMsgtype();
		if (msgtype != null) {
			stmt.bindString(4, msgtype);
		}

		String msg = entity.getMsg();
		if (msg != null) {
			stmt.bindString(5, msg);
		}

		String createtime = entity.getCreatetime();
		if (createtime != null) {
			stmt.bindString(6, createtime);
		}

		String msgstatus = entity.getMsgstatus();
		if (msgstatus != null) {
			stmt.bindString(7, msgstatus);
		}

		String recordtime = entity.getRecordtime();
		if (recordtime != null) {
			stmt.bindString(8, recordtime);
		}

		String mucroom = entity.getMucroom();
		if (mucroom != null) {
			stmt.bindString(9, mucroom);
		}

		String remarkmuc = entity.getRemarkmuc();
		if (remarkmuc != null) {
			stmt.bindString(10, remarkmuc);
		}

		String filepath = entity.getFilepath();
		if (filepath != null) {
			stmt.bindString(11, filepath);
		}

		String filesize = entity.getFilesize();
		if (filesize != null) {
			stmt.bindString(12, filesize);
		}

		String filestatus = entity.getFilestatus();
		if (filestatus != null) {
			stmt.bindString(13, filestatus);
		}

		String sendtype = entity.getSendtype();
		if (sendtype != null) {
			stmt.bindString(14, sendtype);
		}
	}

	/**
	 * offset is where this entity's columns begin in the cursor; the key is the first of them.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ChatBean readEntity(Cursor cursor, int offset) {
		// Each column is tested with isNull first because getLong returns 0 for NULL, so without
		// the test a missing id would read as 0 rather than null.
		ChatBean entity = new ChatBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendname
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgtype
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createtime
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgstatus
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // recordtime
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mucroom
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remarkmuc
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // filepath
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // filesize
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // filestatus
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // sendtype
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ChatBean entity, int offset) {
		// Refreshes an existing instance in place with the same offsets as the constructor
		// variant, so the base class can reload an object it already holds.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFriendname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setMsgtype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setMsgstatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setRecordtime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setMucroom(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setRemarkmuc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setFilepath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setFilesize(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setFilestatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setSendtype(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ChatBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// The returned value becomes the entity's key in the base class, for example when it files
		// the entity in the identity scope.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(ChatBean entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets the base class run UPDATE statements for ChatBean through update().
		return true;
	}
}
