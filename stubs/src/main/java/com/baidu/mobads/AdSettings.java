/*
 * Stand-in for Baidu's ad settings (outside code, not available here): the https choice is kept.
 */
package com.baidu.mobads;

public class AdSettings {

    static boolean supportHttps;

    public static void setSupportHttps(boolean support) {
        supportHttps = support;
    }
}
