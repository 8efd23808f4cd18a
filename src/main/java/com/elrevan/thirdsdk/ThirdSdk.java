/*
 * Sends other channels' payments straight to OnlyPayUtils.wsDoPay, creating a fresh OnlyPayUtils
 * instance for each call.
 */
package com.elrevan.thirdsdk;

import android.app.Activity;

import com.elrevan.ElreVanCallBack;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.paysdk.only.OnlyPayUtils;

/**
 * 其他渠道直接走 SDK 支付
 */
public class ThirdSdk {

    public static void wsThirdPay(Activity activity, boolean isShowLoading, WSPayBeanRequest wsPayBeanRequest, ElreVanCallBack callBack) {
        new OnlyPayUtils(activity).wsDoPay(activity, isShowLoading, wsPayBeanRequest, callBack);
    }
}
