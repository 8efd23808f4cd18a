/*
 * Holds one ad provider's settings: numeric serviceId, app id and name, and a list of per-type ad
 * codes. Only getters exist, so nothing in this class assigns the values.
 */
package com.elrevan.ad.bean;

import java.util.List;

/**
 * An ad provider's config: one provider (serviceId) with its app and the codes of its ad types.
 */
public class AdConfig {
    private int serviceId;
    private String appId;
    private String appName;
    /**
     * One provider can list several codes, one per ad type; the field stays null if never filled.
     */
    private List<AppCode> appCode;

    public int getServiceId() {
        return serviceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public List<AppCode> getAppCode() {
        return appCode;
    }

    /**
     * One ad code of the provider; type is the ad type (BaseAd.rewardVideoAdType is 1).
     */
    public static class AppCode {
        /**
         * Matched against ad type constants to pick a code.
         */
        private int type;
        private String codeId;

        public int getType() {
            return type;
        }

        public String getCodeId() {
            return codeId;
        }
    }
}
