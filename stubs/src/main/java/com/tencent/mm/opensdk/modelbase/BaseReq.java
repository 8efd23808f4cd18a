/*
 * Stand-in for the WeChat OpenSDK's request base (outside code, not available here): a request an
 * app sends to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty here. The OpenSDK's BaseReq holds transaction and openId.
 */
public abstract class BaseReq {
}
