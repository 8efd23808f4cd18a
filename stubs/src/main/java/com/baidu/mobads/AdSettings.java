/*
 * Stand-in for Baidu's ad settings (outside code, not available here): the stand-in ads need no
 * https choice.
 */
package com.baidu.mobads;

public class AdSettings {

    public static void setSupportHttps(boolean support) {
    }
}
