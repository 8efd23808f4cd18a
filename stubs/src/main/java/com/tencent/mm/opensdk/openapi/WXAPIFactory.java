/*
 * Stand-in for the WeChat OpenSDK's API factory (outside code, not available here): the WeChat
 * app is not on this device, so isWXAppInstalled() is false (unless a test sets installed), and
 * registerApp, sendReq and handleIntent hand nothing on (no request reaches WeChat, no answer comes
 * back by itself).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    /** Set only by a test's own call. */
    public static boolean installed;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature and appId are ignored here. The OpenSDK uses checkSignature to verify the
     * WeChat app's signature before talking to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
