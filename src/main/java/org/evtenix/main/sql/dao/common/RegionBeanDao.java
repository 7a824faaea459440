/*
 * Maps RegionBean objects to the REGION_BEAN table through greenDAO: table create and drop, moving
 * rows from a legacy tbRegion table, and the cursor and statement conversions that AbstractDao
 * calls for loads and inserts. Column positions are shared by Properties, createTable, bindValues
 * and both readEntity methods. An extra isExist helper counts rows matching all the given
 * conditions.
 */
package org.evtenix.main.sql.dao.common;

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
 * DAO for table "REGION_BEAN".
*/
public class RegionBeanDao extends AbstractDao<RegionBean, Long> {

    public static final String TABLENAME = "REGION_BEAN";

    /**
     * Properties of entity RegionBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position: bindValues binds at position + 1, and
         * readEntity reads at offset + position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Region_id = new Property(1, Integer.class, "region_id", false, "REGION_ID");
        public final static Property Region_name = new Property(2, String.class, "region_name", false, "REGION_NAME");
        public final static Property Parent_id = new Property(3, Integer.class, "parent_id", false, "PARENT_ID");
        public final static Property Region_level = new Property(4, Integer.class, "region_level", false, "REGION_LEVEL");
        public final static Property Typename = new Property(5, String.class, "typename", false, "TYPENAME");
        public final static Property Serverid = new Property(6, Integer.class, "serverid", false, "SERVERID");
    };

    public final static String TAG = "LoginBeanDao";

    public RegionBeanDao(DaoConfig config) {
        super(config);
    }
    
    public RegionBeanDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'REGION_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'REGION_ID' INTEGER," + // 1: region_id
                "'REGION_NAME' TEXT," + // 2: region_name
                "'PARENT_ID' INTEGER," + // 3: parent_id
                "'REGION_LEVEL' INTEGER," + // 4: region_level
                "'TYPENAME' TEXT," + // 5: typename
                "'SERVERID' INTEGER);"); // 6: serverid
    }
    
    /**
     * 首次创建之后，老的数据迁移
     * @param db
     */
    public static void updateData(SQLiteDatabase db, String dbName){
        
        // Creates REGION_BEAN if it is missing, then, only when tbRegion still exists, copies its
        // rows in and drops it, so the import runs at most once per database.
        if(!DbUtils.tabbleIsExist(TABLENAME, dbName, db)){
        	LogUtils.d(TAG, TABLENAME + "表不存在");
            createTable(db, true);
        }
        
        if(DbUtils.tabbleIsExist("tbRegion", dbName, db)){
	        LogUtils.d(TAG, "从tbRegion中导入数据..");
	        
	        try{
	            db.beginTransaction();
	            // The legacy id column goes into SERVERID, and the new _id values come from
	            // AUTOINCREMENT, so old ids live only in SERVERID.
	            String sql = "INSERT INTO 'REGION_BEAN' ('REGION_ID','REGION_NAME','PARENT_ID','REGION_LEVEL','TYPENAME','SERVERID') " + 
	            		"SELECT region_id,region_name,parent_id,region_level,typyname,id  FROM tbRegion";
	            db.execSQL(sql);
	            // Dropping the source after the copy makes the existence check above false on
	            // later runs, so rows are not copied twice.
	            db.execSQL("DROP TABLE tbRegion");
	            LogUtils.d(TAG, "--tbRegion 导入数据完成!");
	        }catch(Exception e){
	        	LogUtils.d(TAG, "--tbRegion 导入数据出现错误" + e.toString());
	        }finally{
	        	db.setTransactionSuccessful();
	            db.endTransaction();
	        }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REGION_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RegionBean entity) {
        // Clearing first means any field left unbound below is NULL, not a value left over from
        // the previous entity bound to this reused statement.
        stmt.clearBindings();
     
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound (NULL), so SQLite assigns the key; updateKeyAfterInsert then
            // writes it back.
            stmt.bindLong(1, id);
        }
 
        Integer region_id = entity.getRegion_id();
        if (region_id != null) {
            stmt.bindLong(2, region_id);
        }
 
        String region_name = entity.getRegion_name();
        if (region_name != null) {
            stmt.bindString(3, region_name);
        }
 
        Integer parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(4, parent_id);
        }
 
        Integer region_level = entity.getRegion_level();
        if (region_level != null) {
            stmt.bindLong(5, region_level);
        }
 
        String typename = entity.getTypename();
        if (typename != null) {
            stmt.bindString(6, typename);
        }
 
        Integer serverid = entity.getServerid();
        if (serverid != null) {
            stmt.bindLong(7, serverid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the given offset; SQL NULL becomes a Java
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RegionBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the seven columns in Properties order, turning each SQL NULL
        // into a Java null.
        RegionBean entity = new RegionBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // region_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // region_name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // parent_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // region_level
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // typename
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // serverid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RegionBean entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor
        // version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRegion_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRegion_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParent_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRegion_level(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTypename(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setServerid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RegionBean entity, long rowId) {
        // Stores the row id SQLite returned as the entity's key, so the object matches its row
        // after an insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RegionBean entity) {
        // A null entity has no key and gives null.
        if(entity != null) {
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
     * Each where call is joined with AND, so a row counts only if it meets all the conditions; for
     * example, level 2 and parent_id 5 give true when at least one such row exists.
     */
    public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
    	
        QueryBuilder<RegionBean> qb= queryBuilder();
    	
    	qb.where(cond);
    	
    	for (Integer i = 0; i < condMore.length; i++) {
    		qb.where(condMore[i]);
    	}
    	
    	if (qb.count() > 0)
    		return true;
    	else
    		return false;
    	
    }

}
