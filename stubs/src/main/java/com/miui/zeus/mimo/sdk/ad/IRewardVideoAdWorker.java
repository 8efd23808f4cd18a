/*
 * Stand-in for the Mimo SDK's reward video worker (outside code, not available here).
 */
package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

public interface IRewardVideoAdWorker {

    void setListener(MimoRewardVideoListener listener);

    void load();

    void show();
}
