/*
 * Stand-in for the WeChat OpenSDK's answer base (outside code, not available here): WeChat's
 * answer to a request, errCode 0 for success, -2 cancelled.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /**
     * Only errCode is kept. The OpenSDK's BaseResp also carries errStr, transaction and openId.
     */
    public int errCode;
}
