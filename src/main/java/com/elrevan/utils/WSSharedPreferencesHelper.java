/*
 * Wraps one named preferences file. getInstance builds a new wrapper on every call, but all
 * wrappers for one name read and write the same file. Values are stored through toString, so the
 * number 5 is stored and read back as "5".
 */
package com.elrevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写, 值以字符串保存
 */
public class WSSharedPreferencesHelper {

    private SharedPreferences sharedPreferences;

    private WSSharedPreferencesHelper(Context context, String name, int mode) {
        sharedPreferences = context.getSharedPreferences(name, mode);
    }

    public static WSSharedPreferencesHelper getInstance(Context context, String name, int mode) {
        return new WSSharedPreferencesHelper(context, name, mode);
    }

    // 保存值的字符串形式, 值为空时删除该 key
    public void put(String key, Object value) {
        // apply writes to disk asynchronously but updates memory at once, so a following get sees
        // the new value.
        sharedPreferences.edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public String get(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }
}
