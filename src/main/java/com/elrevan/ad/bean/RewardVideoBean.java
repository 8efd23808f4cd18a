/*
 * Holds the reward-video app and code. Only codeId can be read back; appId and appName are
 * write-only here.
 */
package com.elrevan.ad.bean;

/**
 * The reward video config: the app and reward-video code of the last provider BaseAd.init saw.
 */
public class RewardVideoBean {
    private String appId;
    private String appName;
    /**
     * Code id of the reward-video ad; null until setCodeId is called.
     */
    private String codeId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
}
