/*
 * Helpers for SQLite schema work: checking whether a table exists, running a schema script from
 * the app's assets, and checking whether a column exists.
 */
package org.evtenix.main.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.yx.common.lib.core.utils.LogUtils;

public class DbUtils {

	// 判断该表是否已经存在
	public static boolean tabbleIsExist(String tableName, String dbName,
			SQLiteDatabase db) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts matching entries in sqlite_master, with the trimmed name bound as a
			// parameter; any error leaves the result false.
			String tabbleCount = "SELECT COUNT(*) AS c FROM sqlite_master WHERE TYPE ='table' AND name =? ";
			cursor = db.rawQuery(tabbleCount, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * 通过读取assets资源里的sql文件执行数据库创建命令
	 * 
	 * @param sqlPath
	 *            assets/schema 下的sql文件名
	 */
	public static void executeAssetsSQL(SQLiteDatabase db, String sqlPath,
			Context context) {
		BufferedReader in = null;
		try {
			String str = "";
			String line;
			in = new BufferedReader(new InputStreamReader(context.getAssets()
					.open("schema/" + sqlPath)));
			// Lines are joined with no separator, and a statement runs when a trimmed line ends
			// with ";". Every ";" is stripped before execution, including any inside string
			// literals, and text after the last ";" never runs.
			while ((line = in.readLine()) != null) {
				str += line;
				if (line.trim().endsWith(";")) {
					try {
						db.execSQL(str.replace(";", ""));
						str = "";
					} catch (SQLiteException e) {
						LogUtils.i("----SQLiteException-----", "异常捕捉，已经存在该列--->"+str.toString());
						str = "";
					}

				}
			}
		} catch (IOException e) {
			LogUtils.d("LoginBeanDao", e.toString());
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					LogUtils.d("LoginBeanDao", e.toString());
				}
		}

	}

	/**
	 * 
	 * 检查数据库已经存在的字段
	 * 
	 */
	private boolean checkColumnExist1(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// 只取列信息，不取数据
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
					null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			LogUtils.i("-checkColumnExist1----", e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}
}
