/*
 * Maps BusinessChargeBean to the BUSINESS_CHARGE_BEAN SQLite table through greenDAO's AbstractDao.
 * The Properties ordinals 0 to 17, the column order in createTable, the bind indices in bindValues
 * and the cursor offsets in readKey and both readEntity methods all describe one layout, so a
 * column added or moved must be changed in each. updateData is a static upgrade step: it creates
 * the table when absent, then copies every row from a legacy tbBusinessCharge table and drops that
 * table. The remaining overrides hand the auto-assigned _id back to AbstractDao and allow updates.
 */
package org.evtenix.main.sql.dao.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 商务费用(收款单、付款单)表 DAO
 */
public class BusinessChargeBeanDao extends AbstractDao<BusinessChargeBean, Long> {

	public static final String TAG = "BusinessChargeBeanDao";
	/**
	 * Unquoted here; the SQL in this class wraps it in single quotes, while DbUtils.tabbleIsExist
	 * receives it bare.
	 */
	public static final String TABLENAME = "BUSINESS_CHARGE_BEAN";// 商务费用(收款单、付款单)

	/**
	 * Properties of entity BusinessChargeBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Preferid = new Property(1, Integer.class, "preferid", false, "PREFERID");
		public final static Property Cooperid = new Property(2, Integer.class, "cooperid", false, "COOPERID");
		public final static Property Normalprefered = new Property(3, String.class, "normalprefered", false, "NORMALPREFERED");
		public final static Property Commendid = new Property(4, Integer.class, "commendid", false, "COMMENDID");
		public final static Property Commenderid = new Property(5, Integer.class, "commenderid", false, "COMMENDERID");
		public final static Property Recommenderid = new Property(6, Integer.class, "recommenderid", false, "RECOMMENDERID");
		public final static Property Consumerid = new Property(7, Integer.class, "consumerid", false, "CONSUMERID");
		public final static Property Consumername = new Property(8, String.class, "consumername", false, "CONSUMERNAME");
		public final static Property Name = new Property(9, String.class, "name", false, "NAME");
		public final static Property Consumecount = new Property(10, Integer.class, "consumecount", false, "CONSUMECOUNT");
		public final static Property Memo = new Property(11, String.class, "memo", false, "MEMO");
		public final static Property Price = new Property(12, String.class, "price", false, "PRICE");
		public final static Property Discount = new Property(13, String.class, "discount", false, "DISCOUNT");
		public final static Property Payamount = new Property(14, String.class, "payamount", false, "PAYAMOUNT");
		public final static Property Payway = new Property(15, String.class, "payway", false, "PAYWAY");
		public final static Property Settletime = new Property(16, String.class, "settletime", false, "SETTLETIME");
		public final static Property Settlestatus = new Property(17, String.class, "settlestatus", false, "SETTLESTATUS");
	}

	public BusinessChargeBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Both constructors only hand their arguments to AbstractDao; this one also ties the DAO to a
	 * CoreDaoSession.
	 */
	public BusinessChargeBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// true makes a repeat call harmless; false throws if BUSINESS_CHARGE_BEAN already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order must stay in step with the Properties ordinals 0 to 17 and with the bind
		// and read positions.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'PREFERID' INTEGER," + // 1: preferid
				"'COOPERID' INTEGER," + // 2: cooperid
				"'NORMALPREFERED' TEXT," + // 3: normalprefered
				"'COMMENDID' INTEGER," + // 4: commendid
				"'COMMENDERID' INTEGER," + // 5: commenderid
				"'RECOMMENDERID' INTEGER," + // 6: recommenderid
				"'CONSUMERID' INTEGER," + // 7: consumerid
				"'CONSUMERNAME' TEXT," + // 8: consumername
				"'NAME' TEXT," + // 9: name
				"'CONSUMECOUNT' INTEGER," + // 10: consumecount
				"'MEMO' TEXT," + // 11: memo
				"'PRICE' TEXT," + // 12: price
				"'DISCOUNT' TEXT," + // 13: discount
				"'PAYAMOUNT' TEXT," + // 14: payamount
				"'PAYWAY' TEXT," + // 15: payway
				"'SETTLETIME' TEXT," + // 16: settletime
				"'SETTLESTATUS' TEXT);"); // 17: settlestatus
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbBusinessCharge导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// Ensures the INSERT ... SELECT below has a target even when the database never had
			// BUSINESS_CHARGE_BEAN.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbBusinessCharge", dbName, db)) {
			// No legacy table means nothing to move; existing rows in the new table are not
			// touched.
			return;
		}
		LogUtils.d(TAG, "从tbBusinessCharge中导入数据..");
		try {
			// Import and DROP run in this one transaction, ended in finally. The INSERT names
			// seventeen target columns and the SELECT seventeen legacy columns; they pair by
			// position, not by name, so both lists must change together.
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('PREFERID','COOPERID','NORMALPREFERED','COMMENDID','COMMENDERID','RECOMMENDERID','CONSUMERID','CONSUMERNAME','NAME','CONSUMECOUNT','MEMO','PRICE','DISCOUNT','PAYAMOUNT','PAYWAY','SETTLETIME','SETTLESTATUS') "
					+ "SELECT preferid,cooperid,normalprefered,commendid,commenderid,recommenderid,consumerid,consumername,name,consumecount,memo,price,discount,payamount,payway,settletime,settlestatus FROM tbBusinessCharge");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbBusinessCharge");
			// Logged only after both statements ran without throwing.
			LogUtils.d(TAG, "--tbBusinessCharge 导入数据完成!");
		} catch (Exception e) {
			// The exception is logged and swallowed, so updateData returns normally whether or not
			// the import worked; if the INSERT fails, the DROP is skipped and tbBusinessCharge
			// stays.
			LogUtils.d(TAG, "--tbBusinessCharge 导入数据出现错误" + e.toString());
		} finally {
			// Runs on every path, so this transaction is always marked successful before it ends.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false a missing table makes this throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Positions are Property ordinal plus one, since SQLite bind indices start at 1: settlestatus
	 * (ordinal 17) goes to index 18, the last. A null id leaves index 1 empty, so the insert gets
	 * a new AUTOINCREMENT key.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, BusinessChargeBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer preferid = entity.getPreferid();
		if (preferid != null) {
			// Integer values widen to long for bindLong; SQLite keeps them as INTEGER.
			stmt.bindLong(2, preferid);
		}

		Integer cooperid = entity.getCooperid();
		if (cooperid != null) {
			stmt.bindLong(3, cooperid);
		}

		String normalprefered = entity.getNormalprefered();
		if (normalprefered != null) {
			stmt.bindString(4, normalprefered);
		}

		Integer commendid = entity.getCommendid();
		if (commendid != null) {
			stmt.bindLong(5, commendid);
		}

		Integer commenderid = entity.getCommenderid();
		if (commenderid != null) {
			stmt.bindLong(6, commenderid);
		}

		Integer recommenderid = entity.getRecommenderid();
		if (recommenderid != null) {
			stmt.bindLong(7, recommenderid);
		}

		Integer consumerid = entity.getConsumerid();
		if (consumerid != null) {
			stmt.bindLong(8, consumerid);
		}

		String consumername = entity.getConsumername();
		if (consumername != null) {
			stmt.bindString(9, consumername);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(10, name);
		}

		Integer consumecount = entity.getConsumecount();
		if (consumecount != null) {
			stmt.bindLong(11, consumecount);
		}

		String memo = entity.getMemo();
		if (memo != null) {
			stmt.bindString(12, memo);
		}

		String price = entity.getPrice();
		if (price != null) {
			// Money fields are bound with bindString, matching their TEXT columns, so a value such
			// as "12.50" is stored exactly as written.
			stmt.bindString(13, price);
		}

		String discount = entity.getDiscount();
		if (discount != null) {
			stmt.bindString(14, discount);
		}

		String payamount = entity.getPayamount();
		if (payamount != null) {
			stmt.bindString(15, payamount);
		}

		String payway = entity.getPayway();
		if (payway != null) {
			stmt.bindString(16, payway);
		}

		String settletime = entity.getSettletime();
		if (settletime != null) {
			stmt.bindString(17, settletime);
		}

		String settlestatus = entity.getSettlestatus();
		if (settlestatus != null) {
			stmt.bindString(18, settlestatus);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads _id at offset+0; offset is where this entity's columns start in the cursor row,
		// and a NULL _id gives null.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public BusinessChargeBean readEntity(Cursor cursor, int offset) {
		// The getter follows the Java type: getLong for the id, getInt for Integer fields,
		// getString for text. The isNull checks keep SQL NULL as null, since getInt would
		// otherwise return 0 for it, making a missing consumerid look like id 0.
		BusinessChargeBean entity = new BusinessChargeBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // preferid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cooperid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // normalprefered
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // commendid
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // commenderid
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // recommenderid
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // consumerid
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // consumername
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
				cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // consumecount
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // memo
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // price
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // discount
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // payamount
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // payway
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // settletime
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // settlestatus
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, BusinessChargeBean entity, int offset) {
		// Fills an existing instance in place with the same offset+ordinal mapping as the
		// constructor version.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setPreferid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setCooperid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setNormalprefered(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setCommendid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setCommenderid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setRecommenderid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setConsumerid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
		entity.setConsumername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setConsumecount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
		entity.setMemo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setPrice(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setDiscount(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setPayamount(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setPayway(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setSettletime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setSettlestatus(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(BusinessChargeBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// Because _id is an INTEGER PRIMARY KEY, the rowid SQLite returns is the key itself.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(BusinessChargeBean entity) {
		// A null entity and a not-yet-inserted entity both give null.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// true lets AbstractDao issue updates for this entity.
		return true;
	}
}
