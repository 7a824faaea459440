/*
 * Reads the province, city and district hierarchy stored in REGION_BEAN, where region_level 1, 2
 * and 3 are the tiers and parent_id links each row to its parent's region id. It uses the same
 * singleton and observer reset pattern as the login provider. Every query catches failures and
 * returns null, so null means an error, while an empty list means no matches.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class RegionProvider implements Observer {
    
    private RegionBeanDao dao;
    private CommonDaoSession mDaoSession;
    private static Context appContext = null;
    private static RegionProvider instance = null;
    
    /**
     * The first call builds the instance from MainApplication's common DAO session and registers
     * it for the reset notification; later calls return it unchanged.
     */
    public static RegionProvider getInstance(Context mContext){
        
        if(instance == null){
            instance = new RegionProvider();
            
            if (appContext == null) {
                appContext = mContext.getApplicationContext();
            }
            
            instance.mDaoSession = MainApplication.getCommonDaoSession(mContext);
            instance.dao = instance.mDaoSession.getRegionBeanDao();
            
            MainApplication.getOberser().addObserver(instance);
        }
        
        return instance;
    }
    
    /**
     * 获取所有省份, 默认取 level = 1 的
     * @return
     */
    public List<RegionBean> getProvice() {
        List<RegionBean> list = null;
        try{
            LogUtils.sql();
            QueryBuilder<RegionBean> builder = dao.queryBuilder();
            // Level 1 rows are the provinces, with no parent filter.
            builder.where(RegionBeanDao.Properties.Region_level.eq(1));
            list = builder.list();
        }catch(Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }
    
    /**
     * 获取相应省的City
     * @param parent_id 省ID
     * @return
     */
    public List<RegionBean > getCity(int parent_id) {
        List<RegionBean > list = null;
        try{
            LogUtils.sql();
            QueryBuilder<RegionBean > builder = dao.queryBuilder();
            // Both conditions must hold: level 2 rows whose parent_id is the given province's
            // region id.
            builder.where(RegionBeanDao.Properties.Region_level.eq(2), RegionBeanDao.Properties.Parent_id.eq(parent_id));
            list = builder.list();
        }catch(Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;    
    }
    
    /**
     * 获取相应市的区
     * @param parent_id 市ID
     * @return
     */
    public List<RegionBean > getDistrict(int parent_id) {
        List<RegionBean > list = null;
        try{
            LogUtils.sql();
            QueryBuilder<RegionBean > builder = dao.queryBuilder();
            // Level 3 rows under the given city's region id; an unknown id gives an empty list.
            builder.where(RegionBeanDao.Properties.Region_level.eq(3), RegionBeanDao.Properties.Parent_id.eq(parent_id));
            list = builder.list();
        }catch(Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;    
    }
    
    public RegionBean getRegionByRegionID(int region_id) {
        RegionBean bean = null;
        try{
            LogUtils.sql();
            QueryBuilder<RegionBean > builder = dao.queryBuilder();
            builder.where(RegionBeanDao.Properties.Region_id.eq(region_id));
            // unique() gives null when there is no match and throws when several rows share the
            // region id, and the catch then also returns null.
            bean = builder.unique();
        }catch(Exception e){
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }
       
    @Override
    public void update(Observable observable, Object data) {
        // Removes itself and clears the instance, so the next getInstance builds one against the
        // current session.
        observable.deleteObserver(this);
        instance = null;
    }
}
