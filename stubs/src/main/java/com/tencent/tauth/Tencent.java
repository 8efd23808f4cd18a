/*
 * Stand-in for the QQ SDK's entry point (outside code, not available here): there is no QQ app or
 * QQ server here, so login answers by itself, later on the main looper, with a stable identity for
 * the configured QQ app id: openid and access_token are hashes of the app id, expires_in 90 days.
 * The answer never passes through onActivityResult, so onActivityResultData has nothing to hand on.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    /** 90 days, in seconds */
    static final String EXPIRES_IN = "7776000";

    private QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    /**
     * activity, scope and qrcode are ignored here. The QQ SDK uses scope to pick the permissions
     * it asks for, and it starts QQ or a web login from activity.
     */
    public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode) {
        final String appId = qqToken.getAppId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = hashHex("qq-openid:" + appId);
                Map<String, Object> answer = new HashMap<>();
                answer.put("openid", openId);
                answer.put("access_token", hashHex("qq-token:" + appId + ":" + openId));
                answer.put("expires_in", EXPIRES_IN);
                listener.onComplete(new JSONObject(answer));
            }
        });
        return 0;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** 32 hex digits, the same for the same text (a name-based UUID) */
    static String hashHex(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    }
}
