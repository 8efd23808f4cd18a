/*
 * Background service whose shared timer task uploads queued events. On creation it records itself
 * in the static service field and posts a STARTUP event. DotSDK schedules the static task on the
 * static timer. Each run reads up to maxNum rows from SQLite and posts them as a non-real batch,
 * so rows stay queued until the server confirms them.
 */
package com.elrevan.dot;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DotService extends Service {

    static DotService service;
    /**
     * Created with the class and shared by all instances; once cancelled, a java.util.Timer
     * refuses new schedules.
     */
    static Timer timer = new Timer();

    static TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                if (service != null) {
                    // Each run uploads at most maxNum rows, and the rest wait for later runs.
                    List<Map<String, Object>> dotBeans = SQLiteUtils.getInstance(service).query(DotNetUtils.maxNum);
                    if (dotBeans.size() > 0) {
                        DotNetUtils.getInstance().doPost(service, dotBeans,false);
                    }
                } else {
                    // service is set in onCreate and cleared in onDestroy, so this runs when the
                    // task fires before the service has been created or after it was destroyed.
                    timer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WSLog.i("elrevanDotSDK", "onCreate");
        service = this;

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("eventCode", "STARTUP");
        dataMap.put("data", "");
        dataMap.put("timestamp", System.currentTimeMillis() / 1000);
        dataMap.put("channel", ElrevanSDK.getInitBean().getChannelId());
        dataMap.put("gameVersion", WSUtils.getVersionName(this));
        dataMap.put("osVersion", Build.VERSION.SDK_INT);
        dataMap.put("sdkVersion", SdkConfig.SDK_VERSION);
        data.add(dataMap);
        // STARTUP is posted as non-real, so a failed post is not saved locally.
        DotNetUtils.getInstance().doPost(this, data,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WSLog.i("elrevanDotSDK", "onDestroy");
        // Clearing the reference makes the next task run cancel the timer.
        service = null;
    }
}
