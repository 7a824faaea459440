/*
 * Keeps one record per username for login state, password, user type, login count and timestamps,
 * and answers questions about those records. A single shared instance reads and writes them
 * through the LoginBeanDao of the common DAO session that MainApplication supplies. Username
 * lookups lowercase the argument with a fixed locale before comparing. Each method catches every
 * exception, prints it and returns a default (false, null or no change), so callers can't tell a
 * failed query from a missing row. The instance subscribes to the application observable and drops
 * itself when notified, and the next getInstance call builds a fresh one.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class LoginRecordProvider implements Observer {

    public final static String TAG = "LoginRecordProvider";
    private LoginBeanDao dao;
    private CommonDaoSession mDaoSession;
    private static Context appContext;
    /**
     * The shared instance; update(Observable, Object) resets it to null so that the next
     * getInstance call rebinds to the current DAO session.
     */
    private static LoginRecordProvider instance = null;

    /**
     * The first call creates the instance, keeps the application context, fetches the DAO session
     * and its LoginBeanDao, and registers for the application's notification; later calls return
     * the same object until it is cleared.
     */
    public static LoginRecordProvider getInstance(Context mContext){
        if(instance == null){
            instance = new LoginRecordProvider();
            if (appContext == null) {
                appContext = mContext.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCommonDaoSession(mContext);
            instance.dao = instance.mDaoSession.getLoginBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    public void insert(LoginBean bean) {
        try{
            // A row is inserted only when no row already matches the lowercased username, so an
            // existing record is never replaced here even though insertOrReplace is used; a null
            // bean is ignored.
            if (bean!=null && !this.isExist(bean.getUsername())) {
                dao.insertOrReplace(bean);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void updateUsercode(LoginBean bean) {
        if (bean!=null) {
            try{
                LogUtils.sql();
                QueryBuilder<LoginBean> builder = dao.queryBuilder();
                // A null username throws here, and the catch swallows it, so nothing changes.
                builder.where(LoginBeanDao.Properties.Username.eq(bean.getUsername().toLowerCase(Locale.CHINA)));
                // unique() returns null when no row matches and throws when more than one matches;
                // in both cases no update happens.
                LoginBean tmpBean = builder.unique();
                if (tmpBean!=null) {
                    tmpBean.setUsercode(bean.getUsercode());
                    dao.update(tmpBean);
                    LogUtils.d(TAG, "更新usercode状态：" + bean.getUsername());
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void updatePasswordByName(String username,String password) {
        try{
            LogUtils.sql();
            LogUtils.d(TAG, "updatePasswordByName-----");
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            // Lowercasing with a fixed locale keeps the comparison independent of the device
            // locale; a null username ends in the catch block.
            builder.where(LoginBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)));
            LoginBean tmpBean = builder.unique();
            if (tmpBean!=null) {
                tmpBean.setPassword(password);
                dao.update(tmpBean);
                LogUtils.d(TAG, "更新密码："+username);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public void updateUserTypeByName(String username,Integer usertype) {
        try{
            LogUtils.sql();
            LogUtils.d(TAG, "updateUserTypeByName-----");
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            builder.where(LoginBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)));
            LoginBean tmpBean = builder.unique();
            if (tmpBean!=null) {
                // Only the user type changes; the login flag, count and times keep their values.
                tmpBean.setUsertype(usertype);
                dao.update(tmpBean);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断用户是否存在
     * @param username
     * @return
     */
    public boolean isExist(String username) {
        boolean isExist = false;
        try{
            LogUtils.sql();
            LogUtils.d(TAG, "isExist-----");
            LogUtils.d(TAG, "是否存在用户名：" + username);
            // True when at least one row has the lowercased username; a failed query also returns
            // false.
            isExist = dao.isExist(LoginBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)));
        }catch(Exception e){
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * 判断是否有登录用户
     * @return
     */
    public boolean hasLogin() {
        boolean hasLogin = false;
        try{
            LogUtils.sql();
            LogUtils.d(TAG, "hasLogin-----");
            LogUtils.d(TAG, "是否有登录的用户：");
            // Islogin 1 marks the logged-in row; any such row makes this true.
            hasLogin = dao.isExist(LoginBeanDao.Properties.Islogin.eq(1));
        }catch(Exception e){
            e.printStackTrace();
        }
        return hasLogin;
    }

    /**
     * 重新登录时，更新记录
     * @param bean
     */
    public void update(LoginBean bean) {
        if (bean!=null) {
            try{
                LogUtils.sql();
                QueryBuilder<LoginBean> builder = dao.queryBuilder();
                builder.where(LoginBeanDao.Properties.Username.eq(bean.getUsername().toLowerCase(Locale.CHINA)));
                LoginBean tmpBean = builder.unique();
                if (tmpBean!=null) {
                    // Together with the lines below, this marks the row as not logged in, resets
                    // usertype to 0, adds one to the login count, stamps the current time in
                    // milliseconds and copies only the password from the given bean.
                    tmpBean.setIslogin(0); //登录状态（0=非登录）
                    tmpBean.setUsertype(0);
                    tmpBean.setNum(tmpBean.getNum()+1); //登录次数累计
                    tmpBean.setLastlogintime(System.currentTimeMillis());
                    tmpBean.setPassword(bean.getPassword());
                    dao.update(tmpBean);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录成功其他字段的更新
     * @param bean
     */
    public void updateLoginStatusAndPassword(LoginBean bean) {
        if (bean!=null) {
            try{
                LogUtils.d(TAG, "updateLoginStatusAndPassword-----");
                LogUtils.sql();
                QueryBuilder<LoginBean> builder = dao.queryBuilder();
                builder.where(LoginBeanDao.Properties.Username.eq(bean.getUsername().toLowerCase(Locale.CHINA)));
                LoginBean tmpBean = builder.unique();
                if (tmpBean!=null) {
                    tmpBean.setLastlogintime(System.currentTimeMillis());
                    // Only the matched row changes; logout() is what sets other rows back to 0,
                    // and getLoggingUser expects just one row with 1.
                    tmpBean.setIslogin(1); //登录状态（1=登录）
                    tmpBean.setPassword(bean.getPassword());
                    dao.update(tmpBean);
                }
                LogUtils.d(TAG, "更新登录信息：");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新用户手机通讯录信息上传时间
     * @param username
     */
    public void updateModifyTime(String username) {
        try{
            LogUtils.sql();
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            builder.where(LoginBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)));
            LoginBean tmpBean = builder.unique();
            if (tmpBean!=null) {
                tmpBean.setModifytime(System.currentTimeMillis());
                // This also adds one to the count, so after this call isFirstLogin is false for
                // this user.
                tmpBean.setNum(tmpBean.getNum()+1); //登录次数累计
                dao.update(tmpBean);
            }
            LogUtils.d(TAG, "更新手机联系人读取时间：");
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 清除密码
     * @param username
     */
    public void clearPassword(String username) {
        try{
            LogUtils.sql();
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            builder.where(LoginBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)));
            LoginBean tmpBean = builder.unique();
            if (tmpBean!=null) {
                // The password becomes an empty string, not null.
                tmpBean.setPassword("");
                dao.update(tmpBean);
            }
            LogUtils.d(TAG, "清除密码："+username);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 清除登录状态
     */
    public void logout(){
        try{
            LogUtils.sql();
            LogUtils.d(TAG, "清除登录状态--logout-----");
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            // Every row with Islogin 1 is reset, not just the first one found.
            builder.where(LoginBeanDao.Properties.Islogin.eq(1));
            List<LoginBean> list = builder.list();
            if (list!=null && !list.isEmpty()) {
                for (int i=0;i<list.size();i++) {
                    LoginBean tmpBean = list.get(i);
                    tmpBean.setIslogin(0); //登录状态（0=非登录）
                    dao.update(tmpBean);
                }
            }
            LogUtils.d(TAG, "清除登录状态--logout-----");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取已经登录的用户
     * @return
     */
    public LoginBean getLoggingUser() {
        LoginBean bean = null;
        try{
            LogUtils.d(TAG, "getLoggingUser-----");
            LogUtils.sql();
            LogUtils.d(TAG, "获取登录信息");
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            builder.where(LoginBeanDao.Properties.Islogin.eq(1));
            // If two rows both have Islogin 1, unique() throws and the catch returns null, the
            // same as when nobody is logged in.
            bean = builder.unique();
        }catch(Exception e){
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }


    public List<LoginBean> getAllList() {
        List<LoginBean> list = null;
        try{
            LogUtils.d(TAG, "加载所有数据");
            // Returns every row, possibly an empty list; returns null only on failure.
            list = dao.loadAll();
        }catch(Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 获取上一次登录的用户
     * @return
     */
    public LoginBean getLastLogin() {
        LoginBean bean = null;
        try{
            LogUtils.d(TAG, "getLastLogin-----");
            LogUtils.sql();
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            builder.orderDesc(LoginBeanDao.Properties.Lastlogintime); //根据字段降序
            // With the descending sort, the limit leaves at most one row for unique(), the newest
            // lastlogintime; an empty table gives null.
            builder.limit(1); //取最近登录的一条记录
            LogUtils.d(TAG, "上次登录-");
            bean = builder.unique();
        } catch(Exception e){
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * 是否需要重新读取通讯录，上传
     * @return
     */
    public Boolean isNeedModify(String username){
        Boolean isNeed = false;
        try{
            // A user whose record still has Num 0 always needs the upload; otherwise the answer
            // comes from judgeTimeByMs with one day given in seconds.
            if(isFirstLogin(username)){
                isNeed = true;
            }else{
                LogUtils.d(TAG, "是否需要更新通讯录联系人");
                isNeed = judgeTimeByMs(86400); //间隔一天（秒）
            }
        }catch(Exception e){
            e.printStackTrace();
            isNeed = false;
        }
        return isNeed;
    }

    /**
     * 判断当前用户是否为首次登录
     * @return
     */
    public boolean isFirstLogin(String username) {
        boolean isFirst = false;
        try{
            LogUtils.sql();
            // Both conditions must hold, so an unknown username gives false, as does a known one
            // with Num above 0.
            isFirst = dao.isExist(LoginBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)),LoginBeanDao.Properties.Num.eq(0));
        }catch(Exception e){
            e.printStackTrace();
        }
        return isFirst;
    }

    /**
     * 判断时间间隔，用于重新上传
     * @return
     */
    public boolean judgeTimeByMs(int time) {
        // Starts as true, but it becomes false when there is no logged-in row, when either
        // timestamp is null, when the query fails, or when the gap is too large.
        boolean result = true;
        try{
            LogUtils.d(TAG, "judgeTimeByMs："+"="+time);
            QueryBuilder<LoginBean> builder = dao.queryBuilder();
            builder.where(LoginBeanDao.Properties.Islogin.eq(1));
            LoginBean temp = builder.unique();
            if (temp!=null && temp.getLastlogintime()!=null && temp.getModifytime()!=null) {
                // The 1000L makes the product long so that a large time can't overflow int. For
                // example, with time 86400 the limit is 86,400,000 ms: a gap of 90,000,000 gives
                // false, and a gap of 3,600,000 keeps true.
                if(temp.getLastlogintime().longValue()-temp.getModifytime().longValue()>time*1000L){
                    result = false;
                }
            }else{
                result = false;
            }
        }catch(Exception e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object data) {
        LogUtils.d(TAG, "update  instance = null：");
        // Unsubscribing before clearing the field stops a later notification from reaching this
        // stale object.
        observable.deleteObserver(this);
        instance = null;
    }
}
