/*
 * Process-wide holder of one writable SQLite database taken from DbHelper, with thin insert, query
 * and update wrappers that rethrow any exception unchanged. open() must run before the wrappers,
 * which use the database field directly and fail while it is null.
 */
package com.galtaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SqliteManager {
    private static SqliteManager instance = null;
    private SQLiteDatabase database;
    private Context context;

    private SqliteManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance, and their context is ignored.
     */
    public static SqliteManager getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteManager(context);
        }
        return instance;
    }

    public final void open() {
        if (this.database == null) {
            this.database = DbHelper.getInstance(this.context).getWritableDatabase();
        } else if (!this.database.isOpen()) {
            this.database.close();
            this.database = DbHelper.getInstance(this.context).getWritableDatabase();
        }
    }

    public final long insert(String table, ContentValues values) {
        try {
            return this.database.insert(table, null, values);
        } catch (Exception e) {
            throw e;
        }
    }

    public final Cursor query(String table, String[] columns, String selection, String orderBy) {
        try {
            return this.database.query(table, columns, selection, null, null, null, orderBy);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the where clause from columns[0] as "column = ?", so whereArgs must hold one value;
     * for example, columns {"id"} with whereArgs {"5"} updates the rows where id is 5. Returns
     * true when at least one row changed.
     */
    public final boolean update(String table, String[] columns, String[] whereArgs, ContentValues values) {
        boolean updated;
        boolean result = false;
        try {
            StringBuffer buffer = new StringBuffer();
            // Only the first column is used in the where clause
            for (int i = 0; i <= 0; i++) {
                buffer.append(columns[0]);
                buffer.append(" = ?");
            }
            if (this.database.update(table, values, buffer.toString(), whereArgs) > 0) {
                updated = true;
            } else {
                updated = false;
            }
            if (updated) {
                result = updated;
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }
}
