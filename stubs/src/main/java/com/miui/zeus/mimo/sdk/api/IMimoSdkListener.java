/*
 * Stand-in for the Mimo SDK's init listener (outside code, not available here).
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {

    void onSdkInitSuccess();

    void onSdkInitFailed();
}
