/*
 * Stand-in for Baidu's ad view (outside code, not available here): only its app id registration is
 * used; the id is kept.
 */
package com.baidu.mobads;

import android.content.Context;

public class AdView {

    static String appSid;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }
}
