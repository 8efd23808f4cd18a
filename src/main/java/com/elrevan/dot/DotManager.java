/*
 * Entry point for event tracking. Callers set a user id, call initDotService once, and then log
 * events with track. initDotService fetches the server config through DotReporter, and only a 200
 * result starts DotService and sets initialized; until then trackEvent drops events. Real-time
 * events are posted at once as one-entry lists through DotReporter.report, and the others are
 * queued as rows through DotStorage. onAppActive saves the session start and onAppStop reads it
 * back to report online time, so onAppActive must run before onAppStop.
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
import com.elrevan.utils.WSUtils;
import com.elrevan.utils.WSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DotManager {


    Context context;
    static DotManager instance;

    String userId = "";
    public static final String TAG = "elrevanDotSDK";


    /**
     * Becomes true only inside the config callback after a 200 result; trackEvent drops events
     * while it is false.
     */
    boolean initialized = false;


    public void release(){

    }

    /**
     * Lazily creates the shared instance. Each call replaces the stored context, so the latest
     * caller's context is the one that later track and lifecycle calls use.
     */
    public static DotManager getInstance(Context context) {
        if (instance == null) {
            instance = new DotManager();
        }

        instance.context = context;
        return instance;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public void track(String eventCode ,String data){
        trackEvent(context,eventCode,data,false);
    }

    public void track(String eventCode ,String data,boolean isReal){
        trackEvent(context,eventCode,data,isReal);
    }


    public void track(Context context,String eventCode ,String data){
        trackEvent(context,eventCode,data,false);
    }


    /**
     * Chooses between an immediate upload when isReal is true and a queued SQLite row when it is
     * false.
     */
    public void trackEvent(Context context,String eventCode ,String data,boolean isReal) {
        if (initialized){
            if (isReal){
                // The event is wrapped in a one-element list because DotReporter.report takes
                // batches; if the upload fails, that entry is cached back into storage.
                List<Map<String,Object>> dotList = new ArrayList<>();

                Map<String,Object> dotBean = new HashMap<>();
                dotBean.put("uid",userId);
                dotBean.put("eventCode",eventCode);
                dotBean.put("data",data);

                dotBean.put("channel", ElrevanSDK.getInitBean().getChannelId());
                dotBean.put("gameVersion", WSUtils.getVersionName(this.context));
                dotBean.put("osVersion", Build.VERSION.SDK_INT);
                dotBean.put("sdkVersion", SdkConfig.SDK_VERSION);

                dotList.add(dotBean);

                DotReporter.getInstance().report(context,dotList,isReal);
            }else {
                // DotStorage.insert adds insertDate, channel and the version fields itself, so
                // only the user, code and data are set here.
                DotBean dotBean = new DotBean();
                dotBean.setUserId(userId);
                dotBean.setEventCode(eventCode);
                dotBean.setData(data);
                DotStorage.getInstance(context).insert(dotBean);
            }
        }else {
            WSLog.e(TAG,"\u8bf7\u5148\u521d\u59cb\u5316\u518d\u8fdb\u884c\u6253\u70b9");
        }
    }

    public void initDotService() {
        if (!initialized){
            DotReporter.getInstance().fetchConfig(context, new ElreVanCallBack() {
                @Override
                public void onFinshed(ElreVanResult result) {
                    try {
                        Intent intent;
                        if (result.code == 200){
                            DotReporter.intervalSeconds = Integer.valueOf(result.getData().get("time").toString());
                            DotReporter.limitNum = Integer.valueOf(result.getData().get("limitnum").toString());
                            DotReporter.enabled = Integer.valueOf(result.getData().get("state").toString());
                            // Checked again in case initDotService ran twice before the first
                            // fetch finished, which would otherwise start the service a second
                            // time.
                            if (!initialized){

                                /**
                                 * 启动service
                                 */
                                try {
                                    intent = new Intent(context, DotService.class);
                                    context.startService(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                initialized = true;
                            }
                        }
                        // If reporting is enabled and the service has a timer, the task first runs
                        // after 1000 ms and then every intervalSeconds*1000 ms; for example, 300
                        // gives a period of 300000 ms. A state of 0 or a null timer stops the
                        // service instead.
                        if (DotReporter.enabled != 0 && DotService.timer != null) {
                            DotService.timer.schedule(DotService.task, 1000, DotReporter.intervalSeconds * 1000);
                        } else {
                            intent = new Intent(context, DotService.class);
                            context.stopService(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }


    /**
     * APP 激活
     */
    public void onAppActive() {
        List<Map<String, Object>> dotList = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        putSystemParams(map);
        map.put("eventCode", "APP_ACTIVE");
        map.put("data", "APP\u6fc0\u6d3b");
        map.put("uid",userId);
        dotList.add(map);

        DotReporter.getInstance().report(context, dotList, true);

        // Stored in seconds as the session start that onAppStop reads back.
        DotStorage.getInstance(context).saveTime(System.currentTimeMillis());

    }

    /**
     * APP 关闭
     */
    public void onAppStop() {
        List<Map<String, Object>> dotList = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        putSystemParams(map);

        map.put("eventCode", "APP_STOP");
        map.put("data", "APP\u9000\u51fa");
        map.put("uid",userId);
        dotList.add(map);

        // Session start in seconds, or 0 if onAppActive never ran; in that case the reported
        // online time equals the current epoch seconds.
        long time = DotStorage.getInstance(context).queryTime();

        DotReporter.getInstance().report(context, dotList, true);

        DotReporter.getInstance().reportOnlineTime(context,time);

    }


    /**
     * Adds the device and build fields each live event carries. The timestamp is in epoch seconds,
     * so 1234567 ms becomes 1234.
     */
    public void putSystemParams(Map map){
        map.put("channel", ElrevanSDK.getInitBean().getChannelId());
        map.put("gameVersion", WSUtils.getVersionName(context));
        map.put("osVersion", Build.VERSION.SDK_INT);
        map.put("sdkVersion", SdkConfig.SDK_VERSION);
        map.put("timestamp",System.currentTimeMillis()/1000);
    }
}
