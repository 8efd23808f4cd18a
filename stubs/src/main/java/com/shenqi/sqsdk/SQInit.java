/*
 * Stand-in for the Shenqi SDK's start (outside code, not available here): init succeeds (code 0),
 * reported later on the main looper.
 */
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.shenqi.sdk.listener.IInitListener;

public class SQInit {

    public static void setDebugModel(boolean debug) {
    }

    public static void Init(Activity activity, String appId, final IInitListener listener) {
        // appId is not checked; the code is always 0, success.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0, "init success");
            }
        });
    }
}
