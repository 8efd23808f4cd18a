/*
 * Stand-in for Baidu's ad view (outside code, not available here): only its app id registration is
 * used, and the stand-in ads need nothing from it.
 */
package com.baidu.mobads;

import android.content.Context;

public class AdView {

    public static void setAppSid(Context context, String sid) {
    }
}
