/*
 * Loads ad-provider settings from the server, keeps the providers and position tables in static
 * maps, and routes show, readiness and lifecycle calls to those providers. adInit must finish
 * first: it fills baseAdMap with one provider per service id, adCodeMap with each position's ad
 * type, and AdServices with the service ids that can serve each position. showAd checks the
 * caller's ids against these tables and picks a provider through getNowShowAdvertisers. That
 * method rotates a shared cursor over the position's services and returns only a provider whose
 * reward video has loaded. The user, position and pass-back values stored by showAd are read later
 * when provider events are reported.
 */
package com.elrevan.ad;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.ad.bean.AdBean;
import com.elrevan.ad.bean.AdConfig;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.HttpCode;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告SDK入口
 */
public class AdSdk {
    /**
     * Counts retries after network errors; onError retries while this is below maxInit.
     */
    private static int initIndex = 0;
    private static int maxInit = 3;
    /**
     * Becomes true once a config response lists at least one provider and is never reset; showAd
     * refuses to show while it is false.
     */
    private static boolean hasAd = false;
    /**
     * One rotation cursor shared by every position, not one per position, so it may point past a
     * shorter list and is wrapped back to zero before use.
     */
    private static int thisAdIndex = 0;

    /**
     * Set by showAd and read by AdSdkNet.behavior, so each report carries the ids from the latest
     * showAd call.
     */
    public static String wsUserId;
    public static String wsAdvertiseId;
    public static String wsPassBack;

    /**
     * Set by onCreate; adInit passes it to the first reward video load, so that load gets null if
     * onCreate has not run yet.
     */
    public static Activity mActivity;


    static int adState;
    static AdSdk adSdk;

    //服务商
    static Map<Integer, BaseAd> baseAdMap = new HashMap<>();
    //广告位与广告类型
    static Map<String, Integer> adCodeMap = new HashMap<>();


    static Map<String, Integer> AdIndex = new HashMap<>();
    //广告位与服务商数组
    static Map<String, String[]> AdServices = new HashMap<>();

    /**
     * Creates the instance lazily on first call; every field is static, so all instances would
     * share the same state anyway.
     */
    public static AdSdk getInstance() {
        if (adSdk == null) {
            adSdk = new AdSdk();
        }
        return adSdk;
    }

    /**
     * 广告SDK 初始化
     * @param application
     */
    public void adInit(final Application application) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("appKey", ElrevanSDK.getInitBean().getApp_secret());
        params.put("channelId", ElrevanSDK.getInitBean().getChannelId());
        params.put("version_code", WSUtils.getVersionName(application));
        params.put("sdk_version", SdkConfig.SDK_VERSION);

        GameSDKApiNetManager.getInstance().requestPost(application, HttpCode.wsBaseHttp,
                "ad/init/new/config", true, AdBean.class, params,
                new SubscriberListener<GameSDKBaseResponse<AdBean>>() {
                    @Override
                    public void onNext(GameSDKBaseResponse<AdBean> t) {
                        try {
                            if (t != null) {
                                if (t.isOk()) {
                                    if (t.getData() != null) {
                                        if (t.getData().config != null && t.getData().config.size() > 0) {
                                            hasAd = true;

                                            for (AdConfig adConfig : t.getData().config) {

                                                WSLog.i(BaseAd.TAG, ">>>>>>>>>initAd");

                                                // getBaseAd returns null when the provider's library
                                                // is absent or the id is unknown; the null is still
                                                // stored, init below then throws inside the inner
                                                // try, and the lifecycle loops skip null entries.
                                                BaseAd baseAd = AdSdkNet.getBaseAd(adConfig);

                                                baseAdMap.put(adConfig.getServiceId(), baseAd);
                                                // The inner try keeps one failing provider from
                                                // stopping the rest of the providers being set up.
                                                try {
                                                    baseAd.init(application, adConfig);
                                                    // Providers that ask for it start a reward video
                                                    // load at once, passing the static
                                                    // BaseAd.rewardVideoBean, which BaseAd.init replaces
                                                    // on each call.
                                                    if (baseAd.isInitLoadRewardVideoAd) {
                                                        baseAd.loadRewardVideoAd(mActivity, BaseAd.rewardVideoBean,null);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                        if ((t.getData().position != null) && (t.getData().position.size() > 0)) {

                                            // Builds, for each position, the service ids whose app
                                            // codes include the position's type, in config order.
                                            // Example: services 2 and 3 each have a type-1 code,
                                            // position type 1 gives "2,3," and then ["2","3"].
                                            // A position that no service serves gets no list.
                                            for (AdBean.Position position : t.getData().position) {
                                                // adCodeMap is also the set of position ids that
                                                // showAd accepts.
                                                adCodeMap.put(position.getPositionId(), position.getType());
                                                StringBuffer stringBuffer = new StringBuffer();
                                                for (AdConfig adConfig : t.getData().config) {
                                                    for (AdConfig.AppCode appCode : adConfig.getAppCode()) {
                                                        if (position.getType() == appCode.getType()) {
                                                            stringBuffer.append(adConfig.getServiceId());
                                                            stringBuffer.append(",");
                                                        }
                                                    }
                                                }
                                                if (stringBuffer.length() > 0) {
                                                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                                                    AdServices.put(position.getPositionId(), stringBuffer.toString().split(","));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        try {
                            // Example: the first error retries with initIndex 0 and raises it to
                            // 1; after the third retry it is 3, so a fourth error is only logged.
                            if (initIndex < maxInit) {
                                adInit(application);
                                initIndex++;
                            }

                            Log.e(BaseAd.TAG, e.toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示广告
     * @param activity
     * @param ws_advertise_id 广告位ID
     * @param userId 用户ID
     * @param passBack 透传参数
     * @param callBack SDK回调接口
     */
    public void showAd(Activity activity, String ws_advertise_id, String userId, String passBack, ElreVanCallBack callBack) {
        // Checks run in this order: missing ids, unknown position, then no providers; each failure
        // reports ERROR and returns without showing.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(ws_advertise_id)) {
            WSCallBackUtil.callBack(callBack, ResultCode.ERROR, "请传入用户ID或者广告位ID");
            Log.e(BaseAd.TAG, "请传入用户ID或者广告位ID");
            return;
        }

        // Stored before the position is validated, so even a rejected unknown id replaces the
        // values used by later reports; the pass-back is stored only once every check passes.
        wsUserId = userId;
        wsAdvertiseId = ws_advertise_id;

        if (!adCodeMap.containsKey(ws_advertise_id)) {
            WSCallBackUtil.callBack(callBack, ResultCode.ERROR, "传入的广告位id错误");
            Log.e(BaseAd.TAG, "传入的广告位id错误");
            return;
        }

        if (!hasAd) {
            WSCallBackUtil.callBack(callBack, ResultCode.ERROR, "没有可用广告");
            Log.e(BaseAd.TAG, "没有可用广告");
            return;
        }

        wsPassBack = passBack;

        // Null when no service of this position has a loaded reward video, or when the position is
        // not a reward video type.
        BaseAd baseAd = getNowShowAdvertisers(ws_advertise_id);
        int type = adCodeMap.get(ws_advertise_id);

        if (baseAd != null) {
            // Only reward video positions are shown. For other types, or when no provider has
            // loaded, the caller is told that no ad is available.
            switch (type) {
                case BaseAd.rewardVideoAdType:
                    baseAd.showRewardVideo(activity, callBack);
                    break;

            }
        } else {
            WSCallBackUtil.callBack(callBack, ResultCode.ERROR, "没有可用广告");
        }
    }

    /**
     * 是否已经加载了激励视频广告
     *
     * @param ws_advertise_id 广告位ID
     */
    public boolean isReady(Activity activity, String ws_advertise_id) {
        // Only this provider loop decides the result, not the static hasAd.
        boolean ready = false;
        try {
            // An unknown position id, or one that no provider serves, has no list, throws in the
            // loop and ends in the catch, returning false.
            String[] ads = AdServices.get(ws_advertise_id);
            // Every service is visited even after a loaded one is found, so each provider that is
            // neither loaded nor loading is asked to load with the shared BaseAd.rewardVideoBean;
            // the result is true if any provider has loaded.
            for (String service : ads) {
                BaseAd baseAd = baseAdMap.get(Integer.valueOf(service));
                if (baseAd != null) {
                    if (baseAd.rewardVideoAdIsLoad) {
                        ready = true;
                    }  else {
                        if(!baseAd.rewardVideoAdIsLoading){
                            baseAd.loadRewardVideoAd(activity, BaseAd.rewardVideoBean,null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ready;
    }

    /**
     * 获取一个服务商
     * @param ws_advertise_id
     * @return
     */
    public BaseAd getNowShowAdvertisers(String ws_advertise_id) {
        return getNowShowAdvertisers(ws_advertise_id, 0);
    }

    /**
     * Example with services ["2","3"] and the cursor at 0: service 2 not loaded moves the cursor
     * to 1 and recurses with tried 1; if service 3 is loaded the cursor becomes 2 and service 3 is
     * returned, and the next call wraps it to 0. If neither is loaded, the second attempt finds
     * tried + 1 equal to 2 and returns null, so each service is checked once.
     */
    private BaseAd getNowShowAdvertisers(String ws_advertise_id, int tried) {
        String[] ads = AdServices.get(ws_advertise_id);
        // A position that no provider serves has no list.
        if (ads == null) {
            return null;
        }
        if (thisAdIndex >= ads.length) {
            thisAdIndex = 0;
        }
        BaseAd baseAd = baseAdMap.get(Integer.valueOf(ads[thisAdIndex]));
        // For any other position type no provider is picked and the cursor stays where it is.
        if (adCodeMap.get(ws_advertise_id) == BaseAd.rewardVideoAdType) {
            if (baseAd != null && baseAd.rewardVideoAdIsLoad) {
                // The cursor moves past the returned provider, so the next show of this or any
                // other position starts at the following index.
                thisAdIndex++;
            } else {
                thisAdIndex++;
                // 所有服务商都未加载完成时停止查找
                if (tried + 1 >= ads.length) {
                    return null;
                }
                baseAd = getNowShowAdvertisers(ws_advertise_id, tried + 1);
            }
        } else {
            return null;
        }
        return baseAd;
    }

    /**
     * 设置Activity
     * @param activity
     */
    public void onCreate(Activity activity) {
        // Only providers without a loaded reward video are given the activity here.
        mActivity = activity;
        for (Map.Entry<Integer, BaseAd> entry : baseAdMap.entrySet()) {
            BaseAd baseAd = entry.getValue();
            if (baseAd != null) {
                if (!baseAd.rewardVideoAdIsLoad) {
                    baseAd.onCreate(activity);
                }
            }
        }
    }

    /**
     * Forwards to every stored provider, skipping null entries; onResume, onDestroy and permission
     * results are forwarded the same way.
     */
    public void onPause(Activity mActivity) {
        for (Map.Entry<Integer, BaseAd> entry : baseAdMap.entrySet()) {
            BaseAd baseAd = entry.getValue();
            if (baseAd != null) {
                baseAd.onPause(mActivity);
            }
        }
    }


    public void onResume(Activity mActivity) {
        for (Map.Entry<Integer, BaseAd> entry : baseAdMap.entrySet()) {
            BaseAd baseAd = entry.getValue();
            if (baseAd != null) {
                baseAd.onResume(mActivity);
            }
        }
    }

    public void onDestroy(Activity mActivity) {
        for (Map.Entry<Integer, BaseAd> entry : baseAdMap.entrySet()) {
            BaseAd baseAd = entry.getValue();
            if (baseAd != null) {
                baseAd.onDestroy(mActivity);
            }
        }
    }

    /**
     * 是否购买成功
     * @param activity
     * @param userId
     * @param callBack
     */
    public void isPay(Activity activity, String userId, ElreVanCallBack callBack) {
        // Delegates to AdSdkNet.adIsPay, which answers through the callback.
        AdSdkNet.adIsPay(activity, userId, callBack);
    }


    public void onRequestPermissionsResult(final Activity activity, int requestCode, final String[] permissions, int[] grantResults) {
        for (Map.Entry<Integer, BaseAd> entry : baseAdMap.entrySet()) {
            BaseAd baseAd = entry.getValue();
            if (baseAd != null) {
                baseAd.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
            }
        }
    }
}
