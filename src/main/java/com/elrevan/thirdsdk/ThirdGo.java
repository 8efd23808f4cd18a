/*
 * Channel kinds; ThirdBaseInit.getThirdGo only ever returns elrevan.
 */
package com.elrevan.thirdsdk;

/**
 * 渠道类型
 */
public enum ThirdGo {
    elrevan,
    vivo_alone
}
