/*
 * Provides one shared wrapper over the greenDAO IntroduceBeanDao from the application's core DAO
 * session, storing intro records found by local id or by a server id. Like the friend provider, it
 * registers with the application's observable and clears its static instance when notified, so the
 * next getInsatance call rebinds to the current session. Each method catches its own exceptions
 * and returns null, false or -1 instead.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;

public class IntroduceProvider implements Observer {

    private static IntroduceProvider instance = null;
    private static Context appContext = null;
    private CoreDaoSession mDaoSession;
    private IntroduceBeanDao dao = null;

    public static IntroduceProvider getInsatance(Context context)
    {
        if (instance == null) {
            instance = new IntroduceProvider();
            if (appContext == null)
                appContext = context.getApplicationContext();
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getIntroduceBeanDao();
            //添加当主动释放后，观察
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * Finds the row whose serverid matches the bean's, copies that row's local id onto the bean,
     * and overwrites the row with all of the bean's fields; no match writes nothing.
     */
    public void updateByServerid(IntroduceBean introduceBean){
        try {
            QueryBuilder<IntroduceBean> qb = dao.queryBuilder();
            qb.where(IntroduceBeanDao.Properties.Serverid.eq(introduceBean.getServerid()));
            IntroduceBean tmp = qb.unique();
            if (tmp != null){
                introduceBean.setId(tmp.getId());
                dao.update(introduceBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the row with the bean's own id only if such a row exists; otherwise dao.update is
     * not reached.
     */
    public void updateById(IntroduceBean introduceBean){
        try {
            QueryBuilder<IntroduceBean> qb = dao.queryBuilder();
            qb.where(IntroduceBeanDao.Properties.Id.eq(introduceBean.getId()));
            IntroduceBean tmp = qb.unique();
            if (tmp != null){
                introduceBean.setId(tmp.getId());
                dao.update(introduceBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新serverid和filedata
     */
    public void updateServeridAndFileData(String server,long id, String filedata){
        try {
            QueryBuilder<IntroduceBean> qb = dao.queryBuilder();
            qb.where(IntroduceBeanDao.Properties.Id.eq(id));
            IntroduceBean tmp = qb.unique();
            if (tmp != null){
                tmp.setServerid(server);
                tmp.setFiledata(filedata);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id from dao.insert, or -1 if insertion throws.
     */
    public long insert(IntroduceBean introduceBean){
        long result = -1;
        try {
            result = dao.insert(introduceBean);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks by local primary key; false on error.
     */
    public boolean isExist(long id){
        boolean ret = false;
        try {
            ret = dao.isExist(IntroduceBeanDao.Properties.Id.eq(id));
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Matches on the serverid column, not the local id; false on error.
     */
    public boolean isExistById(String serverId){
        boolean ret = false;
        try {
            ret = dao.isExist(IntroduceBeanDao.Properties.Serverid.eq(serverId));
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes the row with this primary key; an unknown key deletes nothing.
     */
    public void delete(long id){
        try {
            dao.deleteByKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers must still catch or declare Exception, although errors here are printed and not
     * rethrown.
     */
    public void deleteAll() throws Exception {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id
     */
    public IntroduceBean getIntroduceBeanByID(long id){
        IntroduceBean introduceBean = null;
        try {
            introduceBean = dao.load(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return introduceBean;
    }

    /**
     * Returns every intro row, or null on failure.
     */
    public List<IntroduceBean> getAllList(){
        List<IntroduceBean> list = null;
        try{
            list = dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void update(Observable observable, Object o) {
        observable.deleteObserver(this);
        instance = null;
    }

}
