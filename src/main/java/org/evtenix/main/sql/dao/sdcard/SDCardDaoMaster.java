/*
 * Opens a greenDAO database for chat and configuration data at schema version 15, with ChatBeanDao
 * as its only registered DAO. The open helper turns the given name into a full file path: on
 * external storage when it is mounted, otherwise under the app's files directory. On a fresh
 * database it creates the chat table. On upgrade it first runs a per-user data update for versions
 * 12 and below, then executes one assets SQL script for each version step in ascending order.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.File;

import org.evtenix.main.MainApplication;
import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 聊天，配置等本地数据库
 */
public class SDCardDaoMaster extends AbstractDaoMaster {
    /**
     * Tag shared by every log call in the master and both helpers.
     */
    public static final String TAG = "LoginBeanDao";
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ChatBeanDao.createTable(db, ifNotExists);
    }
    
    /**
     * The second argument is passed through as a name; onUpgrade passes the current username here.
     */
    public static void updateAllTable(SQLiteDatabase db ,String dbName){
    	ChatBeanDao.updateData(db, dbName);
    }
    
    /** Drops all tables. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ChatBeanDao.dropTable(db, ifExists);
    }
    /**
     * Version 15 must match the version the helper passes to SQLiteOpenHelper. Registering
     * ChatBeanDao fills daoConfigMap, which every new session receives.
     */
    public SDCardDaoMaster(SQLiteDatabase db) {
        super(db, 15);
        registerDaoClass(ChatBeanDao.class);
    }
    
    /**
     * Uses Session identity scope by default; each session shares this master's db and config map.
     */
    public SDCardDaoSession newSession() {
        return new SDCardDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    public SDCardDaoSession newSession(IdentityScopeType type) {
        return new SDCardDaoSession(db, type, daoConfigMap);
    }
    public static abstract class SDCardOpenHelper extends SQLiteOpenHelper {
        public SDCardOpenHelper(Context context, String name, CursorFactory factory) {
            // The name is replaced by an absolute path before SQLiteOpenHelper sees it, so the
            // file is opened at that location rather than in the default databases folder.
            super(context, getMyDatabaseName(context, name), factory, 15);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        	LogUtils.d(TAG, "Creating tables for schema version 15");
        	
        	long start = System.currentTimeMillis() ;
        	LogUtils.d(TAG, "start ---- "+start );
        	
            createAllTables(db, true);
            
            long end = System.currentTimeMillis() ;
            
            LogUtils.d(TAG, "createAllTables --use time-- "+(end -start) +" ms");
            
            long end1 = System.currentTimeMillis() ;
            
            LogUtils.d(TAG, "------end ---- "+end );
            LogUtils.d(TAG, "-----all use time ---- "+(end1 -start) +" ms");
        }
        /**
         * Example: dbName "chat.db" gives <external>/ys/databases/chat.db when storage is mounted,
         * else <filesDir>/database/chat.db. The directory is created first so SQLite can create
         * the file in it.
         */
        private static String getMyDatabaseName(Context context,String dbName) {
        	LogUtils.d(TAG, "*****************getMyDatabaseName****************** ");
        	boolean isSdcardEnable = false;
    		String state = Environment.getExternalStorageState();
    		if (Environment.MEDIA_MOUNTED.equals(state)) {
    			isSdcardEnable = true;
    		}
    		String dbPath;
    		if (isSdcardEnable) {
    			// sdcard下的数据库路径
    			dbPath = Environment.getExternalStorageDirectory().getPath() + "/ys/databases/";
    		}
    		else {
    			// 系统下的数据库路径
    			dbPath = context.getFilesDir().getPath() + "/database/";
    		}
    		File dbp = new File(dbPath);
    		if (!dbp.exists()) {
    			dbp.mkdirs();
    		}
    		String databasename = dbPath + dbName;
    		LogUtils.d(TAG, "*************getMyDatabaseName********************** "+databasename);
            return databasename;
        }
    }
    /** Upgrades the database by running the versioned SQL scripts from assets. */
    public static class DevOpenHelper extends SDCardOpenHelper {
    	/**
    	 * Kept for reading SharedPreferences and assets scripts during onUpgrade.
    	 */
    	private Context context ;
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
            this.context = context ;
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	LogUtils.d(TAG, "********Upgrading*********getMyDatabaseName****************** ");
        	LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + "---start");
        	int diff = newVersion - oldVersion;
        	
        	// The username comes from MainApplication, falling back to "username" in the
        	// "evtenix_sp" preferences. If both are empty, only this step is skipped and the
        	// scripts below still run.
        	if(oldVersion <=12){
        		String usrename = MainApplication.getUsername() ;
        		if(StrUtil.isEmpty(usrename)){
        			SharedPreferences sp = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE) ;
            		usrename = sp.getString("username", "") ;
	            	if(StrUtil.isEmpty(usrename)){
	            		LogUtils.d(TAG, "未找到数据库，暂不升级");
	             	}
        		}
        		if(!StrUtil.isEmpty(usrename)){
        			LogUtils.d(TAG, "-数据库升级--"+usrename);
        			updateAllTable(db,usrename); 
        		}
        		
			}
        	
        	if(newVersion > oldVersion){
				// Example: old 13, new 15 gives diff 2, running comchat[13_14].sql then
				// comchat[14_15].sql. Order matters because each script assumes the previous
				// version's schema.
				for(int i = 0 ;i < diff; i++){
		        	LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + "....");
		        	
		        	String schemaName = "comchat["+(oldVersion + i)+"_"+(oldVersion + i + 1)+"].sql" ;
		        	//此处，自动执行assets下的sql文件
		        	DbUtils.executeAssetsSQL(db, schemaName,context);
		        }
	        	LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + "---end");
			}else {
				LogUtils.d(TAG, "暂不升级");
			}
        	
        }
        
        
    }
}
