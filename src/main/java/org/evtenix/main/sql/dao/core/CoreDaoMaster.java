/*
 * Defines schema version 15 for the core database and fans each schema operation (create, migrate
 * from legacy tables, drop, DAO registration) out to the same list of DAO classes, which must stay
 * in step across all four places. CoreOpenHelper creates every table on a fresh database. On
 * upgrade, DevOpenHelper first imports legacy tables for databases at version 12 or older, then
 * applies one assets SQL script per version step. The constructor registers every DAO class so
 * that newSession can hand their configurations to a CoreDaoSession over the same database.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.evtenix.main.MainApplication;
import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * Master of DAO (schema version 15): knows all DAOs.
 */
public class CoreDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade, which then
     * expects an assets script for every new step.
     */
    public static final int SCHEMA_VERSION = 15;
    public static final String TAG = "LoginBeanDao";

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is forwarded to every DAO, so with true, tables already present are skipped
        // and only missing ones are created.
        CommunicationBeanDao.createTable(db, ifNotExists);// 聊天记录
        ContactBeanDao.createTable(db, ifNotExists);// 联系人
        FriendBeanDao.createTable(db, ifNotExists);// 摇一摇
        CooperateBeanDao.createTable(db, ifNotExists);// 合作列表
        NewFreindBeanDao.createTable(db, ifNotExists);// 新朋友
        SettingBeanDao.createTable(db, ifNotExists);// 消息选项
        PreferBeanDao.createTable(db, ifNotExists);// 优惠

        MainItemBeanDao.createTable(db, ifNotExists);// 主页
        NotifyBeanDao.createTable(db, ifNotExists);// 优信365数据库

        // 通用单据
        DocumentBeanDao.createTable(db, ifNotExists);
        // 发展协议
        AgreementBeanDao.createTable(db, ifNotExists);
        // 介绍
        IntroduceBeanDao.createTable(db, ifNotExists);
        // 商务费用(收款单、付款单)
        BusinessChargeBeanDao.createTable(db, ifNotExists);
        // 合作条目列表
        CooperateItemBeanDao.createTable(db, ifNotExists);
    }

    /** 更新所有的表 */
    public static void updateAllTable(SQLiteDatabase db, String username) {
        // The username is passed on to locate the legacy tables. For CooperateItemBeanDao, each
        // call creates the target table if it is missing, copies the old rows in and drops the old
        // table.
        CommunicationBeanDao.updateData(db, username);// 聊天记录
        ContactBeanDao.updateData(db, username);// 联系人
        FriendBeanDao.updateData(db, username);// 摇一摇
        CooperateBeanDao.updateData(db, username);// 合作列表
        NewFreindBeanDao.updateData(db, username);// 新朋友
        SettingBeanDao.updateData(db, username);// 消息选项
        PreferBeanDao.updateData(db, username);// 优惠

        MainItemBeanDao.updateData(db, username);// 主页
        NotifyBeanDao.updateData(db, username);// 优信365数据库
        // 通用单据
        DocumentBeanDao.updateData(db, username);
        // 发展协议
        AgreementBeanDao.updateData(db, username);
        // 介绍
        IntroduceBeanDao.updateData(db, username);
        // 商务费用(收款单、付款单)
        BusinessChargeBeanDao.updateData(db, username);
        // 合作条目列表
        CooperateItemBeanDao.updateData(db, username);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CommunicationBeanDao.dropTable(db, ifExists);
        ContactBeanDao.dropTable(db, ifExists);
        FriendBeanDao.dropTable(db, ifExists);
        CooperateBeanDao.dropTable(db, ifExists);
        NewFreindBeanDao.dropTable(db, ifExists);
        SettingBeanDao.dropTable(db, ifExists);
        PreferBeanDao.dropTable(db, ifExists);

        MainItemBeanDao.dropTable(db, ifExists); // 主页
        NotifyBeanDao.dropTable(db, ifExists);// 优信365数据库

        // 通用单据
        DocumentBeanDao.dropTable(db, ifExists);
        // 发展协议
        AgreementBeanDao.dropTable(db, ifExists);
        // 介绍
        IntroduceBeanDao.dropTable(db, ifExists);
        // 商务费用(收款单、付款单)
        BusinessChargeBeanDao.dropTable(db, ifExists);
        // 合作条目列表
        CooperateItemBeanDao.dropTable(db, ifExists);
    }

    /**
     * It does not implement onUpgrade, which SQLiteOpenHelper declares abstract, so this class
     * stays abstract and a subclass such as DevOpenHelper must supply it.
     */
    public static abstract class CoreOpenHelper extends SQLiteOpenHelper {

        public CoreOpenHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.d(TAG, "Creating tables for schema version "
                    + SCHEMA_VERSION);
            long startStamp = System.currentTimeMillis();
            LogUtils.d(TAG, "start ---- " + startStamp);
            // Passing true makes creation tolerant of tables already present in the file.
            createAllTables(db, true);
            long startStamp1 = System.currentTimeMillis();
            LogUtils.d(TAG, "createAllTables --use time-- "
                    + (startStamp1 - startStamp) + " ms");
            // startStamp2 is taken right after the first timing log, so the total differs from the
            // create time only by the logging in between.
            long startStamp2 = System.currentTimeMillis();
            LogUtils.d(TAG, "------end ---- " + startStamp1);
            LogUtils.d(TAG, "-----all use time ---- "
                    + (startStamp2 - startStamp) + " ms");
        }
    }

    /**
     * 升级时：旧版本(<=12)先按用户名从旧表导入数据，之后依次执行assets中的升级脚本。
     */
    public static class DevOpenHelper extends CoreOpenHelper {
        /**
         * Kept for reading the preferences and the assets scripts during onUpgrade.
         */
        private Context context;

        public DevOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
            this.context = context;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
                    + " to " + newVersion + "---start");
            // Databases at version 12 or older first get their old tables imported. The username
            // comes from the application, or else from the "evtenix_sp" preferences.
            if (oldVersion <= 12) {
                String usrename = MainApplication.getUsername();// 用户名
                if (StrUtil.isEmpty(usrename)) {
                    SharedPreferences prfs = this.context
                            .getSharedPreferences("evtenix_sp",
                                    Context.MODE_PRIVATE);
                    usrename = prfs.getString("username",
                            "");// 用户名
                }
                if (StrUtil.isEmpty(usrename)) {
                    LogUtils.d(TAG, "未找到数据库，暂不升级");
                    // Only the old-table import is skipped here. The script steps below still run,
                    // because once onUpgrade returns SQLiteOpenHelper stores newVersion and those
                    // steps are not retried on a later open.
                } else {
                    LogUtils.d(TAG, "-数据库升级--" + usrename);
                    /** 更新数据库 */
                    updateAllTable(db, usrename);
                }
            }
            if (newVersion > oldVersion) {
                // Runs one script per version step. For example, upgrading from 13 to 15 runs
                // "ys[13_14].sql" then "ys[14_15].sql"; from 12 to 15, the legacy import runs
                // first, followed by "ys[12_13].sql", "ys[13_14].sql" and "ys[14_15].sql".
                int changeCnt = newVersion - oldVersion;
                for (int i = 0; i < changeCnt; i++) {
                    LogUtils.d(TAG, "Upgrading schema from version "
                            + oldVersion + " to " + newVersion + "....");
                    String schemaName = "ys[" + (oldVersion + i) + "_"
                            + (oldVersion + i + 1) + "].sql";
                    // The scripts run in order on the same db inside the upgrade transaction that
                    // SQLiteOpenHelper opens, so a later script sees the changes made by an
                    // earlier one.
                    DbUtils.executeAssetsSQL(db, schemaName, this.context);
                }
                LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
                        + " to " + newVersion + "---end");
            } else {
                LogUtils.d(TAG, "暂不升级");
            }
        }
    }

    public CoreDaoMaster(SQLiteDatabase db) {
        // registerDaoClass builds a DaoConfig for each DAO class into daoConfigMap, which both
        // newSession methods hand to CoreDaoSession; a DAO left out here gets no config in the
        // session.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CommunicationBeanDao.class);
        registerDaoClass(ContactBeanDao.class);
        registerDaoClass(FriendBeanDao.class);
        registerDaoClass(CooperateBeanDao.class);
        registerDaoClass(NewFreindBeanDao.class);
        registerDaoClass(SettingBeanDao.class);
        registerDaoClass(PreferBeanDao.class);
        registerDaoClass(MainItemBeanDao.class); // 主页
        registerDaoClass(NotifyBeanDao.class);// 优信365数据库
        // 通用单据
        registerDaoClass(DocumentBeanDao.class);
        // 发展协议
        registerDaoClass(AgreementBeanDao.class);
        // 介绍
        registerDaoClass(IntroduceBeanDao.class);
        // 商务费用(收款单、付款单)
        registerDaoClass(BusinessChargeBeanDao.class);
        // 合作条目列表
        registerDaoClass(CooperateItemBeanDao.class);
    }

    @Override
    public CoreDaoSession newSession() {
        // The no-argument form uses Session identity scope, so within one session, loading the
        // same key twice returns the same entity object.
        return new CoreDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CoreDaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example None to get a new entity object
        // on every load.
        return new CoreDaoSession(db, type, daoConfigMap);
    }

}
