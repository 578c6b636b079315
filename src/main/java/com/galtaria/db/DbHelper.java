package com.galtaria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database SqliteManager works on. No table is known in advance; callers name their
 * tables in each insert, query and update.
 */
final class DbHelper extends SQLiteOpenHelper {
	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, "galtaria.db", null, 1);
	}

	static synchronized DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
