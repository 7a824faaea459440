/*
 * Observable whose setDbName marks a change and hands the new database name to every registered
 * observer.
 */
package org.evtenix.main.sql.dao.obeserver;

import java.util.Observable;

/**
 * 数据库观察者：切换用户（数据库名）时通知各Provider释放实例，下次使用时重新取会话
 */
public class DaoObeserver extends Observable {

	public void setDbName(String dbName) {
		// 先setChanged，notifyObservers才会通知
		setChanged();
		notifyObservers(dbName);
	}

}
