/*
 * Stateless helpers for assets, threads, package info, reflection, screen metrics and phone-number
 * format.
 */
package com.elrevan.utils;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class WSUtils {

    /**
     * 读取 assets 文件, 任何失败 (包括 context 为空) 返回 ""
     */
    public static String getFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // Decoding once at the end keeps multibyte UTF-8 characters intact across 1024-byte
            // buffer boundaries.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMainThread() {
        // A thread with no Looper has a null myLooper, so it is never reported as the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static String getVersionName(Context context) {
        try {
            // versionName is returned as found, even when null; any lookup failure gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 对象转 Map: 字段名为 key, 只取不为空的字段
     */
    public static Map objectToMap(Object obj) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        // getDeclaredFields covers only the object's own class, so inherited fields are left out.
        // Static fields and synthetic ones, such as an inner class's outer-instance reference, are
        // skipped.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // setAccessible lets private fields be read as well.
            field.setAccessible(true);
            Object value = field.get(obj);
            if (value != null) {
                map.put(field.getName(), value);
            }
        }
        return map;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 大陆手机号: 1 开头的 11 位数字
    public static boolean isPhone(String phone) {
        // Pattern.matches must match the whole string, so "1" plus ten digits passes, while
        // spaces, a country prefix or a twelfth digit fail. A null phone throws
        // NullPointerException.
        return Pattern.matches("^1\\d{10}$", phone);
    }
}
