/*
 * Posts event batches and online-time records to the server and holds the upload config (interval,
 * batch size and on/off switch) in static fields. fetchConfig overwrites these from the response
 * keys time, limitnum and state. report and reportOnlineTime each build a common header through
 * putCommonParams, attach their list and post it through GameSDKApiNetManager; both return at once
 * when enabled is 0. After a successful event upload the sent rows are deleted from DotStorage by
 * id, and a failed real-time upload is stored there through cacheEvent so it goes out later with
 * the queued rows.
 */
package com.elrevan.dot;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.dot.bean.DotBean;
import com.elrevan.init.common.bean.WSResultUser;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.HttpCode;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.init.common.utils.WSImeiUtil;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.utils.WSUtils;
import com.elrevan.utils.WSDeviceUtil;
import com.elrevan.utils.WSGetDeviceid_UUID;
import com.elrevan.utils.WSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DotReporter {

    static DotReporter instance;

    /**
     * 上传间隔时间
     */
    static int intervalSeconds = 300;


    /**
     * 开关
     * 0 关闭 1 开启
     */
    static int enabled = 1;

    /**
     * 单次上传打点数
     */
    static int limitNum = 100;

    public static DotReporter getInstance() {
        if (instance == null) {
            instance = new DotReporter();
        }
        return instance;
    }


    /**
     * Entries are either live maps from DotManager or rows from DotStorage.query that carry an id.
     * The callbacks keep the original list so they can delete or cache the same entries.
     */
    public void report(final Context context, final List<Map<String, Object>> dotList, final boolean isReal) {
        try {
            if (dotList.size() == 0 || enabled == 0) {
                return;
            }

            final Map params = new HashMap<>();
            putCommonParams(params, context);
            List<Map<String, Object>> timeList = new ArrayList<>();
            // Each entry is copied and its local id is removed. The server never sees row ids,
            // while the original maps keep them for the delete on success; for example, {id=7,
            // eventCode=X} is sent as {eventCode=X}.
            for (int i = 0; i < dotList.size(); i++) {
                Map<String, Object> map =new HashMap<>();
                for (int j = 0; j < dotList.get(i).size(); j++) {
                    map.putAll(dotList.get(i));
                    map.remove("id");
                }
                timeList.add(map);
            }
            params.put("events", timeList);
            params.put("isElrevanNoAES", true);
            params.put("isPutSystemParams", false);
            WSLog.i("elreVanSdk", "putRole>>>>" + WSJsonParser.bean2Json(params));

            GameSDKApiNetManager.getInstance().requestPost(context, HttpCode.postDot, true, WSResultUser.class,
                    params, new SubscriberListener() {

                        @Override
                        public void onNext(Object o) {
                            handleResponse((GameSDKBaseResponse) o);
                        }

                        // Queued batches need no caching on failure: their rows were never
                        // deleted, so they stay in the table for a later attempt.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (isReal)
                                cacheEvent(context, dotList);
                        }

                        public void handleResponse(GameSDKBaseResponse<WSResultUser> t) {
                            // A non-ok response is handled the same way as a network error.
                            if (t.isOk()) {
                                try {
                                    // 上传成功后删除本地记录
                                    DotStorage.getInstance(context).delete(dotList);
                                } catch (Exception e) {

                                }

                            } else {
                                if (isReal)
                                    cacheEvent(context, dotList);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores only the first map as one row. eventCode and data must be present, because a missing
     * key makes toString throw and the catch drops the event. uid is optional and becomes the
     * empty user id in DotStorage.insert.
     */
    private void cacheEvent(Context context, List<Map<String, Object>> dotList) {
        try {
            DotBean dotBean = new DotBean();
            dotBean.setEventCode(dotList.get(0).get("eventCode").toString());
            if (dotList.get(0).containsKey("uid")) {
                dotBean.setUserId(dotList.get(0).get("uid").toString());
            }
            dotBean.setData(dotList.get(0).get("data").toString());
            DotStorage.getInstance(context).insert(dotBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportOnlineTime(final Context context, final long time){
        if (enabled == 0){
            return;
        }

        try {
            final Map params = new HashMap<>();
            putCommonParams(params, context);
            List<Map<String, Object>> timeList = new ArrayList<>();
            Map<String ,Object> timeMap = new HashMap<>();
            // Session length in seconds, where time is the start saved by onAppActive; a start of
            // 1000 and a current value of 4600 give 3600.
            timeMap.put("onlineTime",(System.currentTimeMillis()/1000)-time);
            timeMap.put("timestamp",(System.currentTimeMillis()/1000));
            timeMap.put("channel", ElrevanSDK.getInitBean().getChannelId());
            timeMap.put("gameVersion", WSUtils.getVersionName(context));
            timeMap.put("osVersion", Build.VERSION.SDK_INT);
            timeMap.put("sdkVersion", SdkConfig.SDK_VERSION);

            timeList.add(timeMap);

            params.put("gameTimes", timeList);
            params.put("isElrevanNoAES", true);
            params.put("isPutSystemParams", false);
            WSLog.i("elreVanSdk", "putRole>>>>" + WSJsonParser.bean2Json(params));

            // The result is ignored either way, and the online time is not cached on failure.
            GameSDKApiNetManager.getInstance().requestPost(context, HttpCode.postOnlineTime, true, WSResultUser.class,
                    params, new SubscriberListener() {

                        @Override
                        public void onNext(Object o) {
                            handleResponse((GameSDKBaseResponse) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        public void handleResponse(GameSDKBaseResponse<WSResultUser> t) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the app, platform, model and package fields to params in place and returns the same
     * map.
     */
    private Map putCommonParams(Map params, Context context) {
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());

        params.put("os", SdkConfig.PLATFORM_ID);
        params.put("model", WSDeviceUtil.getModelAndProduct(context));
        params.put("packageName", WSUtils.getPackageName(context));

        try {
            StringBuffer imei = new StringBuffer();
            String imeiStr = WSImeiUtil.getImei(context);
            // The IMEI is used only when it is non-empty and hasId reports no stored id; otherwise
            // the value is "uuid:" plus the stored id. A failure here leaves equipment out but
            // keeps the other fields.
            if (!TextUtils.isEmpty(imeiStr) && !WSGetDeviceid_UUID.hasId(context)) {
                imei.append("imei:");
                imei.append(imeiStr);
            } else {
                imei.append("uuid:");
                imei.append(WSGetDeviceid_UUID.id(context));
            }
            params.put("equipment", imei.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Requests the reporting config for this game and app. callBack receives code 200 with the
     * response data after a successful parse, or -1 on a non-ok response or a network error.
     */
    public void fetchConfig(Context context, final ElreVanCallBack callBack) {
        Map params = new HashMap<>();
        params.put("game", ElrevanSDK.getInitBean().getGame_id());
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("isPutSystemParams", false);
        GameSDKApiNetManager.getInstance().requestPost(context, HttpCode.getDotConfig, true, Map.class, params, new SubscriberListener() {

            @Override
            public void onNext(Object o) {
                handleResponse((GameSDKBaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ElreVanResult result = new ElreVanResult();
                result.code = -1;
                callBack.onFinshed(result);
                WSLog.i("elrevanDot", e.toString());
            }

            public void handleResponse(GameSDKBaseResponse<Map> t) {
                ElreVanResult result = new ElreVanResult();
                if (t.isOk()) {
                    result.code = 200;
                    result.setData(t.getData());
                    // The static fields are updated before the callback runs, so later reports use
                    // the new config even if the callback ignores it. Each value is parsed from
                    // its string form, so a missing key throws before the callback is reached.
                    intervalSeconds = Integer.valueOf(result.getData().get("time").toString());
                    limitNum = Integer.valueOf(result.getData().get("limitnum").toString());
                    enabled = Integer.valueOf(result.getData().get("state").toString());
                } else {
                    result.code = -1;
                }
                callBack.onFinshed(result);
                WSLog.i("elrevanDot", t.toString());

            }
        });
    }

}
