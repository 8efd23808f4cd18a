/*
 * Reads SDK settings from the app's manifest meta-data into an InitBean, checks the required
 * fields of the SDK's shared login bean, and reports failures by toast or by callback.
 * getInitBeanData builds a fresh bean on each call and does not touch the SDK singleton. isOkInit
 * only reads ElrevanSDK.getInstance().mloginBean, so it returns false until that field has been
 * set. backError wraps a code and message into an ElreVanResult for the caller's callback.
 */
package com.elrevan.init;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.InitBean;
import com.elrevan.init.common.bean.WSInitBean;
import com.elrevan.utils.MyResource;

public class InitUtils {

    public static final String WS_APP_SECRET = "WS_APP_SECRET";
    public static final String WS_APP_ID = "WS_APP_ID";
    public static final String WS_CHANNEL_ID = "WS_CHANNEL_ID";
    public static final String WS_APP_ORIENTATION = "WS_APP_ORIENTATION";
    public static final String WX_APP_ID = "WX_APP_ID";
    public static final String WX_APP_SECRET = "WX_APP_SECRET";
    public static final String WX_CALLBACK_URL = "WX_CALLBACK_URL";

    public static final String QQ_APP_ID = "QQ_APP_ID";
    public static final String WS_GAME_ID = "WS_GAME_ID";
    public static final String WX_SDK_TYPE = "WX_SDK_TYPE";

    /**
     * 从配置文件读取appId,channelId
     *
     * @param context
     * @return InitBean
     * @throws PackageManager.NameNotFoundException
     */
    public static InitBean getInitBeanData(Context context, WSInitBean wsInitBean) throws PackageManager.NameNotFoundException {
        InitBean initBean = new InitBean();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // A manifest with no meta-data gives a null Bundle; an empty one makes every containsKey
        // check fail, so the bean keeps its defaults apart from orientation.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // If any read throws, for example toString on a key present with a null value, the
        // remaining keys are skipped and the partly filled bean is still returned.
        try {
            if (info.metaData.containsKey(WS_APP_ID)) {
                // toString turns non-string meta-data into text, so a numeric value stored as
                // Integer 10086 becomes "10086".
                initBean.setApp_id(info.metaData.get(WS_APP_ID).toString());
            }
            if (info.metaData.containsKey(WS_CHANNEL_ID)) {
                initBean.setChannelId(info.metaData.get(WS_CHANNEL_ID).toString());
            }
            if (info.metaData.containsKey(WX_CALLBACK_URL)) {
                initBean.setCallback_url(info.metaData.get(WX_CALLBACK_URL).toString());
            }
            if (info.metaData.containsKey(WS_APP_SECRET)) {
                initBean.setApp_secret(info.metaData.get(WS_APP_SECRET).toString());
            }
            if (info.metaData.containsKey(WX_APP_ID)) {
                initBean.setWx_app_id(info.metaData.get(WX_APP_ID).toString());
            }
            if (info.metaData.containsKey(WX_APP_SECRET)) {
                initBean.setWx_app_secret(info.metaData.get(WX_APP_SECRET).toString());
            }
            if (info.metaData.containsKey(WS_APP_ORIENTATION)) {
                // Bundle.getBoolean returns false when the stored value is not a boolean; when the
                // key is absent, orientation defaults to true.
                initBean.setOrientation(info.metaData.getBoolean(WS_APP_ORIENTATION));
            } else {
                initBean.setOrientation(true);
            }
            if (info.metaData.containsKey(QQ_APP_ID)) {
                // getInt returns 0 when the value is not an Integer, so a string value here yields
                // "0" rather than its text.
                initBean.setQq_app_id(info.metaData.getInt(QQ_APP_ID) + "");
            }

            if (info.metaData.containsKey(WS_GAME_ID)) {
                initBean.setGame_id(info.metaData.get(WS_GAME_ID).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initBean;
    }

    public static boolean isOkInit(Context context) {
        try {
            int errorResId = MyResource.getStringID("ws_user_payinit_error");
            int errorMarketResId = MyResource.getStringID("ws_user_login_error_market");
            int errorAppIdResId = MyResource.getStringID("ws_user_login_error_appid");
            int errorAppSecretResId = MyResource.getStringID("ws_user_login_error_appsecret");
            MyResource.getStringID("ws_user_login_error_init");


            // Checks run in a fixed order (bean, channel, app id, app secret); the first failure
            // shows its own message and stops with false.
            if (ElrevanSDK.getInstance().mloginBean == null) {

                callError(context, errorResId);
                return false;

            }
            if (TextUtils.isEmpty(ElrevanSDK.getInstance().mloginBean.getChannelId())) {

                callError(context, errorMarketResId);
                return false;

            }
            if (TextUtils.isEmpty(ElrevanSDK.getInstance().mloginBean.getApp_id())) {

                callError(context, errorAppIdResId);
                return false;

            }
            if (TextUtils.isEmpty(ElrevanSDK.getInstance().mloginBean.getApp_secret())) {

                callError(context, errorAppSecretResId);
                return false;

            }
        } catch (Exception e) {
            // If a resource lookup or SDK access throws, the exception is printed and the method
            // still falls through to return true.
            e.printStackTrace();
        }

        return true;
    }

    public static void callError(Context context, int resId) {
        // Toast.show needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * 错误回调
     *
     * @param elreVanCallBack
     */
    public static void backError(ElreVanCallBack elreVanCallBack) {
        // Uses code -1 and an empty message.
        backError(elreVanCallBack, -1, "");
    }

    public static void backError(ElreVanCallBack elreVanCallBack, int code, String msg) {
        try {
            // A null callback makes this a no-op; exceptions thrown inside onFinshed are caught
            // and printed.
            if (elreVanCallBack != null) {
                ElreVanResult result = new ElreVanResult();
                result.code = code;
                // Null or empty input both become "", so the callback never receives a null msg.
                if (TextUtils.isEmpty(msg)) {
                    result.msg = "";
                } else {
                    result.msg = msg;
                }
                elreVanCallBack.onFinshed(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
