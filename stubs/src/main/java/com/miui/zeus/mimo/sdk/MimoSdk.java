/*
 * Stand-in for the Mimo (Xiaomi) ad SDK's start (outside code, not available here): init succeeds,
 * reported later on the main looper; the stage (test environment) switch changes nothing here.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {

    public static void setStageOn() {
    }

    public static void init(Context context, String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        // The ids and keys are not checked, and onSdkInitFailed is never called here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitSuccess();
            }
        });
    }
}
