/*
 * Abstract content provider base that holds one SQLite database field, which starts out null.
 */
package com.db.base;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteDatabase;

/** 抽象数据表的内容提供者
 */
public abstract class DbBaseProvider extends ContentProvider {
	
	private SQLiteDatabase database = null;
}
