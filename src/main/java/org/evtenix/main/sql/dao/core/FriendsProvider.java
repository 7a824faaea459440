/*
 * Gives the app one shared access point to the friend table, wrapping a greenDAO FriendBeanDao
 * taken from the application's core DAO session. getInstance builds the object on first use and
 * registers it with the application's observable; when that observable notifies, update drops the
 * static instance so the next getInstance call rebinds to the current session. Rows are found by
 * friend id or friend name. Every method catches its own exceptions, so a failure shows only as a
 * printed stack trace and a default result (null, false, -1 or no change). Batch insert goes
 * through insertFriendBean, which turns a friend id that is already stored into an update.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class FriendsProvider implements Observer {

    /**
     * Shared instance; null until the first getInstance call and again after update releases it.
     */
    private static FriendsProvider instance = null;
    private static Context appContext = null;
    private CoreDaoSession mDaoSession;
    private FriendBeanDao dao = null;


    /**
     * The dao is taken from the session before the provider is registered as observer. Later calls
     * return the cached object and ignore their context argument, so the session stays the one
     * read on the first call until update clears the instance.
     */
    public static FriendsProvider getInstance(Context context) {
        if(instance == null){
            instance = new FriendsProvider();
            if (appContext == null)
                appContext = context.getApplicationContext();
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getFriendBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }


    /**
     * Returns the row count, or -1 when the count query throws, so callers can tell a failure from
     * an empty table, which gives 0.
     */
    public Long getCount(){
        Long result= -1l;
        try {
            result =dao.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

     /**
      * Stores a batch in one transaction via runInTx. Rows whose relate is "-1" or "-2" are
      * skipped, and every other row goes through insertFriendBean, which inserts or overwrites by
      * friend id. A null or empty list does nothing. Errors inside insertFriendBean are caught per
      * row and do not stop the batch. A bean with a null relate makes equals throw, which ends
      * runInTx without a commit and lands in the outer catch.
      */
     public void insert(final List<FriendBean> list){
         try {
             if (list != null && !list.isEmpty()){
            /* Transactions spanning multiple properties easily */
                 dao.getSession().runInTx(new Runnable() {
                     @Override
                     public void run() {
                         for (int i=0;i<list.size();i++) {
                             // relate "-1" and "-2" are not stored
                             if( !list.get(i).getRelate().equals("-1") &&
                                     !list.get(i).getRelate().equals("-2"))
                                 insertFriendBean(list.get(i));
                         }
                     }
                 });
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

    /**
     * Keyed on friend id: an unseen id is inserted, and a known id is written over the stored row
     * via updateFriendBeanFriendID. If isExists itself fails it reports false, so the bean is
     * inserted.
     */
    public void insertFriendBean(FriendBean contactBean) {
        if (contactBean != null) {
            try {
                if(!isExists(contactBean.getFriendid()))
                    dao.insert(contactBean);
                else
                    updateFriendBeanFriendID(contactBean.getFriendid(),contactBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every row with this friend id, loading them first and deleting them one at a time;
     * no match leaves the table unchanged.
     */
    public void delete(int friendid){
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            List<FriendBean> tmp = qb.list();
            if (tmp != null && !tmp.isEmpty()){
                for (int i = 0; i < tmp.size(); i++) {
                    dao.delete(tmp.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as delete but matched on friend name, so all rows sharing that name are removed.
     */
    public void deleteByFriendname(String friendname){
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendname.eq(friendname));
            List<FriendBean> tmp = qb.list();
            if (tmp != null && !tmp.isEmpty()){
                for (int i = 0; i < tmp.size(); i++) {
                    dao.delete(tmp.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll(){
        try{
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has this friend id; any query error reads as false.
     */
    public boolean isExists(int friendid){
        boolean bExist  = false;
        try {
            LogUtils.sql();
            bExist = dao.isExist(FriendBeanDao.Properties.Friendid.eq(friendid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bExist;
    }

    /**
     * Name-based counterpart of isExists, also false on error.
     */
    public boolean isFriendExists(String friendname){
        boolean bExist  = false;
        try {
            bExist = dao.isExist(FriendBeanDao.Properties.Friendname.eq(friendname));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bExist;
    }

    /**
     * Replaces the whole stored row with friendBean. The stored row's primary key is copied onto
     * the passed bean, so the caller's object is changed in place and dao.update targets that row,
     * with every other column taking the passed values. unique() gives null on no match, so
     * nothing is written. More than one match makes greenDAO throw, which is caught here.
     */
    public void updateFriendBeanFriendID(int friendid,FriendBean friendBean){
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            FriendBean tmp = qb.unique();
            if (tmp != null){
                friendBean.setId(tmp.getId());
                dao.update(friendBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the single row for this friend id and changes only its byname, leaving other columns
     * as stored; no match means no write.
     */
    public void updateByNameByFriendId(String byname,int friendId){
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendid.eq(friendId));
            FriendBean tmp = qb.unique();
            if (tmp != null){
                tmp.setByname(byname);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as updateByNameByFriendId but the row is found by friend name; if several rows share
     * the name, unique() throws and nothing changes.
     */
    public void updateByNameByFriendName(String byname,String friendname){
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendname.eq(friendname));
            FriendBean tmp = qb.unique();
            if (tmp != null){
                tmp.setByname(byname);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Changes only the relate column of the row with this friend id. Batch insert skips beans
     * whose relate is "-1" or "-2", but this method stores any value.
     */
    public void updateFriendRelateByFriendId(final int friendId,final String relate){
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendid.eq(friendId));
            FriendBean tmp = qb.unique();
            if (tmp != null){
                tmp.setRelate(relate);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes the groups value of one friend; getGroupCooperate later matches rows on exactly this
     * column.
     */
    public void updateFriendCooperByFriendID(final int friendId,final String groups){
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendid.eq(friendId));
            FriendBean tmp = qb.unique();
            if (tmp != null){
                tmp.setGroups(groups);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a single friend by id, or null when it is absent, duplicated or the query fails.
     */
    public FriendBean getContact(int friendId){
        FriendBean contactBean = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendid.eq(friendId));
            //查询
            contactBean = qb.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactBean;
    }

    /**
     * Returns a single friend by name, or null when it is absent, duplicated or the query fails.
     */
    public FriendBean getContactByName(String friendname){
        FriendBean contactBean = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Friendname.eq(friendname));
            //查询
            contactBean = qb.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactBean;
    }

    /**
     * Returns all rows via loadAll; the result is null, not an empty list, if loading fails.
     */
    public List<FriendBean> getContactListAll(){
        List<FriendBean> list = null;
        try {
            LogUtils.sql();
            //查询
            list = dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns friends whose groups column equals groupId exactly; null if the query throws.
     */
    public List<FriendBean> getGroupCooperate(String groupId) {
        List<FriendBean> list = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            /**
             * QueryBuilder的where()方法加入条件
             */
            qb.where(FriendBeanDao.Properties.Groups.eq(groupId));
            list = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns friends with exactly this usertype; null on error.
     */
    public List<FriendBean> getListByUsertype(String usertype){
        List<FriendBean> list = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> qb = dao.queryBuilder();
            qb.where(FriendBeanDao.Properties.Usertype.eq(usertype));
            list = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 当主动释放后，刷新对象
     */
    @Override
    public void update(Observable observable, Object o) {
        // The static reference is cleared and this provider stops observing. Callers that still
        // hold the old provider keep its old dao, while getInstance builds and registers a new one.
        observable.deleteObserver(this);
        instance = null;
    }
}
