package com.elrevan.utils;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;

/**
 * ResultCode 转为 SDK 回调, 回调为空时不处理
 */
public class WSCallBackUtil {

    public static void callBack(ElreVanCallBack callBack, ResultCode resultCode) {
        callBack(callBack, resultCode, resultCode.getMsg());
    }

    public static void callBack(ElreVanCallBack callBack, ResultCode resultCode, String msg) {
        if (callBack != null) {
            ElreVanResult result = new ElreVanResult();
            result.code = resultCode.getCode();
            result.msg = msg;
            callBack.onFinshed(result);
        }
    }
}
