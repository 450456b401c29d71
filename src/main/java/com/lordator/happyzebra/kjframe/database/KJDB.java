/*
 * Opens the writable app database KJDB.db, version 1, in the constructor; create() is the only
 * public way in and opens it anew on each call.
 */
package com.lordator.happyzebra.kjframe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 轻量级数据库：打开应用自己的SQLite数据库
 * 
 */
public class KJDB {
    public static final String DB_NAME = "KJDB.db";
    private static final int DB_VERSION = 1;

    private final SQLiteDatabase db;

    private KJDB(Context context) {
        // The empty onCreate and onUpgrade leave a new database without tables and change nothing
        // when the version is raised.
        db = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static KJDB create(Context context) {
        return new KJDB(context);
    }
}
