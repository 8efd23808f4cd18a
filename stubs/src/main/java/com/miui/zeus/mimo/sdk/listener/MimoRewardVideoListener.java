/*
 * Stand-in for the Mimo SDK's reward video listener (outside code, not available here).
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener {

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdLoaded(int size);

    void onStimulateSuccess();

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();
}
