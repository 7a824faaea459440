/*
 * greenDAO session for the SD-card chat database, holding a single ChatBeanDao. The constructor
 * gives a clone of the shared ChatBeanDao config an identity scope of the requested type, builds
 * the DAO on it, and registers it for ChatBean so the session's generic entity methods reach it.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 聊天记录数据库（SD卡）的会话
 */
public class SDCardDaoSession extends AbstractDaoSession {

	private final DaoConfig chatBeanDaoConfig;

	private final ChatBeanDao chatBeanDao;

	public SDCardDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// 复制配置，缓存只属于本会话
		chatBeanDaoConfig = daoConfigMap.get(ChatBeanDao.class).clone();
		chatBeanDaoConfig.initIdentityScope(type);

		chatBeanDao = new ChatBeanDao(chatBeanDaoConfig, this);

		registerDao(ChatBean.class, chatBeanDao);
	}

	public ChatBeanDao getChatBeanDao() {
		return chatBeanDao;
	}

}
