/*
 * Reads the device id through TelephonyManager in one static call.
 */
package com.elrevan.init.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取 IMEI, 没有权限或系统不允许时返回 ""
 */
public class WSImeiUtil {

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs phone-state permission and throws SecurityException when it is
            // denied; the catch turns any such failure into the empty string.
            String imei = telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
