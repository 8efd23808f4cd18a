/*
 * Stand-in for Mobgi's video ad (outside code, not available here): there is no ad server or
 * player here. The ad loads itself when created; a show of a loaded ad plays through displayed and
 * dismissed (rewarded, unless a test closes it early), after which the ad loads the next video itself. Every event comes later,
 * on the main looper.
 */
package com.mobgi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MobgiVideoAd {

    public interface AdListener {
        void onAdLoaded();

        void onAdLoadFailed(int errCode, String errMsg);

        void onAdDisplayed(String typeName);

        void onAdClicked(String typeName);

        void onAdDismissed(String typeName, boolean isRewarded);

        void onAdError(String typeName, int code, String msg);
    }

    static final String TYPE_NAME = "Video";

    /** Set only by a test: the user closes each video early, so it is dismissed not rewarded. */
    public static boolean closeEarly;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdListener listener;
    private boolean ready = false;

    /**
     * The activity is unused; loading never fails here, so onAdLoadFailed is never sent.
     */
    public MobgiVideoAd(Activity activity, AdListener listener) {
        this.listener = listener;
        loadNext();
    }

    private void loadNext() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded();
            }
        });
    }

    /**
     * blockId is ignored: one flag serves every block.
     */
    public boolean isReady(String blockId) {
        return ready;
    }

    public void show(Activity activity, String blockId) {
        if (!ready) {
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onAdClicked and onAdError are never sent here.
                listener.onAdDisplayed(TYPE_NAME);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed(TYPE_NAME, !closeEarly);
            }
        });
        loadNext();
    }
}
