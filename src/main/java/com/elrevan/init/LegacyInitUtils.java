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

/**
 * Utility class for initializing and configuring the SDK.
 * Handles reading metadata from the AndroidManifest.xml and managing initialization errors.
 */
public class LegacyInitUtils {

    // Constants for metadata keys in AndroidManifest.xml
    public static final String APP_SECRET_KEY = "WS_APP_SECRET";
    public static final String APP_ID_KEY = "WS_APP_ID";
    public static final String WX_APP_ID_KEY = "WX_APP_ID";
    public static final String WX_APP_SECRET_KEY = "WX_APP_SECRET";
    public static final String WX_CALLBACK_URL_KEY = "WX_CALLBACK_URL";
    public static final String QQ_APP_ID_KEY = "QQ_APP_ID";
    public static final String GAME_ID_KEY = "WS_GAME_ID";
    public static final String CHANNEL_ID_KEY = "WS_CHANNEL_ID";
    public static final String ORIENTATION_KEY = "WS_APP_ORIENTATION";
    public static final String WX_SDK_TYPE_KEY = "WX_SDK_TYPE";

    /**
     * Reads initialization data from the AndroidManifest.xml metadata.
     *
     * @param context  Application context
     * @param initData WSInitBean (unused in this method)
     * @return InitBean populated with data from metadata
     * @throws PackageManager.NameNotFoundException If package information isn't found
     */
    public static InitBean getInitBeanData(Context context, WSInitBean initData)
            throws PackageManager.NameNotFoundException {
        InitBean initBean = new InitBean();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_META_DATA
        );
        if (applicationInfo.metaData == null) {
            applicationInfo.metaData = new Bundle();
        }

        try {
            if (applicationInfo.metaData.containsKey(APP_ID_KEY)) {
                initBean.setApp_id(applicationInfo.metaData.get(APP_ID_KEY).toString());
            }

            if (applicationInfo.metaData.containsKey(CHANNEL_ID_KEY)) {
                initBean.setChannelId(applicationInfo.metaData.get(CHANNEL_ID_KEY).toString());
            }

            if (applicationInfo.metaData.containsKey(WX_CALLBACK_URL_KEY)) {
                initBean.setCallback_url(applicationInfo.metaData.get(WX_CALLBACK_URL_KEY).toString());
            }

            if (applicationInfo.metaData.containsKey(APP_SECRET_KEY)) {
                initBean.setApp_secret(applicationInfo.metaData.get(APP_SECRET_KEY).toString());
            }

            if (applicationInfo.metaData.containsKey(WX_APP_ID_KEY)) {
                initBean.setWx_app_id(applicationInfo.metaData.get(WX_APP_ID_KEY).toString());
            }

            if (applicationInfo.metaData.containsKey(WX_APP_SECRET_KEY)) {
                initBean.setWx_app_secret(applicationInfo.metaData.get(WX_APP_SECRET_KEY).toString());
            }

            if (applicationInfo.metaData.containsKey(ORIENTATION_KEY)) {
                initBean.setOrientation(applicationInfo.metaData.getBoolean(ORIENTATION_KEY));
            } else {
                initBean.setOrientation(true);
            }

            if (applicationInfo.metaData.containsKey(QQ_APP_ID_KEY)) {
                initBean.setQq_app_id(applicationInfo.metaData.getInt(QQ_APP_ID_KEY) + "");
            }


            if (applicationInfo.metaData.containsKey(GAME_ID_KEY)) {
                initBean.setGame_id(applicationInfo.metaData.get(GAME_ID_KEY).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return initBean;
    }



    /**
     * Validates SDK initialization and configuration.
     * Checks that the login bean and its required parameters are set.
     *
     * @param activity Activity context to use for error display
     * @return false if a required configuration is missing, true otherwise
     */
    public static boolean isOkInit(Context activity) {
        try {
            // Get resource IDs for error messages
            int errorResId = MyResource.getStringID("ws_user_payinit_error");
            int errorMarketResId = MyResource.getStringID("ws_user_login_error_market");
            int errorAppIdResId = MyResource.getStringID("ws_user_login_error_appid");
            int errorAppSecretResId = MyResource.getStringID("ws_user_login_error_appsecret");
            MyResource.getStringID("ws_user_login_error_init");

            // Check for initialization data
            if (ElrevanSDK.getInstance().mloginBean == null) {
                callError(activity, errorResId);
                return false;
            }

            // Check for required parameters
            if (TextUtils.isEmpty(ElrevanSDK.getInstance().mloginBean.getChannelId())) {
                callError(activity, errorMarketResId);
                return false;
            }

            if (TextUtils.isEmpty(ElrevanSDK.getInstance().mloginBean.getApp_id())) {
                callError(activity, errorAppIdResId);
                return false;
            }

            if (TextUtils.isEmpty(ElrevanSDK.getInstance().mloginBean.getApp_secret())) {
                callError(activity, errorAppSecretResId);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Displays an error message toast to the user.
     *
     * @param activity   Activity context
     * @param messageResId Resource ID of the error message
     */
    public static void callError(Context activity, int messageResId) {
        Toast.makeText(activity, activity.getResources().getString(messageResId), Toast.LENGTH_LONG).show();
    }

    /**
     * Invokes callback with default error parameters.
     *
     * @param callback ElreVanCallBack to notify of error
     */
    public static void backError(ElreVanCallBack callback) {
        backError(callback, -1, "");
    }

    /**
     * Invokes callback with specified error parameters.
     *
     * @param callback ElreVanCallBack to notify
     * @param code     Error code
     * @param message  Error message
     */
    public static void backError(ElreVanCallBack callback, int code, String message) {
        try {
            if (callback != null) {
                ElreVanResult result = new ElreVanResult();
                result.code = code;

                if (TextUtils.isEmpty(message)) {
                    result.msg = "";
                } else {
                    result.msg = message;
                }

                callback.onFinshed(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
