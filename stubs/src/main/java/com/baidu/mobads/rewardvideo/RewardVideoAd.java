/*
 * Stand-in for Baidu's reward video ad (outside code, not available here): there is no ad server
 * or player here. load() reports the video downloaded; show() of a downloaded video plays through
 * show, completion and close (fully played), and the video stays ready, as its caller expects;
 * show() without one reports a failure. Every event comes later, on the main looper.
 */
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RewardVideoAdListener listener;
    private boolean ready = false;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("no video downloaded");
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.playCompletion();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // playScale is always 1 here; Baidu reports the fraction actually watched.
                listener.onAdClose(1f);
            }
        });
    }

    /**
     * Empty here, as nothing plays, where Baidu pauses its player.
     */
    public void pause() {
    }

    public void resume() {
    }
}
