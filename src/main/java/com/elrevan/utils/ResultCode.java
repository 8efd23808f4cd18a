/*
 * Fixed code and message pairs for callbacks: negative codes are failures, and 101 to 108 are ad
 * events. WSCallBackUtil sends getCode together with either getMsg or a custom message.
 */
package com.elrevan.utils;

/**
 * SDK 回调结果码
 */
public enum ResultCode {

    ERROR(-1, "失败"),
    ERROR3(-3, "网络错误"),
    LoginFail(-5, "登录失败"),
    LoginCannle(-6, "取消登录"),
    AdEncouragLoadSucces(101, "广告加载成功"),
    AdEncouragPlayCompletion(102, "广告播放完成"),
    AdEncouragClick(103, "广告点击"),
    AdEncouragClose(104, "广告关闭"),
    AdEncouragShow(105, "广告展示"),
    AdEncouragNoPlayClose(106, "广告未播放完成关闭"),
    AdNoPay(107, "未付费"),
    AdISPay(108, "已付费");

    private final int code;
    private final String msg;

    ResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
