/*
 * Maps DocumentBean objects to the DOCUMENT_BEAN table through greenDAO's AbstractDao with a Long
 * key. bindValues writes the entity's fields to statement parameters 1 to 8, and both readEntity
 * methods read them back from cursor columns offset to offset+7, so the Properties ordinals, the
 * CREATE TABLE column order and those two mappings must all move together. updateData is the
 * upgrade step: it ensures the table exists and, when an older tbDocument table is present, copies
 * its rows across and drops it. isExist adds a count-based existence check on top of the base
 * query builder.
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
 * 通用单据表 DAO
 */
public class DocumentBeanDao extends AbstractDao<DocumentBean, Long> {

	public static final String TAG = "DocumentBeanDao";
	/**
	 * Used unquoted in log text but wrapped in single quotes in every SQL statement built here.
	 */
	public static final String TABLENAME = "DOCUMENT_BEAN";// 通用单据

	/**
	 * Properties of entity DocumentBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Commendid = new Property(1, String.class, "commendid", false, "COMMENDID");
		public final static Property Filename = new Property(2, String.class, "filename", false, "FILENAME");
		public final static Property Filepath = new Property(3, String.class, "filepath", false, "FILEPATH");
		public final static Property Filesize = new Property(4, String.class, "filesize", false, "FILESIZE");
		public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
		public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
		/**
		 * INDEX is an SQL keyword, which is why every statement here quotes column names.
		 */
		public final static Property Index = new Property(7, Integer.class, "index", false, "INDEX");
	}

	public DocumentBeanDao(DaoConfig config) {
		super(config);
	}

	public DocumentBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS 'DOCUMENT_BEAN'
		// (...), so a repeat call is a no-op instead of an error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'COMMENDID' TEXT," + // 1: commendid
				"'FILENAME' TEXT," + // 2: filename
				"'FILEPATH' TEXT," + // 3: filepath
				"'FILESIZE' TEXT," + // 4: filesize
				"'TYPE' TEXT," + // 5: type
				"'STATUS' TEXT," + // 6: status
				"'INDEX' INTEGER);"); // 7: index
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbDocument导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbDocument", dbName, db)) {
			// No old table means nothing to migrate; the new table was already ensured above.
			return;
		}
		LogUtils.d(TAG, "从tbDocument中导入数据..");
		try {
			// The INSERT that follows pairs seven target and seven source columns by position, and
			// the old column index must be double-quoted because it is a keyword.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('COMMENDID','FILENAME','FILEPATH','FILESIZE','TYPE','STATUS','INDEX') "
					+ "SELECT commendid,filename,filepath,filesize,type,status,\"index\" FROM tbDocument");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbDocument");
			LogUtils.d(TAG, "--tbDocument 导入数据完成!");
		} catch (Exception e) {
			// The exception is only logged, so the upgrade carries on and the caller never sees
			// the failure.
			LogUtils.d(TAG, "--tbDocument 导入数据出现错误" + e.toString());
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
	protected void bindValues(SQLiteStatement stmt, DocumentBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// A null id leaves parameter 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT
		// key.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String commendid = entity.getCommendid();
		if (commendid != null) {
			stmt.bindString(2, commendid);
		}

		String filename = entity.getFilename();
		if (filename != null) {
			stmt.bindString(3, filename);
		}

		String filepath = entity.getFilepath();
		if (filepath != null) {
			stmt.bindString(4, filepath);
		}

		String filesize = entity.getFilesize();
		if (filesize != null) {
			stmt.bindString(5, filesize);
		}

		String type = entity.getType();
		if (type != null) {
			stmt.bindString(6, type);
		}

		String status = entity.getStatus();
		if (status != null) {
			stmt.bindString(7, status);
		}

		Integer index = entity.getIndex();
		if (index != null) {
			// The Integer index widens to long here; readEntity reads it back with getInt.
			stmt.bindLong(8, index);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Column offset holds the key; a NULL there yields null rather than 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public DocumentBean readEntity(Cursor cursor, int offset) {
		DocumentBean entity = new DocumentBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // commendid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filename
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filepath
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filesize
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // index
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, DocumentBean entity, int offset) {
		// Refills an existing instance in place, in the same column order as the constructor-based
		// readEntity.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCommendid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFilename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setFilepath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setFilesize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setIndex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(DocumentBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// Writing rowId back means a later update or delete of this same object targets the new
		// row.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(DocumentBean entity) {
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
		// Each where call adds a condition that the base builder ANDs with the others; with no
		// extra conditions only cond applies.
		QueryBuilder<DocumentBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// Counts matching rows instead of loading them; for example, two matching documents give
		// 2, so true.
		return qb.count() > 0;
	}
}
