/*
 * Maps CooperateItemBean entities to the COOPERATE_ITEM_BEAN SQLite table for greenDAO. The six
 * columns are declared once in Properties and repeated in the same order by createTable,
 * bindValues and both readEntity methods, so a column's ordinal, its bind index minus one and its
 * cursor offset all agree. Static helpers create, drop and migrate the table before any instance
 * exists, and updateData copies rows out of the legacy tbCooperateItem table. Instances are built
 * from a DaoConfig, optionally tied to a CoreDaoSession, and isExist runs a count query over any
 * number of conditions.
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
 * CooperateItemBean SQL的dao
 */
public class CooperateItemBeanDao extends AbstractDao<CooperateItemBean, Long> {
    public final static String TAG = "CooperateItemBeanDao";
    public static final String TABLENAME = "COOPERATE_ITEM_BEAN";

    /**
     * Properties of entity CooperateItemBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. Id is the only primary key and is
         * stored in the "_id" column; the other entries are nullable wrapper types, so an absent
         * value maps to SQL NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id",
                true, "_id");
        public final static Property Cooperid = new Property(1, Integer.class,
                "cooperid", false, "COOPERID");
        public final static Property Commendername = new Property(2,
                String.class, "commendername", false, "COMMENDERNAME");
        public final static Property Preferid = new Property(3, Integer.class,
                "preferid", false, "PREFERID");
        public final static Property Commenderid = new Property(4,
                Integer.class, "commenderid", false, "COMMENDERID");
        public final static Property Prefertitle = new Property(5,
                String.class, "prefertitle", false, "PREFERTITLE");
    }

    public CooperateItemBeanDao(DaoConfig config) {
        super(config);
    }

    public CooperateItemBeanDao(DaoConfig config,
                                CoreDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on the same database leaves the existing table
        // untouched instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," // 0: id
                + "'COOPERID' INTEGER," // 1: cooperid
                + "'COMMENDERNAME' TEXT," // 2: commendername
                + "'PREFERID' INTEGER," // 3: preferid
                + "'COMMENDERID' INTEGER," // 4: commenderid
                + "'PREFERTITLE' TEXT);" // 5: prefertitle
        );
    }

    /**
     * 更新DB数据
     *
     * @param db
     * @param username
     */
    public static void updateData(SQLiteDatabase db, String username) {
        // columns and oldColumns are matched by position, so COOPERID receives cooperid,
        // COMMENDERNAME receives commendername and so on. _id is not copied, so imported rows get
        // new AUTOINCREMENT keys.
        String columns = "'COOPERID','COMMENDERNAME','PREFERID','COMMENDERID','PREFERTITLE'";
        String oldColumns = "cooperid,commendername,preferid,commenderid,prefertitle";
        String tabbleName = "tbCooperateItem";
        /** 判断 */
        if (!DbUtils.tabbleIsExist(TABLENAME, username, db)) {
            LogUtils.d(TAG, "PUBLIC_NAME表不存在");
            // The target table is created first because the INSERT ... SELECT below needs it to
            // exist.
            createTable(db, true);
        }
        // The legacy import runs only while the old table exists. Because that table is dropped
        // after copying, calling updateData again finds nothing to import and leaves the new table
        // as it is.
        if (DbUtils.tabbleIsExist(tabbleName, username, db)) {
            LogUtils.d(TAG, "从" + tabbleName + "中导入数据..");
            try {
                db.beginTransaction();
                db.execSQL("INSERT INTO '" + TABLENAME + "' (" + columns
                        + ") SELECT  " + oldColumns + "  FROM " + tabbleName);
                db.execSQL("DROP TABLE " + tabbleName);
                LogUtils.d(TAG, "--" + tabbleName + " 导入数据完成!");
            } catch (Exception error) {
                // Any SQL error is only logged and not rethrown, so the caller carries on with its
                // next step.
                LogUtils.d(TAG, "--" + tabbleName + " 导入数据出现错误"
                        + error.toString());
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }


    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
                + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, CooperateItemBean entity) {
        // Clearing first keeps a value bound for a previous entity from carrying over; any field
        // left unbound below is then written as NULL.
        stmt.clearBindings();

        // A null id stays unbound, so on insert SQLite assigns the next AUTOINCREMENT value, which
        // updateKeyAfterInsert then writes back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer cooperid = entity.getCooperid();
        if (cooperid != null) {
            // Integer fields are widened to long for bindLong and read back with getInt in
            // readEntity.
            stmt.bindLong(2, cooperid);
        }

        String commendername = entity.getCommendername();
        if (commendername != null) {
            stmt.bindString(3, commendername);
        }

        Integer preferid = entity.getPreferid();
        if (preferid != null) {
            stmt.bindLong(4, preferid);
        }

        Integer commenderid = entity.getCommenderid();
        if (commenderid != null) {
            stmt.bindLong(5, commenderid);
        }

        String prefertitle = entity.getPrefertitle();
        if (prefertitle != null) {
            stmt.bindString(6, prefertitle);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so entity column k is
        // read at offset + k; for example, offset 6 reads the id from column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CooperateItemBean readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, so a NULL cell becomes a null
        // field instead of 0.
        CooperateItemBean entity = new CooperateItemBean(
                // id
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                // cooperid
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
                // commendername
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                // preferid
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
                // commenderid
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                // prefertitle
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CooperateItemBean entity, int offset) {
        // Fills an existing entity in place with the same column-to-field mapping as the
        // constructor form above, overwriting every field, including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
                + 0));
        entity.setCooperid(cursor.isNull(offset + 1) ? null : cursor
                .getInt(offset + 1));
        entity.setCommendername(cursor.isNull(offset + 2) ? null : cursor
                .getString(offset + 2));
        entity.setPreferid(cursor.isNull(offset + 3) ? null : cursor
                .getInt(offset + 3));
        entity.setCommenderid(cursor.isNull(offset + 4) ? null : cursor
                .getInt(offset + 4));
        entity.setPrefertitle(cursor.isNull(offset + 5) ? null : cursor
                .getString(offset + 5));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(CooperateItemBean entity, long rowId) {
        // Copying the row id into the entity gives it the key that later update and delete calls
        // look up by.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CooperateItemBean entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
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
        // Returning true lets greenDAO update rows of this table by their _id key.
        return true;
    }

    /**
     * 判断是否存在
     *
     * @param where
     * @param filterArg
     * @return
     */
    public Boolean isExist(WhereCondition where, WhereCondition... filterArg) {
        // Every where call on the same QueryBuilder is joined with AND, so a row counts only if it
        // matches the first condition and all filterArg conditions; with no filterArg, only the
        // first condition applies.
        QueryBuilder<CooperateItemBean> qb = queryBuilder();
        qb.where(where);
        for (Integer i = 0; i < filterArg.length; i++) {
            qb.where(filterArg[i]);
        }
        // Only the number of matching rows is fetched, and any count above zero gives true; for
        // example, 3 matches gives true and 0 gives false.
        return qb.count() > 0 ? true : false;
    }

}
