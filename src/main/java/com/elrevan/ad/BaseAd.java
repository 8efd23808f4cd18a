package com.elrevan.ad;

import android.app.Activity;
import android.app.Application;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ad.bean.AdConfig;
import com.elrevan.ad.bean.RewardVideoBean;
import com.elrevan.utils.ResultCode;

/**
 * 广告提供商基类
 */
public class BaseAd  {
    public static final String TAG = "elrevanAD";

    /**
     * 激励视频
     */
    public static final int rewardVideoAdType = 1;

    /**
     * 广告提供商ID
     */
    public int advertisers;
    /**
     * 有没有初始化成功
     */
    boolean isInit = false;

    /**
     * 是否加载成功
     */
    protected boolean rewardVideoAdIsLoad = false;

    /**
     * 是否在加载中
     */
    protected boolean rewardVideoAdIsLoading = false;

    /**
     * 是否 init 的时候加载广告
     */
    protected boolean isInitLoadRewardVideoAd = true;
    /**
     * 当前Activty
     */
    protected Activity mActivity;
    /***
     * SDK回调
     */
    protected ElreVanCallBack showRewardVideoCallBack;

    /**
     * 广告配置信息实体类
     */
    public static RewardVideoBean rewardVideoBean;

    /**
     * 初始化广告
     * @param application
     * @param adBean 开发者广告信息
     */
    public void init(Application application, AdConfig adBean) {
        isInit = true;
        // rewardVideoBean is static, so each provider's init replaces it. After AdSdk's init loop
        // it holds the last config's app and code.
        rewardVideoBean = new RewardVideoBean();
        rewardVideoBean.setAppId(adBean.getAppId());
        rewardVideoBean.setAppName(adBean.getAppName());
        // If several reward-type codes exist, the last one wins. With none, codeId stays unset.
        for (AdConfig.AppCode appCode : adBean.getAppCode()) {
            if (appCode.getType() == BaseAd.rewardVideoAdType) {
                rewardVideoBean.setCodeId(appCode.getCodeId());
            }
        }
    }


    /**
     * 加载激励视频
     * @param context
     * @param adBean 开发者给的广告信息
     * @param callBack
     */
    public void loadRewardVideoAd(Activity context, RewardVideoBean adBean,ElreVanCallBack callBack) {
        // Overrides should keep this flag set, because AdSdk.isReady starts a new load only while
        // it is false.
        rewardVideoAdIsLoading = true;
    }

    /**
     * 展示激励视频
     * @param activity
     * @param rewardVideoCallBack
     */
    public void showRewardVideo(Activity activity, ElreVanCallBack rewardVideoCallBack) {
        // Keeps the activity for the behavior reports sent from callBack.
        mActivity = activity;
    }


    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onPause(Activity mActivity) {
    }


    public void onResume(Activity mActivity) {
    }

    public void onDestroy(Activity mActivity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){

    }

    /**
     * ResultCode 转为 SDK回调
     * @param callBack
     * @param resultCode
     */
    public void callBack(ElreVanCallBack callBack,ResultCode resultCode){


        // Maps provider result codes to behavior reports: show start, play completion, click,
        // close and early close. Other codes are not reported. Reporting runs before the caller is
        // notified.
        if(resultCode != null){
            switch (resultCode){
                case AdEncouragClick:
                    AdSdkNet.behavior(mActivity,AdSdkNet.BEHAVIOR_CLICK, advertisers);
                    break;
                case AdEncouragPlayCompletion:
                    AdSdkNet.behavior(mActivity,AdSdkNet.BEHAVIOR_PLAY, advertisers);
                    break;
                case AdEncouragClose:
                case AdEncouragNoPlayClose:

                    AdSdkNet.behavior(mActivity,AdSdkNet.BEHAVIOR_CLOSE, advertisers);
                    break;
                case AdEncouragShow:
                    AdSdkNet.behavior(mActivity,AdSdkNet.BEHAVIOR_START, advertisers);
                    break;

            }
        }

        // resultCode must be non-null whenever a callback is passed.
        if (callBack != null) {
            ElreVanResult elreVanResult = new ElreVanResult();
            elreVanResult.code = resultCode.getCode();
            elreVanResult.msg = resultCode.getMsg();
            callBack.onFinshed(elreVanResult);
        }
    }


}
