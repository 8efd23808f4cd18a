/*
 * Stand-in for the Shenqi SDK's init listener (outside code, not available here): code 0 is success.
 */
package com.shenqi.sdk.listener;

public interface IInitListener {

    void onInit(int code, String msg);
}
