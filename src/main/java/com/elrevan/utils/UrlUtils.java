/*
 * Reads and parses the asset on every call, with no caching, so each call pays for file I/O and
 * JSON parsing.
 */
package com.elrevan.utils;

import android.text.TextUtils;

import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.utils.WSJsonParser;

/**
 * 网关地址: assets elrevan/ws_sdk_config.json 中的 GatewayUrl, 没有时为 ""
 */
public class UrlUtils {

    public static String getGatewayUrl() {
        String data = WSUtils.getFromAssets(ElrevanSDK.getInstance().getContext(), "elrevan/ws_sdk_config.json");
        if (!TextUtils.isEmpty(data)) {
            Object gatewayUrl = WSJsonParser.getMapForJson(data).get("GatewayUrl");
            // instanceof also rules out a missing key, because null fails it.
            if (gatewayUrl instanceof String) {
                return (String) gatewayUrl;
            }
        }
        return "";
    }
}
