/*
 * Maps PreferBean objects to the 21-column PREFER_BEAN table for greenDAO's AbstractDao. Writes go
 * through bindValues, which reads each getter and binds it at its one-based index. Reads go
 * through readKey and the two readEntity methods, which pull columns at offset plus ordinal and
 * feed either the 21-argument constructor or the setters. updateKeyAfterInsert and getKey keep the
 * Long _id in step with the entity. The static createTable, updateData and dropTable manage the
 * table on a raw SQLiteDatabase, with updateData migrating the 20 data columns from the older
 * tbPrefer table.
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
 * 优惠表 DAO
 */
public class PreferBeanDao extends AbstractDao<PreferBean, Long> {

	public static final String TAG = "PreferBeanDao";
	public static final String TABLENAME = "PREFER_BEAN";// 优惠

	/**
	 * Properties of entity PreferBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		// 序号即列的位置：bindValues 用 序号+1，readEntity 用 offset+序号
		// 列与PreferBean的全字段构造一致，QRcode、prefercode、status 不存表
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Only Id carries the primary-key flag and maps to _id. The remaining twenty properties
		 * each map a lower-case field to an upper-case column of the same spelling.
		 */
		public final static Property Preferid = new Property(1, Integer.class, "preferid", false, "PREFERID");
		public final static Property Cid = new Property(2, Integer.class, "cid", false, "CID");
		/**
		 * REGION_ID is a String field and a TEXT column, unlike the Integer ids beside it, so it
		 * is bound with bindString and read with getString.
		 */
		public final static Property Region_id = new Property(3, String.class, "region_id", false, "REGION_ID");
		public final static Property Sellerid = new Property(4, Integer.class, "sellerid", false, "SELLERID");
		public final static Property Sellername = new Property(5, String.class, "sellername", false, "SELLERNAME");
		public final static Property Prefername = new Property(6, String.class, "prefername", false, "PREFERNAME");
		public final static Property Prefertitle = new Property(7, String.class, "prefertitle", false, "PREFERTITLE");
		public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
		/**
		 * STARTTIME and ENDTIME are TEXT, so comparing them in a query orders by characters. That
		 * matches time order only if every value uses the same fixed-width format.
		 */
		public final static Property Starttime = new Property(9, String.class, "starttime", false, "STARTTIME");
		public final static Property Endtime = new Property(10, String.class, "endtime", false, "ENDTIME");
		public final static Property Address = new Property(11, String.class, "address", false, "ADDRESS");
		public final static Property Agreeterms = new Property(12, String.class, "agreeterms", false, "AGREETERMS");
		/**
		 * PRICE, RATE and DISCOUNT are TEXT as well, so any ORDER BY or comparison on them in SQL
		 * is textual: '10' sorts before '9'.
		 */
		public final static Property Price = new Property(13, String.class, "price", false, "PRICE");
		public final static Property Rate = new Property(14, String.class, "rate", false, "RATE");
		public final static Property Discount = new Property(15, String.class, "discount", false, "DISCOUNT");
		public final static Property Maxicode = new Property(16, String.class, "maxicode", false, "MAXICODE");
		public final static Property Provice = new Property(17, String.class, "provice", false, "PROVICE");
		public final static Property City = new Property(18, String.class, "city", false, "CITY");
		public final static Property District = new Property(19, String.class, "district", false, "DISTRICT");
		public final static Property Serverid = new Property(20, String.class, "serverid", false, "SERVERID");
	}

	public PreferBeanDao(DaoConfig config) {
		super(config);
	}

	public PreferBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// ifNotExists true turns the statement into CREATE TABLE IF NOT EXISTS, so it can run on a
		// database that already has the table.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order here, from _id through SERVERID, must match Properties ordinals 0 to 20,
		// since binding and reading go by position. AUTOINCREMENT on _id keeps SQLite from reusing
		// ids of deleted rows.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'PREFERID' INTEGER," + // 1: preferid
				"'CID' INTEGER," + // 2: cid
				"'REGION_ID' TEXT," + // 3: region_id
				"'SELLERID' INTEGER," + // 4: sellerid
				"'SELLERNAME' TEXT," + // 5: sellername
				"'PREFERNAME' TEXT," + // 6: prefername
				"'PREFERTITLE' TEXT," + // 7: prefertitle
				"'DESCRIPTION' TEXT," + // 8: description
				"'STARTTIME' TEXT," + // 9: starttime
				"'ENDTIME' TEXT," + // 10: endtime
				"'ADDRESS' TEXT," + // 11: address
				"'AGREETERMS' TEXT," + // 12: agreeterms
				"'PRICE' TEXT," + // 13: price
				"'RATE' TEXT," + // 14: rate
				"'DISCOUNT' TEXT," + // 15: discount
				"'MAXICODE' TEXT," + // 16: maxicode
				"'PROVICE' TEXT," + // 17: provice
				"'CITY' TEXT," + // 18: city
				"'DISTRICT' TEXT," + // 19: district
				"'SERVERID' TEXT);"); // 20: serverid
	}

	/**
	 * 从数据库低版本更新到高版本：表不存在时创建，再从旧表tbPrefer导入数据后删除旧表
	 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// 判断表是否存在，不存在 创建
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			// The new table is created before the old one is looked for, so the INSERT below has a
			// target.
			createTable(db, true);
		}
		// 判断旧表是否存在
		if (!DbUtils.tabbleIsExist("tbPrefer", dbName, db)) {
			// After a completed import tbPrefer is gone, so later calls only ensure the new table
			// and return here.
			return;
		}
		LogUtils.d(TAG, "从tbPrefer中导入数据..");
		// The INSERT lists 20 target columns and the SELECT 20 source columns, paired by position.
		// If tbPrefer lacks any of them, execSQL throws, the exception is logged and swallowed,
		// and the DROP does not run.
		try {
			db.beginTransaction();
			// _id 不导入，由 AUTOINCREMENT 重新分配
			db.execSQL("INSERT INTO '" + TABLENAME + "' ('PREFERID','CID','REGION_ID','SELLERID','SELLERNAME','PREFERNAME','PREFERTITLE','DESCRIPTION','STARTTIME','ENDTIME','ADDRESS','AGREETERMS','PRICE','RATE','DISCOUNT','MAXICODE','PROVICE','CITY','DISTRICT','SERVERID') "
					+ "SELECT preferid,cid,region_id,sellerid,sellername,prefername,prefertitle,description,starttime,endtime,address,agreeterms,price,rate,discount,maxicode,provice,city,district,serverid FROM tbPrefer");
			// 导入完成，删除旧表
			db.execSQL("DROP TABLE tbPrefer");
			LogUtils.d(TAG, "--tbPrefer 导入数据完成!");
		} catch (Exception e) {
			LogUtils.d(TAG, "--tbPrefer 导入数据出现错误" + e.toString());
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists true adds IF EXISTS, so dropping an absent table does not throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, PreferBean entity) {
		// 语句会复用，先清空，为null的字段即写入NULL
		stmt.clearBindings();

		// Index 1 receives _id only when the entity already has an id. For a new bean it stays
		// NULL and SQLite picks the next key.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer preferid = entity.getPreferid();
		if (preferid != null) {
			// Integer fields go through bindLong, which widens them, because SQLiteStatement has
			// no int binder.
			stmt.bindLong(2, preferid);
		}

		Integer cid = entity.getCid();
		if (cid != null) {
			stmt.bindLong(3, cid);
		}

		String region_id = entity.getRegion_id();
		if (region_id != null) {
			stmt.bindString(4, region_id);
		}

		Integer sellerid = entity.getSellerid();
		if (sellerid != null) {
			stmt.bindLong(5, sellerid);
		}

		String sellername = entity.getSellername();
		if (sellername != null) {
			stmt.bindString(6, sellername);
		}

		String prefername = entity.getPrefername();
		if (prefername != null) {
			stmt.bindString(7, prefername);
		}

		String prefertitle = entity.getPrefertitle();
		if (prefertitle != null) {
			stmt.bindString(8, prefertitle);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(9, description);
		}

		String starttime = entity.getStarttime();
		if (starttime != null) {
			stmt.bindString(10, starttime);
		}

		String endtime = entity.getEndtime();
		if (endtime != null) {
			stmt.bindString(11, endtime);
		}

		String address = entity.getAddress();
		if (address != null) {
			stmt.bindString(12, address);
		}

		String agreeterms = entity.getAgreeterms();
		if (agreeterms != null) {
			stmt.bindString(13, agreeterms);
		}

		String price = entity.getPrice();
		if (price != null) {
			stmt.bindString(14, price);
		}

		String rate = entity.getRate();
		if (rate != null) {
			stmt.bindString(15, rate);
		}

		String discount = entity.getDiscount();
		if (discount != null) {
			stmt.bindString(16, discount);
		}

		String maxicode = entity.getMaxicode();
		if (maxicode != null) {
			stmt.bindString(17, maxicode);
		}

		String provice = entity.getProvice();
		if (provice != null) {
			stmt.bindString(18, provice);
		}

		String city = entity.getCity();
		if (city != null) {
			stmt.bindString(19, city);
		}

		String district = entity.getDistrict();
		if (district != null) {
			stmt.bindString(20, district);
		}

		String serverid = entity.getServerid();
		if (serverid != null) {
			// The last bind is index 21 for serverid at ordinal 20, matching the 21 columns of
			// CREATE TABLE.
			stmt.bindString(21, serverid);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset moves every read: with offset 5 the _id comes from column 5, and readEntity takes
		// serverid from column 25.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public PreferBean readEntity(Cursor cursor, int offset) {
		// Arguments follow columns 0 to 20 into the 21-argument PreferBean constructor. Each
		// isNull test turns a NULL column into a null field instead of the primitive value getInt
		// or getLong would return.
		PreferBean entity = new PreferBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // preferid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // region_id
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sellerid
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sellername
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // prefername
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // prefertitle
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // starttime
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // endtime
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // address
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // agreeterms
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // price
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // rate
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // discount
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // maxicode
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // provice
				cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // city
				cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // district
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // serverid
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, PreferBean entity, int offset) {
		// PreferBean.setId 的参数是long，_id 为主键不会是NULL
		entity.setId(cursor.getLong(offset + 0));
		// From here on every column is tested with isNull before it is read, as in the constructor
		// form. Each setter overwrites its field even when the value is null.
		entity.setPreferid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setRegion_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setSellerid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setSellername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setPrefername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setPrefertitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setStarttime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setEndtime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setAgreeterms(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setPrice(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setRate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setDiscount(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setMaxicode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setProvice(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setCity(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setDistrict(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setServerid(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(PreferBean entity, long rowId) {
		// 插入后把新的行id写回实体
		entity.setId(rowId);
		// rowId is the key SQLite assigned, because an INTEGER PRIMARY KEY column is the rowid.
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(PreferBean entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// true allows the base class to update stored rows of this entity.
		return true;
	}

	/**
	 * 判断满足所有条件的记录是否存在
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each where call ANDs one more condition onto the query, so
		// isExist(Properties.Sellerid.eq(3), Properties.City.eq(c)) needs a single row matching
		// both. count() returns the number of matches without loading entities, and any count
		// above 0 gives true.
		QueryBuilder<PreferBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}
}
