/*
 * Creates provider objects from server config and sends ad-related requests to the game server.
 * getBaseAd turns a service id into a provider, but only when that provider's SDK class can be
 * loaded; AdSdk.adInit calls it for each configured service. behavior reports show, play, click
 * and close events using the user, position and pass-back stored by AdSdk.showAd, and ties the
 * events of one showing together with a shared id. adIsPay asks whether a user has paid and
 * answers through the caller's callback.
 */
package com.elrevan.ad;

import android.app.Activity;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElrevanSDK;
import com.elrevan.ad.ali.AliAd;
import com.elrevan.ad.baidu.BaiDuAD;
import com.elrevan.ad.baiduqingteng.BaiDuQingTengAD;
import com.elrevan.ad.bean.AdConfig;
import com.elrevan.ad.bean.IsPay;
import com.elrevan.ad.jinli.JinLiAd;
import com.elrevan.ad.lenven.LenvenAD;
import com.elrevan.ad.m4399.m4399AD;
import com.elrevan.ad.tencent.TencentAD;
import com.elrevan.ad.toutiao.TouTiaoAD;
import com.elrevan.ad.xiaomi.XiaoMiAD;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.HttpCode;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 广告SDK 网络请求
 */
public class AdSdkNet {

    /**
     * Id of the current showing; replaced on each start event and sent unchanged with the events
     * that follow it.
     */
    static String uuid = "";

    /**
     * 点击
     */
    public static final int BEHAVIOR_CLICK = 3;
    /**
     * 开始
     */
    public static final int BEHAVIOR_START = 1;
    /**
     * 播放
     */
    public static final int BEHAVIOR_PLAY = 2;
    /**
     * 关闭
     */
    public static final int BEHAVIOR_CLOSE = 4;

    /**
     * 用户行为上报
     * @param activity
     * @param behaviorType
     * @param advertisers
     */
    public static void behavior(Activity activity, int behaviorType, int advertisers) {

        // A raw map because its values mix strings with ints such as the behavior type and
        // provider id.
        Map params = new HashMap<>();

        params.put("uid", AdSdk.wsUserId);
        params.put("adtype", behaviorType);
        params.put("ws_advertise_id", AdSdk.wsAdvertiseId);
        params.put("advertisers", advertisers);
        if (behaviorType == BEHAVIOR_START) {
            // A random UUID without its four hyphens leaves 32 hex characters. Example: a start, a
            // completed play and a close share one id, and the next start replaces it.
            uuid = UUID.randomUUID().toString().replace("-", "");
        }
        params.put("uuid", uuid);
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("appKey", ElrevanSDK.getInitBean().getApp_secret());
        params.put("channelId", ElrevanSDK.getInitBean().getChannelId());
        params.put("extra", AdSdk.wsPassBack);

        // The response is ignored; a failed report only reaches the base listener's error handling
        // and is not retried here.
        GameSDKApiNetManager.getInstance().requestPost(activity, HttpCode.wsBaseHttp, "ad/upload/behavior",
                true, IsPay.class, params, new SubscriberListener<GameSDKBaseResponse<IsPay>>() {
                    @Override
                    public void onNext(GameSDKBaseResponse<IsPay> t) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 创建广告提供商
     * @param adBean
     * @return
     */
    public static BaseAd getBaseAd(AdConfig adBean) {
        // Stays null for any id outside 1 to 9.
        BaseAd baseAd = null;
        // Each service id is tied to one vendor SDK class, and the provider is created only if
        // Class.forName finds that class; otherwise ClassNotFoundException is caught and null is
        // returned. Only providers whose SDK is packaged in the app can therefore be set up, and
        // the same id always gives the same provider type.
        switch (adBean.getServiceId()) {
            case 1:
                try {
                    Class<?> aClass = Class.forName("com.baidu.mobads.rewardvideo.RewardVideoAd");
                    if (aClass != null) {
                        baseAd = new BaiDuQingTengAD();
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    Class<?> aClass = Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD");
                    if (aClass != null) {
                        baseAd = new TencentAD();
                    }
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    Class<?> aClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                    if (aClass != null) {
                        baseAd = new TouTiaoAD();
                    }
                } catch (Exception e) {
                }
                break;


            case 4:
                try {
                    Class<?> aClass = Class.forName("com.shenqi.sqsdk.SQInit");
                    if (aClass != null) {
                        baseAd = new LenvenAD();
                    }
                } catch (Exception e) {
                }
                break;

            case 5:
                try {
                    Class<?> aClass = Class.forName("com.miui.zeus.mimo.sdk.MimoSdk");
                    if (aClass != null) {
                        baseAd = new XiaoMiAD();
                    }
                } catch (Exception e) {
                }
                break;


            case 6:
                try {
                    Class<?> aClass = Class.forName("com.mob4399.adunion.AdUnionSDK");
                    if (aClass != null) {
                        baseAd = new m4399AD();
                    }
                } catch (Exception e) {
                }
                break;

            case 7:
                try {
                    Class<?> aClass = Class.forName("cn.sirius.nga.NGASDK");
                    if (aClass != null) {
                        baseAd = new AliAd();
                    }
                } catch (Exception e) {
                }
                break;

            case 8:
                try {
                    Class<?> aClass = Class.forName("com.mobgi.MobgiAds");
                    if (aClass != null) {
                        baseAd = new JinLiAd();
                    }
                } catch (Exception e) {
                }
                break;

            case 9:
                try {
                    Class<?> aClass = Class.forName("com.duoku.alone.ssp.DuoKuAdSDK");
                    if (aClass != null) {
                        baseAd = new BaiDuAD();
                    }
                } catch (Exception e) {
                }
                break;
        }
        return baseAd;
    }

    /**
     * 查询是否付费
     * @param activity
     * @param userId
     * @param callBack
     */
    public static void adIsPay(Activity activity, String userId, final ElreVanCallBack callBack) {

        // Sends the user id with the app id, secret and channel.
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("appKey", ElrevanSDK.getInitBean().getApp_secret());
        params.put("channelId", ElrevanSDK.getInitBean().getChannelId());

        GameSDKApiNetManager.getInstance().requestPost(activity, HttpCode.wsBaseHttp, "ad/pay/ispay", true, IsPay.class,
                params, new SubscriberListener<GameSDKBaseResponse<IsPay>>() {
                    @Override
                    public void onNext(GameSDKBaseResponse<IsPay> t) {
                        try {
                            // An ok response with data maps isPay 0 to AdNoPay and any other value
                            // to AdISPay; a response that is not ok or has no data gives no
                            // callback, and a null response throws into the catch with no callback
                            // either.
                            if (t.getData() != null && t.isOk()) {
                                if (t.getData().isPay == 0) {
                                    WSCallBackUtil.callBack(callBack, ResultCode.AdNoPay);
                                } else {
                                    WSCallBackUtil.callBack(callBack, ResultCode.AdISPay);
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
                            // Network failures report ERROR3 with the exception's message, and
                            // only when a callback was given.
                            if (callBack != null) {
                                WSCallBackUtil.callBack(callBack, ResultCode.ERROR3, e.getMessage());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }


}
