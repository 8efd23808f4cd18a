/*
 * Stand-in for the Shenqi SDK's video listener (outside code, not available here).
 */
package com.shenqi.sdk.listener;

public interface VideoListener {

    void onVideoAdReady();

    void onVideoAdFailed(String error);

    void onVideoAdPlayFailed(String error);

    void onVideoAdPlayComplete();

    void onVideoAdClose();
}
