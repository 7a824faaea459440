/*
 * Maps AgreementBean to the AGREEMENT_BEAN SQLite table through greenDAO's AbstractDao. The
 * Properties indices, the CREATE TABLE column order, the bind positions in bindValues and the
 * cursor offsets in readEntity all follow one six-column order, so changing a column means
 * changing all four. Static helpers create, drop or migrate the table outside any session;
 * updateData copies rows from an older tbAgreement table and then drops it. isExist builds on the
 * inherited queryBuilder to count matching rows.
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
 * 协议表 DAO
 */
public class AgreementBeanDao extends AbstractDao<AgreementBean, Long> {

    public static final String TAG = "AgreementBeanDao";
    public static final String TABLENAME = "AGREEMENT_BEAN";//协议
    
    /**
     * Properties of entity AgreementBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Index 0 is the key; the true flag marks it as primary key, and its column name is _id
         * rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id",
                true, "_id");
        public final static Property Maxicode = new Property(1, String.class,
                "maxicode", false, "MAXICODE");
        public final static Property Title = new Property(2, String.class,
                "title", false, "TITLE");
        public final static Property Serverid = new Property(3, Integer.class,
                "serverid", false, "SERVERID");
        public final static Property Starttime = new Property(4, String.class,
                "starttime", false, "STARTTIME");
        public final static Property Stoptime = new Property(5, String.class,
                "stoptime", false, "STOPTIME");
    }

    public AgreementBeanDao(DaoConfig config) {
        super(config);
    }

    public AgreementBeanDao(DaoConfig config, CoreDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'AGREEMENT_BEAN'
        // (...), so running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'"
                + TABLENAME
                + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MAXICODE' TEXT," + // 1: maxicode
                "'TITLE' TEXT," + // 2: title
                "'SERVERID' INTEGER," + // 3: serverid
                "'STARTTIME' TEXT," + // 4: starttime
                "'STOPTIME' TEXT);"); // 5: stoptime
    }
    
    /**
     * 检测数据
     * @param db
     * @param old_db_name
     */
    public static void updateData(SQLiteDatabase db, String old_db_name) {
        // 判断表是否存在，不存在 创建
        if (!DbUtils.tabbleIsExist(TABLENAME, old_db_name, db)) {
            LogUtils.d(TAG, "PUBLIC_NAME" + "表不存在");
            // Passing true means an existing table raises no error here.
            createTable(db, true);
        }
        // 导入数据
        if (DbUtils.tabbleIsExist("tbAgreement", old_db_name, db)) {
            LogUtils.d(TAG, "从" + "tbAgreement" + "中导入数据..");
            // 导入数据
            try {
                // Insert and drop share one transaction; the finally block marks it successful and
                // ends it whether or not a statement threw, so whatever ran before an exception is
                // committed.
                db.beginTransaction(); // 手动设置开始事务
                // The old id column goes into SERVERID while _id is left out so new keys are
                // generated; e.g. an old row with id 7 becomes a row with a fresh _id and SERVERID
                // 7.
                String insertSql = "INSERT INTO '"+ TABLENAME + "' ('MAXICODE','TITLE','SERVERID','STARTTIME','STOPTIME') SELECT maxicode,title,id,starttime,stoptime  FROM "+"tbAgreement";
                db.execSQL(insertSql);
                // 删除旧表
                String drop = "DROP TABLE " + "tbAgreement";
                // Reached only if the insert did not throw, since an exception jumps straight to
                // the catch and the old table stays.
                db.execSQL(drop);
                LogUtils.d(TAG, "--" + "tbAgreement" + " 导入数据完成!");
            } catch (Exception e) {
                LogUtils.d(TAG, "--" + "tbAgreement" + " 导入数据出现错误" + e.toString());
            } finally {
                db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
                db.endTransaction(); //处理完成
            }
        }
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
                + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AgreementBean entity) {
        // Clearing first makes a null field leave its parameter unbound, so it is stored as NULL
        // instead of keeping a value from an earlier binding of this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the Properties index; an unbound id lets
            // SQLite generate the key.
            stmt.bindLong(1, id);
        }

        String maxicode = entity.getMaxicode();
        if (maxicode != null) {
            stmt.bindString(2, maxicode);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        Integer serverid = entity.getServerid();
        if (serverid != null) {
            stmt.bindLong(4, serverid);
        }

        String starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindString(5, starttime);
        }

        String stoptime = entity.getStoptime();
        if (stoptime != null) {
            stmt.bindString(6, stoptime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity begin at any column of a wider cursor; the key is the entity's
        // first column, offset + 0.
        return cursor
                .isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AgreementBean readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null instead of a primitive default from getLong
        // or getInt.
        AgreementBean entity = new AgreementBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // maxicode
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // serverid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // starttime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)// stoptime
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AgreementBean entity, int offset) {
        // Fills an existing entity in place using the same offsets as the overload that builds a
        // new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaxicode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStarttime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStoptime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AgreementBean entity, long rowId) {
        // With an INTEGER PRIMARY KEY column the SQLite row id is the _id value, so the entity now
        // carries its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AgreementBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class issue update statements for this entity.
        return true;
    }

    /**
     * 判断是否存在
     * 
     * @param condition 查询条件
     * @param moreCondition 查询条件
     * @return
     */
    public Boolean isExist(WhereCondition condition, WhereCondition... moreCondition) {    	
    	// Each where call adds a condition joined with AND, so a row must match all of them; a
    	// count above zero means at least one row matches.
    	QueryBuilder<AgreementBean> queryBuilder = queryBuilder();
    	queryBuilder.where(condition);
    	for (Integer i = 0; i < moreCondition.length; ++i) {
    		queryBuilder.where(moreCondition[i]);
    	}
    	if(queryBuilder.count() > 0){
    		return true;
    	}
        return false;
    }
}
