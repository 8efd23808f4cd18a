/*
 * Stand-in for Baidu's ad SDK start (outside code, not available here): init succeeds at once.
 */
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {

    public static void init(Context context) {
    }
}
