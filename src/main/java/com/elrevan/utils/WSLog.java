/*
 * isLogOpen is checked on every info call, so toggling it takes effect at once; error logging is
 * never gated.
 */
package com.elrevan.utils;

import android.util.Log;

import com.elrevan.SdkConfig;

/**
 * SDK 日志: i 只在 SdkConfig.isLogOpen 时输出
 */
public class WSLog {

    public static void i(String tag, String msg) {
        if (SdkConfig.isLogOpen) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
