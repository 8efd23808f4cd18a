/*
 * Adapts the Mobgi SDK to BaseAd for rewarded video. init starts the SDK, and once the SDK reports
 * success it issues the first load itself, using the static AdSdk.mActivity and the inherited
 * rewardVideoBean with no callback. Each load replaces mMobgiVideoAd with a new instance. The
 * listener on that instance only updates the loaded and loading flags, so load results reach no
 * callback. Display, click and dismiss events go to showRewardVideoCallBack, which showRewardVideo
 * sets.
 */
package com.elrevan.ad.jinli;

import android.app.Activity;
import android.app.Application;

import com.mobgi.MobgiAds;
import com.mobgi.MobgiVideoAd;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ad.AdSdk;
import com.elrevan.ad.BaseAd;
import com.elrevan.ad.bean.AdConfig;
import com.elrevan.ad.bean.RewardVideoBean;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;
import com.elrevan.utils.WSLog;

public class JinLiAd extends BaseAd {
    public final static String TAG = "elrevanAD_JinLiAd";
    /**
     * Replaced on every load. showRewardVideo uses whichever instance was made last, so a load
     * must have run first.
     */
    MobgiVideoAd mMobgiVideoAd;
    AdConfig adConfig;

    @Override
    public void init(Application mContext, AdConfig adBean) {
        super.init(mContext, adBean);
        advertisers = 2;
        isInitLoadRewardVideoAd = false;
        adConfig = adBean;
        try {
            // The first load happens only inside onSuccess. If init fails, the only result is a
            // log line, and no ad object exists until a later loadRewardVideoAd call.
            MobgiAds.init(mContext, adBean.getAppId(), new MobgiAds.InitCallback() {
                @Override
                public void onSuccess() {
                        WSLog.i(TAG, "SDK初始化成功");
                    // Passes null as the load callback; the listener below does not read the load
                    // callback in any case.
                    loadRewardVideoAd(AdSdk.mActivity,rewardVideoBean,null);
                }

                @Override
                public void onError(Throwable error) {
                    WSLog.i(TAG, "SDK初始化失败");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadRewardVideoAd(Activity mActivity, RewardVideoBean rewardVideoBean, ElreVanCallBack elreVanCallBack) {
        super.loadRewardVideoAd(mActivity, rewardVideoBean, elreVanCallBack);
        // The ad object is not tied to a code id here; the code id is given only to isReady and
        // show.
        mMobgiVideoAd = new MobgiVideoAd(mActivity, new MobgiVideoAd.AdListener() {

            @Override
            public void onAdLoaded() {
                WSLog.i(TAG, "onAdLoaded");
                // The load outcome only flips the inherited flags; no ResultCode is sent.
                rewardVideoAdIsLoad = true;
                rewardVideoAdIsLoading = false;
                //  视频广告加载成功回调
            }

            @Override
            public void onAdLoadFailed(int errCode, String errMsg) {
                WSLog.i(TAG, "onAdLoadFailed>>>" + errCode + ">>>>>>>" + errMsg);
                rewardVideoAdIsLoad = false;
                rewardVideoAdIsLoading = false;
                //  视频广告加载失败回调
            }

            @Override
            public void onAdDisplayed(String typeName) {
                WSLog.i(TAG, "onAdDisplayed" + typeName);
                callBack(showRewardVideoCallBack, ResultCode.AdEncouragShow);
                //  视频广告展示回调，参数typeName表示广告类型
            }

            @Override
            public void onAdClicked(String typeName) {
                WSLog.i(TAG, "onAdClicked>>>" + typeName);
                //  视频广告点击回调，参数typeName表示广告类型
                callBack(showRewardVideoCallBack, ResultCode.AdEncouragClick);
            }

            @Override
            public void onAdDismissed(String typeName, boolean isRewarded) {
                WSLog.i(TAG, "onAdDismissed>>>" + typeName);
                // A rewarded dismiss reports completion and then close, in that order; an early
                // close (not rewarded) reports only the close.
                if (isRewarded) {
                    callBack(showRewardVideoCallBack, ResultCode.AdEncouragPlayCompletion);
                }
                callBack(showRewardVideoCallBack, ResultCode.AdEncouragClose);
                //  视频广告关闭回调，参数typeName表示广告类型，isRewarded表示是否可以给予奖励
            }

            @Override
            public void onAdError(String typeName, int code, String msg) {
                // Errors are only logged; the flags and the show callback stay unchanged.
                WSLog.i(TAG, "onAdError>>>" + typeName + ">>>>>" + code + ">>>>" + msg);
                //  视频广告异常回调，参数typeName表示广告类型，code表示异常错误码，msg表示异常错误信息
            }



        });

    }

    @Override
    public void showRewardVideo(Activity activity, ElreVanCallBack elreVanCallBack) {
        super.showRewardVideo(activity, elreVanCallBack);
        // Set before the readiness check, so both the "no ad" error and the later SDK events reach
        // this caller.
        showRewardVideoCallBack = elreVanCallBack;
        // Readiness is checked per code id. When not ready, the show callback is told that no ad
        // is available.
        if (mMobgiVideoAd.isReady(rewardVideoBean.getCodeId())){
            WSLog.i(TAG," mMobgiVideoAd.isReady>>true");
            // The ad is shown on the Activity passed to this method, not the one used to build the
            // ad object.
            mMobgiVideoAd.show(activity, rewardVideoBean.getCodeId());
        }else{
            WSLog.i(TAG," mMobgiVideoAd.isReady>>false");
            WSCallBackUtil.callBack(elreVanCallBack, ResultCode.ERROR, "没有可用广告");

        }
    }


    @Override
    public void onCreate(Activity mActivity) {
        super.onCreate(mActivity);
    }


}
