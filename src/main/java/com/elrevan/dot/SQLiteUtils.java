/*
 * Keeps the same dot event queue and single-row dot_time table as DotStorage, through its own
 * static DatabaseHelper. Every public instance method is synchronized, so calls through the one
 * instance run one at a time. Rows are written with an epoch-seconds insert date and the device
 * and build fields, read back in batches as maps keyed like live events, and removed by the id
 * each read map carries. insertTime and queryTime store and fetch the session start in seconds.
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
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteUtils{
    /**
     * Separate from DotStorage's helper field and set by the Context constructor.
     */
    static DatabaseHelper dbHelper;
    static SQLiteUtils instance;

    /**
     * Replaced on every getInstance call; insert reads the version name from it.
     */
    static Context mContext;

    public SQLiteUtils(Context activity){
        dbHelper = new DatabaseHelper(activity);
    }


    public SQLiteUtils(){

    }

    /**
     * getInstance itself is not synchronized, and only the first call builds the helper.
     */
    public static SQLiteUtils getInstance(Context activity){
        mContext = activity;
        if (instance == null) {
            instance = new SQLiteUtils(activity);
        }
        return instance;
    }

    /**
     * Locks on the shared instance, so an insert cannot interleave with a query or delete made
     * through it.
     */
    public synchronized void insert(DotBean dotbean){

        ContentValues values = new ContentValues();
        // Epoch seconds, so 1234567 ms is stored as 1234.
        values.put("insertDate", (System.currentTimeMillis()/1000));
        // A null or empty user id becomes an empty string, and empty extras are skipped.
        if (!TextUtils.isEmpty(dotbean.getUserId())) {
            values.put("userId", dotbean.getUserId());
        }else {
            values.put("userId","");
        }
        values.put("eventId", dotbean.getEventCode());
        values.put("eventData", dotbean.getData());
        if (!TextUtils.isEmpty(dotbean.getExt1())) {
            values.put("ext1", dotbean.getExt1());
        }
        if (!TextUtils.isEmpty(dotbean.getExt2())) {
            values.put("ext2", dotbean.getExt2());
        }
        values.put("channel", ElrevanSDK.getInitBean().getChannelId());
        values.put("gameVersion", WSUtils.getVersionName(mContext));
        values.put("osVersion", Build.VERSION.SDK_INT);
        values.put("sdkVersion", SdkConfig.SDK_VERSION);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("dot", null, values);
        db.close();

    }

    /**
     * time is in milliseconds and stored in seconds; deleting id 1 first keeps a single row.
     */
    public synchronized void insertTime(long time){
        ContentValues values = new ContentValues();
        values.put("time", (time/1000));
        values.put("id", 1);


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("dot_time", "id=?",new String[]{ "1"});
        db.insert("dot_time", null, values);
        db.close();
    }

    /**
     * Each map needs an id key, as produced by query.
     */
    public synchronized void delete(List<Map<String, Object>> dotList){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (Map dotbean:dotList) {
            String id  = dotbean.get("id").toString();
            db.delete("dot", "id=?",new String[]{ id });
        }
        db.close();
    }

    public synchronized List<Map<String,Object>> query(int limit){
        List<Map<String,Object>> dotList = new ArrayList();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns up to limit rows in no given order; limit is passed as the LIMIT string.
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

            // Values come back as strings, the id included, so they can be reused as delete
            // arguments.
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
            // Keys follow the live-event names: eventId becomes eventCode, eventData becomes data,
            // insertDate becomes timestamp and userId becomes uid.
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

    public synchronized long queryTime(){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("dot_time",
                new String[]{
                        "id",
                        "time"
                },
                null, null, null, null, null,
                null);

        // Returns 0 when no row exists, the same result as a start at epoch zero.
        long time = 0;

        if (cursor.moveToNext()) {
            time = cursor.getLong(cursor.getColumnIndex("time"));
        }
        cursor.close();
        db.close();

        return time;
    }

}
