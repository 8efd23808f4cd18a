/*
 * Stand-in for Mobgi's ad SDK start (outside code, not available here): init succeeds, reported
 * later on the main looper.
 */
package com.mobgi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobgiAds {

    public interface InitCallback {
        void onSuccess();

        void onError(Throwable error);
    }

    public static void init(Context context, String key, final InitCallback callback) {
        // The key is not checked and onError is never called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
