/*
 * Stand-in for the Mimo (Xiaomi) ad SDK's start (outside code, not available here): init succeeds,
 * reported later on the main looper; the stage (test environment) switch is kept.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {

    static boolean stageOn;

    public static void setStageOn() {
        stageOn = true;
    }

    public static void init(Context context, String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitSuccess();
            }
        });
    }
}
