/*
 * Collects the values of a login or register call: app identity, channel, phone and verification
 * code, password, level, name, account type and token. Because field names become parameter names,
 * renaming a field changes what the server receives. appId, appKey, channelId and accountType are
 * write-only, so callers can set them but not read them back.
 */
package com.elrevan.init.common.bean;

/**
 * A login or register request. The field names are the posted parameter names (WSUtils.objectToMap);
 * member_level is one of LoginController's login codes.
 */
public class ElrevanLoginRequest {
    private String appId;
    private String appKey;
    private String channelId;
    private String mobile;
    private String validationCode;
    private String password;
    /**
     * The underscore name is kept because it is the posted parameter name; a camelCase rename
     * would send a different key.
     */
    private String member_level;
    private String name;
    /**
     * Only a setter exists; the accepted values are decided by callers.
     */
    private String accountType;
    /**
     * Stays null unless setToken is called.
     */
    private String token;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMember_level() {
        return member_level;
    }

    public void setMember_level(String member_level) {
        this.member_level = member_level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
