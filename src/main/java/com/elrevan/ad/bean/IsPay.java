/*
 * Single public int, read and written directly without accessors.
 */
package com.elrevan.ad.bean;

/**
 * 激励视频付费: 0 is not paid.
 */
public class IsPay {
    public int isPay;
}
