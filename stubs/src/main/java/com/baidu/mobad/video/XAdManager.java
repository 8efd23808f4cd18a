/*
 * Stand-in for Baidu's video ad manager (outside code, not available here): the stand-in ads need
 * nothing from the app id it is given.
 */
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {

    public static XAdManager getInstance(Context context) {
        return new XAdManager();
    }

    public void setAppSid(String appSid) {
    }
}
