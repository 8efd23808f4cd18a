/*
 * Keeps events that wait for upload, plus the session start time, in SQLite behind one shared
 * instance. insert adds a row stamped with the insert time and the device and build fields. query
 * returns up to limit rows as maps keyed like live events, and delete removes rows by the id that
 * query put in each map. saveTime and queryTime write and read the single dot_time row. Every
 * method opens the database and closes it before returning.
 */
package com.elrevan.dot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.dot.bean.DotBean;
import com.elrevan.utils.WSUtils;
import com.elrevan.utils.WSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static singleton over DatabaseHelper. The "dot" table queues events, and "dot_time" keeps one
 * session-start row.
 */
public class DotStorage{
    static DotStorage instance;
    /**
     * Set only by the Context constructor; the no-argument constructor leaves it unchanged.
     */
    static DatabaseHelper dbHelper;

    /**
     * Overwritten on every getInstance call and used for the version name in insert.
     */
    static Context context;

    public DotStorage(Context activity){
        dbHelper = new DatabaseHelper(activity);
    }


    public DotStorage(){

    }

    /**
     * The first caller's context builds the database helper; later calls only replace the static
     * context.
     */
    public static DotStorage getInstance(Context activity){
        context = activity;
        if (instance == null) {
            instance = new DotStorage(activity);
        }
        return instance;
    }

    public void insert(DotBean dotbean){

        ContentValues values = new ContentValues();
        // Insert time in epoch seconds, which query reads back as the timestamp field.
        values.put("insertDate", (System.currentTimeMillis()/1000));
        // A null or empty user id is stored as an empty string.
        if (!TextUtils.isEmpty(dotbean.getUserId())) {
            values.put("userId", dotbean.getUserId());
        }else {
            values.put("userId","");
        }
        values.put("eventId", dotbean.getEventCode());
        values.put("eventData", dotbean.getData());
        // Empty extras are not written.
        if (!TextUtils.isEmpty(dotbean.getExt1())) {
            values.put("ext1", dotbean.getExt1());
        }
        if (!TextUtils.isEmpty(dotbean.getExt2())) {
            values.put("ext2", dotbean.getExt2());
        }
        values.put("channel", ElrevanSDK.getInitBean().getChannelId());
        values.put("gameVersion", WSUtils.getVersionName(context));
        values.put("osVersion", Build.VERSION.SDK_INT);
        values.put("sdkVersion", SdkConfig.SDK_VERSION);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("dot", null, values);
        db.close();

    }

    public void saveTime(long millis){
        ContentValues values = new ContentValues();
        values.put("time", (millis/1000));
        values.put("id", 1);


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting id 1 before the insert keeps the single row with id 1 current.
        db.delete("dot_time", "id=?",new String[]{ "1"});
        db.insert("dot_time", null, values);
        db.close();
    }

    public void delete(List<Map<String, Object>> dotList){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (Map dot:dotList) {
            // Every map must carry an id key, as the maps from query do.
            String id  = dot.get("id").toString();
            db.delete("dot", "id=?",new String[]{ id });
        }
        db.close();
    }

    public List<Map<String,Object>> query(int limit){
        List<Map<String,Object>> dotList = new ArrayList();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // LIMIT is passed as a string and no ordering is given, so SQLite decides which rows make
        // up a batch.
        Cursor cursor = db.query("dot",
                new String[]{
                        "id",
                        "insertDate",
                        "userId",
                        "eventId",
                        "eventData",
                        "ext1",
                        "ext2",
                        "osVersion",
                        "channel",
                        "gameVersion",
                        "sdkVersion"
                },
                null, null, null, null, null,String.valueOf(limit));

        while (cursor.moveToNext()) {

            // Every column is read as text, and the id is turned into a string so delete can pass
            // it back as a selection argument.
            String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
            String eventId = cursor.getString(cursor.getColumnIndex("eventId"));
            String eventData = cursor.getString(cursor.getColumnIndex("eventData"));
            String ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
            String ext2 = cursor.getString(cursor.getColumnIndex("ext2"));
            String insertDate = cursor.getString(cursor.getColumnIndex("insertDate"));
            String userId = cursor.getString(cursor.getColumnIndex("userId"));
            String osVersion = cursor.getString(cursor.getColumnIndex("osVersion"));
            String channel = cursor.getString(cursor.getColumnIndex("channel"));
            String gameVersion = cursor.getString(cursor.getColumnIndex("gameVersion"));
            String sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));

            Map<String,Object> dotBean = new HashMap<>();
            // Column names are mapped to the keys of live events (eventId to eventCode, eventData
            // to data, insertDate to timestamp, userId to uid), so report can send both kinds
            // alike.
            dotBean.put("id",id);
            dotBean.put("eventCode",eventId);
            dotBean.put("data",eventData);
            dotBean.put("timestamp",insertDate);
            dotBean.put("uid",userId);
            dotBean.put("osVersion",osVersion);
            dotBean.put("channel",channel);
            dotBean.put("gameVersion",gameVersion);
            dotBean.put("sdkVersion",sdkVersion);

            dotList.add(dotBean);


            WSLog.i("query","eventId-->"+eventId);

        }
        cursor.close();
        db.close();

        return dotList;

    }

    public long queryTime(){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("dot_time",
                new String[]{
                        "id",
                        "time"
                },
                null, null, null, null, null,
                null);

        // Stays 0 when no start has been saved.
        long time = 0;

        if (cursor.moveToNext()) {
            time = cursor.getLong(cursor.getColumnIndex("time"));
        }
        cursor.close();
        db.close();

        return time;
    }

}
