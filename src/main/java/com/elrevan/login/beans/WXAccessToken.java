/*
 * Read-only holder; the snake_case fields match the answer's JSON keys, while the getters use
 * camelCase names.
 */
package com.elrevan.login.beans;

/**
 * WeChat's OAuth access_token answer.
 */
public class WXAccessToken {
    private String access_token;
    private String openid;

    public String getAccessToken() {
        return access_token;
    }

    public String getOpenId() {
        return openid;
    }
}
