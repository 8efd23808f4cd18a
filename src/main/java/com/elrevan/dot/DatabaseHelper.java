/*
 * Creates the local SQLite database with two tables: dot, which queues analytics events with their
 * user, event code, payload and app and device fields, and dot_time, which holds an id and a time
 * value.
 */
package com.elrevan.dot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Schema version 1; onUpgrade has an empty body, so a version change runs no migration.
        super(context, "elrevan_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table dot(" +
                "id INTEGER PRIMARY KEY," +
                "userId varchar(20)," +
                "eventId varchar(36)," +
                "eventData TEXT," +
                "osVersion TEXT," +
                "channel TEXT," +
                "gameVersion TEXT," +
                "sdkVersion TEXT," +
                "insertDate timestamp," +
                "ext1 TEXT,ext2 TEXT" +
                ")";
        db.execSQL(sql);
        String sql2 = "create table dot_time(id INTEGER ,time INTEGER)";
        db.execSQL(sql2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
