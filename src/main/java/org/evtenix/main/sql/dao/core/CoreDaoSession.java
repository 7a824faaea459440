/*
 * Builds one greenDAO session over a SQLite database and holds a DAO for each of its fourteen
 * entity types. The constructor takes each DAO's config from the shared map, clones it, and gives
 * the clone an identity scope of the requested type. It then builds the DAO on that clone with
 * this session and registers it under its entity class, so the base session's generic entity
 * methods can find it. clear() empties each of those scopes, and the getters hand out the DAOs
 * built here.
 */
package org.evtenix.main.sql.dao.core;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CoreDaoSession extends AbstractDaoSession {

    /**
     * These are the session's own config copies. Each one carries the identity scope that clear()
     * empties, so they are kept after the DAOs are built.
     */
    private final DaoConfig communicationBeanDaoConfig;
    private final DaoConfig contactBeanDaoConfig;
    private final DaoConfig friendBeanDaoConfig;
    private final DaoConfig cooperateBeanDaoConfig;
    private final DaoConfig newFreindBeanDaoConfig;
    private final DaoConfig settingBeanDaoConfig;
    private final DaoConfig preferBeanDaoConfig;
    private final DaoConfig mainItemBeanDaoConfig;
    private final DaoConfig notifyBeanDaoConfig;
    private final DaoConfig documentBeanDaoConfig;
    private final DaoConfig agreementBeanDaoConfig;
    private final DaoConfig introduceBeanDaoConfig;
    private final DaoConfig businessChargeBeanDaoConfig;

    private final DaoConfig cooperateItemBeanDaoConfig;

    /**
     * There is one DAO per entity, all bound to this session. Each is built once in the
     * constructor and never replaced.
     */
    private final CommunicationBeanDao communicationBeanDao;
    private final ContactBeanDao contactBeanDao;
    private final FriendBeanDao friendBeanDao;
    private final CooperateBeanDao cooperateBeanDao;
    private final NewFreindBeanDao newFreindBeanDao;
    private final SettingBeanDao settingBeanDao;
    private final PreferBeanDao preferBeanDao;
    private final MainItemBeanDao mainItemBeanDao;
    private final NotifyBeanDao notifyBeanDao;
    private final DocumentBeanDao documentBeanDao;
    private final AgreementBeanDao agreementBeanDao;
    private final IntroduceBeanDao introduceBeanDao;
    private final BusinessChargeBeanDao businessChargeBeanDao;

    private final CooperateItemBeanDao cooperateItemBeanDao;

    public CoreDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        // The base session is set up with the database before this session is handed to any DAO
        // constructor below.
        super(db);

        // Cloning leaves the shared map entry untouched, so the identity scope set up next belongs
        // to this session's copy. If the map lacks any of the fourteen DAO classes, get returns
        // null and clone throws NullPointerException.
        communicationBeanDaoConfig = daoConfigMap.get(CommunicationBeanDao.class).clone();
        // The type passed in decides whether, and how, entities loaded through this DAO are cached
        // by key for this session.
        communicationBeanDaoConfig.initIdentityScope(type);

        contactBeanDaoConfig = daoConfigMap.get(ContactBeanDao.class).clone();
        contactBeanDaoConfig.initIdentityScope(type);

        friendBeanDaoConfig = daoConfigMap.get(FriendBeanDao.class).clone();
        friendBeanDaoConfig.initIdentityScope(type);

        cooperateBeanDaoConfig = daoConfigMap.get(CooperateBeanDao.class).clone();
        cooperateBeanDaoConfig.initIdentityScope(type);

        newFreindBeanDaoConfig = daoConfigMap.get(NewFreindBeanDao.class).clone();
        newFreindBeanDaoConfig.initIdentityScope(type);

        settingBeanDaoConfig = daoConfigMap.get(SettingBeanDao.class).clone();
        settingBeanDaoConfig.initIdentityScope(type);

        preferBeanDaoConfig = daoConfigMap.get(PreferBeanDao.class).clone();
        preferBeanDaoConfig.initIdentityScope(type);

        mainItemBeanDaoConfig = daoConfigMap.get(MainItemBeanDao.class).clone();
        mainItemBeanDaoConfig.initIdentityScope(type);

        notifyBeanDaoConfig = daoConfigMap.get(NotifyBeanDao.class).clone();
        notifyBeanDaoConfig.initIdentityScope(type);

        documentBeanDaoConfig = daoConfigMap.get(DocumentBeanDao.class).clone();
        documentBeanDaoConfig.initIdentityScope(type);

        agreementBeanDaoConfig = daoConfigMap.get(AgreementBeanDao.class).clone();
        agreementBeanDaoConfig.initIdentityScope(type);

        introduceBeanDaoConfig = daoConfigMap.get(IntroduceBeanDao.class).clone();
        introduceBeanDaoConfig.initIdentityScope(type);

        businessChargeBeanDaoConfig = daoConfigMap.get(BusinessChargeBeanDao.class).clone();
        businessChargeBeanDaoConfig.initIdentityScope(type);

        // Any DAO added later needs the same clone-then-initIdentityScope pair, done before its
        // DAO is constructed.
        cooperateItemBeanDaoConfig = daoConfigMap.get(CooperateItemBeanDao.class).clone();
        cooperateItemBeanDaoConfig.initIdentityScope(type);


        // DAOs are built only after every config has its scope, because each DAO takes its config,
        // and the scope inside it, at construction.
        communicationBeanDao = new CommunicationBeanDao(communicationBeanDaoConfig, this);
        contactBeanDao = new ContactBeanDao(contactBeanDaoConfig, this);
        friendBeanDao = new FriendBeanDao(friendBeanDaoConfig, this);
        cooperateBeanDao = new CooperateBeanDao(cooperateBeanDaoConfig, this);
        newFreindBeanDao = new NewFreindBeanDao(newFreindBeanDaoConfig, this);
        settingBeanDao = new SettingBeanDao(settingBeanDaoConfig, this);
        preferBeanDao = new PreferBeanDao(preferBeanDaoConfig, this);
        mainItemBeanDao = new MainItemBeanDao(mainItemBeanDaoConfig, this);
        notifyBeanDao = new NotifyBeanDao(notifyBeanDaoConfig, this);
        documentBeanDao = new DocumentBeanDao(documentBeanDaoConfig, this);
        agreementBeanDao = new AgreementBeanDao(agreementBeanDaoConfig, this);
        introduceBeanDao = new IntroduceBeanDao(introduceBeanDaoConfig, this);
        businessChargeBeanDao = new BusinessChargeBeanDao(businessChargeBeanDaoConfig, this);

        cooperateItemBeanDao = new CooperateItemBeanDao(cooperateItemBeanDaoConfig, this);

        // registerDao maps an entity class to its DAO so that generic session calls, such as
        // inserting an entity without naming its DAO, reach the right one. The map is keyed by
        // class, so the registration order below has no effect.
        registerDao(CommunicationBean.class, communicationBeanDao);
        registerDao(ContactBean.class, contactBeanDao);
        registerDao(FriendBean.class, friendBeanDao);
        registerDao(CooperateBean.class, cooperateBeanDao);
        registerDao(NewFreindBean.class, newFreindBeanDao);
        registerDao(SettingBean.class, settingBeanDao);
        registerDao(PreferBean.class, preferBeanDao);
        registerDao(MainItemBean.class, mainItemBeanDao);
        registerDao(NotifyBean.class, notifyBeanDao);
        registerDao(DocumentBean.class, documentBeanDao);

        registerDao(CooperateItemBean.class, cooperateItemBeanDao);

        registerDao(AgreementBean.class, agreementBeanDao);
        registerDao(BusinessChargeBean.class, businessChargeBeanDao);
        registerDao(IntroduceBean.class, introduceBeanDao);
    }

    /**
     * Empties the identity scopes of all fourteen DAOs, so later loads read rows from the database
     * instead of returning cached objects. Stored rows are not touched.
     */
    public void clear() {
        communicationBeanDaoConfig.getIdentityScope().clear();
        contactBeanDaoConfig.getIdentityScope().clear();
        friendBeanDaoConfig.getIdentityScope().clear();
        cooperateBeanDaoConfig.getIdentityScope().clear();
        newFreindBeanDaoConfig.getIdentityScope().clear();
        settingBeanDaoConfig.getIdentityScope().clear();
        preferBeanDaoConfig.getIdentityScope().clear();
        mainItemBeanDaoConfig.getIdentityScope().clear();
        notifyBeanDaoConfig.getIdentityScope().clear();
        documentBeanDaoConfig.getIdentityScope().clear();
        cooperateItemBeanDaoConfig.getIdentityScope().clear();
        agreementBeanDaoConfig.getIdentityScope().clear();
        businessChargeBeanDaoConfig.getIdentityScope().clear();
        introduceBeanDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor, the same instance for the whole life
     * of the session.
     */
    public CommunicationBeanDao getCommunicationBeanDao() {
        return communicationBeanDao;
    }

    public ContactBeanDao getContactBeanDao() {
        return contactBeanDao;
    }

    public FriendBeanDao getFriendBeanDao() {
        return friendBeanDao;
    }

    public CooperateBeanDao getCooperateBeanDao() {
        return cooperateBeanDao;
    }

    public NewFreindBeanDao getNewFreindBeanDao() {
        return newFreindBeanDao;
    }

    public SettingBeanDao getSettingBeanDao() {
        return settingBeanDao;
    }

    public PreferBeanDao getPreferBeanDao() {
        return preferBeanDao;
    }

    public MainItemBeanDao getMainItemBeanDao() {
        return mainItemBeanDao;
    }

    public NotifyBeanDao getNotifyBeanDao() {
        return notifyBeanDao;
    }

    public DocumentBeanDao getDocumentBeanDao() {
        return documentBeanDao;
    }

    public CooperateItemBeanDao getCooperateItemBeanDao() {
        return cooperateItemBeanDao;
    }



    public AgreementBeanDao getAgreementBeanDao() { return agreementBeanDao; }

    public BusinessChargeBeanDao getBusinessChargeBeanDao() { return businessChargeBeanDao; }

    public IntroduceBeanDao getIntroduceBeanDao() { return introduceBeanDao; }
}
