/*
 * Wraps an SQLiteOpenHelper around one two-column table keyed by k, with get, an insert-or-replace
 * set and remove on strings. The database file is named by the constructor argument and is created
 * together with the table on first open.
 */
package com.ixtenor.acommon.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.util.IOUtil;

/**
 * A string key-value store in its own SQLite database; every call reads or writes the file
 * directly, so instances with the same name see the same data.
 */
public class SimpleDB {

    private static final String TABLE = "kv";

    private final SQLiteOpenHelper mHelper;

    public SimpleDB(String dbName) {
        // AppContext must be set before construction. The helper opens the database only at the
        // first query.
        mHelper = new SQLiteOpenHelper(AppContext.getContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (k TEXT PRIMARY KEY NOT NULL, v TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * @return null if absent
     */
    public String get(String key) {
        Cursor cursor = null;
        try {
            // The key is bound as a selection argument, so it is not parsed as SQL.
            cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"v"}, "k = ?", new String[]{key}, null, null, null);
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    public void set(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        // CONFLICT_REPLACE makes set an upsert: setting the same key again replaces the row. A
        // null value is stored as SQL NULL, and get then returns null, as it does for a missing
        // key.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String key) {
        mHelper.getWritableDatabase().delete(TABLE, "k = ?", new String[]{key});
    }

}
