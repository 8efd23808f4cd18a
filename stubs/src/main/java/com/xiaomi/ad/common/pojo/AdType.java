/*
 * Stand-in for the Xiaomi ad SDK's ad types (outside code, not available here): the reward video
 * type is the one used.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_REWARDED_VIDEO
}
