/*
 * Maps ContactBean objects to the CONTACT_BEAN SQLite table for greenDAO's AbstractDao. It defines
 * the column metadata, creates and drops the table, binds entity fields into insert and update
 * statements, and rebuilds entities from cursor rows. Column positions are shared by the
 * Properties ordinals, the CREATE TABLE order, the bind indexes (ordinal plus one) and the cursor
 * offsets, so all of them must change together. updateData is an upgrade step: it makes sure the
 * table exists, then moves rows from tbAddressRelateList into it once. isExist adds a count-based
 * existence check on top of the generated query builder.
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
 * DAO for table "CONTACT_BEAN".
 */
public class ContactBeanDao extends AbstractDao<ContactBean, Long> {

    public static final String TAG = "LoginBeanDao";
    public static final String TABLENAME = "CONTACT_BEAN";


    /**
     * Properties of entity ContactBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal 0 to 5 is also the cursor offset read in readEntity, and ordinal plus one
         * is the 1-based bind index used in bindValues. The last argument is the SQL column name,
         * and true marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Realname = new Property(1, String.class, "realname", false,
                "REALNAME");
        public final static Property Phonenum = new Property(2, String.class, "phonenum", false,
                "PHONENUM");
        public final static Property Relatestatus = new Property(3, Integer.class, "relatestatus",
                false, "RELATESTATUS");
        public final static Property Ispass = new Property(4, Integer.class, "ispass", false,
                "ISPASS");
        public final static Property Issame = new Property(5, Integer.class, "issame", false,
                "ISSAME");
    };


    /**
     * Both constructors pass the config, which carries the table and column metadata, to
     * AbstractDao; the second one also passes the session.
     */
    public ContactBeanDao(DaoConfig config) {
        super(config);
    }

    public ContactBeanDao(DaoConfig config, CoreDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'CONTACT_BEAN'
        // (...), which does nothing when the table is already there; with false, a second call
        // fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PHONENUM UNIQUE makes a second row with the same number a conflict, so lookups by phone
        // number find at most one row.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'REALNAME' TEXT," + // 1: realname
                "'PHONENUM' TEXT UNIQUE," + // 2: phonenum
                "'RELATESTATUS' INTEGER," + // 3: relatestatus
                "'ISPASS' INTEGER," + // 4: ispass
                "'ISSAME' INTEGER);"); // 5: issame
    }

    /**
     * 从数据库低版本更新到高版本
     *
     * @param db
     */
    public static void updateData(SQLiteDatabase db, String dbName) {
        // 判断旧表是否存在
        boolean tmp = DbUtils.tabbleIsExist("CONTACT_BEAN", dbName, db);
        // The target table is created even when there turns out to be nothing to import.
        if (!tmp) {
            LogUtils.d(TAG, "CONTACT_BEAN表不存在");
            createTable(db, true);
        }

        // 判断原表是否存在
        boolean flag = DbUtils.tabbleIsExist("tbAddressRelateList", dbName, db);
        // A successful import drops the old table, so every later call stops here and the import
        // runs at most once.
        if (!flag) {// 数据库中不存在原来的表,无需补充数据.
            return;
        }
        // 导入数据
        LogUtils.d(TAG, "从tbAddressRelateList中导入数据..");
        try {
            db.beginTransaction();
            // _id is left out so AUTOINCREMENT assigns new keys. PHONENUM is UNIQUE: OR IGNORE keeps
            // the first row of a repeated phonenum instead of aborting the whole import.
            db.execSQL("INSERT OR IGNORE INTO 'CONTACT_BEAN' ('REALNAME','PHONENUM','RELATESTATUS','ISPASS','ISSAME') SELECT realname,phonenum,relatestatus,ispass,issame  FROM tbAddressRelateList");
            // 相关数据导入完成，需要删除原来的表
            db.execSQL("DROP TABLE tbAddressRelateList");
            LogUtils.d(TAG, "--tbAddressRelateList 导入数据完成!");
        } catch (Exception e) {
            // Errors are only logged. If the INSERT threw, the DROP never ran and the old table
            // remains.
            LogUtils.d(TAG, "--tbAddressRelateList 导入数据出现错误" + e.toString());
        } finally {
            // 嵌套在onUpgrade的事务中：不标记成功会让整个升级回滚
            db.setTransactionSuccessful();// 提交
            db.endTransaction();
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS stops the drop from failing when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactBean entity) {
        // Earlier bindings are cleared because the statement is reused; any field left unbound
        // below is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, so AUTOINCREMENT assigns the key and updateKeyAfterInsert
        // copies it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(2, realname);
        }

        String phonenum = entity.getPhonenum();
        if (phonenum != null) {
            stmt.bindString(3, phonenum);
        }

        Integer relatestatus = entity.getRelatestatus();
        if (relatestatus != null) {
            // Integer values are bound through bindLong and stored in the INTEGER column.
            stmt.bindLong(4, relatestatus);
        }

        Integer ispass = entity.getIspass();
        if (ispass != null) {
            stmt.bindLong(5, ispass);
        }

        Integer issame = entity.getIssame();
        if (issame != null) {
            stmt.bindLong(6, issame);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ContactBean readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first because getLong and getInt return 0 for NULL, which
        // would lose the difference between unset and zero.
        ContactBean entity = new ContactBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // realname
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phonenum
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // relatestatus
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // ispass
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // issame
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ContactBean entity, int offset) {
        // Fills an existing object in place with the same null handling, so a caller's reference
        // to it stays valid after a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRealname(
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhonenum(
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRelatestatus(
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIspass(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIssame(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(ContactBean entity, long rowId) {
        // Writes the SQLite row id back into the entity. Because _id is INTEGER PRIMARY KEY, the
        // row id and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ContactBean entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities stored in this table may be modified after they are
        // loaded.
        return true;
    }

    /**
     * 判断满足所有条件的记录是否存在,存在返回true,不存在返回false
     */
    public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
        QueryBuilder<ContactBean> queryBuilder = queryBuilder();
        queryBuilder.where(cond);
        // Each extra condition is added through another where call, and the builder ANDs them all,
        // so isExist(a, b) needs one row that satisfies both.
        for (Integer i = 0; i < condMore.length; i++) {
            queryBuilder.where(condMore[i]);
        }
        // count() runs a SELECT COUNT, so no entities are loaded just to test for existence.
        if (queryBuilder.count() > 0L) {
            return true;
        }
        return false;
    }
}
