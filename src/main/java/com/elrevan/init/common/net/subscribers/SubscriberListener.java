/*
 * Result callback for one request: onNext must be written, while onError defaults to logging the
 * throwable.
 */
package com.elrevan.init.common.net.subscribers;

import com.elrevan.utils.WSLog;

/**
 * 请求结果回调, 在主线程调用
 */
public abstract class SubscriberListener<T> {

    /**
     * Receives every parsed 2xx answer, including ones whose code is not 200.
     */
    public abstract void onNext(T t);

    // 通信失败或 HTTP 状态不是 2xx
    public void onError(Throwable e) {
        WSLog.e("elreVanSdk", "request error: " + e);
    }
}
