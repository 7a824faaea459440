/*
 * Maps CooperateBean objects to the COOPERATE_BEAN table through greenDAO's AbstractDao, keyed by
 * a Long row id. Writes go through bindValues, which fills 28 statement parameters from the
 * entity's getters; reads go through readKey and the two readEntity methods, which pull the same
 * 28 columns back starting at a cursor offset. The Properties ordinals, the column order in
 * createTable and these mappings share one layout, so adding or moving a field means changing all
 * of them together. updateData is the upgrade path that ensures the table and moves rows from an
 * older tbCooperate table, and isExist answers existence queries with a row count.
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
 * 合作列表表 DAO
 */
public class CooperateBeanDao extends AbstractDao<CooperateBean, Long> {

	/**
	 * Log tag for the migration messages below.
	 */
	public static final String TAG = "CooperateBeanDao";
	/**
	 * Wrapped in single quotes in every statement built here, and passed unquoted to
	 * DbUtils.tabbleIsExist.
	 */
	public static final String TABLENAME = "COOPERATE_BEAN";// 合作列表

	/**
	 * Properties of entity CooperateBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Column names given here must match the ones in createTable and in the migration INSERT
		 * list, or queries built from these properties will name columns that do not exist.
		 */
		public final static Property Cooperid = new Property(1, Integer.class, "cooperid", false, "COOPERID");
		public final static Property Cid = new Property(2, Integer.class, "cid", false, "CID");
		public final static Property Preferid = new Property(3, Integer.class, "preferid", false, "PREFERID");
		public final static Property Normalprefered = new Property(4, Integer.class, "normalprefered", false, "NORMALPREFERED");
		public final static Property Sellerid = new Property(5, Integer.class, "sellerid", false, "SELLERID");
		/**
		 * Text fields such as sellername are Strings here and TEXT in createTable; integer fields
		 * are Integer here and INTEGER there.
		 */
		public final static Property Sellername = new Property(6, String.class, "sellername", false, "SELLERNAME");
		public final static Property Commenderid = new Property(7, Integer.class, "commenderid", false, "COMMENDERID");
		public final static Property Commendername = new Property(8, String.class, "commendername", false, "COMMENDERNAME");
		public final static Property Signtime = new Property(9, String.class, "signtime", false, "SIGNTIME");
		public final static Property Invitecount = new Property(10, Integer.class, "invitecount", false, "INVITECOUNT");
		public final static Property Subscribe = new Property(11, String.class, "subscribe", false, "SUBSCRIBE");
		public final static Property Starttime = new Property(12, String.class, "starttime", false, "STARTTIME");
		public final static Property Endtime = new Property(13, String.class, "endtime", false, "ENDTIME");
		public final static Property Prolongtime = new Property(14, String.class, "prolongtime", false, "PROLONGTIME");
		public final static Property Title = new Property(15, String.class, "title", false, "TITLE");
		public final static Property Memo = new Property(16, String.class, "memo", false, "MEMO");
		public final static Property Contactfile = new Property(17, String.class, "contactfile", false, "CONTACTFILE");
		public final static Property Maxicode = new Property(18, String.class, "maxicode", false, "MAXICODE");
		/**
		 * The property name keeps the entity's mixed-case QRcode while the column is the
		 * upper-case QRCODE.
		 */
		public final static Property QRcode = new Property(19, String.class, "QRcode", false, "QRCODE");
		public final static Property Prefercode = new Property(20, String.class, "prefercode", false, "PREFERCODE");
		public final static Property Settlecycle = new Property(21, Integer.class, "settlecycle", false, "SETTLECYCLE");
		public final static Property Settletime = new Property(22, String.class, "settletime", false, "SETTLETIME");
		public final static Property Settlestatus = new Property(23, Integer.class, "settlestatus", false, "SETTLESTATUS");
		public final static Property Settledcount = new Property(24, Integer.class, "settledcount", false, "SETTLEDCOUNT");
		public final static Property Status = new Property(25, Integer.class, "status", false, "STATUS");
		public final static Property Additional = new Property(26, String.class, "additional", false, "ADDITIONAL");
		/**
		 * Settleamount is the last property, ordinal 27, so a new field would take ordinal 28,
		 * bind parameter 29 and cursor column offset+28.
		 */
		public final static Property Settleamount = new Property(27, Integer.class, "settleamount", false, "SETTLEAMOUNT");
	}

	/**
	 * Constructor without a session, for using the DAO on its own.
	 */
	public CooperateBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Constructor used when the DAO belongs to a CoreDaoSession, which is handed to the base
	 * class.
	 */
	public CooperateBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// ifNotExists true yields CREATE TABLE IF NOT EXISTS 'COOPERATE_BEAN' (...); false yields
		// a plain CREATE TABLE, which fails if the table is already there.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Declares 28 columns, the _id key plus 27 data columns, listed in the same order as the
		// Properties ordinals.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'COOPERID' INTEGER," + // 1: cooperid
				"'CID' INTEGER," + // 2: cid
				"'PREFERID' INTEGER," + // 3: preferid
				"'NORMALPREFERED' INTEGER," + // 4: normalprefered
				"'SELLERID' INTEGER," + // 5: sellerid
				"'SELLERNAME' TEXT," + // 6: sellername
				"'COMMENDERID' INTEGER," + // 7: commenderid
				"'COMMENDERNAME' TEXT," + // 8: commendername
				"'SIGNTIME' TEXT," + // 9: signtime
				"'INVITECOUNT' INTEGER," + // 10: invitecount
				"'SUBSCRIBE' TEXT," + // 11: subscribe
				"'STARTTIME' TEXT," + // 12: starttime
				"'ENDTIME' TEXT," + // 13: endtime
				"'PROLONGTIME' TEXT," + // 14: prolongtime
				"'TITLE' TEXT," + // 15: title
				"'MEMO' TEXT," + // 16: memo
				"'CONTACTFILE' TEXT," + // 17: contactfile
				"'MAXICODE' TEXT," + // 18: maxicode
				"'QRCODE' TEXT," + // 19: QRcode
				"'PREFERCODE' TEXT," + // 20: prefercode
				"'SETTLECYCLE' INTEGER," + // 21: settlecycle
				"'SETTLETIME' TEXT," + // 22: settletime
				"'SETTLESTATUS' INTEGER," + // 23: settlestatus
				"'SETTLEDCOUNT' INTEGER," + // 24: settledcount
				"'STATUS' INTEGER," + // 25: status
				"'ADDITIONAL' TEXT," + // 26: additional
				"'SETTLEAMOUNT' INTEGER);"); // 27: settleamount
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbCooperate导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// The new table is created first so the import below has a target, including when
			// tbCooperate turns out to be absent.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbCooperate", dbName, db)) {
			// Without tbCooperate there is nothing to copy, and the method ends with the new table
			// empty or as it was.
			return;
		}
		// Logged before the transaction starts, so it appears even if the import then fails.
		LogUtils.d(TAG, "从tbCooperate中导入数据..");
		try {
			// The INSERT and the DROP both run inside this transaction, which is ended in finally
			// whatever happens. The INSERT pairs its 27 target columns with the 27 SELECT columns
			// by position, so cooperid lands in COOPERID and settleamount in SETTLEAMOUNT; both
			// lists must change together.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('COOPERID','CID','PREFERID','NORMALPREFERED','SELLERID','SELLERNAME','COMMENDERID','COMMENDERNAME','SIGNTIME','INVITECOUNT','SUBSCRIBE','STARTTIME','ENDTIME','PROLONGTIME','TITLE','MEMO','CONTACTFILE','MAXICODE','QRCODE','PREFERCODE','SETTLECYCLE','SETTLETIME','SETTLESTATUS','SETTLEDCOUNT','STATUS','ADDITIONAL','SETTLEAMOUNT') "
					+ "SELECT cooperid,cid,preferid,normalprefered,sellerid,sellername,commenderid,commendername,signtime,invitecount,subscribe,starttime,endtime,prolongtime,title,memo,contactfile,maxicode,QRcode,prefercode,settlecycle,settletime,settlestatus,settledcount,status,additional,settleamount FROM tbCooperate");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbCooperate");
			// Reached only when both the copy and the DROP TABLE finished without an exception.
			LogUtils.d(TAG, "--tbCooperate 导入数据完成!");
		} catch (Exception e) {
			// The exception is logged and swallowed, so the caller's upgrade continues without
			// knowing the import failed.
			LogUtils.d(TAG, "--tbCooperate 导入数据出现错误" + e.toString());
		} finally {
			// Marking the transaction successful here in finally commits whatever statements
			// completed, on the error path as well.
			db.setTransactionSuccessful();
			// endTransaction commits or rolls back according to setTransactionSuccessful, and must
			// follow beginTransaction exactly once.
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// For example, ifExists true builds DROP TABLE IF EXISTS 'COOPERATE_BEAN'; with false, a
		// missing table makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Fills parameter n with the field whose Properties ordinal is n-1, so id goes to parameter 1
	 * and settleamount to parameter 28.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, CooperateBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// A null id leaves parameter 1 NULL; on insert SQLite then picks the next AUTOINCREMENT
		// value for _id.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		// Integer fields are widened to long by bindLong; for example, cooperid 42 is bound as 42L
		// to parameter 2.
		Integer cooperid = entity.getCooperid();
		if (cooperid != null) {
			stmt.bindLong(2, cooperid);
		}

		Integer cid = entity.getCid();
		if (cid != null) {
			stmt.bindLong(3, cid);
		}

		Integer preferid = entity.getPreferid();
		if (preferid != null) {
			stmt.bindLong(4, preferid);
		}

		Integer normalprefered = entity.getNormalprefered();
		if (normalprefered != null) {
			stmt.bindLong(5, normalprefered);
		}

		Integer sellerid = entity.getSellerid();
		if (sellerid != null) {
			stmt.bindLong(6, sellerid);
		}

		// String fields use bindString and, like the numbers, are skipped when null so the cleared
		// binding stays NULL.
		String sellername = entity.getSellername();
		if (sellername != null) {
			stmt.bindString(7, sellername);
		}

		Integer commenderid = entity.getCommenderid();
		if (commenderid != null) {
			stmt.bindLong(8, commenderid);
		}

		String commendername = entity.getCommendername();
		if (commendername != null) {
			stmt.bindString(9, commendername);
		}

		String signtime = entity.getSigntime();
		if (signtime != null) {
			stmt.bindString(10, signtime);
		}

		Integer invitecount = entity.getInvitecount();
		if (invitecount != null) {
			stmt.bindLong(11, invitecount);
		}

		String subscribe = entity.getSubscribe();
		if (subscribe != null) {
			stmt.bindString(12, subscribe);
		}

		String starttime = entity.getStarttime();
		if (starttime != null) {
			stmt.bindString(13, starttime);
		}

		String endtime = entity.getEndtime();
		if (endtime != null) {
			stmt.bindString(14, endtime);
		}

		String prolongtime = entity.getProlongtime();
		if (prolongtime != null) {
			stmt.bindString(15, prolongtime);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(16, title);
		}

		String memo = entity.getMemo();
		if (memo != null) {
			stmt.bindString(17, memo);
		}

		String contactfile = entity.getContactfile();
		if (contactfile != null) {
			stmt.bindString(18, contactfile);
		}

		String maxicode = entity.getMaxicode();
		if (maxicode != null) {
			stmt.bindString(19, maxicode);
		}

		String QRcode = entity.getQRcode();
		if (QRcode != null) {
			stmt.bindString(20, QRcode);
		}

		String prefercode = entity.getPrefercode();
		if (prefercode != null) {
			stmt.bindString(21, prefercode);
		}

		Integer settlecycle = entity.getSettlecycle();
		if (settlecycle != null) {
			stmt.bindLong(22, settlecycle);
		}

		String settletime = entity.getSettletime();
		if (settletime != null) {
			stmt.bindString(23, settletime);
		}

		Integer settlestatus = entity.getSettlestatus();
		if (settlestatus != null) {
			stmt.bindLong(24, settlestatus);
		}

		Integer settledcount = entity.getSettledcount();
		if (settledcount != null) {
			stmt.bindLong(25, settledcount);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(26, status);
		}

		String additional = entity.getAdditional();
		if (additional != null) {
			stmt.bindString(27, additional);
		}

		// Last parameter, 28, matching the 28th column SETTLEAMOUNT created by createTable.
		Integer settleamount = entity.getSettleamount();
		if (settleamount != null) {
			stmt.bindLong(28, settleamount);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads only the key column at offset without building an entity; a NULL key gives null,
		// not 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CooperateBean readEntity(Cursor cursor, int offset) {
		// offset is the cursor index of this entity's first column: with offset 0, id is column 0
		// and settleamount column 27; with offset 10, they are 10 and 37. Each NULL column becomes
		// null instead of 0 or an empty value.
		CooperateBean entity = new CooperateBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cooperid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cid
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // preferid
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // normalprefered
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sellerid
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sellername
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // commenderid
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // commendername
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // signtime
				cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // invitecount
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subscribe
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // starttime
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // endtime
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // prolongtime
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // title
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // memo
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // contactfile
				cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // maxicode
				cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // QRcode
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // prefercode
				cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // settlecycle
				cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // settletime
				cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // settlestatus
				cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // settledcount
				cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // status
				cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // additional
				cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27) // settleamount
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CooperateBean entity, int offset) {
		// Overwrites every field of an existing instance from the cursor, using the same offsets
		// as the constructor path, so the two readEntity methods must stay in step.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCooperid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setPreferid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setNormalprefered(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setSellerid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setSellername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCommenderid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
		entity.setCommendername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSigntime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setInvitecount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
		entity.setSubscribe(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setStarttime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setEndtime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setProlongtime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setTitle(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setMemo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setContactfile(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setMaxicode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setQRcode(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setPrefercode(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		entity.setSettlecycle(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
		entity.setSettletime(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
		entity.setSettlestatus(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
		entity.setSettledcount(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
		entity.setStatus(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
		entity.setAdditional(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
		entity.setSettleamount(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(CooperateBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// The returned rowId becomes the key the base class uses for this entity; the setter call
		// above makes entity.getId() agree with it.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(CooperateBean entity) {
		// A null entity yields a null key instead of a NullPointerException.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true tells the base class it may change the entity, which is what lets
		// updateKeyAfterInsert write the new id back.
		return true;
	}

	/**
	 * 判断满足所有条件的记录是否存在
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// A fresh builder is made for each call, so conditions from earlier calls never carry
		// over.
		QueryBuilder<CooperateBean> qb = queryBuilder();
		qb.where(cond);
		// Every extra condition is added with where and so ANDed with cond; with no extras only
		// cond is used.
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// Counts rows rather than loading them; for example, cond Cid = 3 with one matching row
		// gives count 1, so true, and zero rows gives false.
		return qb.count() > 0;
	}
}
