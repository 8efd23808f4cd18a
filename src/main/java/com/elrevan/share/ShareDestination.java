/*
 * Each constant carries the package name that ShareController passes to Intent.setPackage to
 * restrict the share.
 */
package com.elrevan.share;

/**
 * 分享目标: 微信或QQ, 各自的应用包名
 */
public enum ShareDestination {
    WX("com.tencent.mm"),
    QQ("com.tencent.mobileqq");

    private final String packageName;

    ShareDestination(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
