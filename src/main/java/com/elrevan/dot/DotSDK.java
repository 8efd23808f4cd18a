/*
 * Entry point for event tracking. doDot either posts an event straight to the server (isReal) or
 * adds it to the local SQLite queue. It does so only after onCreate has fetched the server config
 * and started DotService. onStart and onStop post app-active and app-stop events in real time, and
 * onStop also reports online time from the value stored by onStart. One shared instance keeps the
 * user id and the most recent context passed to getInstance.
 */
package com.elrevan.dot;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.dot.bean.DotBean;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DotSDK {
    public static final String TAG = "elrevanDotSDK";
    static DotSDK dotSDK;
    /**
     * Overwritten by every getInstance call, so the overloads without a context use the last one
     * given.
     */
    Context mContext;
    String userId = "";
    /**
     * Set only in onCreate's callback after a response with code 200; until then doDot discards
     * events.
     */
    boolean isInit = false;

    public void init() {

    }

    public static DotSDK getInstance(Context context) {
        if (dotSDK == null) {
            dotSDK = new DotSDK();
        }
        dotSDK.mContext = context;
        return dotSDK;
    }

    public void setUserId(String uid) {
       this.userId = uid;
    }

    public void doDot(String eventId, String eventData) {
        doDot(mContext, eventId, eventData, false);
    }

    public void doDot(String eventId, String eventData, boolean isReal) {
        doDot(mContext, eventId, eventData, isReal);
    }

    public void doDot(Context context, String eventId, String eventData) {
        doDot(context, eventId, eventData, false);
    }

    /**
     * A real-time event becomes a one-entry list posted at once, with channel and version fields
     * attached. Any other event is stored as a DotBean with only user, code and data, for
     * DotService to upload in batches.
     */
    public void doDot(Context context, String eventId, String eventData, boolean isReal) {
        if (isInit) {
            if (isReal) {
                List<Map<String, Object>> dotBeans = new ArrayList<Map<String, Object>>();
                Map<String, Object> bean = new HashMap<String, Object>();
                bean.put("uid", userId);
                bean.put("eventCode", eventId);
                bean.put("data", eventData);
                bean.put("channel", ElrevanSDK.getInitBean().getChannelId());
                bean.put("gameVersion", WSUtils.getVersionName(mContext));
                bean.put("osVersion", Build.VERSION.SDK_INT);
                bean.put("sdkVersion", SdkConfig.SDK_VERSION);
                dotBeans.add(bean);
                DotNetUtils.getInstance().doPost(context, dotBeans, isReal);
            } else {
                DotBean bean = new DotBean();
                bean.setUserId(userId);
                bean.setEventCode(eventId);
                bean.setData(eventData);
                SQLiteUtils.getInstance(context).insert(bean);
            }
        } else {
            // Before init, the event is logged as an error and not recorded.
            WSLog.e(TAG, "请先初始化再进行打点");
        }
    }

    public void onCreate() {
        // Skipped once isInit is true, so later calls do not fetch the config again.
        if (!isInit) {
            DotNetUtils.getInstance().initConfig(mContext, new ElreVanCallBack() {
                @Override
                public void onFinshed(ElreVanResult result) {
                    try {
                        if (result.code == 200) {
                            // A missing key throws here, and the outer catch then skips both
                            // starting the service and the timer setup.
                            DotNetUtils.time = Integer.valueOf(result.getData().get("time").toString());
                            DotNetUtils.maxNum = Integer.valueOf(result.getData().get("limitnum").toString());
                            DotNetUtils.state = Integer.valueOf(result.getData().get("state").toString());
                            // Starting the service runs its onCreate, which sets the static
                            // service reference the timer task needs. isInit becomes true even if
                            // startService throws.
                            if (!isInit) {
                                try {
                                    Intent intent = new Intent(mContext, DotService.class);
                                    mContext.startService(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                isInit = true;
                            }
                        }
                        // Also reached when the config request failed, using whatever state and
                        // time currently hold. A disabled state or missing timer stops the
                        // service.
                        if (DotNetUtils.state == 0 || DotService.timer == null) {
                            Intent intent = new Intent(mContext, DotService.class);
                            mContext.stopService(intent);
                        } else {
                            // The shared task first runs after 1 s and then repeats every time
                            // seconds; for example, time 300 gives a 300000 ms period.
                            DotService.timer.schedule(DotService.task, 1000, DotNetUtils.time * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onStart() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> event = new HashMap<String, Object>();
        // APP_ACTIVE is posted in real time, so a failure lands in the local queue. The current
        // time in milliseconds is then recorded for onStop.
        putCommonParams(event);
        event.put("eventCode", "APP_ACTIVE");
        event.put("data", "APP激活");
        event.put("uid", userId);
        data.add(event);
        DotNetUtils.getInstance().doPost(mContext, data, true);

        SQLiteUtils.getInstance(mContext).insertTime(System.currentTimeMillis());
    }

    public void onStop() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> event = new HashMap<String, Object>();
        putCommonParams(event);
        event.put("eventCode", "APP_STOP");
        event.put("data", "APP退出");
        event.put("uid", userId);
        data.add(event);
        // Reads the stored start before posting; doPostTime turns it into onlineTime.
        long time = SQLiteUtils.getInstance(mContext).queryTime();
        DotNetUtils.getInstance().doPost(mContext, data, true);
        DotNetUtils.getInstance().doPostTime(mContext, time);
    }

    /**
     * Puts the shared fields into data in place; timestamp is Unix seconds.
     */
    public void putCommonParams(Map data) {
        data.put("channel", ElrevanSDK.getInitBean().getChannelId());
        data.put("gameVersion", WSUtils.getVersionName(mContext));
        data.put("osVersion", Build.VERSION.SDK_INT);
        data.put("sdkVersion", SdkConfig.SDK_VERSION);
        data.put("timestamp", System.currentTimeMillis() / 1000);
    }
}
