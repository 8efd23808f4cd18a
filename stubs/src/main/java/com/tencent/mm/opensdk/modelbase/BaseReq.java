/*
 * Stand-in for the WeChat OpenSDK's request base (outside code, not available here): a request an
 * app sends to WeChat; getType() tells which kind it is.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
