/*
 * Stand-in for the Mimo SDK's ad worker factory (outside code, not available here): there is no ad
 * server or player here. A worker's load() reports one ad loaded (or a failure, where a test asks
 * for it); show() of a loaded ad plays through present, video start, video complete, reward and
 * dismissed, and uses the ad up; show() without one reports a failure. Every event comes later, on
 * the main looper.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    /** Set only by a test: creating a worker throws; a worker's load() reports a failure (no fill). */
    public static boolean failCreate, failLoad;

    /**
     * positionId and adType are ignored; each call gives a new worker.
     */
    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String positionId, AdType adType) {
        if (failCreate) {
            throw new IllegalStateException("worker not created");
        }
        return new RewardVideoAdWorker();
    }

    static class RewardVideoAdWorker implements IRewardVideoAdWorker {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private MimoRewardVideoListener listener;
        private boolean loaded = false;

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void load() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (failLoad) {
                        listener.onAdFailed("no fill");
                        return;
                    }
                    loaded = true;
                    // Always exactly one ad here; the real SDK reports the count it fetched.
                    listener.onAdLoaded(1);
                }
            });
        }

        @Override
        public void show() {
            if (!loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed("no ad loaded");
                    }
                });
                return;
            }
            loaded = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdPresent();
                }
            });
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoStart();
                }
            });
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoComplete();
                }
            });
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStimulateSuccess();
                }
            });
            // onAdClick and onVideoPause are never sent here, since no user touches a real player.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdDismissed();
                }
            });
        }
    }
}
