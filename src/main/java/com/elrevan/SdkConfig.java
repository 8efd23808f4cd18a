/*
 * Fixed keys and protocol values for the SDK, plus a log flag and a base URL read from a bundled
 * asset file when the class is first used. readBaseUrl and readOpenLogFlag each read and parse
 * that file on their own. Each falls back to a default when the text is empty, the map is null or
 * empty, or the value is missing, empty or of the wrong type. getGameUrl prefers UrlUtils' gateway
 * URL and uses BASE_URL only when that is empty.
 */
package com.elrevan;

import android.text.TextUtils;

import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.utils.WSUtils;
import com.elrevan.utils.UrlUtils;

import java.util.Map;

/**
 * Protocol constants, plus two values read from elrevan/ws_sdk_config.json in the assets when the
 * class loads.
 */
public class SdkConfig {

    public static final String USER_ID_KEY = "weuser_id";
    public static final String NICK_NAME_KEY = "nickName";
    public static final String TOKEN_KEY = "token";
    public static final String LAST_LOGIN_KEY = "lastLogin";

    public static final String PROTOCOL_VERSION = "1.0.0";
    public static final String PLATFORM_ID = "10";
    public static final String PLATFORM_PREFIX = "ANDROID_";
    public static final String SDK_VERSION = "1.3.6";
    public static final String RESULT_CODE_SUCCESS = "0";
    /**
     * Static initialisers run when SdkConfig is first used and read through ElrevanSDK's context at
     * that moment. initStatistics has to set the context before then, and later context changes do
     * not reread the file.
     */
    public static boolean isLogOpen = readOpenLogFlag();
    /**
     * Not read from the config file; it starts as true.
     */
    public static boolean sdkEnabled = true;
    public static final String DEFAULT_BASE_URL = "http://sdk.example";
    /**
     * Static fields initialise in textual order, so this read runs after readOpenLogFlag.
     * DEFAULT_BASE_URL is a compile-time constant, so it is already set here.
     */
    public static final String BASE_URL = readBaseUrl();
    /**
     * 获取url , 优先获取 服务器网关url
     */
    public static final String getGameUrl() {
        // The gateway is checked on every call, so a gateway URL that appears later takes effect.
        // BASE_URL stays fixed from class load.
        String gameUrl = UrlUtils.getGatewayUrl();
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = BASE_URL;
        }
        return gameUrl;
    }

    /**
     * Example: {"BaseUrl":""} gives DEFAULT_BASE_URL, as does a file without the key. A non-string
     * value fails the cast, is caught, and also falls back.
     */
    public static final String readBaseUrl() {
        String data = WSUtils.getFromAssets(ElrevanSDK.getInstance().getContext(), "elrevan/ws_sdk_config.json");
        String baseUrl = DEFAULT_BASE_URL;
        if (!TextUtils.isEmpty(data)) {
            Map<String, Object> mapData = WSJsonParser.getMapForJson(data);
            if (mapData != null && mapData.size() > 0) {
                try {
                    if (mapData.containsKey("BaseUrl")) {
                        baseUrl = (String) mapData.get("BaseUrl");
                        if (TextUtils.isEmpty(baseUrl)) {
                            baseUrl = DEFAULT_BASE_URL;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    baseUrl = DEFAULT_BASE_URL;
                }
            }
        }
        return baseUrl;
    }

    /**
     * Example: {"IS_OPEN_LOG":true} gives true. A missing key gives false. The string "true" fails
     * the cast, and a null value fails unboxing; both are caught and give false.
     */
    public static final boolean readOpenLogFlag() {
        String data = WSUtils.getFromAssets(ElrevanSDK.getInstance().getContext(), "elrevan/ws_sdk_config.json");
        boolean isOpenLog = false;
        if (!TextUtils.isEmpty(data)) {
            Map<String, Object> mapData = WSJsonParser.getMapForJson(data);
            if (mapData != null && mapData.size() > 0) {
                try {
                    if (mapData.containsKey("IS_OPEN_LOG")) {
                        isOpenLog = (boolean) mapData.get("IS_OPEN_LOG");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isOpenLog = false;
                }
            }
        }
        return isOpenLog;
    }
}
