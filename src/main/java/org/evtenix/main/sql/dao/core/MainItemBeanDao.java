/*
 * Maps MainItemBean to the MAIN_ITEM_BEAN table through greenDAO: an autoincrement _id key plus a
 * TABID and seven ITEM columns, all integers. createTable and dropTable manage the table, and
 * updateData moves rows from an older tbMainItem table into it. bindValues and readEntity convert
 * between beans and rows using the same column order as the Properties ordinals. isExist adds a
 * count-based existence check that takes WhereCondition values built from Properties.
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
 * <p/>
 * DAO for table MAIN_ITEM_BEAN.
 */
public class MainItemBeanDao extends AbstractDao<MainItemBean, Long> {
    public static final String TAG = "LoginBeanDao";

    public static final String TABLENAME = "MAIN_ITEM_BEAN";

    /**
     * Properties of entity MainItemBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tabid = new Property(1, Integer.class, "tabid", false, "TABID");
        public final static Property Item1 = new Property(2, Integer.class, "item1", false, "ITEM1");
        public final static Property Item2 = new Property(3, Integer.class, "item2", false, "ITEM2");
        public final static Property Item3 = new Property(4, Integer.class, "item3", false, "ITEM3");
        public final static Property Item4 = new Property(5, Integer.class, "item4", false, "ITEM4");
        public final static Property Item5 = new Property(6, Integer.class, "item5", false, "ITEM5");
        public final static Property Item6 = new Property(7, Integer.class, "item6", false, "ITEM6");
        public final static Property Item7 = new Property(8, Integer.class, "item7", false, "ITEM7");

    }


    public MainItemBeanDao(DaoConfig config) {
        super(config);
    }
    /**
     * This constructor ties the DAO to a CoreDaoSession.
     */
    public MainItemBeanDao(DaoConfig config, CoreDaoSession daoSession) {
        super(config, daoSession);
    }
    /**
     * 创建表
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MAIN_ITEM_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TABID' INTEGER," + // 1: tabid
                "'ITEM1' INTEGER," + // 2: item1
                "'ITEM2' INTEGER," + // 3: item2
                "'ITEM3' INTEGER," + //
                "'ITEM4' INTEGER," + //
                "'ITEM5' INTEGER," + //
                "'ITEM6' INTEGER," + //
                "'ITEM7' INTEGER);");
    }
    
    /**
     * 更新数据库
     */
    public static void updateData(SQLiteDatabase db,String dbName) {
        //检查新表是否存在
        if(DbUtils.tabbleIsExist(TABLENAME,dbName,db)==false)
        {
            LogUtils.d(TAG,TABLENAME+"表不存在");
            //如果不存在，创建新表
            createTable(db,true);
            
        }
        //检查旧表是否存在
        if(DbUtils.tabbleIsExist("tbMainItem",dbName,db))
        {
            LogUtils.d(TAG,"从tbMainItem中导入数据..");
            //将旧表中数据导入到新表中
            try {
                db.beginTransaction();
                //下面是SQL语句
                db.execSQL("INSERT INTO 'MAIN_ITEM_BEAN' ('TABID',"+
                        "'ITEM1'," +
                        "'ITEM2'," +
                        "'ITEM3'," +
                        "'ITEM4'," +
                        "'ITEM5'," +
                        "'ITEM6'," +
                        "'ITEM7'" +
                        ") SELECT "+
                        "tabid,"+
                        "item1,"+
                        "item2,"+
                        "item3,"+
                        "item4,"+
                        "item5,"+
                        "item6,"+
                        "item7"
                        +" FROM tbMainItem");

                //删除旧表
                db.execSQL("DROP TABLE tbMainItem");
                LogUtils.d(TAG,"--tbMainItem 导入数据完成!");
            }catch (Exception e)
            {
                LogUtils.d(TAG,"--tbMainItem 导入数据出现错误"+e.toString());
            }finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists keeps the call from failing when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIN_ITEM_BEAN'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MainItemBean entity) {
        // The statement is reused across entities; clearing it first means any null field below is
        // sent as SQL NULL, not the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so it is NULL and SQLite's AUTOINCREMENT picks the
        // key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer tabid = entity.getTabid();
        if (tabid != null) {
            // Parameter indices run from 1 to 9 in createTable's column order, one above each
            // Property ordinal; TABID with ordinal 1 binds at 2.
            stmt.bindLong(2, tabid);
        }

        Integer item1 = entity.getItem1();
        if (item1 != null) {
            stmt.bindLong(3, item1);
        }

        Integer item2 = entity.getItem2();
        if (item2 != null) {
            stmt.bindLong(4, item2);
        }
        Integer item3= entity.getItem3();
        if (item3 != null) {
            stmt.bindLong(5, item3);
        }

        Integer item4 = entity.getItem4();
        if (item4 != null) {
            stmt.bindLong(6, item4);
        }

        Integer item5 = entity.getItem5();
        if (item5 != null) {
            stmt.bindLong(7, item5);
        }

        Integer item6 = entity.getItem6();
        if (item6 != null) {
            stmt.bindLong(8, item6);
        }
        Integer item7 = entity.getItem7();
        if (item7 != null) {
            stmt.bindLong(9, item7);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; a NULL _id maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MainItemBean readEntity(Cursor cursor, int offset) {
        // Every index is relative to offset because the cursor may hold other columns before this
        // entity's; null columns become null Integers, not 0.
        MainItemBean entity = new MainItemBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // tabid
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // item1
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // item2
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // item3
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // item4
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), //
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8)

        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MainItemBean entity, int offset) {
        // Fills an existing bean in place with the same column mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTabid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setItem1(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setItem2(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setItem3(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setItem4(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setItem5(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setItem6(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setItem7(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MainItemBean entity, long rowId) {
        // Stores the SQLite row id as the entity key so the bean carries its generated _id after
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MainItemBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update run for this entity.
        return true;
    }

    /**
     * 数据是否存在
     */
    public Boolean isExist(WhereCondition where, WhereCondition... wheres) {
        // All conditions passed are added to one query and must all hold; the matches are counted,
        // 0 gives false and any positive count gives true. With no extra conditions only where is
        // checked.
        QueryBuilder<MainItemBean> qb = queryBuilder();
        qb.where(where);
        for (Integer i = 0; i < wheres.length; i++){
            qb.where(wheres[i]);
        }
        long ret = qb.count();
        if(ret>0)
        {
            return true;
        }
        else
        {
            return false;
        }

    }
}
