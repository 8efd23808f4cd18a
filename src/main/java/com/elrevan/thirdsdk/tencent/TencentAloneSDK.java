/*
 * Logs in through LoginController with only member_level set, holding the given login type as a
 * decimal string, and passes false as wsLogin's flag. The callback is BaseSdk's static login
 * listener, which stays null until addLoginListener has run.
 */
package com.elrevan.thirdsdk.tencent;

import android.app.Activity;

import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.login.only.LoginController;
import com.elrevan.thirdsdk.BaseSdk;

/**
 * 腾讯单独登录: loginType 为 member_level (见 LoginController)
 */
public class TencentAloneSDK {

    public static void login(Activity activity, int loginType) {
        ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
        loginRequest.setMember_level(String.valueOf(loginType));
        LoginController.getInstance().wsLogin(activity, false, loginRequest, BaseSdk.elreVanLoginCallBack);
    }
}
