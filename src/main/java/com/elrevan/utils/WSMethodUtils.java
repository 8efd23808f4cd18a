/*
 * Asks PackageManager for the package's info and treats NameNotFoundException as not installed.
 */
package com.elrevan.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 判断微信是否安装
 */
public class WSMethodUtils {

    public static boolean isWeixinAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
