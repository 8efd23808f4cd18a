/*
 * Collects the server address and relative endpoint paths; the paths have no leading slash and are
 * joined to a base by plain concatenation.
 */
package com.elrevan.init.common.net;

import com.elrevan.SdkConfig;

/**
 * 接口地址: wsBaseHttp 为配置的服务器地址, 其余为相对路径
 */
public class HttpCode {

    public static final String wsBaseHttp = SdkConfig.BASE_URL;

    // 打点上报
    public static final String postDot = "dot/upload";
    // 在线时长上报
    public static final String postOnlineTime = "dot/onlineTime";
    // 打点配置
    public static final String getDotConfig = "dot/config";
}
