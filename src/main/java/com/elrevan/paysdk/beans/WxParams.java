/*
 * Plain mutable holder of the seven WeChat payment fields; nothing validates them, so any field
 * left unset stays null.
 */
package com.elrevan.paysdk.beans;

/**
 * 微信支付参数, handed to WeChat's PayReq.
 */
public class WxParams {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageStr;
    public String noncestr;
    public String timestamp;
    public String sign;
}
