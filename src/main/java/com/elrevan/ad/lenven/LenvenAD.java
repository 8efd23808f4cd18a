/*
 * Adapts the Shenqi SQ SDK to BaseAd for rewarded video. init only turns debug output off; the
 * first loadRewardVideoAd starts the SDK. initVideo builds the SQVideo object, called from the
 * init callback, from a later load, or from showRewardVideo. Each SQVideo is built with the static
 * AdSdk.mActivity and the code id of the inherited rewardVideoBean, and it fetches right after
 * creation and again after each full play. Ready and failed events set the inherited load flags,
 * while play completion and close go to showRewardVideoCallBack.
 */
package com.elrevan.ad.lenven;

import android.app.Activity;
import android.app.Application;

import com.shenqi.sdk.listener.IInitListener;
import com.shenqi.sdk.listener.VideoListener;
import com.shenqi.sqsdk.SQInit;
import com.shenqi.sqsdk.SQVideo;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ad.AdSdk;
import com.elrevan.ad.BaseAd;
import com.elrevan.ad.bean.AdConfig;
import com.elrevan.ad.bean.RewardVideoBean;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;
import com.elrevan.utils.WSLog;

public class LenvenAD extends BaseAd {
    public final static String TAG = "elrevanAD_LenvenAD";
    /**
     * Null until initVideo runs; showRewardVideo and onDestroy check for this.
     */
    SQVideo sqVideo;
    /**
     * Set as soon as SQInit.Init is called, before onInit answers. Every later load takes the
     * fetch branch, which creates the video object first if onInit has not.
     */
    boolean isInit = false;

    @Override
    public void init(Application mContext, AdConfig adConfig) {
        super.init(mContext, adConfig);
        // Unlike the other adapters, which set 2, this one sets 1.
        advertisers = 1;
        SQInit.setDebugModel(false);
    }

    @Override
    public void loadRewardVideoAd(Activity mActivity, RewardVideoBean bean, ElreVanCallBack elreVanCallBack) {
        super.loadRewardVideoAd(mActivity, bean, elreVanCallBack);
        if (!isInit) {
            // Reads the code id from the rewardVideoBean field rather than the bean parameter.
            // Only code 0 from onInit leads to creating the video object.
            SQInit.Init(mActivity, rewardVideoBean.getCodeId(), new IInitListener() {
                @Override
                public void onInit(int code, String msg) {
                    if (code == 0) {
                        initVideo();
                    }
                    WSLog.i(TAG, "msg=" + msg);
                }
            });
            // Set right after the call, so a second load before onInit answers goes to the
            // creation branch instead of calling Init again.
            isInit = true;
        } else if (sqVideo == null) {
            // onInit has not created the video object yet (or reported a failure): create it on
            // demand, as showRewardVideo does; initVideo starts the fetch.
            initVideo();
        } else {
            // This branch runs on every load after the first Init call.
            sqVideo.fetcgedVideo();
        }

    }

    private void initVideo() {
        // 初始化视频广告
        // activity为宿主Activity对象
        try {
            // Built with the static AdSdk.mActivity rather than a passed-in Activity, so that
            // field must be set before this runs.
            sqVideo = new SQVideo(AdSdk.mActivity, rewardVideoBean.getCodeId(), new VideoListener() {

                @Override
                public void onVideoAdReady() {
                    // Only ready and failed update the load flags; no load callback is sent from
                    // this listener.
                    rewardVideoAdIsLoad = true;
                    rewardVideoAdIsLoading = false;
                    WSLog.i(TAG, "onVideoAdReady");
                    //当视频广告加载成功时，会回调这个接口，此时可播放视频广告。
                }

                @Override
                public void onVideoAdFailed(String error) {
                    rewardVideoAdIsLoad = false;
                    rewardVideoAdIsLoading = false;
                    WSLog.i(TAG, "onVideoAdFailed>>>>" + error);
                    //没有获取到广告、广告异常，广告错误信息
                }

                @Override
                public void onVideoAdPlayFailed(String error) {
                    // A play failure is only logged; showRewardVideoCallBack gets nothing for it.
                    WSLog.i(TAG, "onVideoAdPlayFailed>>>>" + error);
                    //当视频广告播放不成功时，会回调这个接口
                }

                @Override
                public void onVideoAdPlayComplete() {
                    // After a full play the listener starts fetching the next ad, so a later show
                    // may find one ready without another load.
                    callBack(showRewardVideoCallBack, ResultCode.AdEncouragPlayCompletion);
                    WSLog.i(TAG, "onVideoAdPlayComplete");
                    //广告播放完成（没有中途关闭），如果需要这里会回调
                    sqVideo.fetcgedVideo();
                }

                @Override
                public void onVideoAdClose() {
                    WSLog.i(TAG, "onVideoAdClose");
                    callBack(showRewardVideoCallBack, ResultCode.AdEncouragClose);
                    //广告被关闭时
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fetch follows construction, so each initVideo call both creates the object and
        // starts loading it.
        sqVideo.fetcgedVideo();
    }

    @Override
    public void showRewardVideo(Activity activity, ElreVanCallBack elreVanCallBack) {
        super.showRewardVideo(activity, elreVanCallBack);
        showRewardVideoCallBack = elreVanCallBack;
        // Creates the object on demand when neither onInit nor a load has done so.
        if (sqVideo == null) {
            initVideo();
        }
        if (sqVideo.isVideoReady()) {
            WSLog.i(TAG, "sqVideo.isVideoReady()>>>>true");
            sqVideo.playVideoAd(activity);
            // AdEncouragShow is sent here right after playVideoAd, because the listener has no
            // show event of its own.
            callBack(showRewardVideoCallBack, ResultCode.AdEncouragShow);
            //播放广告
        } else {
            WSLog.i(TAG, "sqVideo.isVideoReady()>>>>false");
            // When no ad is ready, the caller gets ERROR directly, and no fetch is started here.
            WSCallBackUtil.callBack(elreVanCallBack, ResultCode.ERROR, "没有可用广告");
        }

    }

    @Override
    public void onCreate(Activity mActivity) {
        super.onCreate(mActivity);
    }

    @Override
    public void onDestroy(Activity mActivity) {
        super.onDestroy(mActivity);
        // Releases the SDK video object with the host Activity; the null check covers the case
        // where none was ever created.
        if (sqVideo != null) {
            sqVideo.onDestory();
        }
    }
}
