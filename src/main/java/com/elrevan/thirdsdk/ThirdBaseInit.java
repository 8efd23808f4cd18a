/*
 * Lazily creates a single BaseSdk on the first getBase call and always reports the elrevan
 * channel.
 */
package com.elrevan.thirdsdk;

/**
 * 渠道入口: 本工程只有 elrevan 渠道
 */
public class ThirdBaseInit {

    private static BaseSdk baseSdk;

    public static BaseSdk getBase() {
        if (baseSdk == null) {
            baseSdk = new BaseSdk();
        }
        return baseSdk;
    }

    public static ThirdGo getThirdGo() {
        return ThirdGo.elrevan;
    }
}
