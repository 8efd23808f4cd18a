/*
 * Routes the channel's entry points: login, logout, exit, pay, role data, ads and activity
 * lifecycle callbacks. The four listener fields are static, so the last registration serves every
 * instance, and other classes read them directly. Login picks auto-login when a token is saved in
 * the "OnlyLogin" preferences and shows the login dialog otherwise. Logout clears those
 * preferences first. Pay keeps the dialog it creates so that onStop and onRestart can forward to
 * it; most other lifecycle hooks are empty.
 */
package com.elrevan.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ad.AdSdk;
import com.elrevan.dot.DotSDK;
import com.elrevan.init.InitUtils;
import com.elrevan.init.common.bean.ThirdInitBean;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.login.dialog.AutoLoginDialog;
import com.elrevan.login.dialog.LoginMainDialog;
import com.elrevan.login.hepler.WSQQLoginHelper;
import com.elrevan.paysdk.only.OnlyPayUtils;
import com.elrevan.paysdk.view.ElreVanPayDialog;
import com.elrevan.utils.WSSharedPreferencesHelper;

/**
 * elrevan 渠道: 登录、注销、退出、支付、广告及生命周期
 */
public class BaseSdk {

    /**
     * Static and public, so TencentAloneSDK reads this directly, and registering again replaces
     * the earlier listener for every caller.
     */
    public static ElreVanCallBack elreVanLoginCallBack;
    public static ElreVanCallBack elreVanPayCallBack;
    public static ElreVanCallBack elreVanLogoutCallBack;
    public static ElreVanCallBack elreVanExitCallBack;
    // 保留支付弹窗, H5支付返回时 onStop/onRestart 交给它查询订单
    private ElreVanPayDialog elreVanPayDialog;

    /**
     * Login and logout hand the dialogs whichever reference is stored when they run.
     */
    public void addLoginListener(ElreVanCallBack callBack) {
        elreVanLoginCallBack = callBack;
    }

    public void addLogoutListener(ElreVanCallBack callBack) {
        elreVanLogoutCallBack = callBack;
    }

    public void addExitListener(ElreVanCallBack callBack) {
        elreVanExitCallBack = callBack;
    }

    public void addPayListener(ElreVanCallBack callBack) {
        elreVanPayCallBack = callBack;
    }

    public void login(Activity activity) {
        // When isOkInit is false, no dialog is created and no callback is made here.
        if (!InitUtils.isOkInit(activity)) {
            return;
        }
        String token = WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).get("token", "");
        // An empty or missing token (default "") selects the full login dialog. Any stored token,
        // even a stale one, goes to AutoLoginDialog first.
        if (!TextUtils.isEmpty(token)) {
            AutoLoginDialog autoLoginDialog = new AutoLoginDialog(activity);
            autoLoginDialog.addLoginListener(elreVanLoginCallBack);
            autoLoginDialog.show();
        } else {
            LoginMainDialog loginMainDialog = new LoginMainDialog(activity);
            loginMainDialog.addLoginListener(elreVanLoginCallBack);
            loginMainDialog.show();
        }
    }

    public void logout(Activity activity) {
        // 与切换账号相同: 清除保存的用户id、昵称和token
        WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("weuser_id", "");
        WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("nickName", "");
        WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("token", "");
        // The logout listener gets 200 before the login dialog appears; the step is skipped when
        // no listener is registered.
        if (elreVanLogoutCallBack != null) {
            ElreVanResult result = new ElreVanResult();
            result.code = 200;
            result.msg = "注销成功";
            elreVanLogoutCallBack.onFinshed(result);
        }
        // Unlike login, logout skips the saved-token branch and always shows the full login
        // dialog.
        LoginMainDialog loginMainDialog = new LoginMainDialog(activity);
        loginMainDialog.addLoginListener(elreVanLoginCallBack);
        loginMainDialog.show();
    }

    public void exit(Activity activity) {
        // 渠道没有自己的退出页面
        if (elreVanExitCallBack != null) {
            ElreVanResult result = new ElreVanResult();
            result.code = 100;
            result.msg = "退出";
            elreVanExitCallBack.onFinshed(result);
        }
    }

    public void pay(Activity activity, WSPayBeanRequest wsPayBeanRequest) {
        // Each call replaces the earlier dialog, so only the latest payment receives onStop and
        // onRestart.
        elreVanPayDialog = new ElreVanPayDialog(activity);
        OnlyPayUtils.getProductInfo(activity, true, wsPayBeanRequest, elreVanPayDialog, elreVanPayCallBack);
    }

    public void submitRoleData(Activity activity, ThirdInitBean thirdInitBean) {
        // Only a non-empty game role id is forwarded to DotSDK; an empty one leaves the previous
        // id in place.
        if (!TextUtils.isEmpty(thirdInitBean.getGameRoleId())) {
            DotSDK.getInstance(activity).setUserId(thirdInitBean.getGameRoleId());
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the QQ login helper without filtering by
        // requestCode.
        WSQQLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Always false: the channel consumes neither back presses nor key events.
     */
    public boolean onBackPressed(Activity activity) {
        return false;
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
        // The dialog is null until the first pay call, so lifecycle events before any payment do
        // nothing.
        if (elreVanPayDialog != null) {
            elreVanPayDialog.onStop(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (elreVanPayDialog != null) {
            elreVanPayDialog.onReStart(activity);
        }
    }

    public void onDestroy(Activity activity) {
    }

    /******************************************************************/
    /** 广告: 用保存的 weuser_id 展示 */
    public void AdVideoShow(Activity activity, String ad_id, ElreVanCallBack elreVanCallBack) {
        // All four ad methods make the same call: ad_id, the saved weuser_id and an empty string
        // go to showAd.
        AdSdk.getInstance().showAd(activity, ad_id, getUserId(activity), "", elreVanCallBack);
    }

    public void AdIntersititialShow(Activity activity, String ad_id, ElreVanCallBack elreVanCallBack) {
        AdSdk.getInstance().showAd(activity, ad_id, getUserId(activity), "", elreVanCallBack);
    }

    public void AdBannerShow(Activity activity, String ad_id, ViewGroup view, ElreVanCallBack elreVanCallBack) {
        AdSdk.getInstance().showAd(activity, ad_id, getUserId(activity), "", elreVanCallBack);
    }

    public void AdSplashShow(Activity activity, String ad_id, ViewGroup view, ElreVanCallBack elreVanCallBack) {
        AdSdk.getInstance().showAd(activity, ad_id, getUserId(activity), "", elreVanCallBack);
    }

    private String getUserId(Activity activity) {
        // Returns "" when nobody is logged in or after logout, so ads are then requested with an
        // empty user id.
        return WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).get("weuser_id", "");
    }
}
