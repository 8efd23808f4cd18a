/*
 * Exchanges a WeChat OAuth authorization code for an access token with a blocking GET to WeChat's
 * token endpoint, then parses the JSON reply into WXAccessToken. The network call runs on the
 * calling thread, so callers must stay off the main thread.
 */
package com.elrevan.utils;

import android.content.Context;

import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.login.beans.WXAccessToken;

/**
 * 微信授权: 用 code 换取 access_token
 */
public class WXUtils {

    public static final String WX_URL_GET_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    private Context context;
    private String appId;
    private String secret;

    public WXUtils(Context context, String appId, String secret) {
        this.context = context;
        this.appId = appId;
        this.secret = secret;
    }

    // 请求失败返回 null
    public WXAccessToken getToken(String code) {
        try {
            // The format arguments follow the template's order: appid, secret, code.
            String respString = BaseHttpUrlUtils.sendGetRequest(String.format(WX_URL_GET_TOKEN, appId, secret, code));
            WSLog.i("elreVanSdk", "getToken:respString=" + respString);
            return WSJsonParser.getBeanFromJson(respString, WXAccessToken.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
