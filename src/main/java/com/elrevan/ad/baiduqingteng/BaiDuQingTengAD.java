/*
 * Adapts the Baidu mobile ads SDK to the BaseAd interface for rewarded video. init gives the app
 * id to the SDK entry points and then starts the SDK. loadRewardVideoAd builds one RewardVideoAd,
 * and its listener turns SDK events into load flags and ResultCode callbacks. A load success goes
 * to the callback passed to the load. Show, click, completion and close events go to
 * showRewardVideoCallBack, which showRewardVideo sets, so a load must run before show.
 */
package com.elrevan.ad.baiduqingteng;

import android.app.Activity;
import android.app.Application;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ad.BaseAd;
import com.elrevan.ad.bean.AdConfig;
import com.elrevan.ad.bean.RewardVideoBean;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;
import com.elrevan.utils.WSLog;

public class BaiDuQingTengAD extends BaseAd{
    public final static String TAG = "elrevanAD_BaiDuQingTengAD";
    Activity activity;
    /**
     * Created anew by each loadRewardVideoAd call; onPause and onResume skip it while it is still
     * null.
     */
    public RewardVideoAd mRewardVideoAd;
    /**
     * Counts failures for the retry rule in onAdFailed. Only a successful download resets it, so
     * the count carries across separate loadRewardVideoAd calls.
     */
    int loadIndex = 0;
    @Override
    public void init(Application mContext, AdConfig adConfig) {
        super.init(mContext, adConfig);
        advertisers = 2;
        // The same app id goes to both the video manager and AdView, and BaiduManager.init starts
        // the SDK after the settings are applied.
        XAdManager.getInstance(mContext).setAppSid(adConfig.getAppId());
        AdView.setAppSid(mContext, adConfig.getAppId());
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        AdSettings.setSupportHttps(true);
        BaiduManager.init(mContext);
    }

    @Override
    public void loadRewardVideoAd(Activity mActivity, RewardVideoBean rewardVideoBean, ElreVanCallBack elreVanCallBack) {
        super.loadRewardVideoAd(mActivity, rewardVideoBean, elreVanCallBack);
        activity = mActivity;
        try {
            mRewardVideoAd = new RewardVideoAd(mActivity, rewardVideoBean.getCodeId(), new RewardVideoAd.RewardVideoAdListener() {

                @Override
                public void onVideoDownloadSuccess() {
                    // A completed download clears the failure count, so later loads get their full
                    // retries again.
                    loadIndex = 0;
                    WSLog.i(TAG, "onVideoDownloadSuccess,isReady=" + mRewardVideoAd.isReady());
                    //广告缓存完成，可以调用.show();
                    rewardVideoAdIsLoading = false;
                    rewardVideoAdIsLoad = true;
                    // Load success goes to the callback given to this load, not to
                    // showRewardVideoCallBack.
                    WSCallBackUtil.callBack(elreVanCallBack, ResultCode.AdEncouragLoadSucces);
                }

                @Override
                public void onVideoDownloadFailed() {
                    WSLog.i(TAG, "onVideoDownloadFailed");
                    // A download failure only clears the flags; no ResultCode is sent for it.
                    rewardVideoAdIsLoading = false;
                    rewardVideoAdIsLoad = false;
                    //广告缓存失败
                }

                @Override
                public void playCompletion() {
                    WSLog.i(TAG, "playCompletion");
                    //广告已经播完，可以给用户发放奖励
                    callBack(showRewardVideoCallBack, ResultCode.AdEncouragPlayCompletion);

                }

                @Override
                public void onAdShow() {
                    WSLog.i(TAG, "onAdShow");
                    callBack(showRewardVideoCallBack, ResultCode.AdEncouragShow);
                    //广告展示，发送相应的统计数据
                }

                @Override
                public void onAdClick() {
                    WSLog.i(TAG, "onAdClick");
                    callBack(showRewardVideoCallBack, ResultCode.AdEncouragClick);
                    //广告点击
                }

                @Override
                public void onAdClose(float playScale) {
                    WSLog.i(TAG, "onAdClose" + playScale);
                    // The cast truncates the progress. 1.0 becomes 1 and counts as a full play,
                    // while 0.99 becomes 0 and is reported as AdEncouragNoPlayClose.
                    if ((int) playScale == 1) {
                        callBack(showRewardVideoCallBack, ResultCode.AdEncouragClose);
                    } else {
                        callBack(showRewardVideoCallBack, ResultCode.AdEncouragNoPlayClose);
                    }
                    //广告被关闭，回传的是广告被关闭时的播放进度
                }

                @Override
                public void onAdFailed(String reason) {

                    WSLog.i(TAG, "onAdFailed>>>>" + reason);
                    // 失败后最多重试 5 次
                    if(loadIndex < 5){
                        mRewardVideoAd.load();
                    }
                    loadIndex ++;
                }
            }, false);
            mRewardVideoAd.load();
        }catch (Exception e){

        }
    }

    @Override
    public void showRewardVideo(Activity activity, ElreVanCallBack elreVanCallBack) {
        super.showRewardVideo(activity, elreVanCallBack);
        // Stored before show() so that the listener's events during playback reach this caller.
        showRewardVideoCallBack = elreVanCallBack;
        // Plays the ad built by the most recent loadRewardVideoAd call.
        mRewardVideoAd.show();
    }

    @Override
    public void onCreate(Activity mActivity) {
        super.onCreate(mActivity);
    }

    @Override
    public void onPause(Activity mActivity) {
        super.onPause(mActivity);
        if (mRewardVideoAd != null) {
            // Passes the host Activity's pause and resume on to the ad while one exists.
            mRewardVideoAd.pause();
        }
    }

    @Override
    public void onResume(Activity mActivity) {
        super.onResume(mActivity);
        if (mRewardVideoAd != null) {
            mRewardVideoAd.resume();
        }
    }





}
