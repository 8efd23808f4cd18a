/*
 * Wraps the Mimo SDK's rewarded-video worker behind the BaseAd interface. init starts the SDK in
 * its staging mode, and once the SDK reports success it loads a rewarded video for the current
 * activity using the inherited rewardVideoBean. loadRewardVideoAd builds a new worker on each call
 * and attaches a listener that updates the inherited load flags. That listener sends load outcomes
 * to the load callback and show-time events to the callback stored by showRewardVideo.
 * showRewardVideo must come after a load, because it calls show on the worker created there.
 */
package com.elrevan.ad.xiaomi;

import android.app.Activity;
import android.app.Application;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ad.AdSdk;
import com.elrevan.ad.BaseAd;
import com.elrevan.ad.bean.AdConfig;
import com.elrevan.ad.bean.RewardVideoBean;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;
import com.elrevan.utils.WSLog;
import com.xiaomi.ad.common.pojo.AdType;

public class XiaoMiAD extends BaseAd {
    public static final String TAG = "elrevanAD_XiaoMiAD";
    /**
     * Replaced on every loadRewardVideoAd call; showRewardVideo and the preload in onVideoStart
     * both act on whichever worker was created last.
     */
    IRewardVideoAdWorker adWorker;

    @Override
    public void init(final Application application, AdConfig adConfig) {
        super.init(application, adConfig);
        // Assigned after super.init, so this value is the one left in the inherited field.
        advertisers = 5;
        // Cleared here because in this class the first load is started from the SDK's init-success
        // callback below.
        this.isInitLoadRewardVideoAd = false;
        MimoSdk.setStageOn();//测试环境
        MimoSdk.init(application, adConfig.getAppId(),
                "fake_app_key", "fake_app_token", new IMimoSdkListener() {

                    @Override
                    public void onSdkInitSuccess() {
                        WSLog.i(TAG, "onSdkInitSuccess");
                        // Loading waits until the SDK reports success, then uses the activity held
                        // statically by AdSdk and the inherited rewardVideoBean, with a null load
                        // callback.
                        loadRewardVideoAd(AdSdk.mActivity, rewardVideoBean, null);
                    }

                    @Override
                    public void onSdkInitFailed() {
                        // On failure nothing is loaded and no retry is made here.
                        WSLog.i(TAG, "onSdkInitFailed");
                    }
                });
    }

    @Override
    public void onCreate(Activity mActivity) {
        super.onCreate(mActivity);
    }

    @Override
    public void loadRewardVideoAd(Activity context, RewardVideoBean rewardVideoBean, final ElreVanCallBack callBack) {
        super.loadRewardVideoAd(context, rewardVideoBean, callBack);
        try {
            // Creating the worker can throw; the catch clears the loading flag, reports ERROR with
            // the exception message and returns before any listener is attached.
            adWorker = AdWorkerFactory.getRewardVideoAdWorker(context, rewardVideoBean.getCodeId(), AdType.AD_REWARDED_VIDEO);
        } catch (Exception e) {
            e.printStackTrace();
            rewardVideoAdIsLoading = false;
            WSCallBackUtil.callBack(callBack, ResultCode.ERROR, e.getMessage());
            return;
        }
        // Present, click, dismiss and completion go to showRewardVideoCallBack, which holds
        // whatever showRewardVideo last stored, while load success and failure go to this call's
        // callBack.
        adWorker.setListener(new MimoRewardVideoListener() {
            @Override
            public void onAdPresent() {
                WSLog.i(TAG, "onAdPresent");
                callBack(showRewardVideoCallBack, ResultCode.AdEncouragShow);
            }

            @Override
            public void onAdClick() {
                WSLog.i(TAG, "onAdClick");
                callBack(showRewardVideoCallBack, ResultCode.AdEncouragClick);
            }

            @Override
            public void onAdDismissed() {
                WSLog.i(TAG, "onAdDismissed");
                callBack(showRewardVideoCallBack, ResultCode.AdEncouragClose);
            }

            @Override
            public void onAdFailed(String message) {
                WSLog.i(TAG, "onAdFailed>>>" + message);
                // Clearing both flags marks that no ad is ready and none is being fetched.
                rewardVideoAdIsLoad = false;
                rewardVideoAdIsLoading = false;
                WSCallBackUtil.callBack(callBack, ResultCode.ERROR, message);
            }

            @Override
            public void onAdLoaded(int size) {
                WSLog.i(TAG, "onAdLoaded");
                // Marks an ad as ready and the fetch as finished before reporting load success.
                rewardVideoAdIsLoad = true;
                rewardVideoAdIsLoading = false;
                callBack(callBack, ResultCode.AdEncouragLoadSucces);
            }

            @Override
            public void onStimulateSuccess() {
                WSLog.i(TAG, "onStimulateSuccess");
            }

            @Override
            public void onVideoStart() {
                WSLog.i(TAG, "onVideoStart");
                // preload the next ad while the current one plays
                try {
                    // Exceptions are only printed, so a failed preload does not disturb the ad
                    // that is playing.
                    adWorker.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoPause() {
                WSLog.i(TAG, "onVideoPause");
            }

            @Override
            public void onVideoComplete() {
                WSLog.i(TAG, "onVideoComplete");
                // Completion goes through WSCallBackUtil rather than the inherited callBack helper
                // used for present, click and dismiss.
                WSCallBackUtil.callBack(showRewardVideoCallBack, ResultCode.AdEncouragPlayCompletion);
            }
        });

        try {
            // Any exception here is only printed and no callback fires from this path.
            adWorker.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRewardVideo(Activity activity, ElreVanCallBack callBack) {
        super.showRewardVideo(activity, callBack);
        // Stored before show so that the listener's present, click, dismiss and completion events
        // reach this caller.
        showRewardVideoCallBack = callBack;
        try {
            // Acts on the worker from the last loadRewardVideoAd; an exception from show is
            // reported as ERROR with its message.
            adWorker.show();
        } catch (Exception e) {
            e.printStackTrace();
            WSCallBackUtil.callBack(callBack, ResultCode.ERROR, e.getMessage());
        }
    }
}
