/*
 * Both overloads funnel into InitUtils.backError with the enum's code. The one-argument form uses
 * the enum's own message, so LoginCannle gives -6 with its cancel text.
 */
package com.elrevan.utils;

import com.elrevan.ElreVanCallBack;
import com.elrevan.init.InitUtils;

/**
 * ResultCode 转为 SDK 回调, 回调为空时不处理
 */
public class WSCallBackUtil {

    public static void callBack(ElreVanCallBack callBack, ResultCode resultCode) {
        callBack(callBack, resultCode, resultCode.getMsg());
    }

    public static void callBack(ElreVanCallBack callBack, ResultCode resultCode, String msg) {
        InitUtils.backError(callBack, resultCode.getCode(), msg);
    }
}
