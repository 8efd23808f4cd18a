/*
 * Joins Build.MODEL and Build.PRODUCT with an underscore, and reads the display height in pixels
 * from the context's resources.
 */
package com.elrevan.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class WSDeviceUtil {

    // 机型和产品名
    public static String getModelAndProduct(Context context) {
        return Build.MODEL + "_" + Build.PRODUCT;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
