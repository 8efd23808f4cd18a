/*
 * Sends analytics events and online time to the server and fetches the tracking config that
 * controls both. initConfig copies the server's time, limitnum and state into the static fields.
 * The rest of the code uses them as the upload interval in seconds, the batch size and an on/off
 * switch; state 0 makes doPost and doPostTime return without sending. doPost strips each row's
 * local id, adds shared device and app fields, and posts the batch. On success the rows are
 * deleted from the local store; for real-time posts, a rejected or failed request saves the first
 * event locally through postDotRealFail.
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
import com.elrevan.utils.WSDeviceUtil;
import com.elrevan.utils.WSGetDeviceid_UUID;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DotNetUtils {
    static DotNetUtils dotNetUtils;
    /**
     * Upload interval in seconds, 5 * 60 = 300 until initConfig replaces it; DotSDK schedules the
     * DotService timer with time * 1000 ms.
     */
    static int time = 5 * 60;
    /**
     * Maximum number of rows DotService reads from the local store for one upload, 100 by default.
     */
    static int maxNum = 100;
    /**
     * Server switch, 1 by default: 0 makes doPost and doPostTime return early, and any other value
     * lets them send.
     */
    static int state = 1;

    public static DotNetUtils getInstance() {
        if (dotNetUtils == null) {
            dotNetUtils = new DotNetUtils();
        }
        return dotNetUtils;
    }

    public void doPost(final Context context, final List<Map<String, Object>> data, final boolean isReal) {
        try {
            // An empty batch or a disabled state returns before any request is built.
            if (data.size() == 0)return;
            if (state == 0)return;
            Map params = new HashMap();
            putCommonParams(params, context);

            List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < data.size(); i++) {
                Map<String, Object> eventMaps = new HashMap<String, Object>();
                for (int j = 0; j < data.get(i).size(); j++) {
                    // Copies every key of the row and then drops the local primary key id, so the
                    // server sees only event fields while data itself keeps its ids for the delete
                    // on success.
                    eventMaps.putAll(data.get(i));
                    eventMaps.remove("id");
                }
                events.add(eventMaps);
            }

            params.put("events", events);
            params.put("isElrevanNoAES", true);
            params.put("isPutSystemParams", false);
            WSLog.i("elreVanSdk", "putRole>>>>" + WSJsonParser.bean2Json(params));
            GameSDKApiNetManager.getInstance().requestPost(context, HttpCode.postDot, true, WSResultUser.class, params, new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {
                @Override
                public void onNext(GameSDKBaseResponse<WSResultUser> t) {
                    // Only a response that reports OK removes the posted rows from SQLite; an
                    // error in the delete is ignored and leaves the rows in the store.
                    if (t.isOk()) {
                        try {
                            SQLiteUtils.getInstance(context).delete(data);
                        } catch (Exception e) {

                        }
                    } else {
                        // Non-real batches come from rows already in the store and stay there on
                        // failure; real-time events were never stored, so they are saved now.
                        if (isReal) {
                            postDotRealFail(context, data);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (isReal) {
                        postDotRealFail(context, data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves only the first map in data, since the real-time callers in DotSDK build one-event
     * lists. eventCode and data must be present, or toString throws and the event is dropped after
     * the stack trace; uid is optional.
     */
    private void postDotRealFail(Context context, List<Map<String, Object>> data) {
        try {
            DotBean bean = new DotBean();
            bean.setEventCode(data.get(0).get("eventCode").toString());
            if (data.get(0).containsKey("uid")) {
                bean.setUserId(data.get(0).get("uid").toString());
            }
            bean.setData(data.get(0).get("data").toString());
            SQLiteUtils.getInstance(context).insert(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onlineTime is the current Unix time in seconds minus time, so time is expected in seconds;
     * for example, now 1600 and time 1000 give 600.
     */
    public void doPostTime(final Context context, long time) {
        if (state == 0)return;
        try {
            Map params = new HashMap();
            putCommonParams(params, context);

            List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

            Map<String, Object> eventMaps = new HashMap<String, Object>();
            eventMaps.put("onlineTime", System.currentTimeMillis() / 1000 - time);
            eventMaps.put("timestamp", System.currentTimeMillis() / 1000);
            eventMaps.put("channel", ElrevanSDK.getInitBean().getChannelId());
            eventMaps.put("gameVersion", WSUtils.getVersionName(context));
            eventMaps.put("osVersion", Build.VERSION.SDK_INT);
            eventMaps.put("sdkVersion", SdkConfig.SDK_VERSION);

            events.add(eventMaps);


            params.put("gameTimes", events);
            params.put("isElrevanNoAES", true);
            params.put("isPutSystemParams", false);

            WSLog.i("elreVanSdk", "putRole>>>>" + WSJsonParser.bean2Json(params));
            // The response is ignored, so a failed online-time post is neither stored nor retried.
            GameSDKApiNetManager.getInstance().requestPost(context, HttpCode.postOnlineTime, true, WSResultUser.class, params, new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {
                @Override
                public void onNext(GameSDKBaseResponse<WSResultUser> t) {
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the shared app and device fields to params in place and returns the same map.
     */
    private Map putCommonParams(Map params, Context context) {
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("os", SdkConfig.PLATFORM_ID);
        params.put("model", WSDeviceUtil.getModelAndProduct(context));
        params.put("packageName", WSUtils.getPackageName(context));
        try {
            StringBuffer imei = new StringBuffer();
            String imeiStr = WSImeiUtil.getImei(context);
            // The UUID is used when there is no IMEI, or when hasId returns true. In that case
            // an IMEI is ignored even if one is available.
            if (TextUtils.isEmpty(imeiStr) || WSGetDeviceid_UUID.hasId(context)) {
                imei.append("uuid:");
                imei.append(WSGetDeviceid_UUID.id(context));
            } else {
                imei.append("imei:");
                imei.append(imeiStr);
            }
            // If reading an identifier throws, equipment is left out but the other fields stay in
            // params.
            params.put("equipment", imei.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Posts the game and app ids to fetch the tracking config. An OK response stores time,
     * limitnum and state and reports code 200 with the raw map. A non-OK response or a network
     * error reports code -1 and leaves the fields unchanged; callBack is called in every case.
     */
    public void initConfig(Context context, final ElreVanCallBack callBack) {
        Map params = new HashMap();
        params.put("game", ElrevanSDK.getInitBean().getGame_id());
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("isPutSystemParams", false);
        GameSDKApiNetManager.getInstance().requestPost(context, HttpCode.getDotConfig, true, Map.class, params, new SubscriberListener<GameSDKBaseResponse<Map>>() {
            @Override
            public void onNext(GameSDKBaseResponse<Map> t) {
                ElreVanResult result = new ElreVanResult();
                if (t.isOk()) {
                    result.code = 200;
                    result.setData(t.getData());
                    // A missing key or non-numeric value throws here, before callBack runs.
                    DotNetUtils.time = Integer.valueOf(result.getData().get("time").toString());
                    DotNetUtils.maxNum = Integer.valueOf(result.getData().get("limitnum").toString());
                    DotNetUtils.state = Integer.valueOf(result.getData().get("state").toString());
                } else {
                    result.code = -1;
                }
                callBack.onFinshed(result);
                WSLog.i("elrevanDot", t.toString());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ElreVanResult result = new ElreVanResult();
                result.code = -1;
                callBack.onFinshed(result);
                WSLog.i("elrevanDot", e.toString());
            }
        });

    }
}
