/*
 * Stand-in for the Shenqi SDK's video ad (outside code, not available here): there is no ad server
 * or player here. fetcgedVideo() reports a video ready; playVideoAd() of a ready video (its caller
 * checks isVideoReady() first) plays through completion and close and uses the video up. Every
 * event comes later, on the main looper. After onDestory() nothing more is reported.
 */
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.shenqi.sdk.listener.VideoListener;

public class SQVideo {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoListener listener;
    private boolean ready = false;

    /**
     * posId is ignored.
     */
    public SQVideo(Activity activity, String posId, VideoListener listener) {
        this.listener = listener;
    }

    public void fetcgedVideo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onVideoAdReady();
            }
        });
    }

    public boolean isVideoReady() {
        return ready;
    }

    /**
     * The ready flag is not checked, so onVideoAdPlayFailed and onVideoAdFailed are never sent
     * here.
     */
    public void playVideoAd(Activity activity) {
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdPlayComplete();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdClose();
            }
        });
    }

    public void onDestory() {
        mainHandler.removeCallbacksAndMessages(null);
        ready = false;
    }
}
