/*
 * Holds an order's id, product name, price, payment type and an untyped data payload. Callers must
 * check getPayMentType before casting getData, since the payload's form depends on that type.
 */
package com.elrevan.paysdk.beans;

/**
 * 下单结果 of doWSPay; data is the pay data of the payment type: Alipay order text (2),
 * WeChat params (1) or an H5 URL (501).
 */
public class WSPayResponse {
    private String orderId;
    private String productName;
    private String productPrice;
    private int payMentType;
    private Object data;

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public int getPayMentType() {
        return payMentType;
    }

    public Object getData() {
        return data;
    }
}
