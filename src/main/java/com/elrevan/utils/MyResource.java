/*
 * Looks up resource ids by name and type through getIdentifier on the SDK's stored context, so the
 * SDK must hold a context before any call. getIdentifier returns 0 for an unknown name, which
 * callers must check before using the id.
 */
package com.elrevan.utils;

import android.content.Context;

import com.elrevan.ElrevanSDK;

/**
 * 按名字查找资源 id (SDK 的 context)
 */
public class MyResource {

    public static int getStringID(String name) {
        return getId(name, "string");
    }

    public static int getStyleID(String name) {
        return getId(name, "style");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewID(String name) {
        return getId(name, "id");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getColorID(String name) {
        return getId(name, "color");
    }

    private static int getId(String name, String type) {
        Context context = ElrevanSDK.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
