/*
 * Holds one payment request: user, product id and code, payment type, and the app and channel
 * identity. Renaming a field changes the posted parameter name, so names such as userID and
 * payMentType must stay exactly as written.
 */
package com.elrevan.init.common.bean;

/**
 * 支付请求. The field names are the posted parameter names (WSUtils.objectToMap).
 */
public class WSPayBeanRequest {
    private String userID;
    private String productId;
    private String productCode;
    /**
     * Payment type as an int; 0 when never set.
     */
    private int payMentType;
    /**
     * appId, appKey and channelId are write-only; they leave this object only through the
     * field-to-map conversion.
     */
    private String appId;
    private String appKey;
    private String channelId;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getPayMentType() {
        return payMentType;
    }

    public void setPayMentType(int payMentType) {
        this.payMentType = payMentType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
