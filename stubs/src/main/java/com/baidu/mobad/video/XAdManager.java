/*
 * Stand-in for Baidu's video ad manager (outside code, not available here): keeps the app id it is
 * given; the stand-in ads need nothing more from it.
 */
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {

    private static XAdManager instance;

    private String appSid;

    public static XAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new XAdManager();
        }
        return instance;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }
}
